/*
 * Shows the app's settings from an XML preference resource stored in `AppConfig.PREFERENCE_NAME`.
 * The file-types preference opens a custom dialog instead of the default one. `onResume` rewires
 * summaries and listeners and starts a blocked-folders update on the IO dispatcher. It enables
 * content protection only when the device has a secure lock screen or usable biometrics; otherwise
 * it shows a dependency notice.
 */
package com.zalvatro.storage.view

import android.app.KeyguardManager
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.biometric.BiometricManager
import app.viewer.ColorThemeChangeListener
import androidx.core.view.ViewCompat
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.core.AppConfig
import app.dialog.FileTypesDialogFragment
import app.format.InsetsListener
import app.viewer.BlockedFoldersUpdater
import app.viewer.CallbackAdapter
import app.viewer.FileTypesSummaryProvider
import app.viewer.SettingsPreferenceListener
import com.dalvenor.huangwei.gifviewerfree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before `setPreferencesFromResource`, so every preference reads and writes that file
        // rather than the default one.
        preferenceManager.sharedPreferencesName = AppConfig.PREFERENCE_NAME
        setPreferencesFromResource(R.xml.settings, rootKey)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        when(preference?.key) {
            AppConfig.KEY_BROWSE_FILE_TYPES -> {
                FileTypesDialogFragment().apply {
                    // Passes the preference key to the dialog under `ARG_KEY`.
                    arguments = Bundle(1).apply {
                        putString(ARG_KEY, preference!!.key)
                    }
                    // The target fragment lets the dialog reach this screen; the request code is
                    // 0.
                    setTargetFragment(this@SettingsFragment, DEFAULT_FLAG)
                    show(this@SettingsFragment.parentFragmentManager, FRAGMENT_DIALOG_TAG)
                    // Returns so the default dialog from `super` is not also shown.
                    return
                }
            }
            else -> super.onDisplayPreferenceDialog(preference)
        }
    }

    fun setShortcutSummary(preference: Preference) {
        val value = AppConfig.prefs.getString(AppConfig.keyShortcutSpeedValues, DEFAULT_SHORTCUT_VALUES)!!
        // A value without "/" is treated as unusable. For example, a stored "1.5" shows
        // "0.25/0.5/2.0/4.0" as the summary.
        preference.summary = if (value.contains("/")) {
            value
        } else {
            DEFAULT_SHORTCUT_VALUES
        }
    }

    override fun onResume() {
        super.onResume()
        // The scope is not bound to the fragment lifecycle, and a new one starts on each resume.
        CoroutineScope(Dispatchers.IO).launch {
            BlockedFoldersUpdater(this@SettingsFragment, null).invokeSuspend(Unit)
        }
        // Listeners and providers are reassigned on every resume.
        findPreference<Preference>(AppConfig.KEY_COLOR_THEME)!!.setOnPreferenceChangeListener(
            ColorThemeChangeListener.INSTANCE
        )
        findPreference<Preference>(AppConfig.KEY_BROWSE_FILE_TYPES)!!.setSummaryProvider(
            FileTypesSummaryProvider.INSTANCE
        );
        findPreference<SwitchPreferenceCompat>(AppConfig.KEY_CONTENT_PROTECTION)!!.also { pref ->
            val biometricPref = findPreference<Preference>(AppConfig.KEY_CONTENT_PROTECTION_DEPENDENCY)!!

            val context = requireContext()
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val biometricManager = BiometricManager.from(context)
            // Either a secure keyguard (PIN, pattern or password) or a successful biometric check
            // is enough.
            val canProtect = keyguardManager.isKeyguardSecure ||
                        biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

            if (canProtect) {
                pref.isEnabled = true
                pref.setSummary(R.string.pref_content_protection_summ)
                biometricPref.isVisible = false
                // The click callback is attached only if protection is already on. If the switch
                // is off, no click listener is set here.
                if (pref.isChecked) {
                    pref.onPreferenceClickListener = CallbackAdapter(pref, this)
                }
            }
            else {
                // The switch is disabled, and the dependency preference is shown to explain why.
                pref.isEnabled = false
                pref.setSummary(R.string.pref_content_protection_dependency)
                biometricPref.isVisible = true
            }
        }
        findPreference<Preference>(AppConfig.keyUnifyPlaybackSettings)!!.also { preference ->
            (preference as MultiSelectListPreference).setSummaryProvider(SettingsPreferenceListener(this, 0))
        }
        findPreference<Preference>(AppConfig.keyShortcutSpeedValues)!!.also { preference ->
            setShortcutSummary(preference)
            // The same listener class serves two roles: 0 as the playback summary provider, 1 as
            // this click listener.
            preference.setOnPreferenceClickListener(SettingsPreferenceListener(this, 1))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the same insets handling as the list screens.
        ViewCompat.setOnApplyWindowInsetsListener(listView, InsetsListener(Rect(0, -1, 0, 0), false))
    }

    companion object {
        const val DEFAULT_FLAG = 0
        private const val DEFAULT_SHORTCUT_VALUES = "0.25/0.5/2.0/4.0"
        private const val ARG_KEY = "key"
        /**
         * Matches the tag androidx preference uses for its own dialogs.
         */
        private const val FRAGMENT_DIALOG_TAG = "androidx.preference.PreferenceFragment.DIALOG"
    }
}
