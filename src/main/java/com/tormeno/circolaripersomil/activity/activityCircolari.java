/*
 * Shows a searchable, paged list of circulars fetched from a server, with links to the favourites
 * screen, the other app screens and ad-backed navigation. Every refresh (onResume, swipe, search
 * button, clearing the field) goes through refreshAdapter, which builds a new list and adapter and
 * then calls load for the first page. After that, the adapter's load-more callback calls loadMore
 * with the current list size as the next index. Both loaders post an index and a query with
 * serviceJsoup.postContentPlus and either parse a Gson list of dataCircolari or show the error
 * card. The circolari and adapter fields are replaced on every refresh and shared by both loaders.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.adapter.adapterCircolari;
import com.tormeno.circolaripersomil.data.dataCircolari;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceJsoup;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class activityCircolari extends AppCompatActivity {

    Activity mActivity = this;
    Context mContext = this;
    private TabLayout tabLayout;
    private adapterCircolari adapter;
    private RecyclerView mRVCircolari;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Backing list of the current adapter. It is replaced in refreshAdapter, and during paging it
     * may end with a temporary "load" placeholder item.
     */
    private List<dataCircolari> circolari;
    private EditText inputSearch;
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
        toolbar.setNavigationOnClickListener((v)->{
            serviceOpen.getInterstialAd(mActivity,mContext, activityMain.class, null,false);
        });

        tabLayout = findViewById(R.id.tabLayout);

        // Tab order matters: position 0 stands for this screen and position 1 opens the favourites
        // activity in the listener below.
        tabLayout.addTab(tabLayout.newTab().setText("Tutte"),0);
        tabLayout.addTab(tabLayout.newTab().setText("Preferite"),1);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change to position 1 navigates. onResume selects position 0 again, so the
                // tabs show this screen and a later tap on position 1 counts as a new selection
                // rather than a reselection.
                if ( tab.getPosition() == 1 ) {
                    serviceOpen.getInterstialAd(mActivity,mContext, activityCircolariPreferite.class, null,false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        inputSearch = findViewById(R.id.inputSearch);
        TextView searchButton = findViewById(R.id.searchButton);
        mRVCircolari = findViewById(R.id.circolariList);
        cardView = findViewById(R.id.cardView);
        textError = findViewById(R.id.txtError);
        swipe_refresh = findViewById(R.id.swipe_refresh_layout);

        searchButton.setOnClickListener((v)-> {
            other.hideKeyboard(this);
            // The regex strips only trailing whitespace, so "abc  " becomes "abc". Leading spaces
            // stay and count toward the three-character minimum.
            String searchFilter = inputSearch.getText().toString().replaceAll("\\s+$","");
            inputSearch.setText(searchFilter);
            // Short queries are refused here with a message, whereas the swipe handler and
            // onResume treat them as an empty filter.
            if (searchFilter.length() < 3 ){
                Snackbar.make(findViewById(R.id.mainCoordinator), "Inserisci almeno 3 caratteri", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else {
                refreshAdapter(searchFilter );
            }
        });

        // Tapping the right-hand drawable clears the search
        inputSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. A touch that ends within
                // that drawable's width of the view's right edge counts as a clear, and returning
                // true consumes the event.
                if (event.getRawX() >= (inputSearch.getRight() - inputSearch.getCompoundDrawables()[2].getBounds().width())) {
                    inputSearch.setText("");
                    refreshAdapter( "");
                    return true;
                }
            }
            return false;
        });

        swipe_refresh.setOnRefreshListener(() -> {
            String newSearchFilter = inputSearch.getText().toString().replaceAll("\\s+$","");
            // Same rule as onResume: a trimmed text under three characters is cleared and the full
            // unfiltered list is reloaded.
            if ( newSearchFilter.length() < 3 ){
                inputSearch.setText("");
                refreshAdapter("");
            } else {
                inputSearch.setText(newSearchFilter);
                refreshAdapter(newSearchFilter);
            }
        });

    }

    /**
     * Starts a fresh listing for searchFilter: a new list, a new adapter, then the first page via
     * load. Because a new adapter is built each time, earlier paging state is dropped, including
     * any setMoreDataAvailable(false) call.
     */
    private void refreshAdapter(final String searchFilter) {

        circolari = new ArrayList<>();


        adapter = new adapterCircolari(mActivity, mContext, circolari);

        // The callback is posted to the RecyclerView, so the list changes outside the adapter's
        // own callback. It reads circolari.size() when it runs, before loadMore adds its
        // placeholder, so with 20 items loaded the request carries index "20".
        adapter.setLoadMoreListener(() -> mRVCircolari.post(() -> loadMore(circolari.size(), searchFilter)));

        mRVCircolari.setHasFixedSize(true);
        mRVCircolari.setLayoutManager(new LinearLayoutManager(mContext));
        mRVCircolari.setAdapter(adapter);

        load(searchFilter);


        swipe_refresh.setRefreshing(false);

    }

    /**
     * Fetches the first page (index "0") synchronously and fills circolari, or shows one of three
     * messages in the error card.
     */
    private void load( String searchFilter){

        // Called with an empty message and false before the request, while each failure path below
        // calls it with a message and true.
        other.showErrorLayout( cardView, textError, "", false);

        Map<String, String> params = new HashMap<>();
        params.put("index", "0");
        params.put("query", searchFilter);
        String webResponse = serviceJsoup.postContentPlus( mContext, getString(R.string.app_circolari), params);
        // These five strings are the failure results of postContentPlus. Any other string is
        // parsed as a JSON array.
        switch (webResponse) {
            case "noResponse":
            case "notFound":
            case "IOException":
            case "SocketTimeoutException":
            case "Exception":
                other.showErrorLayout( cardView, textError, "Si è verificato un problema durante il caricamento delle circolari", true);
                break;

            default:

                Type listType = new TypeToken<List<dataCircolari>>() {}.getType();

                List<dataCircolari> content = new Gson().fromJson(webResponse, listType );

                // A null parse result is reported like a request failure. An empty array instead
                // means there are no results.
                if( content != null ) {

                    if ( content.size() > 0 ) {

                        circolari.addAll(content);

                        adapter.notifyDataChanged();

                    } else {
                        // An empty filter means the plain listing was empty, so the message
                        // differs from a search with no hits.
                        if ( ! searchFilter.equals("")) {

                            other.showErrorLayout( cardView, textError, "Nessun risultato per la ricerca di " + searchFilter, true);

                        } else {

                            other.showErrorLayout( cardView, textError, "Non ci sono circolari da mostrare", true );
                        }

                    }

                } else {
                    other.showErrorLayout( cardView, textError, "Si è verificato un problema durante il caricamento delle circolari", true);
                }
        }

    }

    /**
     * Loads the page starting at index for the same searchFilter. A "load" placeholder item is
     * appended and shown first, and it is removed on every outcome before any new items are added.
     */
    private void loadMore (int index, String searchFilter ) {

        circolari.add(new dataCircolari("load"));
        // The placeholder sits at the last position, so its position is size minus one.
        adapter.notifyItemInserted(circolari.size() - 1);

        Map<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(index));
        params.put("query", searchFilter);
        String webResponse = serviceJsoup.postContentPlus( mContext, getString(R.string.app_circolari), params);
        switch (webResponse) {
            case "noResponse":
            case "notFound":
            case "IOException":
            case "SocketTimeoutException":
            case "Exception":
            // A failed page drops the placeholder; a refresh starts paging again.
            circolari.remove(circolari.size() - 1);
            // After the removal, size() equals the position that was removed.
            adapter.notifyItemRemoved(circolari.size());
            break;

            default:

            Type listType = new TypeToken<List<dataCircolari>>() {}.getType();

            List<dataCircolari> content = new Gson().fromJson(webResponse, listType );

            if( content != null ) {

                if ( content.size() > 0 ) {

                    circolari.remove(circolari.size() - 1);

                    circolari.addAll(content);

                } else {
                    // An empty page marks the end of the list: the placeholder is removed and
                    // setMoreDataAvailable(false) is called on this adapter only.
                    circolari.remove(circolari.size() - 1);

                    adapter.setMoreDataAvailable(false);
                }

                adapter.notifyDataChanged();

            } else {
                circolari.remove(circolari.size() - 1);
                adapter.notifyItemRemoved(circolari.size());
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The entry for this screen is hidden because the screen is already showing.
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

        // When main.checkConnettivity returns true, the error page opens with type "connessione"
        // and nothing is loaded.
        if (main.checkConnettivity(mContext)){

            main.callErrorPage(mActivity, mContext, "Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");

        } else {

            serviceInterstitial interstitial = new serviceInterstitial( mContext );

            // An interstitial is created only when getAd() returns null.
            if (interstitial.getAd() == null) {

                interstitial.createAd();

            }

            tabLayout.getTabAt(0).select();
            // The list is reloaded on every resume, with the same three-character rule as the
            // swipe handler, so returning to this screen restarts paging from index 0.
            String searchFilter = inputSearch.getText().toString().replaceAll("\\s+$","");
            if ( searchFilter.length() < 3 ){
                inputSearch.setText("");
                refreshAdapter("");
            } else {
                inputSearch.setText(searchFilter);
                refreshAdapter( searchFilter );
            }

        }



    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
