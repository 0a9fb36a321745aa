// Stand-in (see crash.CrashReporter): the custom key map; a null or empty key is refused.
package reporting;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomKeys {
    public final Map<String, String> keys = new LinkedHashMap<>();

    public synchronized void setKey(String key, String value) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Custom attribute key must not be null or empty.");
        }
        keys.put(key, value);
    }
}
