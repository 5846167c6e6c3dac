/*
 * Activity base that only delegates onCreate to StatusBarAwareActivity.
 */
package com.evdedex.internal;

import android.os.Bundle;

public class BaseActivity
        extends StatusBarAwareActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }
}
