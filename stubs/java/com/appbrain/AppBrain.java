/*
 * Stand-in for the AppBrain ad SDK. There is no ad network here: no interstitial is ever shown.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final Ads ADS = new Ads();

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static class Ads {
		public boolean maybeShowInterstitial(Context context) {
			return false;
		}
	}
}
