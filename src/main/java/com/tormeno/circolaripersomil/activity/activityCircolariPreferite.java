/*
 * Shows the circulars saved as favourites, read from the local database through serviceDB. It uses
 * the same layout and adapterCircolari as the main list, but hides the search bar and does no
 * paging. onResume checks connectivity, prepares an interstitial, selects the favourites tab and
 * calls refreshAdapter, which builds a new list and adapter and then fills the list in load. A
 * swipe repeats refreshAdapter, and selecting the first tab goes back to the full-list screen.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.adapter.adapterCircolari;
import com.tormeno.circolaripersomil.data.dataCircolari;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceDB;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.util.ArrayList;
import java.util.List;

public class activityCircolariPreferite extends AppCompatActivity {

    Activity mActivity = this;
    Context mContext = this;
    private TabLayout tabLayout;
    private RecyclerView mRVCircolari;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Backing list of the adapter built in refreshAdapter; it is replaced on every refresh.
     */
    private List<dataCircolari> preferiti;
    private CardView cardView;
    private TextView textError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circolari);

        serviceBanner.getBannerAd(mContext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Circolari");
        getSupportActionBar().setSubtitle("Preferite");

        toolbar.setNavigationOnClickListener((v)->{
            serviceOpen.getInterstialAd(mActivity,mContext, activityMain.class, null,false);
        });

        tabLayout = findViewById(R.id.tabLayout);

        tabLayout.addTab(tabLayout.newTab().setText("Tutte"),0);
        tabLayout.addTab(tabLayout.newTab().setText("Preferite"),1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Adding the tabs leaves tab 0 selected, so onResume's selection of tab 1 reaches
                // this listener with position 1 and does nothing. Only a later tap on tab 0 opens
                // the full list.
                if ( tab.getPosition() == 0 ) {
                    serviceOpen.getInterstialAd(mActivity,mContext, activityCircolari.class, null,false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The shared layout's search bar is hidden because the favourites screen offers no search.
        RelativeLayout barraDiRicerca = findViewById(R.id.linear_toolbar);
        barraDiRicerca.setVisibility(View.GONE);

        mRVCircolari = findViewById(R.id.circolariList);
        cardView = findViewById(R.id.cardView);
        textError = findViewById(R.id.txtError);
        swipe_refresh = findViewById(R.id.swipe_refresh_layout);


        swipe_refresh.setOnRefreshListener(() -> {
            refreshAdapter();
            swipe_refresh.setRefreshing(false);
        });

    }

    /**
     * The adapter is attached to the RecyclerView before load fills the list. No load-more
     * listener is set, and load reads every row in one query.
     */
    private void refreshAdapter() {

        preferiti = new ArrayList<>();

        final adapterCircolari adapter = new adapterCircolari(mActivity, mContext, preferiti);

        mRVCircolari.setHasFixedSize(true);
        mRVCircolari.setLayoutManager(new LinearLayoutManager(mContext));
        mRVCircolari.setAdapter(adapter);

        load();

        swipe_refresh.setRefreshing(false);

    }

    /**
     * Reads every favourite row into preferiti, or shows the "no favourites" message when there
     * are none. The cursor and the database are closed after both paths.
     */
    private void load(){

        other.showErrorLayout( cardView, textError, "", false);

        serviceDB db = new serviceDB(this);
        db.open();

        Cursor c = db.ottieniCircolariPreferite();
        // moveToFirst returns false on an empty result, which is how the empty case is detected
        // without counting rows.
        if (c.moveToFirst()) {
            do {

                // Column 8 is passed to the constructor and also stored as type. Columns 1 to 7
                // map in order to id, pagelink, prot, ufficio, title, descrizione and datona.
                dataCircolari circolare = new dataCircolari(c.getString(8));
                circolare.id = c.getString(1);
                circolare.pagelink = c.getString(2);
                circolare.prot = c.getString(3);
                circolare.ufficio = c.getString(4);
                circolare.title = c.getString(5);
                circolare.descrizione = c.getString(6);
                circolare.datona = c.getString(7);
                circolare.type = c.getString(8);
                preferiti.add(circolare);

            } while (c.moveToNext());
        } else {

            other.showErrorLayout( cardView, textError, "Non hai aggiunto Circolari ai tuoi Preferiti", true);

        }
        c.close();
        db.close();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The entry for the circulars screen is hidden here too.
        menu.findItem(R.id.action_circolari).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_notizie) {
            serviceOpen.getInterstialAd(mActivity,mContext, activityNotizie.class,null,false);
            return true;
        } else if ( id == R.id.action_circolari ) {
            serviceOpen.getInterstialAd(mActivity,mContext, activityCircolari.class,null,false);
            return true;
        } else if ( id == R.id.action_opzioni ) {
            serviceOpen.getInterstialAd(mActivity,mContext, activityOpzioni.class,null,false);
            return true;
        } else if ( id == R.id.action_privacy ) {
            link.openPrivacyPolicy( mActivity, mContext );
            return true;
        } else if ( id == R.id.action_review ) {
            link.openWebLink( mActivity, mContext, getString(R.string.app_home_market));
            return true;
        } else if ( id == R.id.action_applications ) {
            link.openWebLink( mActivity, mContext, getString(R.string.market_applications));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // As on the main list, a true result from main.checkConnettivity opens the error page and
        // skips loading.
        if (main.checkConnettivity(mContext)){

            main.callErrorPage(mActivity, mContext, "Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");

        } else {

            serviceInterstitial interstitial = new serviceInterstitial( mContext );

            if (interstitial.getAd() == null) {

                interstitial.createAd();

            }
            // Selecting tab 1 keeps the tab row in step with this screen on each resume.
            tabLayout.getTabAt(1).select();

            // The list is reloaded on each resume, so favourites changed on another screen appear
            // on return.
            refreshAdapter();
        }




    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
