/*
 * Mutable single-field holder; token is null until a caller sets it.
 */
package com.evdedex.internal;

/**
 * Holds one token string, such as the identification type code sent with a card.
 */
public final class TokenHolder {
	public String token;
}
