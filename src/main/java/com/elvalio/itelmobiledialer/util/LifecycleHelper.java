/*
 * onResume sets inFront to true, and this class never resets it.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Records whether one of the app's screens is in front.
 */
public final class LifecycleHelper {
	static boolean inFront;

	public static void onResume() {
		inFront = true;
	}
}
