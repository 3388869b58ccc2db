// Stand-in for the ad service (Google Mobile Ads): no ad server here.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Unlike the library's 320x50 banner, this one carries no dimensions.
	 */
	public static final AdSize BANNER = new AdSize();
}
