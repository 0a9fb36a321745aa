package app.storage.document;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalvenor.huangwei.gifviewerfree.R;

import java.util.Locale;

import app.core.AppConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The device-credential / biometric check that guards the private folder.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * True when the private content is protected: the protection setting is on (the default) and
     * the device has a secure lock screen or usable biometrics.
     */
    public static boolean isProtected(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean deviceSecure = keyguardManager.isKeyguardSecure()
                || BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        return AppConfig.prefs.getBoolean(AppConfig.KEY_CONTENT_PROTECTION, true) && deviceSecure;
    }

    /**
     * Asks the user to authenticate; authCallback gets true once authenticated, false when the
     * prompt ends otherwise.
     */
    @SuppressWarnings("unchecked")
    public static void requestPermission(Fragment fragment, Function1<? super Boolean, ?> authCallback) {
        Context context = fragment.requireContext();
        BiometricPrompt biometricPrompt = new BiometricPrompt(fragment, ContextCompat.getMainExecutor(context),
                new AuthHelper.AuthCallback((Function1<? super Boolean, Unit>) authCallback));
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.private_content_is_protected).toUpperCase(Locale.ROOT))
                .setSubtitle(context.getString(R.string.private_content_is_protected_desc))
                .setDeviceCredentialAllowed(true)
                .build();
        biometricPrompt.authenticate(promptInfo);
    }
}
