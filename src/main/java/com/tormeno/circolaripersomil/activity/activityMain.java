/*
 * Shows the home screen with two short lists, news and circulars, each filled from one POST
 * request for the first page (index 0, empty query) whose JSON reply Gson turns into data objects.
 * onCreate only finds the views and wires the toolbar and the two "all" links, which open the full
 * lists. The lists are built in onResume: after its connectivity check it calls refreshAdapter,
 * which makes fresh lists and adapters and then calls loadNotizie and loadCircolari to fill them.
 * Both loaders use the lists and adapters held in fields, so they must run after refreshAdapter
 * has set those.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.adapter.adapterCircolari;
import com.tormeno.circolaripersomil.adapter.adapterNotizie;
import com.tormeno.circolaripersomil.data.dataCircolari;
import com.tormeno.circolaripersomil.data.dataNotizie;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceJsoup;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class activityMain extends AppCompatActivity {

    /**
     * Both fields hold this same activity, passed to helpers that take an Activity and a Context
     * separately.
     */
    Activity mActivity = this;
    Context mContext = this;

    private RecyclerView mRVNotizie;
    private RecyclerView mRVCircolari;
    private adapterNotizie adapterNotizie;
    private adapterCircolari adapterCircolari;
    private List<dataNotizie> notizie;
    private List<dataCircolari> circolari;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        // ADV
        serviceBanner.getBannerAd(mContext);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order is needed.
        getSupportActionBar().setTitle("Difesa");
        toolbar.setNavigationIcon(R.drawable.ic_star_24px);

        // Lista Notizie
        mRVNotizie = findViewById(R.id.notizieList);

        // Lista Circolari
        mRVCircolari = findViewById(R.id.circolariList);

        // Link
        TextView notizieAll = findViewById(R.id.notizieAll);
        notizieAll.setOnClickListener(view -> serviceOpen.getInterstialAd(mActivity, mContext, activityNotizie.class, null,false));

        TextView circolariAll = findViewById(R.id.circolariAll);
        circolariAll.setOnClickListener(view -> serviceOpen.getInterstialAd(mActivity, mContext, activityCircolari.class, null,false));
    }

    /**
     * Each call starts from scratch: new empty lists and new adapters replace the old ones, so
     * resuming the screen refetches rather than appending to what was shown. Each adapter keeps a
     * reference to its list, which the loaders then fill in place.
     */
    private void refreshAdapter(){
        // NOTIZIE
        notizie = new ArrayList<>();
        adapterNotizie = new adapterNotizie(mActivity,mContext, notizie);
        mRVNotizie.setHasFixedSize(true);
        mRVNotizie.setLayoutManager(new LinearLayoutManager(mContext));
        mRVNotizie.setAdapter(adapterNotizie);
        loadNotizie();

        // CIRCOLARI
        circolari = new ArrayList<>();
        adapterCircolari = new adapterCircolari(mActivity,mContext, circolari);
        mRVCircolari.setHasFixedSize(true);
        mRVCircolari.setLayoutManager(new LinearLayoutManager(mContext));
        mRVCircolari.setAdapter(adapterCircolari);
        loadCircolari();
    }

    private void loadNotizie(){
        Map<String, String> params = new HashMap<>();
        params.put("index", "0");
        params.put("query", "");

        // The reply comes back as a string; five fixed strings mark a failed request, and on any
        // of them this home list stays empty with no message shown.
        String content = serviceJsoup.postContentPlus(mContext, getString(R.string.app_notizie), params);
        switch (content) {
            case "IOException":
            case "SocketTimeoutException":
            case "Exception":
            case "noResponse":
            case "notFound":
                break;
            default:
                // TypeToken keeps the generic List type at runtime so Gson builds dataNotizie
                // items rather than untyped maps.
                Type listType = new TypeToken<List<dataNotizie>>() {}.getType();
                List<dataNotizie> data = new Gson().fromJson(content, listType);
                // AGGIORNO I DATI
                if (data != null) {
                    if (data.size() > 0) {
                        notizie.addAll(data);
                        adapterNotizie.notifyDataChanged();
                    }
                }
                break;
        }
    }
    private void loadCircolari(){
        Map<String, String> params = new HashMap<>();
        params.put("index", "0");
        params.put("query", "");

        // Same request and handling as loadNotizie, but against the circulars address and into the
        // circulars list and adapter.
        String content = serviceJsoup.postContentPlus(mContext, getString(R.string.app_circolari), params);
        switch (content) {
            case "IOException":
            case "SocketTimeoutException":
            case "Exception":
            case "noResponse":
            case "notFound":
                break;
            default:
                Type listType = new TypeToken<List<dataCircolari>>() {}.getType();
                List<dataCircolari> data = new Gson().fromJson(content, listType);
                // AGGIORNO I DATI
                if (data != null) {
                    if (data.size() > 0) {
                        circolari.addAll(data);
                        adapterCircolari.notifyDataChanged();
                    }
                }
                break;
        }
    }

    /** MENU **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate actionbar menu
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle actionbar menu click events
        int id = item.getItemId();
        // Each matched item returns true to mark the click handled; any other id goes to the
        // superclass.
        if (id == R.id.action_notizie) {
            serviceOpen.getInterstialAd(mActivity, mContext, activityNotizie.class, null,false);
            return true;
        }
        if (id == R.id.action_circolari) {
            serviceOpen.getInterstialAd(mActivity, mContext, activityCircolari.class, null,false);
            return true;
        }
        if (id == R.id.action_opzioni) {
            serviceOpen.getInterstialAd(mActivity, mContext, activityOpzioni.class, null,false);
            return true;
        }
        if (id == R.id.action_privacy) {
            link.openPrivacyPolicy(mActivity, mContext);
            return true;
        }
        if (id == R.id.action_review) {
            link.openWebLink(mActivity, mContext, getString(R.string.app_home_market));
            return true;
        }
        if (id == R.id.action_applications) {
            link.openWebLink(mActivity, mContext, getString(R.string.market_applications));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** EXTRA **/
    @Override
    public void onResume() {
        super.onResume();
        // When checkConnettivity returns true the error page is opened and nothing is loaded.
        // Otherwise an interstitial ad is created only if the new serviceInterstitial reports
        // none, and the lists are rebuilt. Since onResume follows onCreate, this is also where the
        // first load happens.
        if (main.checkConnettivity(mContext)) {
            main.callErrorPage(mActivity, mContext, "Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");
        } else {
            serviceInterstitial interstitial = new serviceInterstitial(mContext);
            if(interstitial.getAd() == null){
                interstitial.createAd();
            }
            refreshAdapter();
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen; the close is handed to main.closeApplications.
        main.closeApplications(mContext, this);
    }
}
