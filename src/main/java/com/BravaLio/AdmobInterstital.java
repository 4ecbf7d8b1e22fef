/*
 * Creates and loads one interstitial for the given activity; each LoadIntAd call replaces the
 * previous ad object, which AdActivity checks for being loaded.
 */
package com.BravaLio;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstital {
	InterstitialAd interstitial = null;

	public void LoadIntAd(Activity act) {
		interstitial = new InterstitialAd(act);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
