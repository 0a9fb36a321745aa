// Stand-in (see crash.CrashReporter): records the current custom keys.
package reporting;

import android.util.Log;

import java.util.Map;

public final class CustomKeysTask implements Runnable {
    private final Map<String, String> keys;

    /**
     * The controller argument is ignored in this stub; only the key map is kept.
     */
    public CustomKeysTask(CrashController controller, Map<String, String> keys) {
        this.keys = keys;
    }

    @Override
    public void run() {
        Log.d("CrashReporter", "keys " + keys);
    }
}
