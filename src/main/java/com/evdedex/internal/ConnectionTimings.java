/*
 * Static stopwatch for the login flow. Each mark method stores a start time in a static field, and
 * each matching log method stores the end time and writes a debug entry tagged with the step's
 * task class name. All state is static, so every caller shares one set of timestamps, and a second
 * brand connecting overwrites the first brand's values. The connect pair also tracks phase: a
 * nonzero connectStartTime means an attempt is in progress, and logConnected moves the flow to
 * connectedTime.
 */
package com.evdedex.internal;

public class ConnectionTimings {

	
	protected static final String TAG = "dbq";
    
    private static long connectStartTime;
    private static long connectedTime;
    
	 private static long csdsStartTime;
	 private static long csdsEndTime;
	 private static long tagStartTime;
	 private static long tagEndTime;
	 private static long configurationStartTime;
	 private static long configurationEndTime;
	 private static long siteSettingsStartTime;
	 private static long siteSettingsEndTime;
	 private static long idpStartTime;
	 private static long idpEndTime;
	 private static long removeOlderImagesStartTime;
	 private static long removeOlderImagesEndTime;
	 private static long dataBaseStartTime;
	 private static long dataBaseEndTime;
	 private static long openSocketStartTime;
	 private static long openSocketEndTime;
	 private static long closeConnectionStartTime;
	 private static long closeConnectionEndTime;
    
    
    public static void markConnectStart() {
    	connectStartTime = System.currentTimeMillis();
    }
    
    /**
     * With an attempt in progress, only the start is cleared; otherwise the connected time is
     * cleared. For example, markConnectStart then logDisconnect zeroes connectStartTime, while
     * markConnectStart, logConnected, logDisconnect zeroes connectedTime.
     */
    public static void logDisconnect() {
    	if (connectStartTime > 0) {
    		Logger.debug(TAG + "_LoginFlow");
    		connectStartTime = 0;
    	} else {
    		Logger.debug(TAG + "_LoginFlow");
    		connectedTime = 0;
    	}
    }
    public static void logConnected() {
    	// Clearing the start here makes a later logDisconnect take the connected branch.
    	connectedTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow");
    	connectStartTime = 0;
    }
    
    
    // internal tasks timing
    public static void markCsdsStart() {
		csdsStartTime = System.currentTimeMillis();
    }
    public static void logCsdsEnd() {
    	csdsEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + CsdsTask.class.getSimpleName());
    }
    
    
    public static void markTagStart() {
		tagStartTime = System.currentTimeMillis();
    }
    public static void logTagEnd() {
    	tagEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + LptagTask.class.getSimpleName());
    }
    
    
    public static void markConfigurationStart() {
		configurationStartTime = System.currentTimeMillis();
    }
    public static void logConfigurationEnd() {
    	configurationEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + ConfigurationFetcherTask.class.getSimpleName());
    }
    
    
    public static void markSiteSettingsStart() {
		siteSettingsStartTime = System.currentTimeMillis();
    }
    public static void logSiteSettingsEnd() {
    	siteSettingsEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + SiteSettingsFetcherTask.class.getSimpleName());
    }
    
    
    public static void markIdpStart() {
		idpStartTime = System.currentTimeMillis();
    }
    public static void logIdpEnd() {
    	idpEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + IdpTask.class.getSimpleName());
    }
    
    
    public static void markRemoveOlderImagesStart() {
		removeOlderImagesStartTime = System.currentTimeMillis();
    }
    public static void logRemoveOlderImagesEnd() {
    	removeOlderImagesEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + RemoveOlderImagesTask.class.getSimpleName());
    }
    
    
    
    public static void markDataBaseStart() {
		dataBaseStartTime = System.currentTimeMillis();
    }
    public static void logDataBaseEnd() {
    	dataBaseEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + DataBaseTask.class.getSimpleName());
    }    
    
    
    public static void markOpenSocketStart() {
		openSocketStartTime = System.currentTimeMillis();
    }
    public static void logOpenSocketEnd() {
    	openSocketEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + OpenSocketTask.class.getSimpleName());
    }    
    /**
     * Records no timestamp and only writes a log entry under the OpenSocketTask tag.
     */
    public static void logSocketReady() {
    	Logger.debug(TAG + "_LoginFlow_" + OpenSocketTask.class.getSimpleName());
    }
    
    public static void markCloseConnectionStart() {
		closeConnectionStartTime = System.currentTimeMillis();
    }
    public static void logCloseConnectionEnd() {
    	closeConnectionEndTime = System.currentTimeMillis();
    	Logger.debug(TAG + "_LoginFlow_" + CloseConnectionTask.class.getSimpleName());
    }
    
}
