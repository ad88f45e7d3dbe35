/*
 * Hands every caller the one Config made at class load, so a change to enableCustomization is seen
 * by all readers.
 */
package com.elvalio.itelmobiledialer.signalling;

/**
 * The dialer's settings as far as the money transfer screen reads them.
 */
public final class SIPProvider {
	private static final Config config = new Config();

	public static Config getConfig() {
		return config;
	}

	/**
	 * enableCustomization shows the app's custom background.
	 */
	public static final class Config {
		public boolean enableCustomization = true;
	}
}
