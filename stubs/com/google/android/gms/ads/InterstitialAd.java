// Stand-in for the Google Mobile Ads interstitial, so that the app builds and runs without the ad service:
// it serves no ad, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Empty, unlike the SDK, which shows the loaded full-screen ad.
	 */
	public void show() {
	}
}
