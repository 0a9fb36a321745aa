package app.main;

import app.function.UnaryFunction;

import base.UnitValue;

import crash.CrashReporter;

import reporting.CrashController;
import reporting.CrashCore;
import reporting.LogMessageTask;
import reporting.NullChecks;

import util.collections.LambdaBase;

/**
 * Adds a log line to the crash reporter. The write runs as a task on the reporter's worker, and
 * the caller does not wait for it.
 */
public final class CrashLogMessageAction extends LambdaBase implements UnaryFunction {
    public static final CrashLogMessageAction INSTANCE = new CrashLogMessageAction();

    public CrashLogMessageAction() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a String fails here with ClassCastException.
        String str = (String) o;
        NullChecks.checkParameter(
                str,
                "msg"
        );
        CrashCore core = CrashReporter.getInstance().core;
        // Milliseconds since the crash reporter started
        long elapsed = System.currentTimeMillis() - core.startTime;
        CrashController controller = core.controller;
        controller.worker.submit(new LogMessageTask(controller, elapsed, str));
        return UnitValue.INSTANCE;
    }
}
