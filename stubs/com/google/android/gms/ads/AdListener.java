// Stand-in for Google's ads SDK (not served here): what an interstitial reports.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() { }
}
