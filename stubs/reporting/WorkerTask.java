// Stand-in (see crash.CrashReporter): runs a task on behalf of the worker.
package reporting;

public final class WorkerTask implements Runnable {
    private final Runnable task;

    public WorkerTask(BackgroundWorker worker, Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
