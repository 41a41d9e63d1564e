/*
 * Opens the app by holding the user at a privacy consent panel until its checkbox is ticked, then
 * moving on to activityMain through serviceOpen. onCreate first either closes the whole task (when
 * the intent carries the EXITALL marker), shows the connection error page, or runs setup. setup
 * reads the "Login" preferences, wires the links, and on first access subscribes to the "global",
 * "circolari" and "notizie" topics and stores matching toggle defaults. onResume updates the
 * security provider asynchronously and then either prepares an interstitial ad or shows a Play
 * Services error page.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.security.ProviderInstaller;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.function.animation;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.service.serviceFirebase;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceOpen;

public class activityStart extends AppCompatActivity {

    /**
     * These mirror the preference keys of the same names and are only filled once setup runs.
     */
    boolean first_access_35;
    boolean privacy_accept_35;
    SharedPreferences spLogin;
    SharedPreferences.Editor edLogin;

    private CheckBox privacyCheckbox;
    private RelativeLayout privacy_layout;
    Activity mActivity = this;
    Context mContext = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick up AppTheme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        // Another screen can start this activity with the extra "EXITALL" set to "EXITALL" to
        // close every activity in the task. The null check handles a normal launch, which has no
        // extra.
        String stringExtra = getIntent().getStringExtra("EXITALL");
        if (stringExtra != null && stringExtra.equals("EXITALL")) {
            finishAffinity();
            finish();
        }else{
            if(main.checkConnettivity(mContext)) {
                main.callErrorPage(mActivity, mContext,"Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");
            }else {
                setup();
            }
        }
    }

    private void setup() {
        spLogin = getSharedPreferences("Login", MODE_PRIVATE);
        edLogin = spLogin.edit();
        // With no stored keys, the screen treats the launch as a first access and the privacy
        // terms as not yet accepted, so a fresh install goes through both the first-access block
        // and the consent panel.
        first_access_35 = spLogin.getBoolean("first_access_35", true);
        privacy_accept_35 = spLogin.getBoolean("privacy_accept_35",false);

        privacy_layout = findViewById(R.id.privacy_layout);
        privacyCheckbox = findViewById(R.id.privacyCheckbox);

        // If consent was given earlier, navigation starts at once; the rest of setup still runs
        // and wires the links and listeners.
        if (privacy_accept_35) {
            privacyCheckbox.setChecked(true);
            serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null ,true);
        }else {
            // The panel stays visible and blinking until the checkbox is ticked, which clears the
            // animation.
            privacy_layout.setVisibility(View.VISIBLE);
            animation.blinkRelativeLayout(privacy_layout);
        }

        TextView terms = findViewById(R.id.terms);
        // OR-ing in the underline flag keeps whatever paint flags the TextView already had.
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(v -> link.openPrivacyPolicy(mActivity,mContext));

        TextView policy = findViewById(R.id.policy);
        policy.setPaintFlags(policy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policy.setOnClickListener(v -> link.openPrivacyPolicy(mActivity,mContext));

        TextView copyright = findViewById(R.id.copyright);
        copyright.setOnClickListener(v -> link.openWebLink(mActivity,mContext,getString(R.string.app_home)));

        // This runs only once, because the flag is stored as false. The two stored toggles match
        // the subscriptions, so activityOpzioni shows both boxes ticked; "global" has no toggle on
        // that screen.
        if (first_access_35) {
            serviceFirebase.firebaseTopicUpdate(mContext,"global",true);
            serviceFirebase.firebaseTopicUpdate(mContext,"circolari",true);
            serviceFirebase.firebaseTopicUpdate(mContext,"notizie",true);
            edLogin.putBoolean("circolari",true);
            edLogin.putBoolean("notizie",true);
            edLogin.putBoolean("first_access_35", false);
            edLogin.apply();
        }

        // Ticking stores the acceptance, stops the blink and continues to activityMain. Unticking
        // stores false and shows the panel again. The final apply commits whichever value was
        // written; the extra apply in the else branch writes the same pending value.
        privacyCheckbox.setOnClickListener(v -> {
            if (privacyCheckbox.isChecked()){
                privacy_accept_35=true;
                edLogin.putBoolean("privacy_accept_35", true);
                privacy_layout.clearAnimation();
                serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null ,true);
            }else{
                privacy_accept_35=false;
                edLogin.putBoolean("privacy_accept_35", false);
                edLogin.apply();
                privacy_layout.setVisibility(View.VISIBLE);
                animation.blinkRelativeLayout(privacy_layout);
            }
            edLogin.apply();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

            // The interstitial is prepared only after the provider install succeeds. On failure
            // the error page opens with the "googleplay" tag. This check runs on every resume.
            ProviderInstaller.installIfNeededAsync(mContext, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    final serviceInterstitial interstitial = new serviceInterstitial(mContext);
                    if(interstitial.getAd() == null) {
                        interstitial.createAd();
                    }
                }

                @Override
                public void onProviderInstallFailed(int i, Intent intent) {
                    main.callErrorPage(mActivity, mContext, "Google Play Services", "L'applicazione non può funzionare se non è installato Google Play Services.\nPer risolvere il problema aggiornalo dal play store questa pagina: https://play.google.com/store/apps/details?id=com.google.android.gms quindi riavvia l'applicazione.", "googleplay");
                }

            });
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the start screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
