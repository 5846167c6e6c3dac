package com.evdedex.internal;

public final class AppSettings {

	private static AppSettings instance = new AppSettings();

	protected AppConfig config;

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
