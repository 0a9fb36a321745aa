/*
 * Handles the confirm button of three different dialogs, chosen by a kind code that each
 * constructor sets, with the dialog's views and owning screen held in untyped fields. Kind 0
 * checks a typed width and height for merge output, stores them as the output size and starts the
 * merge. Kind 1 compares an edited folder path with the selected one and, when they differ, opens
 * a second alert asking to save the change. Kind 2 parses speed values from a list of fields and
 * saves them sorted and slash-joined to shared preferences. An invalid entry marks its field with
 * an error and leaves the dialog open.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Size;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.Preference;

import com.zalvatro.mediaeditor.view.MergeFragment;
import com.zalvatro.storage.view.SettingsBlockedFoldersFragment;
import com.zalvatro.storage.view.SettingsFragment;
import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.ArrayList;

import app.core.AppConfig;
import app.storage.document.DialogUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DialogConfirmListener implements View.OnClickListener {
    public final int kind;
    /**
     * primary, owner and secondary hold different types per kind, and onClick casts them by kind,
     * so each constructor's assignments must match the casts in its switch branch.
     */
    public final Object primary;
    public final Object owner;
    public final Object secondary;
    /**
     * Dismissed by onClick only after its kind's input passes.
     */
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EditText editText = (EditText) this.primary;
                MergeFragment mergeFragment = (MergeFragment) this.owner;
                EditText editText2 = (EditText) this.secondary;
                AppCompatDialog appCompatDialog = this.dialog;
                int i = MergeFragment.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(editText, "$outputWidth");
                Intrinsics.checkNotNullParameter(mergeFragment, "this$0");
                Intrinsics.checkNotNullParameter(editText2, "$outputHeight");
                Intrinsics.checkNotNullParameter(appCompatDialog, "$dialog");
                int intValue;
                int intValue2;
                // Tracks which field is being parsed, so a NumberFormatException from either
                // valueOf call puts the error on the right field.
                EditText parsingField = editText;
                try {
                    Integer valueOf = Integer.valueOf(editText.getText().toString());
                    Intrinsics.checkNotNullExpressionValue(valueOf, "valueOf(outputWidth.text.toString())");
                    intValue = valueOf.intValue();
                    // Accepted width is 1 through 65534 inclusive; for example 0 or 65535 puts an
                    // error on the width field and returns.
                    if (1 <= intValue && intValue < 65535) {
                        parsingField = editText2;
                        Integer valueOf2 = Integer.valueOf(editText2.getText().toString());
                        Intrinsics.checkNotNullExpressionValue(valueOf2, "valueOf(outputHeight.text.toString())");
                        intValue2 = valueOf2.intValue();
                        // Height uses the same 1 through 65534 range.
                        if (1 > intValue2 || intValue2 >= 65535) {
                            editText2.setError(mergeFragment.getString(R.string.invalid_number));
                            return;
                        }
                    } else {
                        editText.setError(mergeFragment.getString(R.string.invalid_number));
                        return;
                    }
                } catch (Exception e) {
                    // Empty or non-numeric text lands here through valueOf throwing.
                    e.printStackTrace();
                    parsingField.setError(mergeFragment.getString(R.string.invalid_number));
                    return;
                }
                // Reached only when both values passed, so both ints are assigned here.
                appCompatDialog.dismiss();
                // The size is stored first and the merge is started after it.
                mergeFragment.outputSize = new Size(intValue, intValue2);
                mergeFragment.startMerge();
                return;
            case 1:
                Ref.ObjectRef mutablePath = (Ref.ObjectRef) this.primary;
                String str = (String) this.secondary;
                SettingsBlockedFoldersFragment settingsBlockedFoldersFragment = (SettingsBlockedFoldersFragment) this.owner;
                AppCompatDialog appCompatDialog2 = this.dialog;
                int i2 = SettingsBlockedFoldersFragment.defaultIndex;
                Intrinsics.checkNotNullParameter(mutablePath, "$modifiedPath");
                Intrinsics.checkNotNullParameter(str, "$selectedPath");
                Intrinsics.checkNotNullParameter(settingsBlockedFoldersFragment, "this$0");
                Intrinsics.checkNotNullParameter(appCompatDialog2, "$alert");
                // An unchanged path shows no save prompt; the dialog just closes.
                if (!Intrinsics.areEqual(mutablePath.element, str)) {
                    DialogClickListener savePathConfirmListener = new DialogClickListener(settingsBlockedFoldersFragment, str, mutablePath);
                    DialogUtils dialogUtils = DialogUtils.INSTANCE;
                    Context requireContext = settingsBlockedFoldersFragment.requireContext();
                    Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                    String string = settingsBlockedFoldersFragment.getString(R.string.save_modified_path);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.save_modified_path)");
                    // The message shows the old path, an arrow line, then the new path, e.g.
                    // "/a\n↓↓↓\n/b".
                    dialogUtils.showAlert(requireContext, string, str + "\n↓↓↓\n" + ((String) mutablePath.element), savePathConfirmListener);
                }
                // Dismissed whether or not the save alert was shown.
                appCompatDialog2.dismiss();
                return;
            default:
                ArrayList arrayList = (ArrayList) this.primary;
                SettingsFragment settingsFragment = (SettingsFragment) this.secondary;
                Preference preference = (Preference) this.owner;
                AppCompatDialog appCompatDialog3 = this.dialog;
                int i3 = SettingsFragment.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(arrayList, "$editTextVals");
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Intrinsics.checkNotNullParameter(preference, "$preference");
                Intrinsics.checkNotNullParameter(appCompatDialog3, "$dialog");
                ArrayList arrayList2 = new ArrayList();
                int size = arrayList.size();
                // An empty list skips the loop, so an empty string is saved.
                if (size > 0) {
                    int i4 = 0;
                    while (true) {
                        int i5 = i4 + 1;
                        Object obj = arrayList.get(i4);
                        Intrinsics.checkNotNullExpressionValue(obj, "editTextVals[i]");
                        EditText editText3 = (EditText) obj;
                        try {
                            float parseFloat = Float.parseFloat(editText3.getText().toString());
                            // Valid speeds are 0.125 through 8.0 inclusive; for example 0.1 or 9
                            // stops at this field and nothing is saved, even if earlier fields
                            // passed.
                            if (0.125f > parseFloat || parseFloat > 8.0f) {
                                editText3.setError(settingsFragment.getString(R.string.valid_speed_value_range));
                                return;
                            }
                            arrayList2.add(Float.valueOf(parseFloat));
                            // i5 is the next index, so the loop ends after the last field.
                            if (i5 >= size) {
                                break;
                            }
                            i4 = i5;
                        } catch (Exception unused) {
                            editText3.setError(settingsFragment.getString(R.string.valid_speed_value_range));
                            return;
                        }
                    }
                }
                SharedPreferences sharedPreferences = AppConfig.prefs;
                String str2 = "pref";
                // Preferences must be set up before this dialog confirms, or this throws.
                if (sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(str2);
                    throw null;
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                String str3 = AppConfig.keyShortcutSpeedValues;
                String str4 = "KEY_SHORTCUT_SPEED_VALUES";
                if (str3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(str4);
                    throw null;
                }
                // Values are sorted ascending before joining, so fields 2, 0.5 and 1 save as
                // "0.5/1.0/2.0"; limit -1 means no cap, so the "..." truncation text never
                // appears.
                edit.putString(str3, kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.sorted(arrayList2), "/", "", "", -1, "...", null)).apply();
                // The summary is refreshed after the write so it reflects the new values.
                settingsFragment.setShortcutSummary(preference);
                appCompatDialog3.dismiss();
                return;
        }
    }

    /**
     * Kind 0: width field, merge screen, height field and the dialog to close.
     */
    public DialogConfirmListener(EditText editText, MergeFragment mergeFragment, EditText editText2, AlertDialog alertDialog) {
        this.kind = 0;
        this.primary = editText;
        this.owner = mergeFragment;
        this.secondary = editText2;
        this.dialog = alertDialog;
    }

    /**
     * Kind 1: holder of the edited path, the originally selected path, the settings screen and the
     * dialog.
     */
    public DialogConfirmListener(Ref.ObjectRef mutablePath, String str, SettingsBlockedFoldersFragment settingsBlockedFoldersFragment, AlertDialog alertDialog) {
        this.kind = 1;
        this.primary = mutablePath;
        this.secondary = str;
        this.owner = settingsBlockedFoldersFragment;
        this.dialog = alertDialog;
    }

    /**
     * Kind 2: list of speed fields, settings screen, the preference whose summary is refreshed,
     * and the dialog.
     */
    public DialogConfirmListener(ArrayList arrayList, SettingsFragment settingsFragment, Preference preference, AlertDialog alertDialog) {
        this.kind = 2;
        this.primary = arrayList;
        this.secondary = settingsFragment;
        this.owner = preference;
        this.dialog = alertDialog;
    }
}
