/*
 * Builds the security map attached to request bodies: a local IPv4 address, a fixed host and user
 * agent, a fresh random cookie, and the device's ANDROID_ID as fingerprint. findLocalIp and
 * generateCookie feed buildSecurityMap, which runs them again on each call, so each body gets a
 * new cookie.
 */
package com.evdedex.internal;

import android.content.Context;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class SecurityInfo
{
	/**
	 * These fields are filled from a purchase's security JSON; buildSecurityMap returns a map
	 * instead of this object.
	 */
	String ip;                
	String host;              
	String cookie;            
	String userAgent;         
	String deviceFingerPrint; 
	
	private static HashMap<String,String> findLocalIp()
	{
		HashMap<String,String> addresses = new HashMap<String,String>();
		
	    try
	    {
	        Iterator iterator = Collections.list( NetworkInterface.getNetworkInterfaces() ).iterator();
	        while( iterator.hasNext() )
	        {
	            // Every address goes under the same key, so the last non-loopback IPv4 found wins.
	            // With none found, or on error, the map stays empty and ip becomes null.
	            for( InetAddress address: Collections.list( ( (NetworkInterface) iterator.next() ).getInetAddresses() ) ) 
	            {
	                if( !address.isLoopbackAddress() )
	                {
	                    String host = address.getHostAddress();
	                    
	                    // IPv6 text always contains a colon, so no colon marks an IPv4 address.
	                    boolean isIpv4 = host.indexOf(':') < 0;
	                    
	                    if( isIpv4 )
	                    {
	                    	addresses.put("ip" , host );
	                    }
	                }
	            }
	        }
	    }
	    catch ( Exception exception )
	    {
	    	
	    }
	    
	    return addresses;
	}
	
	private static String generateCookie()
	{
		String possibleCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
		
		final SecureRandom randomNumbers = new SecureRandom();
		
	    String item = "";
	    
	    // Seventeen characters, each drawn uniformly from the 62 letters and digits above.
	    for( int i = 0 ; i < 17; ++i )
	    {
	    	item += ( possibleCharacters.charAt( randomNumbers.nextInt( possibleCharacters.length() ) ) );
	    }
	    
	    return item;
	}
	
	public static HashMap<String,String> buildSecurityMap( Context context )
	{
		HashMap securityMap = new HashMap();
		
		HashMap networkAddresses = findLocalIp();
		
		String deviceId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
		
		securityMap.put( "ip" , networkAddresses.get("ip") );
		securityMap.put( "host" , "localhost" );
		securityMap.put( "cookie" , generateCookie() );
		securityMap.put( "userAgent" , "aslkdhasldjlasdjlaskjd" );
		securityMap.put( "deviceFingerPrint", deviceId );
		
		return securityMap;
	}
}
