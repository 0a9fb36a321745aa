// Stand-in (see crash.CrashReporter): stores one log line with its time since start.
package reporting;

import android.util.Log;

public final class LogMessageTask implements Runnable {
    private final CrashController controller;
    private final long elapsed;
    private final String message;

    public LogMessageTask(CrashController controller, long elapsed, String message) {
        this.controller = controller;
        this.elapsed = elapsed;
        this.message = message;
    }

    @Override
    public void run() {
        controller.logLines.add(elapsed + " " + message);
        Log.d("CrashReporter", message);
    }
}
