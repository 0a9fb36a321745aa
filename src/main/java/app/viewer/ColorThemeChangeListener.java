package app.viewer;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;

/**
 * Change listener of the color-theme preference. It applies the chosen night mode at once, with
 * the same mapping BaseNavigationActivity uses at start: "0" light, "1" dark, anything else
 * follows the system. AppCompat then recreates the running activities in that mode.
 */
public final class ColorThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public static final ColorThemeChangeListener INSTANCE = new ColorThemeChangeListener();

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int nightMode;
        if ("0".equals(newValue)) {
            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if ("1".equals(newValue)) {
            nightMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
        // True lets the preference store the new value.
        return true;
    }
}
