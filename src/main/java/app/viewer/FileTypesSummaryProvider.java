package app.viewer;

import android.text.TextUtils;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.core.MediaConstants;

/**
 * Summary of the browse-file-types preference: the chosen types in MediaConstants' order, upper
 * case and joined with "/", for example "GIF/PNG/MP4". An empty choice is shown as "N/A".
 */
public final class FileTypesSummaryProvider implements Preference.SummaryProvider<MultiSelectListPreference> {
    public static final FileTypesSummaryProvider INSTANCE = new FileTypesSummaryProvider();

    @Override
    public CharSequence provideSummary(MultiSelectListPreference preference) {
        Set<String> values = preference.getValues();
        List<String> names = new ArrayList<>();
        for (String type : MediaConstants.getFileExtensions()) {
            if (values.contains(type)) {
                names.add(type.toUpperCase(Locale.ROOT));
            }
        }
        return names.isEmpty() ? "N/A" : TextUtils.join("/", names);
    }
}
