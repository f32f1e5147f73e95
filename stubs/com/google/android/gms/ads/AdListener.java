// Stand-in for the Google Mobile Ads listener, so that the app builds and runs without the ad service.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
