/*
 * Fragment base that makes its root view take focus and consumes the back key, popping
 * fragmentStack once when the key is released.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class KeyListenerFragment extends TrackedFragment {

    @Override
    public final void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener(){

            @Override
            public final boolean onKey( View v, int keyCode, KeyEvent event ) {
                boolean keyListener = false;
                // Both the press and the release of back return true, so the key goes no further;
                // only ACTION_UP pops, so one press pops exactly once.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        fragmentStack.pop();
                    }
                    keyListener = true;
                }

                return keyListener;
            }
        } );
    }
}
