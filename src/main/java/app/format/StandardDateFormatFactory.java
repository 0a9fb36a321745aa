/*
 * Builds, on each invocation, a new root-locale SimpleDateFormat printing a dash-separated date
 * and colon-separated time, serving as the standard formatter's lazy initializer.
 */
package app.format;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class StandardDateFormatFactory extends Lambda implements Function0 {
    public static final StandardDateFormatFactory instance = new StandardDateFormatFactory();

    public StandardDateFormatFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    }
}
