/*
 * Two-argument function that sets a crash-report custom key. The value is turned into a string
 * with toString and stored in the controller's customKeys, then a CustomKeysTask carrying a
 * read-only view of all keys is submitted to the worker.
 */
package app.main;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import crash.CrashReporter;

import kotlin.jvm.internal.Lambda;

import java.util.Collections;
import java.util.Map;

import reporting.CrashController;
import reporting.CustomKeysTask;
import kotlin.jvm.internal.Intrinsics;

public final class CustomCrashKeyAction extends Lambda implements Function2 {
    public static final CustomCrashKeyAction INSTANCE = new CustomCrashKeyAction();

    public CustomCrashKeyAction() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object obj) {
        String str = (String) o;
        Intrinsics.checkNotNullParameter(
                str,
                "key"
        );
        Intrinsics.checkNotNullParameter(
                obj,
                "value"
        );
        CrashReporter reporter = CrashReporter.getInstance();
        String value = obj.toString();
        CrashController controller = reporter.core.controller;
        try {
            // If setKey rejects the key with IllegalArgumentException, the error is rethrown in
            // debuggable apps and otherwise only logged, and no task is submitted.
            controller.customKeys.setKey(str, value);
        } catch (IllegalArgumentException e) {
            Context context = controller.context;
            // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE: rethrow in debuggable builds
            if (context != null && (context.getApplicationInfo().flags & 2) != 0) {
                throw e;
            }
            Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
            return Unit.INSTANCE;
        }
        // Collections.unmodifiableMap wraps customKeys.keys as a view rather than a copy, so later
        // changes to the keys show through it.
        Map map = Collections.unmodifiableMap(controller.customKeys.keys);
        controller.worker.submit(new CustomKeysTask(controller, map));
        return Unit.INSTANCE;
    }
}
