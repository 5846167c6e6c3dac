/*
 * Receives the result of the close-session request sent from the "181" error branch. Success and
 * failure both call KeyboardUtils.restartToMain, so the user reaches the main screen either way.
 */
package com.evdedex.internal;

final class ReauthenticateCallback implements ResponseCallback {

    final ChangeSecurePasswordFragment fragment;

    ReauthenticateCallback(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object o) {
        KeyboardUtils.restartToMain(fragment.getActivity());
    }

    @Override
    public final void onError(TaskResult error) {
        KeyboardUtils.restartToMain(fragment.getActivity());
    }
}
