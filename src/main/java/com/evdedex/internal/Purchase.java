/*
 * One purchase as filled by PurchasesRequest.onResult, with amounts and ids kept as strings.
 * Public fields can be read anywhere, the others only within this package.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.HashMap;

public final class Purchase
{
	public String                      purchaseId;
	public String                      purchaseStatus;
	public String               state;
	public String                      redemptionValuePerPoint;
	public String                      creationDate;
	public String                      value;
	public String                      currencyIso;
	public String                      tax;
	String                      devolutionBasis;
	String                      taxDevolutionBasis;
	String                      tips;
	String                      discountValue;
	String                      description;
	String                      iceValue;
	String                      additionalValue;
	String                      shippingValue;
	String                      service;
	AirPurchaseInfo            airPurchase;
	ShippingInfo               shipping;
	PurchaseReference          reference;
	ProductInfo                product;
	SecurityInfo               security;
	public MerchantInfo                merchant;
	QrInfo                      qr;
	public TransactionInfo             transaction;
	/**
	 * One map per payment type of category 1 or 2. Only category 1 maps hold cardBin and
	 * productCard, and only category 2 maps hold points.
	 */
	public ArrayList<HashMap<String,String>> paymentTypes;
}
