/*
 * Stand-in for the Google Mobile Ads request. It carries nothing: there is no ad network here.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
