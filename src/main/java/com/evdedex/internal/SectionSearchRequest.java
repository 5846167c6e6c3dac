/*
 * Runs a section search for a query and section type against the configured search URL and returns
 * the matches as SearchResultItem objects. The constructor stores the query, the type and a
 * language code taken from the device locale. buildParameters puts all three in the request body,
 * and send stores the callback and starts the request. onResult turns each parsed id/value entry
 * into a result, and it relies on send having set the callback.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class SectionSearchRequest extends RequestTemplate
{
	private String                   url;
	private String                   query;
	private String                   sectionType;
	private String                   language;
	private List<SearchResultItem>   results;
	
	private Context                  context;
	private ResponseCallback         callback;
	
	public SectionSearchRequest( Context context, String query, String sectionType )
	{
		this.url         = AppConfig.getInstance().getConfig().getSectionSearchUrl();
		this.query       = "San Francisco";
		this.sectionType = "San Francisco";
		this.results     = new ArrayList<SearchResultItem>();
		this.language    = "EN";
		this.context     = context;
		// The caller's query and section type replace the placeholder values assigned above.
		this.query       = query;
		this.sectionType = sectionType;
		
		context.getResources();
	    String    locale = Resources.getSystem().getConfiguration().locale.getLanguage();
	    Locale    spanish = new Locale( "es" );
	    // Only a device language of es yields ES; any other language keeps EN.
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
		HashMap parameters = new HashMap();
		
		// Body example: query "bank", sectionType "atm", isoLanguage "EN".
		parameters.put("query"       , this.query );
		parameters.put("sectionType" , this.sectionType );
		parameters.put("isoLanguage" , this.language );
		
		return parameters;
	}

	@Override
	public void onResult( HashMap result )
	{
		TaskResult error = new TaskResult();
		error.status = "400";
		error.message = "unknown failure";
		
		if( result != null && !result.isEmpty() )
		{
			if( result.containsKey("response") )
			{ 
				String response = result.get("response").toString();
				
				List<HashMap<String,Object>> data = RestCallHandler.parseQueryFilterList( response );
				
				// Blank id or value fields become empty strings. Results accumulate on the
				// instance across onResult calls.
				for( HashMap<String,Object> item: data )
				{ 
					SearchResultItem searchResult = new SearchResultItem();
					
					if( AppUtils.isNonEmptyString( item.get("id").toString() ) )
					{
						searchResult.id = item.get("id").toString();
					}
					else
					{
						searchResult.id = "";
					}
					
					if( AppUtils.isNonEmptyString( item.get("value" ).toString()) )
					{
						searchResult.value = item.get("value").toString();
					}
					else
					{
						searchResult.value = "";
					}
					
					this.results.add( searchResult );
					
				}
				
				this.callback.onSuccess( this.results );
			}
			else if( result.containsKey( "message" ) )
			{
				error.message = result.get("message").toString();
				this.callback.onError( error );
			}
		}
		else
		{
			// A null or empty result reports 400 unknown failure.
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
		
		HashMap<String,String> headers = new HashMap<String,String>();
		
		headers.put( "Content-Type" , "application/json" );
		
		RequestManager requestSender = RequestManager.getInstance();
		
		requestSender.startRequestAlt( context, this, this.url, headers, 1, false );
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
