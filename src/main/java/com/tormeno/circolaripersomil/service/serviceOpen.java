/*
 * Routes navigation to another activity through a preloaded interstitial ad when one is ready.
 * With an ad, navigation waits for the ad's dismissal; if the ad cannot be shown, the hosts file
 * is checked and a match sends the user to activityErrore instead. With no ad, the target activity
 * starts at once. In each ad outcome the used ad is dropped and a new load is started.
 */
package com.tormeno.circolaripersomil.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tormeno.circolaripersomil.activity.activityErrore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class serviceOpen {

    /**
     * mContext must be an Activity, since finish() is called on it, and finishPrevious must not be
     * null, since it is unboxed; mActivity is used only to show the ad.
     */
    public static void getInterstialAd(final Activity mActivity, final Context mContext, final Class mClass, final Map<String,String> dataPassing, final Boolean finishPrevious) {
        final serviceInterstitial adManager = new serviceInterstitial(mContext);
        // A new manager reads the static ad, so this sees whatever an earlier createAd loaded.
        InterstitialAd mInterstialAd = adManager.getAd();
        if (mInterstialAd != null) {
            mInterstialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    adManager.delAd();
                    adManager.createAd();
                    // Each map entry becomes a string extra under the same key; a null map adds
                    // none.
                    Intent intent = new Intent(mContext, mClass);
                    if(dataPassing != null) {
                        for(Map.Entry<String,String> entry : dataPassing.entrySet()){
                            intent.putExtra(entry.getKey(),entry.getValue());
                        }
                    }
                    mContext.startActivity(intent);
                    if(finishPrevious) ((Activity) mContext).finish();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // The ad that failed is dropped too, and another is preloaded.
                    adManager.delAd();
                    adManager.createAd();
                    // When a match is found the current activity stays open whatever
                    // finishPrevious says, and mClass is not started.
                    if(serviceOpen.isAdBlockerPresent()) {
                        Intent intent = new Intent(mContext, activityErrore.class);
                        intent.putExtra("errortype", "AdBlocker");
                        intent.putExtra("errortitle", "Accesso Negato");
                        intent.putExtra("errormessage", "Sembra che stai utilizzando un programma per bloccare la pubblicit\u00c3\u0192\u00c2\u00a0. Per utilizzare questa applicazione \u00c3\u0192\u00c2\u00a8 necessario disinstallarlo o disabilitarlo");
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, mClass);
                        if(dataPassing != null) {
                            for(Map.Entry<String,String> entry : dataPassing.entrySet()){
                                intent.putExtra(entry.getKey(),entry.getValue());
                            }
                        }
                        mContext.startActivity(intent);
                        if(finishPrevious) ((Activity) mContext).finish();
                    }
                }
                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // Navigation happens only in the callbacks above, after the ad is dismissed or fails
            // to show.
            mInterstialAd.show(mActivity);
        } else {
            Intent intent = new Intent(mContext, mClass);
            if(dataPassing != null) {
                for(Map.Entry<String,String> entry : dataPassing.entrySet()){
                    intent.putExtra(entry.getKey(),entry.getValue());
                }
            }
            mContext.startActivity(intent);
            if(finishPrevious) ((Activity) mContext).finish();
        }
    }

    private static boolean isAdBlockerPresent() {
        // Returns false below KitKat, when the file cannot be read, or when no line matches.
        boolean found = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The match is a case-sensitive substring test on the whole line, so a
                    // commented-out line counts too and a capitalised spelling does not.
                    if(line.contains("admob")) {
                        found = true;
                        break;
                    }
                }
            } catch(Exception ex) {
            }
        }
        return found;
    }

}
