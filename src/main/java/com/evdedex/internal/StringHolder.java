/*
 * Mutable wrapper around one public string value.
 */
package com.evdedex.internal;

public final class StringHolder
{
	public String value;
}
