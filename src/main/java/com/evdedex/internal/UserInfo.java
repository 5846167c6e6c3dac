/*
 * Data holder with no behavior; fields without a modifier are package-private.
 */
package com.evdedex.internal;

public final class UserInfo {
	String token;
	public String type;
	public String code;
	public String message;
	public String timestamp;
	public String locale;
	String userAgent;
	String sessionId;
	String language;

}
