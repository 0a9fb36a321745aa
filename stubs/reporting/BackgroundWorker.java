// Stand-in (see crash.CrashReporter): runs the reporter's tasks one by one off the caller's thread.
package reporting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundWorker {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "crash-reporter-worker");
        t.setDaemon(true);
        return t;
    });

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
