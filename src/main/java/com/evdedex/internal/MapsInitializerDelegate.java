package com.evdedex.internal;

import android.os.IInterface;

/**
 * The remote maps initializer, obtained from MapsFactoryDelegate and kept in
 * MapsInitializerHolder.
 */
public interface MapsInitializerDelegate extends IInterface {
}
