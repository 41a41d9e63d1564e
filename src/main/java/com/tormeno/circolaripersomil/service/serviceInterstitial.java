/*
 * Preloads one full-screen ad and holds it in a static field, so every instance, including a fresh
 * one made just to read it, sees the same ad. createAd starts an asynchronous load, getAd returns
 * the ad once the load callback has stored it, and delAd clears it after use.
 */
package com.tormeno.circolaripersomil.service;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class serviceInterstitial {

    private final Context mContext;
    /**
     * Null until a load succeeds, and again after a failed load or after delAd.
     */
    private static InterstitialAd ad;

    // Costruttore
    public serviceInterstitial(Context context){
        this.mContext = context;
    }

    // Metodo per pre-caricare l'annuncio interstiziale
    public void createAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The call returns at once and the ad arrives later through the callback, so getAd right
        // after this still returns the previous value.
        InterstitialAd.load(
                mContext,
                "ca-app-pub-0000000000000000/0000000000",
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        ad = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        ad = null;
                    }
                });
    }

    // Metodo per ottenere l'annuncio interstiziale pre-caricato
    public InterstitialAd getAd() {
       return ad;
    }

    // Metodo per eliminare l'annuncio interstiziale pre-caricato
    public void delAd() {
        ad = null;
    }

}
