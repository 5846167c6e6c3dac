/*
 * Builds a password-reset request for an account email. The operation name and service URL come
 * from its own fields, and the service name, token and ids come from AppConfig through the
 * RequestTemplate getters. send stores the session and callback. buildParameters reads the
 * session's portal id and fallback email, and onResult maps the reply to a SuccessResponse or a
 * TaskResult through the stored callback.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public final class ResetPasswordRequest extends RequestTemplate
{
	private String        requestName  = "ResetPasswordAccountTokenRequest";
	private String        serviceUrl   = "http://ws.auth.example/AuthWS";
	private String        emailAddress;
	
	public Context          context;
	public AccountData      session;
	public ResponseCallback callback;
	
	public ResetPasswordRequest( Context context, String email )
	{
		super();
		
		this.context      = context;
		this.emailAddress = email;
	}
	
	@Override
	public String getUrl()
	{
		return this.serviceUrl;
	}

	@Override
	public String getOperationName()
	{
		return this.requestName;
	}
	@Override
	public String getServiceName()
	{
		return AppConfig.getInstance().config.getAuthServiceName();
	}

	@Override
	public String getAuthToken()
	{
		return AppConfig.getInstance().getConfig().getAuthToken();
	}

	@Override
	public String getAppId()
	{
		return AppConfig.getInstance().getConfig().getAppId();
	}

	@Override
	public String getChannelId()
	{
		return AppConfig.getInstance().getConfig().getChannelId();
	}
	
	@Override
	public HashMap buildParameters()
	{
		HashMap parameters = new HashMap();
		HashMap resetPassword = new HashMap();
		
		// The constructor's email wins when non-empty, otherwise the session email is used. A
		// session is needed either way because portalId below reads it.
		if( this.emailAddress != null && AppUtils.isNonEmptyString( this.emailAddress ) )
		{ 
			resetPassword.put("emailAddress" , this.emailAddress );
		}
		else
		{ 
			resetPassword.put("emailAddress" , this.session.email );
			
		}
		
		// This request capitalises the Security key, while the purchases body uses lowercase
		// security.
		resetPassword.put("Security"     , SecurityInfo.buildSecurityMap( context ) );

		resetPassword.put("portalId"     , this.session.portalId );
		
		
		
		parameters.put( this.bodyName, resetPassword );
		
		return parameters;
	}

	@Override
	public void onResult( HashMap map )
	{
		// With both code and message present, code "200" means success and any other code an
		// error: code "500" gives a TaskResult with status 500.
		if( map.containsKey("code") && map.containsKey("message") )
		{
			String status = map.get("code").toString();
			
			if( status.equals("200") )
			{
				SuccessResponse message = new SuccessResponse();
				message.first  = status;
				message.second = map.get("message").toString();
				
				this.callback.onSuccess( message );
			}
			else
			{
				TaskResult error = new TaskResult();
				error.status  = status;
				error.message = map.get("message").toString();
				
				this.callback.onError( error );
			}
		}
		else
		{
			TaskResult error = new TaskResult();
			// Without code, status and message are cast to String, so a non-string value throws
			// ClassCastException.
			error.status  = (String) map.get("status");
			error.message = (String) map.get("message");
			this.callback.onError( error );
		}
	}
	
	@Override
	public void onResults( Vector<XmlNode> items )
	{
		
	}
	
	@Override
	public void send( Object session, ResponseCallback callback )
	{
		this.session  = (AccountData)session;
		this.callback = callback;
	}
}
