// Stand-in (see crash.CrashReporter): stores a non-fatal exception.
package reporting;

import android.util.Log;

import java.util.Date;

/**
 * Adds the throwable to the controller's nonFatals list and logs it as a warning with the thread
 * name and date.
 */
public final class NonFatalTask implements Runnable {
    private final CrashController controller;
    private final Date date;
    private final Throwable throwable;
    private final Thread thread;

    public NonFatalTask(CrashController controller, Date date, Throwable throwable, Thread thread) {
        this.controller = controller;
        this.date = date;
        this.throwable = throwable;
        this.thread = thread;
    }

    @Override
    public void run() {
        controller.nonFatals.add(throwable);
        Log.w("CrashReporter", "non-fatal on " + thread.getName() + " at " + date, throwable);
    }
}
