/*
 * Starts outside activities through intents: a browser view of a URL, a plain-text share, or a PDF
 * sent through a FileProvider URI. openWebLink puts an interstitial ad in front of the browser
 * when serviceInterstitial hands one back, and then opens the browser only once the ad is
 * dismissed or fails to show; with no ad it opens the browser at once. The share and send helpers
 * wrap their intent in a chooser. If no app can take it, they show a message through
 * other.showDialog instead of letting ActivityNotFoundException escape.
 */
package com.tormeno.circolaripersomil.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.service.serviceInterstitial;

import java.io.File;

public class link {


    public static void openWebLink(final Activity mActivity, final Context mContext, final String openUrl) {

        // A new manager is built on each call; when getAd returns null, the else branch below
        // opens the URL with no ad.
        final serviceInterstitial adManager = new serviceInterstitial(mContext);

        InterstitialAd ad = adManager.getAd();

        if (ad != null) {

            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The used ad is released and createAd is called before the browser starts.
                    adManager.delAd();
                    adManager.createAd();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                    mContext.startActivity(intent);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show still opens the link, so an ad problem does not block the
                    // page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                    mContext.startActivity(intent);
                }

                // Nothing happens here; the link waits for the dismissal callback.
                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // show only starts the ad; the browser intent is fired from the callbacks above, not
            // after this line.
            ad.show(mActivity);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
            mContext.startActivity(intent);
        }
    }

    public static void openPrivacyPolicy(final Activity mActivity, final Context mContext) {
        // The URL comes from string resources, so the privacy page takes the same ad-then-browser
        // path as any other link.
        link.openWebLink(mActivity, mContext, mContext.getString(R.string.app_privacy_url));
    }

    public static void openShare(final Context mContext) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Ti consiglio Difesa: https://play.google.com/store/apps/details?id=com.tormeno.circolaripersomil");
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Condividi con...");
        try {
            mContext.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            // Only ActivityNotFoundException is handled; the user gets a dialog telling them to
            // install a sharing app.
            other.showDialog(mContext, "Non hai nessuna applicazione istallata sul cellulare per condividere. Scaricala dal Play Store e potrai condividere Difesa");
        }
    }

    public static void linkShare(final Context mContext, String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The URL is sent as text after a fixed Italian prefix; a null url becomes the literal
        // text "null" through string concatenation.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Visita questo link: "+url);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Condividi con...");
        try {
            mContext.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            other.showDialog(mContext, "Non hai nessuna applicazione istallata sul cellulare per condividere. Scaricala dal Play Store e potrai condividere Difesa");
        }
    }

    public static void sendFile(final Activity mActivity, final Context mContext, final File file) {

        // Permitting everything changes the policy of the calling thread, and it stays in effect
        // after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Uri uri;

        // The authority is the package name plus ".provider" and must match a provider declared by
        // the app; FileProvider throws IllegalArgumentException for a file outside its configured
        // paths.
        uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type is fixed to PDF whatever the file holds.
        sendIntent.setType("application/pdf");
        // Without this read grant, the receiving app could not open the content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent shareIntent = Intent.createChooser(sendIntent, "Invia con...");
        try {
            mContext.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            other.showDialog(mContext, "Non hai nessuna applicazione istallata sul cellulare per inviare o condividere. Scaricala dal Play Store e potrai utilizzare la funzione.");
        }
    }

}
