/*
 * Optional shipping contact details; each field stays null when its JSON key is absent.
 */
package com.evdedex.internal;

public final class ShippingInfo
{
	String firstName;
	String lastName;
	String identification;
	String email;
	String phoneNumber;
}
