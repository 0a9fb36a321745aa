// Stand-in (see crash.CrashReporter): holds the start time and the controller.
package reporting;

public final class CrashCore {
    public final long startTime = System.currentTimeMillis();
    public final CrashController controller = new CrashController();
}
