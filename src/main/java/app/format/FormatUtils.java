/*
 * Turns raw numbers, epoch times and strings into display text: durations, dates, byte sizes,
 * relative ages and file names. The methods are static, and the only shared state is the three
 * formatter fields: one built eagerly, two built on first use through Kotlin lazy values fed by
 * the factory singletons. The size and decimal formatters return n/a for zero or negative input.
 * buildFileName relies on unescapeHtml for names taken from a url.
 */
package app.format;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.LazyKt;

import kotlin.Lazy;

public final class FormatUtils {
    public static final FormatUtils instance = null;
    /**
     * Built eagerly and shared by every formatDashDate call; it prints the date only, in the
     * default time zone.
     */
    public static final SimpleDateFormat sDashDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    /**
     * Created on the first getValue call; Kotlin's default lazy synchronizes that first creation,
     * then returns the same instance.
     */
    public static final Lazy<java.text.SimpleDateFormat> sStandardDateTimeFormatter = LazyKt.lazy(StandardDateFormatFactory.instance);
    public static final Lazy<java.text.SimpleDateFormat> sCompactDateFormatter = LazyKt.lazy(CompactDateFormatFactory.instance);
    /**
     * A fresh formatter per call adds milliseconds, giving 17 digits instead of the compact
     * formatter's 14.
     */
    public static final String formatNowCompact() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT);
        String format = sdf.format(new Date());
        Intrinsics.checkNotNullExpressionValue(format, "sdf.format(now)");
        return format;
    }

    /**
     * Minutes never roll into hours, so 3600000 gives 60:00:000. Example: 125430 splits into 2
     * minutes, 5 seconds and 430 ms, printed 02:05:430; under a minute only seconds and
     * milliseconds appear, so 5430 prints 05:430.
     */
    public static final String formatDuration(long ms) {
        long frac_sec = (ms % 1000);
        long jSeconds = (ms / 1000) % 60;
        long minutes = ms / (1000 * 60);
        if (minutes > 0) {
            String format = java.lang.String.format("%02d:%02d:%03d", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(jSeconds), Long.valueOf(frac_sec)}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            return format;
        }
        String format2 = java.lang.String.format("%02d:%03d", Arrays.copyOf(new Object[]{Long.valueOf(jSeconds), Long.valueOf(frac_sec)}, 2));
        Intrinsics.checkNotNullExpressionValue(format2, "java.lang.String.format(format, *args)");
        return format2;
    }

    public static final String formatDashDate(long time) {
        String format = sDashDateFormatter.format(new Date(time));
        Intrinsics.checkNotNullExpressionValue(format, "sDashDateFormatter.format(Date(time))");
        return format;
    }

    public static final String formatStandardDateTime(long time) {
        String format = sStandardDateTimeFormatter.getValue().format(new Date(time));
        Intrinsics.checkNotNullExpressionValue(format, "sStandardDateTimeFormatter.format(Date(time))");
        return format;
    }

    /**
     * Thresholds are strict, so a boundary value stays in the smaller unit: 1024 prints 1024
     * Bytes, 1048576 prints 1024.00 KB, 1536 prints 1.50 KB. Division is in float, and the decimal
     * separator follows the default locale.
     */
    public static final String formatFileSize(long size) {
        String format;
        if (size > 1073741824L) {
            format = java.lang.String.format("%.2f GB", Arrays.copyOf(new Object[]{Float.valueOf(((float) size) / 1073741824)}, 1));
        } else if (size > 1048576) {
            format = java.lang.String.format("%.2f MB", Arrays.copyOf(new Object[]{Float.valueOf(((float) size) / 1048576)}, 1));
        } else if (size > 1024) {
            format = java.lang.String.format("%.2f KB", Arrays.copyOf(new Object[]{Float.valueOf(((float) size) / 1024)}, 1));
        } else if (size > 0) {
            format = java.lang.String.format("%d Bytes", Arrays.copyOf(new Object[]{Long.valueOf(size)}, 1));
        } else {
            return "n/a";
        }
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * NaN fails the comparison too, so it gives n/a along with zero and negatives.
     */
    public static final String formatTwoDecimals(float f) {
        String format;
        if (f > 0.0f) {
            format = java.lang.String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
        } else {
            return "n/a";
        }
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * Returns the largest bucket whose inclusive lower bound the size reaches, e.g. 3000000 is at
     * least 2097152 but below 5242880, so it gives >= 2MB; positive sizes under 102400 give <
     * 100KB.
     */
    public static final String describeSizeRange(long size) {
        return size >= 1073741824L ? ">= 1GB" : size >= 524288000 ? ">= 500MB" : size >= 209715200 ? ">= 200MB" : size >= 104857600L ? ">= 100MB" : size >= ((long) 52428800) ? ">= 50MB" : size >= 20971520 ? ">= 20MB" : size >= ((long) 10485760) ? ">= 10MB" : size >= ((long) 5242880) ? ">= 5MB" : size >= ((long) 2097152) ? ">= 2MB" : size >= ((long) 1048576) ? ">= 1MB" : size >= ((long) 512000) ? ">= 500KB" : size >= ((long) 204800) ? ">= 200KB" : size >= ((long) 102400) ? ">= 100KB" : size > 0 ? "< 100KB" : "n/a";
    }

    // timestamp is given in seconds
    public static final String formatTimeAgo(long timestamp) {
        String format;
        // The seconds timestamp is scaled to milliseconds for the subtraction, then truncated back
        // to whole seconds; a future timestamp yields a negative count handled by the seconds
        // branch.
        long time_in_seconds = (System.currentTimeMillis() - (timestamp * 1000)) / 1000;
        // Each branch divides by its unit and truncates, a month being 30 days and a year 365;
        // 7200 gives 2 hours, 90 gives 1 minute, and only counts above one take the plural.
        if (time_in_seconds < 60) {
            Locale locale = Locale.ROOT;
            Object[] args = {Long.valueOf(time_in_seconds), (time_in_seconds > 1) ? "seconds" : "second"};
            format = String.format(locale, "%d %s", Arrays.copyOf(args, 2));
        } else if (time_in_seconds < 3600) {
            long minutes = time_in_seconds / 60;
            Locale locale = Locale.ROOT;
            Object[] args = {Long.valueOf(minutes), (minutes > 1) ? "minutes" : "minute"};
            format = String.format(locale, "%d %s", Arrays.copyOf(args, 2));
        } else if (time_in_seconds < 86400) {
            long hours = time_in_seconds / 3600;
            Locale locale = Locale.ROOT;
            Object[] args = {Long.valueOf(hours), (hours > 1) ? "hours" : "hour"};
            format = String.format(locale, "%d %s", Arrays.copyOf(args, 2));
        } else if (time_in_seconds < 2592000) {
            long days = time_in_seconds / 86400;
            Locale locale = Locale.ROOT;
            Object[] args = {Long.valueOf(days), (days > 1) ? "days" : "day"};
            format = String.format(locale, "%d %s", Arrays.copyOf(args, 2));
        } else if (time_in_seconds < 31536000) {
            long months = time_in_seconds / 2592000;
            Locale locale = Locale.ROOT;
            Object[] args = {Long.valueOf(months), (months > 1) ? "months" : "month"};
            format = String.format(locale, "%d %s", Arrays.copyOf(args, 2));
        } else {
            long years = time_in_seconds / 31536000;
            Locale locale = Locale.ROOT;
            Object[] args = {Long.valueOf(years), (years > 1) ? "years" : "year"};
            format = String.format(locale, "%d %s", Arrays.copyOf(args, 2));
        }
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        return format;
    }

    /**
     * Example: title my video/clip with ext mp4 becomes my video clip, then My Video Clip, then
     * MyVideoClip.mp4.
     */
    public static final String buildFileName(String url, String title, String ext) {
        String str;
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(title, "title");
        String invalidChars;
        String name;
        if (!(title.length() > 0) || StringsKt.isBlank(title)) {
            // no usable title: derive the name from the last path segment of the url
            String link = StringsKt.substringAfterLast(url, "/", url);
            name = unescapeHtml(link);
            invalidChars = "[^a-zA-Z0-9-_.]";
        } else {
            name = StringsKt.trim(title).toString();
            // A title keeps nearly every character; only backtick, slash and backslash become
            // spaces.
            invalidChars = "[`/\\\\]";
        }
        Pattern compile = Pattern.compile(invalidChars);
        Intrinsics.checkNotNullExpressionValue(compile, "Pattern.compile(pattern)");
        Intrinsics.checkNotNullParameter(name, "input");
        String replaceAll = compile.matcher(name).replaceAll(" ");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        // Replaced characters became spaces, so they act as word breaks here and vanish when
        // spaces are removed; a b.mp4 becomes A B.mp4, then AB.mp4.
        String capitalizeFully = WordUtils.capitalizeFully(replaceAll);
        Intrinsics.checkNotNullExpressionValue(capitalizeFully, "capitalizeFully(name)");
        String replace = StringsKt.replace(capitalizeFully, " ", "", false);
        // Stripping edge dots keeps the appended extension from producing a doubled dot.
        str = StringsKt.trim(replace, '.');
        // The suffix check is case-sensitive; AB.mp4 already ends with .mp4 and is left as is.
        str = !StringsKt.endsWith(str, Intrinsics.stringPlus(".", ext), false) ? str + "." + ext : str;
        return str;
    }

    /**
     * Replaces Commons Lang's basic HTML entities, such as &amp; and &lt;, with their characters,
     * so a&amp;b becomes a&b; other text passes through unchanged.
     */
    public static final String unescapeHtml(String src) {
        Intrinsics.checkNotNullParameter(src, "src");
        String[][] basic_unescape = EntityArrays.BASIC_UNESCAPE();
        String translate = new LookupTranslator(Arrays.copyOf(basic_unescape, basic_unescape.length)).translate(src);
        Intrinsics.checkNotNullExpressionValue(translate, "LookupTranslator(*Entity\u2026NESCAPE()).translate(src)");
        return translate;
    }
}
