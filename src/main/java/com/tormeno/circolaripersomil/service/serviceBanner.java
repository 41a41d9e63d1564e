/*
 * Builds and loads an adaptive banner ad into a FrameLayout of the calling activity, and loads a
 * fresh one whenever a shown ad is closed. getBannerAd puts the AdView in place, and getAdSize
 * supplies a width-based size both for the first load and for each reload.
 */
package com.tormeno.circolaripersomil.service;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tormeno.circolaripersomil.R;

public class serviceBanner {
	
	/**
	 * mContext must be an Activity whose layout has a FrameLayout with id adView, since both the
	 * cast and the lookup assume it.
	 */
	public static void getBannerAd(final Context mContext) {
		FrameLayout layout = ((Activity) mContext).findViewById(R.id.adView);
		final AdView adView = new AdView(mContext);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is set before loadAd, because the request is made for the size already on the
        // view.
        adView.setAdSize(getAdSize(mContext));
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed() {
            AdRequest adRequest = new AdRequest.Builder().build();
        	adView.setAdSize(getAdSize(mContext));
        	adView.loadAd(adRequest);
        	}

        	@Override
        	public void onAdLoaded() {
        	}

        	@Override
        	public void onAdOpened() {
        	}
        });
	}

	private static AdSize getAdSize(Context mContext) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing by density turns pixels into density-independent units, and the cast drops the
        // fraction: 1080 pixels at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }
	
}
