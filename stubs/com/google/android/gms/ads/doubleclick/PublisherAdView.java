// Stand-in for the ad service (Google Mobile Ads): no ad server here.
// An empty banner view; every load fails through the listener.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
	private AdListener listener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... sizes) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(PublisherAdRequest request) {
		// Fails at once inside loadAd and throws if no listener was set, whereas the library
		// reports results asynchronously.
		listener.onAdFailedToLoad(2); // a network error
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
