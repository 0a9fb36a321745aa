/*
 * Settings callbacks whose click behaviour depends on mode. As a click listener, mode 1 opens a
 * dialog with one decimal field per shortcut speed, and any other mode opens the blocked-folders
 * screen. As a summary provider, regardless of mode, it reads the chosen unified-playback values
 * from preferences and shows their display labels.
 */
package app.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.FragmentKt;
import androidx.preference.Preference;

import app.core.AppConfig;
import app.core.ArgsStore;
import app.ui.DialogConfirmListener;
import com.zalvatro.storage.view.SettingsFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsPreferenceListener implements Preference.SummaryProvider, Preference.OnPreferenceClickListener {
    public final int mode;
    public final SettingsFragment fragment;

    public SettingsPreferenceListener(SettingsFragment settingsFragment, int i) {
        this.mode = i;
        this.fragment = settingsFragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        switch (this.mode) {
            case 1:
                SettingsFragment settingsFragment2 = this.fragment;
                int INSTANCE2 = SettingsFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(settingsFragment2, "this$0");
                Intrinsics.checkNotNullParameter(preference, "preference");
                // Each stored speed gets one EditText, in list order; an empty list gives a dialog
                // with no fields.
                List<Float> floatList = AppConfig.getShortcutSpeeds();
                LinearLayout linearLayout = new LinearLayout(settingsFragment2.requireContext());
                // A horizontal row (0) that fills the width (-1) and wraps its content in height
                // (-2).
                linearLayout.setOrientation(0);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                Context requireContext = settingsFragment2.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                // This is 16dp in pixels, computed as densityDpi / 160 × 16 and truncated. At 480
                // dpi, 3 × 16 = 48 px; at 420 dpi, 2.625 × 16 = 42 px.
                int i = (int) (((float) requireContext.getResources().getDisplayMetrics().densityDpi) / 160.0f * 16.0f);
                linearLayout.setPadding(i, i, i, i);
                ArrayList arrayList2 = new ArrayList();
                // Weight 1 on every field splits the row width equally among them.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2, 1.0f);
                Iterator it = floatList.iterator();
                while (it.hasNext()) {
                    float floatValue = ((Number) it.next()).floatValue();
                    EditText editText = new EditText(settingsFragment2.getContext());
                    linearLayout.addView(editText, layoutParams);
                    editText.setInputType(8194);
                    // Locale.ROOT keeps a dot as the decimal separator in any device locale; for
                    // example, 1.5 shows as "1.500".
                    editText.setText(String.format(Locale.ROOT, "%.3f", Float.valueOf(floatValue)));
                    // arrayList2 holds the fields in speed order and is handed to the confirm
                    // listener.
                    arrayList2.add(editText);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment2.requireContext());
                // Both buttons start with null listeners; the positive one is replaced after show.
                builder.setTitle(R.string.pref_shortcut_speed_values).setView(linearLayout).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, null);
                AlertDialog create = builder.create();
                Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
                create.show();
                // getButton only returns a button once the dialog is shown, so show() must come
                // first. Setting the listener on the button itself stops the automatic close,
                // leaving DialogConfirmListener to handle the fields, the preference and the
                // dialog.
                create.getButton(-1).setOnClickListener(new DialogConfirmListener(arrayList2, settingsFragment2, preference, create));
                return true;
            default:
                // Mode 0 and every value other than 1 land here and navigate to the
                // blocked-folders screen through ArgsStore.
                SettingsFragment settingsFragment3 = this.fragment;
                Context requireContext2 = settingsFragment3.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                ArgsStore.getInstance(requireContext2).navigateToBlockedFolders(FragmentKt.findNavController(settingsFragment3));
                return true;
        }
    }

    @Override // androidx.preference.Preference.SummaryProvider
    public CharSequence provideSummary(Preference preference) {
        String selected;
        SettingsFragment settingsFragment = this.fragment;
        int INSTANCE = SettingsFragment.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
        SharedPreferences sharedPreferences = AppConfig.prefs;
        if (sharedPreferences != null) {
            String str = AppConfig.keyUnifyPlaybackSettings;
            if (str != null) {
                String[] strArr2 = AppConfig.defaultUnifiedPlaybackSettings;
                if (strArr2 != null) {
                    // Default value: all entries of the default array as a set
                    HashSet<String> defaults = new HashSet<>(kotlin.collections.MapsKt.mapCapacity(strArr2.length));
                    kotlin.collections.ArraysKt.toCollection(strArr2, defaults);
                    // An unset preference yields all the defaults; only a stored empty set gives
                    // "N/A".
                    Set<String> stringSet = sharedPreferences.getStringSet(str, defaults);
                    Intrinsics.checkNotNull(stringSet);
                    if (stringSet.isEmpty()) {
                        selected = "N/A";
                    } else {
                        String[] stringArray = settingsFragment.getResources().getStringArray(R.array.unify_playback_setting_values);
                        Intrinsics.checkNotNullExpressionValue(stringArray, "resources.getStringArray…_playback_setting_values)");
                        String[] stringArray2 = settingsFragment.getResources().getStringArray(R.array.unify_playback_setting_options);
                        Intrinsics.checkNotNullExpressionValue(stringArray2, "resources.getStringArray…playback_setting_options)");
                        ArrayList arrayList = new ArrayList();
                        // Each stored value maps to the label at the same index in the options
                        // array. For example, a value at index 2 of the values array shows the
                        // label at index 2 of the options array. Labels follow the set's iteration
                        // order, not the order of the arrays.
                        for (String str2 : stringSet) {
                            arrayList.add(stringArray2[kotlin.collections.ArraysKt.indexOf(stringArray, str2)]);
                        }
                        // Labels are joined with "/" and no prefix or suffix. The -1 limit means
                        // no truncation, so "..." never appears; labels A and B give "A/B".
                        selected = kotlin.collections.CollectionsKt.joinToString(arrayList, "/", "", "", -1, "...", null);
                    }
                    return selected;
                }
                // Each missing static setting throws a late-init error naming it instead of
                // returning a summary.
                Intrinsics.throwUninitializedPropertyAccessException("DEFAULT_UNIFIED_PLAYBACK_SETTINGS");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("KEY_UNIFY_PLAYBACK_SETTINGS");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("pref");
        throw null;
    }
}
