/*
 * Holds one product name, set and read only from within this package.
 */
package com.evdedex.internal;

/**
 * Product of a purchase, taken from the first entry of the product array.
 */
public final class ProductInfo
{
	String name;
}
