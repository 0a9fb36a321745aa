/*
 * Single-argument function that adds a log message to the crash reporter: it stamps the message
 * with the milliseconds elapsed since the core's startTime and submits a LogMessageTask to the
 * controller's worker.
 */
package app.main;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import crash.CrashReporter;

import reporting.CrashController;
import reporting.CrashCore;
import reporting.LogMessageTask;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

public final class CrashLogMessageAction extends Lambda implements Function1 {
    public static final CrashLogMessageAction INSTANCE = new CrashLogMessageAction();

    public CrashLogMessageAction() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        String str = (String) o;
        Intrinsics.checkNotNullParameter(
                str,
                "msg"
        );
        CrashCore core = CrashReporter.getInstance().core;
        // Milliseconds since the crash reporter started
        long elapsed = System.currentTimeMillis() - core.startTime;
        CrashController controller = core.controller;
        // The elapsed time is computed on the calling thread before submission, so it reflects
        // when the message was logged, not when the worker runs the task.
        controller.worker.submit(new LogMessageTask(controller, elapsed, str));
        return Unit.INSTANCE;
    }
}
