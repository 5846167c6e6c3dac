/*
 * Reference code and the channel, portal, application and pay-method ids read from referenceBase.
 */
package com.evdedex.internal;

public final class PurchaseReference
{
	String reference;        
	String channelId;     
	String portalId;
	String applicationId;
	String payMethodId;
}
