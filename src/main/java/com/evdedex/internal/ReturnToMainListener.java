/*
 * Button action after a successful password change. It starts MainActivity from the fragment, then
 * finishes the hosting activity, which removes the password screen from the back stack.
 */
package com.evdedex.internal;

import android.content.Intent;
import android.view.View;

import com.prilevan.visareward.Activity.MainActivity;

final class ReturnToMainListener implements View.OnClickListener {

    final ChangeSecurePasswordFragment fragment;

    ReturnToMainListener(ChangeSecurePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(fragment.getContext(), MainActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
