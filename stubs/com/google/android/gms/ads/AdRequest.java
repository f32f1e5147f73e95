// Stand-in for the Google Mobile Ads request, so that the app builds and runs without the ad service.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
