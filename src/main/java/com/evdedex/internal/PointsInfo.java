/*
 * Mutable carrier passed through PointsService. email and token are sent as request parameters,
 * and points is filled from the reply before onSuccess.
 */
package com.evdedex.internal;

/**
 * Points balance of a card holder: who is asked for (email, bin, token) and the balance the
 * service answers, as a decimal integer string.
 */
public final class PointsInfo {
	public String email;
	public String bin;
	public String token;
	public String points;
}
