/*
 * Shows the platform BiometricPrompt behind an androidx-shaped callback, prompt info and
 * authenticate, and fails at once with code 1 when no fingerprint hardware is detected.
 */
package com.evdedex.internal;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

/**
 * Stand-in for the biometric prompt (the shape of androidx BiometricPrompt: a callback, prompt
 * info built with a builder, authenticate). It shows the platform's BiometricPrompt, so the
 * device's sensor gives the outcome (under Robolectric, ShadowBiometricPrompt), each reaching the
 * callback on the executor. A device with no sensor (the one BiometricHelper2 asks) ends every
 * authentication with the "hardware unavailable" error (code 1).
 */
public class BiometricHelper {
    public static final int ERROR_HW_UNAVAILABLE = 1;
    /** androidx's code for the prompt's negative button. */
    public static final int ERROR_NEGATIVE_BUTTON = 13;

    private final FragmentActivity activity;
    private final Executor executor;
    private final BiometricCallback callback;

    public BiometricHelper(FragmentActivity activity, Executor executor, BiometricCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(final PromptInfo promptInfo) {
        if (!FingerprintManagerCompat.from(activity).isHardwareDetected()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onAuthenticationError(ERROR_HW_UNAVAILABLE, "Biometric hardware unavailable");
                }
            });
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(promptInfo.title)
                .setSubtitle(promptInfo.subtitle)
                .setDescription(promptInfo.description)
                .setNegativeButton(promptInfo.negativeButtonText, executor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, promptInfo.negativeButtonText);
                    }
                })
                .build();
        prompt.authenticate(new CancellationSignal(), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onAuthenticationSucceeded(new AuthenticationResult());
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        });
    }

    public abstract static class BiometricCallback {
        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationFailed() {
        }
    }

    /**
     * Carries nothing, unlike androidx's AuthenticationResult, which gives the crypto object.
     */
    public static class AuthenticationResult {
    }

    public static class PromptInfo {
        public final String title;
        public final String subtitle;
        public final String description;
        public final String negativeButtonText;

        PromptInfo(String title, String subtitle, String description, String negativeButtonText) {
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.negativeButtonText = negativeButtonText;
        }

        public static class PromptInfoBuilder {
            private String title;
            private String subtitle;
            private String description;
            private String negativeButtonText;

            public PromptInfoBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public PromptInfoBuilder setSubtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public PromptInfoBuilder setDescription(String description) {
                this.description = description;
                return this;
            }

            public PromptInfoBuilder setNegativeButtonText(String negativeButtonText) {
                this.negativeButtonText = negativeButtonText;
                return this;
            }

            /**
             * Checks nothing, unlike androidx's builder, which throws IllegalArgumentException
             * when the title is empty.
             */
            public PromptInfo build() {
                return new PromptInfo(title, subtitle, description, negativeButtonText);
            }
        }
    }
}
