/*
 * Sends a card to a tokenization URL as a form post and reports back through a ResponseCallback.
 * Either execute or send starts the call; send first swaps in a new request and callback.
 * RequestManager then works with this task as its template, taking the form from buildParameters
 * and handing the reply map to onResult. On success the caller gets back the same PaymentRequest
 * object it passed in, now with its token fields filled.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Tokenizes a card at the tokenization service (CyberSource merchant endpoint from the
 * configuration). The non-null fields of the PaymentRequest are posted as a form under their field
 * names; a JSON answer with "token" fills token, maskedNumber and reference of that same request,
 * which is then passed to onSuccess. Any other answer goes to onError with the answer's "code" and
 * "message" (status "400" and the raw text when they are missing).
 */
public final class CyberSourceTask extends RequestTemplate
{
	/**
	 * Also returned as the service name.
	 */
	private String             url;
	private PaymentRequest     request;
	private Context            context;
	private ResponseCallback   callback;

	public CyberSourceTask( String url, PaymentRequest request, Context context, ResponseCallback callback )
	{
		this.url      = url;
		this.request  = request;
		this.context  = context;
		this.callback = callback;
	}

	public void execute()
	{
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
		// Passes this task so the manager can call buildParameters and onResult; showProgress is
		// inherited.
		RequestManager.startRequest( context, this, url, headers, 1, showProgress );
	}

	@Override
	public HashMap buildParameters()
	{
		HashMap<String,String> parameters = new HashMap<String,String>();
		put( parameters, "cardNumber", request.cardNumber );
		put( parameters, "cardType", request.cardType );
		put( parameters, "expiryMonth", request.expiryMonth );
		put( parameters, "expiryYear", request.expiryYear );
		put( parameters, "expirationDate", request.expirationDate );
		put( parameters, "securityCode", request.securityCode );
		put( parameters, "firstName", request.firstName );
		put( parameters, "lastName", request.lastName );
		put( parameters, "email", request.email );
		put( parameters, "street", request.street );
		put( parameters, "streetAddress", request.streetAddress );
		put( parameters, "city", request.city );
		put( parameters, "state", request.state );
		put( parameters, "province", request.province );
		put( parameters, "postalCode", request.postalCode );
		put( parameters, "country", request.country );
		put( parameters, "countryIso", request.countryIso );
		put( parameters, "currency", request.currency );
		put( parameters, "merchantName", request.merchantName );
		put( parameters, "transactionType", request.transactionType );
		put( parameters, "profileId", request.profileId );
		put( parameters, "timestamp", request.timestamp );
		put( parameters, "frequency", request.frequency );
		put( parameters, "createToken", request.createToken );
		put( parameters, "tokenize", request.tokenize );
		return parameters;
	}

	/**
	 * Null fields are left out rather than posted as "null"; empty strings are still sent.
	 */
	private static void put( HashMap<String,String> parameters, String key, String value )
	{
		if( value != null )
		{
			parameters.put( key, value );
		}
	}

	@Override
	public void onResult( HashMap result )
	{
		// These defaults are what the caller gets when no reply field gives anything better; a
		// null result ends as status "400" with "unknown failure".
		TaskResult error = new TaskResult();
		error.status  = "400";
		error.message = "unknown failure";

		if( result != null && result.containsKey( "response" ) )
		{
			try
			{
				JSONObject answer = new JSONObject( result.get( "response" ).toString() );
				// Only the presence of "token" marks success, whatever other fields the answer
				// holds.
				if( answer.has( "token" ) )
				{
					request.token        = answer.getString( "token" );
					// With a null fallback, a missing key leaves the field null rather than an
					// empty string.
					request.maskedNumber = answer.optString( "maskedNumber", null );
					request.reference    = answer.optString( "reference", null );
					callback.onSuccess( request );
					// The return keeps onError from also firing after a success.
					return;
				}
				// For example {"code":"102","message":"bad card"} gives status "102" and message
				// "bad card"; a missing key keeps the default.
				error.status  = answer.optString( "code", error.status );
				error.message = answer.optString( "message", error.message );
			}
			catch( Exception exception )
			{
				// A body that is not JSON keeps status "400" and becomes the message as raw text.
				error.message = result.get( "response" ).toString();
			}
		}
		else if( result != null && result.get( "message" ) != null )
		{
			// Without a "response" entry, a "message" entry from the manager is passed on as the
			// error text.
			error.message = result.get( "message" ).toString();
		}
		callback.onError( error );
	}

	@Override
	public void onResults( Vector<XmlNode> response )
	{
	}

	@Override
	public void send( Object object, ResponseCallback response )
	{
		// Any object other than a PaymentRequest fails the cast with a ClassCastException before
		// anything is sent.
		this.request  = (PaymentRequest) object;
		this.callback = response;
		execute();
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String getServiceName()
	{
		return url;
	}

	@Override
	public String getOperationName()
	{
		// No operation name, auth token, app id or channel id is supplied for this call.
		return null;
	}

	@Override
	public String getAuthToken()
	{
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
