/*
 * Plain merchant data; accountId and userMerchant are visible only within the package, and every
 * field starts null.
 */
package com.evdedex.internal;

/**
 * Merchant of a purchase. The screens show name and merchantId (NIT); category, when present,
 * names the purchase category for analytics.
 */
public final class MerchantInfo
{
	public String name;
	public String merchantId;
	String        accountId;
	public String category;
	String        userMerchant;
}
