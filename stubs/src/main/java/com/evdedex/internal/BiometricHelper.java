package com.evdedex.internal;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

/**
 * Stand-in for the biometric prompt (the shape of androidx BiometricPrompt: a callback, prompt
 * info built with a builder, authenticate). This device offers no biometric sensor, so every
 * authentication ends on the executor with the "hardware unavailable" error (code 1).
 */
public class BiometricHelper {
    public static final int ERROR_HW_UNAVAILABLE = 1;

    private final FragmentActivity activity;
    private final Executor executor;
    private final BiometricCallback callback;

    public BiometricHelper(FragmentActivity activity, Executor executor, BiometricCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(final PromptInfo promptInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onAuthenticationError(ERROR_HW_UNAVAILABLE, "Biometric hardware unavailable");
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

            public PromptInfo build() {
                return new PromptInfo(title, subtitle, description, negativeButtonText);
            }
        }
    }
}
