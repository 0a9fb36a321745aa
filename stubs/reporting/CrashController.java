// Stand-in (see crash.CrashReporter): keeps what the app reports, in memory.
package reporting;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LogMessageTask and NonFatalTask append to these synchronized lists, so reports stay only in
 * memory.
 */
public final class CrashController {
    public Context context;
    public final BackgroundWorker worker = new BackgroundWorker();
    public final CustomKeys customKeys = new CustomKeys();
    public final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    public final List<Throwable> nonFatals = Collections.synchronizedList(new ArrayList<>());
}
