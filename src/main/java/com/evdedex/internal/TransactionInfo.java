/*
 * Transaction data for a purchase. PurchasesRequest sets the id, response code and authorization
 * code; it leaves the other fields unset.
 */
package com.evdedex.internal;

import java.util.HashMap;

public final class TransactionInfo
{
	String                         transactionId;         
	public String                  authorizationCode;     
	String                         responseCode;          
	public String                  transactionState;      
	public String                  transactionDate;       
	HashMap<String,String>         extraFields;           
}
