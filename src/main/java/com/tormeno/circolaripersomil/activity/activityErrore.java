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

/**
 * Error screen. The title and message come from the intent extras, and errortype chooses the
 * action button.
 */
public class activityErrore extends AppCompatActivity {

    Activity mActivity = this;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_errore);

        serviceBanner.getBannerAd(mContext);

        Intent intent = getIntent();

        String ignoreErrorType = intent.getStringExtra("errortype");
        String ignoreErrorTitle = intent.getStringExtra("errortitle");
        String ignoreErrorMessage = intent.getStringExtra("errormessage");

        ((TextView)findViewById(R.id.errorTitle)).setText(ignoreErrorTitle);
        ((TextView)findViewById(R.id.errorMessage)).setText(ignoreErrorMessage);

        Button buttonAction = findViewById(R.id.buttonAction);

        // errortype must be present: a switch on a null String throws NullPointerException.
        // Unknown types hide the button.
        switch (ignoreErrorType) {
            case "notifica":
                buttonAction.setText("Gestisci Notifiche");
                buttonAction.setVisibility(View.VISIBLE);

                // Opens the system notification settings for this app
                buttonAction.setOnClickListener((v)-> {

                    Intent intent1 = new Intent();

                    // From API 26 (above N_MR1) the EXTRA_APP_PACKAGE extra is used. From 21 to 25
                    // it uses the "app_package" and "app_uid" extras. Older versions fall back to
                    // the app details screen.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        intent1.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent1.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent1.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent1.putExtra("app_package", getPackageName());
                        intent1.putExtra("app_uid", getApplicationInfo().uid);
                    } else {
                        intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        intent1.setData(Uri.parse("package:" + getPackageName()));
                    }
                    startActivity(intent1);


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
     * Public with a single View argument, the signature a layout android:onClick handler needs.
     */
    public void closeApp(View view) {
        main.closeApplications( mContext,this );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prepares an interstitial only if none is held yet.
        serviceInterstitial mInterstitialAd = new serviceInterstitial( mContext );

        if (mInterstitialAd.getAd() == null) {

            mInterstitialAd.createAd();

        }

    }

    /**
     * Back closes the application instead of returning to the screen that opened the error.
     */
    @Override
    public void onBackPressed() {
        main.closeApplications( mContext,this );
    }
}
