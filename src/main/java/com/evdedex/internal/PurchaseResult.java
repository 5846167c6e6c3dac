/*
 * Holds an ApiResponse and an ErrorInfo side by side as public fields.
 */
package com.evdedex.internal;

public final class PurchaseResult
{
	public ApiResponse response;
	public ErrorInfo   error;
}
