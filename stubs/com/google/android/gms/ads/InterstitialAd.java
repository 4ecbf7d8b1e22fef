// Stand-in for Google's ads SDK (not served here): with no network, an interstitial counts as
// loaded once loadAd was called, and show() reports it closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded = false;
	private AdListener adListener;

	public InterstitialAd(Context context) { }

	public void setAdUnitId(String adUnitId) { }

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * No check that an ad unit id was set, unlike the SDK, which throws.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
