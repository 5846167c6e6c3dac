/*
 * Package-private holder for the air-travel part of a purchase; the maps keep raw key/value data,
 * and the amounts stay as text.
 */
package com.evdedex.internal;

import java.util.HashMap;

/**
 * Air-travel part of a purchase: airDetail (with its passengers) and administrative stay null when
 * absent; the three values are always read.
 */
public final class AirPurchaseInfo
{
	HashMap<String,Object> airDetail;
	HashMap<String,Object> administrative;
	String                 airValue;
	String                 taxValue;
	String                 taxDevolutionBaseValue;
}
