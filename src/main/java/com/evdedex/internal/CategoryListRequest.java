/*
 * Fetches the category list from the configured categories URL and hands it to a callback as
 * CategoryItem objects. The constructor fixes the URL and a two-letter language code. send stores
 * the callback and starts the request with the language appended as a query parameter. onResult
 * parses the response and reports success or error through that callback, so send must run before
 * onResult.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class CategoryListRequest extends RequestTemplate
{
	private Context             context;
	private ResponseCallback    callback;
	private String              url;
	private String              language;
	private List<CategoryItem>  categories;
	
	public CategoryListRequest( Context context )
	{
		this.url        = AppConfig.getInstance().getConfig().getCategoriesUrl();
		// Defaults to EN, and only a device language of es switches it: es_CO gives ES, fr gives
		// EN. Resources.getSystem reads the device locale, not the context's.
		this.language   = "EN";
		this.categories = new ArrayList<CategoryItem>();
		this.context    = context;
		
		context.getResources();
	    String    locale = Resources.getSystem().getConfiguration().locale.getLanguage();
	    Locale    spanish = new Locale("es");
	    
	    if( locale.equals( spanish.getLanguage() ) )
	    {
	    	this.language = "ES";
	    }
	}
	
	@Override
	public String getServiceName()
	{
		return this.url;
	}
	
	@Override
	public HashMap buildParameters()
	{
		// No body parameters; the language travels in the query string that send builds.
		return new HashMap();
	}
	
	@Override
	public void onResult( HashMap result )
	{
		TaskResult error = new TaskResult();
		error.status = "400";
		error.message = "unknown failure";
		
		// A null or empty result reports the preset 400 unknown failure error.
		if( result != null && !result.isEmpty() )
		{
			if( result.containsKey( "response" ) )
			{
				String response = result.get( "response" ).toString();
				List<HashMap<String, Object>> nations = RestCallHandler.parseNationsList( response );
	
				// Each parsed entry becomes one CategoryItem, with blank code or name stored as
				// empty strings. The list lives on the instance, so a second onResult appends to
				// the first batch.
				for( Object object : nations )
				{
					HashMap<String,Object> item  = (HashMap<String,Object>) object;
					CategoryItem           categoryItem = new CategoryItem();
					
					if( AppUtils.isNonEmptyString( item.get("code").toString() ) )
					{
						categoryItem.code = item.get("code").toString();
					}
					else
					{
						categoryItem.code = "";
					}
					
					if( AppUtils.isNonEmptyString( item.get("name").toString() ) )
					{
						categoryItem.name = item.get("name").toString();
					}
					else
					{
						categoryItem.name = "";
					}
					
					this.categories.add( categoryItem );
				}
				
				this.callback.onSuccess( this.categories );
			}
			else if( result.containsKey( "message" ) )
			{
				error.message = result.get( "message" ).toString();
				this.callback.onError( error );
			}
		}
		else
		{
			this.callback.onError( error );
		}
		
		return;
	}

	@Override
	public void onResults( Vector<XmlNode> items )
	{
		
	}

	@Override
	public void send( Object session, ResponseCallback callback )
	{
		this.callback = callback;
		
		HashMap headers = new HashMap();
		
		headers.put( "Content-Type" , "application/json" );
		
		RequestManager requestSender = RequestManager.getInstance();
		
		// For example, with language ES the requested address is the categories URL followed by
		// ?isoLanguage=ES.
		requestSender.startRequestAlt( context, this, this.url + "?isoLanguage=" + this.language, headers, 0, false );
	}

	@Override
	public String getOperationName()
	{
		return null;
	}

	@Override
	public String getUrl()
	{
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
