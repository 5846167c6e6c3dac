/*
 * Public id and label, plus a kind field visible only within this package.
 */
package com.evdedex.internal;

public final class Option 
{
	public String id;
	public String label;
	String kind;
}
