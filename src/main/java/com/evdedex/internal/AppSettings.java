/*
 * Eagerly created singleton that gives the request handlers their shared AppConfig; getConfig
 * returns null until config is assigned.
 */
package com.evdedex.internal;

public final class AppSettings {

	private static AppSettings instance = new AppSettings();

	protected AppConfig config;
	// configuration read by the session requests (CloseSessionRequest); set with config
	protected AppConfig sessionConfig;

	private AppSettings() {
		// default constructor
	}

	public static AppSettings getInstance() {
		return instance;
	}

	public AppConfig getConfig() {
		return this.config;
	}
}
