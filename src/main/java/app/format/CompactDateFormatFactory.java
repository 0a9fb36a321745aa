/*
 * Builds, on each invocation, a new root-locale SimpleDateFormat with a 14-digit
 * year-through-second pattern, for use as a Kotlin lazy initializer.
 */
package app.format;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CompactDateFormatFactory extends Lambda implements Function0 {
    public static final CompactDateFormatFactory instance = new CompactDateFormatFactory();

    public CompactDateFormatFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
    }
}
