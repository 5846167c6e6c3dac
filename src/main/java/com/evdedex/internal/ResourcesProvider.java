/*
 * Gives access to the app's Resources through the application context held by the SdkCore
 * singleton.
 */
package com.evdedex.internal;

import android.content.res.Resources;

final public class ResourcesProvider
{
    public static Resources getResources()
    {
        return SdkCore.instance.appContext.getResources() ;
    }
}
