/*
 * Shows an error screen whose title, message and optional action button come from the starting
 * Intent's extras "errortitle", "errormessage" and "errortype". Type "notifica" offers the system
 * notification settings, "versione" opens the store page, and any other type hides the button.
 * Back and closeApp both end the app through main.closeApplications instead of returning to an
 * earlier screen.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceInterstitial;

public class activityErrore extends AppCompatActivity {

    Activity mActivity = this;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_errore);

        serviceBanner.getBannerAd(mContext);

        Intent intent = getIntent();

        // errortype must be present, because a switch on a null String throws
        // NullPointerException.
        String errorType = intent.getStringExtra("errortype");
        String errorTitle = intent.getStringExtra("errortitle");
        String errorMessage = intent.getStringExtra("errormessage");

        ((TextView)findViewById(R.id.errorTitle)).setText(errorTitle);
        ((TextView)findViewById(R.id.errorMessage)).setText(errorMessage);

        Button buttonAction = findViewById(R.id.buttonAction);

        switch (errorType) {
            case "notifica":
                buttonAction.setText("Gestisci Notifiche");
                buttonAction.setVisibility(View.VISIBLE);

                // Opens the system notification settings for this app
                buttonAction.setOnClickListener((v)-> {

                    Intent settingsIntent = new Intent();

                    // API levels above N_MR1 (26 and later) take the standard package extra.
                    // Levels 21 to 25 use the "app_package" and "app_uid" extras, and older
                    // versions fall back to the app details page.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        settingsIntent.putExtra("app_package", getPackageName());
                        settingsIntent.putExtra("app_uid", getApplicationInfo().uid);
                    } else {
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                    }
                    startActivity(settingsIntent);


                });
                break;
            case "versione":
                buttonAction.setText("Aggiorna Ora");
                buttonAction.setVisibility(View.VISIBLE);
                buttonAction.setOnClickListener((v)-> {
                    link.openWebLink( mActivity, mContext, getString(R.string.app_home_market));
                });
                break;
            default:
                buttonAction.setVisibility(View.GONE);
                break;
        }



    }

    /**
     * Takes a View so it can serve as an android:onClick handler from the layout.
     */
    public void closeApp(View view) {
        main.closeApplications( mContext,this );
    }

    @Override
    public void onResume() {
        super.onResume();

        serviceInterstitial interstitial = new serviceInterstitial( mContext );

        // As on the other screens, an interstitial is created only when getAd() returns null.
        if (interstitial.getAd() == null) {

            interstitial.createAd();

        }

    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it closes the app rather than finishing only this screen.
        main.closeApplications( mContext,this );
    }
}
