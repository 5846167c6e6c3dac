/*
 * send must run before buildParameters and onResult, since both read the PointsInfo and the
 * callback it stores, so one instance serves one call at a time. The bin that is sent comes from
 * the constructor, not from the PointsInfo. Any reply that does not reach onSuccess ends in
 * exactly one onError call.
 */
package com.evdedex.internal;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Refreshes the points balance of the card holder named by a PointsInfo (email, bin, token). The
 * reply is read the way the login reply is: operationResultDTO{code, message}, and with code 200
 * the balance under pointsCardDTO.balance; onSuccess gets the same PointsInfo with points set.
 * The service address is the configuration's pointsServiceName, called with the client id and
 * secret as Basic credentials.
 */
public final class PointsService extends RequestTemplate
{
	private Context          context;
	private String           bin;
	private PointsInfo       points;
	private ResponseCallback callback;
	private String           url;
	private String           clientId;
	private String           clientSecret;

	public PointsService( Context context, String bin )
	{
		this.context      = context;
		this.bin          = bin;
		// The address and credentials are read once at construction, so a later configuration
		// change applies only to new instances.
		this.url          = AppSettings.getInstance().getConfig().getPointsServiceName();
		this.clientId     = AppSettings.getInstance().getConfig().getClientId();
		this.clientSecret = AppSettings.getInstance().getConfig().getClientSecret();
	}

	@Override
	public HashMap buildParameters()
	{
		HashMap parameters = new HashMap();
		parameters.put( "email", points.email );
		parameters.put( "bin", bin );
		parameters.put( "authenticationToken", points.token );
		parameters.put( "language", AppUtils.getLanguageCode() );
		// security is a nested map that SecurityInfo builds from the context, sent alongside the
		// plain values.
		parameters.put( "security", SecurityInfo.buildSecurityMap( context ) );
		return parameters;
	}

	/**
	 * send declares no checked exception, so the UnsupportedEncodingException in this signature
	 * never comes from it.
	 */
	public void fetchPoints( PointsInfo data, ResponseCallback callback ) throws UnsupportedEncodingException
	{
		send( data, callback );
	}

	@Override
	public void send( Object data, ResponseCallback callback )
	{
		this.points   = (PointsInfo) data;
		this.callback = callback;

		HashMap headers = new HashMap();
		headers.put( "Content-Type", "application/json;charset=utf-8" );
		headers.put( "Accept", "application/json;charset=utf-8" );
		// Basic credentials are the client id and secret joined by a colon and Base64-encoded
		// without line breaks. getBytes uses the platform default charset.
		headers.put( "Authorization", "Basic " + Base64.encodeToString( ( clientId + ":" + clientSecret ).getBytes(), Base64.NO_WRAP ) );
		RequestManager.startRequestAlt( context, this, url, headers, 1, showProgress );
	}

	@Override
	public void onResult( HashMap result )
	{
		// The error starts as status 400 with a generic message. Only values the reply actually
		// supplies overwrite it.
		TaskResult error = new TaskResult();
		error.status  = "400";
		error.message = "unknown failure";

		if( result != null && result.containsKey( "response" ) )
		{
			try
			{
				// A parsing failure anywhere in this block, such as a missing DTO, leaves the
				// error as it was at that point and falls through to onError.
				JSONObject reply = new JSONObject( result.get( "response" ).toString() );
				JSONObject operationResult = reply.getJSONObject( "operationResultDTO" );
				// Success needs code 200 and a pointsCardDTO.balance. For example,
				// {"operationResultDTO":{"code":200},"pointsCardDTO":{"balance":"1500"}} sets
				// points to "1500".
				if( operationResult.getInt( "code" ) == 200 )
				{
					points.points = reply.getJSONObject( "pointsCardDTO" ).getString( "balance" );
					callback.onSuccess( points );
					return;
				}
				// Any other code becomes the status, with the server's message when present and
				// the default message otherwise.
				error.status  = String.valueOf( operationResult.get( "code" ) );
				error.message = operationResult.optString( "message", error.message );
			}
			catch( Exception exception )
			{
			}
		}
		else if( result != null && result.containsKey( "message" ) )
		{
			// Without a response body, a message from the result map, plus its code when present,
			// becomes the error.
			error.message = result.get( "message" ).toString();
			if( result.containsKey( "code" ) )
			{
				error.status = result.get( "code" ).toString();
			}
		}
		// Reached for every outcome except success. A null result keeps the 400 default.
		callback.onError( error );
	}

	@Override
	public void onResults( Vector<XmlNode> nodes )
	{
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String getServiceName()
	{
		// The service name is the same configured address that getUrl returns.
		return url;
	}

	@Override
	public String getOperationName()
	{
		return null;
	}

	@Override
	public String getAuthToken()
	{
		// No token is supplied through the template; authentication travels in the Basic header
		// built in send.
		return null;
	}

	@Override
	public String getAppId()
	{
		return null;
	}

	@Override
	public String getChannelId()
	{
		return null;
	}
}
