// Stand-in for the ad library: it logs each banner and interstitial request and shows no ad.
package com.quickcode.adsconfig;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdSize;

public class AdsConfig {
	private final Context context;

	private AdsConfig(Context context) {
		this.context = context;
	}

	public static AdsConfig getInstance(Context context) {
		return new AdsConfig(context);
	}

	public void setAdmobBannerAds(AdSize size, int containerId, int gravity) {
		Log.i("AdsConfig", "banner " + size + " requested for " + context.getClass().getSimpleName()
				+ " in container " + containerId + ", no ad shown");
	}

	public void setAdMobInterstitialAds() {
		Log.i("AdsConfig", "interstitial requested for " + context.getClass().getSimpleName() + ", no ad shown");
	}
}
