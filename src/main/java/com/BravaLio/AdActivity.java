/*
 * Base activity that leaves for StartActivity exactly once, through an interstitial only when one
 * is ready: with an ad shown, the move happens in the close callback; otherwise it happens at
 * once.
 */
package com.BravaLio;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

public class AdActivity extends Activity {
	/**
	 * The interstitial inside stays null until LoadIntAd is called, and while it is null
	 * StartIntAdIfLoaded goes straight to StartActivity.
	 */
	protected AdmobInterstital admobInterstital = new AdmobInterstital();

	/**
	 * Shows the interstitial when one is loaded and opens StartActivity once it closes; with none
	 * loaded, StartActivity opens at once.
	 */
	public void StartIntAdIfLoaded() {
		if (admobInterstital.interstitial != null && admobInterstital.interstitial.isLoaded()) {
			admobInterstital.interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					goToStartActivity();
				}
			});
			admobInterstital.interstitial.show();
		} else {
			goToStartActivity();
		}
	}

	private void goToStartActivity() {
		startActivity(new Intent(this, StartActivity.class));
		// finish takes this activity off the back stack, so Back from StartActivity does not
		// return here.
		finish();
	}
}
