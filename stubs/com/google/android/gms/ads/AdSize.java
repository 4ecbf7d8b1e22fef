// Stand-in for Google's ads SDK (not served here): the banner size the project asks for.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no width or height, unlike the SDK's 320x100 large banner.
	 */
	public static final AdSize LARGE_BANNER = new AdSize();
}
