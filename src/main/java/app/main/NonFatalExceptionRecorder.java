/*
 * Single-argument function that records a non-fatal exception. It builds a NonFatalTask from the
 * controller, the exception, the current time and the calling thread, wraps it in a WorkerTask and
 * submits it to the controller's worker.
 */
package app.main;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import crash.CrashReporter;

import kotlin.jvm.internal.Lambda;

import java.util.Date;

import reporting.BackgroundWorker;
import reporting.CrashController;
import reporting.NonFatalTask;
import kotlin.jvm.internal.Intrinsics;
import reporting.WorkerTask;

public final class NonFatalExceptionRecorder extends Lambda implements Function1 {
    public static final NonFatalExceptionRecorder INSTANCE = new NonFatalExceptionRecorder();

    public NonFatalExceptionRecorder() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        Throwable th = (Throwable) o;
        Intrinsics.checkNotNullParameter(
                th,
                "exception"
        );
        CrashController controller = CrashReporter.getInstance().core.controller;
        // The thread and date are captured here on the caller's thread, so they describe where and
        // when the exception was reported, not when the worker runs.
        Thread thread = Thread.currentThread();
        Date date = new Date();
        BackgroundWorker worker = controller.worker;
        NonFatalTask task = new NonFatalTask(controller, date, th, thread);
        worker.submit(new WorkerTask(worker, task));
        return Unit.INSTANCE;
    }
}
