// Stand-in for the crash reporter's entry point (the crash-report service is not rebuilt here):
// the log lines, custom keys and non-fatal exceptions that the app's hooks hand it are kept in
// memory by reporting.CrashController and written to logcat.
package crash;

import reporting.CrashCore;

public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();
    public final CrashCore core = new CrashCore();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }
}
