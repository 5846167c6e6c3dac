/*
 * Code and display name of one category; CategoryListRequest stores blank values as empty strings.
 */
package com.evdedex.internal;

public final class CategoryItem
{
	public String code;
	public String name;
}
