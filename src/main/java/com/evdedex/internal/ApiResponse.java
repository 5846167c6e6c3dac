/*
 * Response envelope: code and message strings plus a free-form data map.
 */
package com.evdedex.internal;

import java.util.HashMap;

public final class ApiResponse
{
	public String code;
	public String message;
	public HashMap<String,Object> data;
}
