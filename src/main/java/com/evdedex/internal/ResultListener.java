/*
 * Receives the reset request's outcome. Success and error both call animateLogo, so either one
 * leads on to the confirmation screen.
 */
package com.evdedex.internal;

final class ResultListener implements ResponseCallback {
    final ResetClickListener clickListener;

    ResultListener(ResetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Object result) {
        clickListener.fragment.animateLogo();
    }

    @Override
    public void onError(TaskResult error) {
        clickListener.fragment.animateLogo();
    }
}
