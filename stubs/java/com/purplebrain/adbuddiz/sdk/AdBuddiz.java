/*
 * Stand-in for the AdBuddiz ad SDK. There is no ad network here: nothing is cached or shown.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class AdBuddiz {

	public static void setPublisherKey(String publisherKey) {
	}

	public static void cacheAds(Activity activity) {
	}

	public static void showAd(Activity activity) {
	}
}
