package app.storage.document;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Device credential / biometric check used before private content is shown or its protection is
 * turned off.
 */
public final class AuthHelper {
    private AuthHelper() {
    }

    /**
     * Hands the end of a BiometricPrompt to one callback: true when the user was authenticated,
     * false when the prompt ended with an error (cancelled, no credential, locked out). A single
     * rejected attempt is not an end: the prompt stays open for another try.
     */
    public static final class AuthCallback extends BiometricPrompt.AuthenticationCallback {
        private final Function1<? super Boolean, Unit> onResult;

        public AuthCallback(@NonNull Function1<? super Boolean, Unit> onResult) {
            this.onResult = onResult;
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            onResult.invoke(Boolean.TRUE);
        }

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            onResult.invoke(Boolean.FALSE);
        }
    }
}
