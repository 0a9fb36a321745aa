package app.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.core.MediaConstants;

/**
 * Multi-choice dialog of the file types the media galleries show (the browse-file-types
 * MultiSelectListPreference). SettingsFragment opens it with the preference key as "key" and
 * itself as target fragment. The choices are MediaConstants' file extensions, the same list
 * MediaRepository filters with; OK stores the checked ones through the preference, Cancel keeps
 * the stored ones.
 */
public final class FileTypesDialogFragment extends PreferenceDialogFragmentCompat {
    private static final String SAVE_STATE_CHECKED = "FileTypesDialogFragment.checked";

    private final Set<String> checkedTypes = new HashSet<>();

    private MultiSelectListPreference getFileTypesPreference() {
        return (MultiSelectListPreference) getPreference();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkedTypes.clear();
        if (savedInstanceState == null) {
            checkedTypes.addAll(getFileTypesPreference().getValues());
        } else {
            checkedTypes.addAll(savedInstanceState.getStringArrayList(SAVE_STATE_CHECKED));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(SAVE_STATE_CHECKED, new ArrayList<>(checkedTypes));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        final String[] types = MediaConstants.getFileExtensions();
        String[] labels = new String[types.length];
        boolean[] checked = new boolean[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i].toUpperCase(Locale.ROOT);
            checked[i] = checkedTypes.contains(types[i]);
        }
        builder.setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> {
            if (isChecked) {
                checkedTypes.add(types[which]);
            } else {
                checkedTypes.remove(types[which]);
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            MultiSelectListPreference preference = getFileTypesPreference();
            Set<String> values = new HashSet<>(checkedTypes);
            if (preference.callChangeListener(values)) {
                preference.setValues(values);
            }
        }
    }
}
