/*
 * Runs the options screen, where two checkboxes subscribe to or unsubscribe from the "notizie" and
 * "circolari" notification topics through serviceFirebase, and text links open the privacy policy,
 * the store review page and the share sheet. The checkboxes start from the "Login" preferences,
 * which activityStart fills on first access. The toolbar back arrow and the menu items move on
 * through serviceOpen.getInterstialAd with the target activity class. onResume either opens the
 * error page or prepares an interstitial ad for the next navigation.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceFirebase;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceOpen;

public class activityOpzioni extends AppCompatActivity {

    /**
     * Both fields refer to this activity; the helpers are given one as an Activity and the other
     * as a Context.
     */
    Activity mActivity = this;
    Context mContext = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_opzioni);

        serviceBanner.getBannerAd(mContext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Opzioni");
        // The back arrow goes to activityMain with no extras and false as the last flag, whereas
        // activityStart passes true in the same call.
        toolbar.setNavigationOnClickListener(v -> serviceOpen.getInterstialAd(mActivity,mContext, activityMain.class,null,false));

        // Both toggles default to checked when a key is missing, the same value activityStart
        // stores on first access.
        SharedPreferences spLogin = getSharedPreferences("Login", MODE_PRIVATE);
        // Missing keys read as true, the same value activityStart writes on first access, so a
        // fresh install shows both boxes ticked.
        boolean circolari = spLogin.getBoolean("circolari", true);
        boolean notizie = spLogin.getBoolean("notizie", true);

        CheckBox switchNotizie = findViewById(R.id.switchNotizie);
        switchNotizie.setChecked(notizie);
        // A CheckBox click listener runs after the box has toggled, so isChecked() already gives
        // the new state; the setChecked calls re-apply that state, and the topic update gets the
        // same boolean.
        switchNotizie.setOnClickListener(v -> {
            // The listener is attached only to switchNotizie, so this id test holds on every
            // click.
            if (v.getId() == R.id.switchNotizie) {
                if (switchNotizie.isChecked()){
                    switchNotizie.setChecked(true);
                    serviceFirebase.firebaseTopicUpdate(mContext,"notizie",true);
                }
                else{
                    switchNotizie.setChecked(false);
                    serviceFirebase.firebaseTopicUpdate(mContext,"notizie",false);
                }
            }
        });

        CheckBox switchCircolari = findViewById(R.id.switchCircolari);
        switchCircolari.setChecked(circolari);
        // Same pattern as the news toggle, applied to the "circolari" topic.
        switchCircolari.setOnClickListener(v -> {
            if (v.getId() == R.id.switchCircolari) {
                if (switchCircolari.isChecked()){
                    switchCircolari.setChecked(true);
                    serviceFirebase.firebaseTopicUpdate(mContext,"circolari",true);
                }
                else{
                    switchCircolari.setChecked(false);
                    serviceFirebase.firebaseTopicUpdate(mContext,"circolari",false);
                }
            }
        });

        TextView privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(v -> link.openPrivacyPolicy(mActivity,mContext));

        TextView review = findViewById(R.id.review);
        // This link hardcodes the store URI, while the menu's review item reads it from
        // R.string.app_home_market.
        review.setOnClickListener(v -> link.openWebLink(mActivity,mContext,"market://details?id=com.tormeno.circolaripersomil"));

        TextView share = findViewById(R.id.share);
        share.setOnClickListener(v -> link.openShare(mContext));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The options entry is hidden while this screen is open; onOptionsItemSelected still
        // handles action_opzioni, in which case it would relaunch this activity.
        menu.findItem(R.id.action_opzioni).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; any other id, such as the home
        // button, falls through to the default handling.
        switch(item.getItemId()) {
            case R.id.action_notizie:
                serviceOpen.getInterstialAd(mActivity,mContext, activityNotizie.class,null, false);
                return true;
            case R.id.action_circolari:
                serviceOpen.getInterstialAd(mActivity,mContext, activityCircolari.class,null, false);
                return true;
            case R.id.action_opzioni:
                serviceOpen.getInterstialAd(mActivity,mContext, activityOpzioni.class,null, false);
                return true;
            case R.id.action_privacy:
                link.openPrivacyPolicy(mActivity,mContext);
                return true;
            case R.id.action_review:
                link.openWebLink(mActivity,mContext, mContext.getString(R.string.app_home_market));
                return true;
            case R.id.action_applications:
                link.openWebLink(mActivity,mContext, mContext.getString(R.string.market_applications));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When checkConnettivity returns true, the error page opens with the "connessione" tag and
        // no ad work is done. Otherwise createAd runs only when getAd() returns null.
        if(main.checkConnettivity(mContext)) {
            main.callErrorPage(mActivity, mContext,"Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");
        }else {
            final serviceInterstitial interstitial = new serviceInterstitial(mContext);
            if(interstitial.getAd() == null) {
                interstitial.createAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
