/*
 * Shows the full, searchable news list with paging and pull-to-refresh. The search button, the
 * clear icon, the swipe and onResume all end in refreshAdapter, which replaces the list and
 * adapter, fetches page 0 through load and wires the adapter's load-more callback to loadMore.
 * load and loadMore send the same POST with an index offset and a query, parse the JSON reply with
 * Gson and either fill the shared list or show a message in the error card. loadMore brackets each
 * request with a temporary "load" row that each of its branches removes, and it turns paging off
 * when a page comes back empty.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.adapter.adapterNotizie;
import com.tormeno.circolaripersomil.data.dataNotizie;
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

public class activityNotizie extends AppCompatActivity {

    Activity mActivity = this;
    Context mContext = this;

    private EditText inputSearch;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView mRVNotizie;
    private adapterNotizie adapter;
    private List<dataNotizie> notizie;
    private CardView cardView;
    private TextView textError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notizie);

        // ADV
        serviceBanner.getBannerAd(mContext);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notizie");
        toolbar.setNavigationOnClickListener(v -> serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null,false));

        // Definisco gli elementi della pagina
        inputSearch = findViewById(R.id.inputSearch);
        TextView searchButton = findViewById(R.id.searchButton);
        mRVNotizie = findViewById(R.id.notizieList);
        cardView = findViewById(R.id.cardView);
        textError = findViewById(R.id.txtError);
        swipe_refresh = findViewById(R.id.swipe_refresh_layout);

        //Azioni sull'ediText
        searchButton.setOnClickListener(v -> {
            other.hideKeyboard(activityNotizie.this);
            // Only trailing whitespace is stripped, leading spaces stay, and the trimmed text is
            // written back. Example: "ab  " becomes "ab", length 2, so the snackbar asks for at
            // least 3 characters and no search runs.
            String searchFilter = inputSearch.getText().toString().replaceAll("\\s+$", "");
            inputSearch.setText(searchFilter);
            if (searchFilter.length()<3){
                Snackbar.make(findViewById(R.id.mainCoordinator), "Inserisci almeno 3 caratteri", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else {
                refreshAdapter(searchFilter);
            }

        });
        inputSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // On finger up, a touch whose screen X is at or past the field's right edge minus
                // the width of its right-hand compound drawable counts as a tap on that icon: the
                // field is cleared and the unfiltered list reloaded. The layout must give the
                // field a right drawable, since index 2 is read without a null check. Returning
                // true consumes the touch; other touches return false so normal editing goes on.
                if (event.getRawX() >= (inputSearch.getRight() - inputSearch.getCompoundDrawables()[2].getBounds().width())) {
                    inputSearch.setText("");
                    refreshAdapter("");
                    return true;
                }
                return false;
            }
            return false;
        });

        //SwipeRefreshLayout
        swipe_refresh.setOnRefreshListener(() -> {
            // A swipe reloads with the current filter; a filter under 3 characters is cleared and
            // the full list loaded instead.
            String searchFilter = inputSearch.getText().toString().replaceAll("\\s+$", "");
            if (searchFilter.length()<3){
                inputSearch.setText("");
                refreshAdapter("");
            } else {
                inputSearch.setText(searchFilter);
                refreshAdapter(searchFilter);
            }
        });
    }

    /** PROCEDURE **/
    private void refreshAdapter(final String Query){
        // A new list and adapter each time, so pages and a stopped load-more state from an earlier
        // search do not carry over.
        notizie = new ArrayList<>();
        adapter = new adapterNotizie(mActivity,mContext, notizie);
        // The offset sent is the number of items held when more is asked for, e.g. 20 items give
        // index 20, and Query is the filter captured for every page of this adapter. Posting to
        // the RecyclerView defers loadMore until after the current pass, so the marker row is not
        // inserted from inside the callback.
        adapter.setLoadMoreListener(() -> mRVNotizie.post(() -> loadMore(notizie.size(), Query)));
        mRVNotizie.setHasFixedSize(true);
        mRVNotizie.setLayoutManager(new LinearLayoutManager(mContext));
        mRVNotizie.setAdapter(adapter);
        load(Query);
        // Turns off the swipe spinner once load has returned.
        swipe_refresh.setRefreshing(false);
    }
    private void load(String Query){
        // Hides any earlier error card before a new request.
        other.showErrorLayout(cardView, textError, "", false);

        Map<String, String> params = new HashMap<>();
        params.put("index", "0");
        params.put("query", Query);
        String content = serviceJsoup.postContentPlus(mContext, getString(R.string.app_notizie), params);
        // Transport failures and a null parse result both show the same loading-problem message.
        switch (content) {
            case "IOException":
            case "SocketTimeoutException":
            case "Exception":
            case "noResponse":
            case "notFound":
                other.showErrorLayout(cardView, textError, "Si è verificato un problema durante il caricamento delle notizie", true);
                break;
            default:
                Type listType = new TypeToken<List<dataNotizie>>() {}.getType();
                List<dataNotizie> data = new Gson().fromJson(content, listType);
                // AGGIORNO I DATI
                if (data != null) {
                    if (data.size() > 0) {
                        notizie.addAll(data);
                        adapter.notifyDataChanged();
                    } else {
                        // An empty page 0 gets a message that depends on whether a search was
                        // made, e.g. query "abc" gives "Nessun risultato per la ricerca di abc".
                        if (!Query.equals("")) {
                            other.showErrorLayout(cardView, textError, "Nessun risultato per la ricerca di " + Query, true);
                        } else {
                            other.showErrorLayout(cardView, textError, "Non ci sono notizie da mostrare", true);
                        }
                    }
                } else {
                    other.showErrorLayout(cardView, textError, "Si è verificato un problema durante il caricamento delle notizie", true);
                }
                break;
        }
    }
    private void loadMore(int index, String Query){
        // Appends a "load" marker row. It must stay last, because every branch below removes the
        // element at size-1.
        notizie.add(new dataNotizie("load"));
        // The marker's position is the last index, e.g. 20 after 20 items.
        adapter.notifyItemInserted(notizie.size() - 1);

        Map<String, String> params = new HashMap<>();
        params.put("index", String.valueOf(index));
        params.put("query", Query);
        String content = serviceJsoup.postContentPlus(mContext, getString(R.string.app_notizie), params);
        switch (content) {
            case "IOException":
            case "SocketTimeoutException":
            case "Exception":
            case "noResponse":
            case "notFound":
                // A failed page drops the marker; a refresh starts paging again.
                notizie.remove(notizie.size() - 1);
                // After removal, size equals the marker's old position, so this notifies exactly
                // that row.
                adapter.notifyItemRemoved(notizie.size());
                break;
            default:
                Type listType = new TypeToken<List<dataNotizie>>() {}.getType();
                List<dataNotizie> data = new Gson().fromJson(content, listType);
                // AGGIORNO I DATI
                if (data != null) {
                    if (data.size() > 0) {
                        // The marker is removed before the new items are added so it does not end
                        // up between pages.
                        notizie.remove(notizie.size() - 1);
                        notizie.addAll(data);
                    } else {
                        notizie.remove(notizie.size() - 1);
                        // An empty page means no more data: paging stops for this adapter until
                        // refreshAdapter makes a new one.
                        adapter.setMoreDataAvailable(false);
                    }
                    // One full change notice covers both the marker's removal and any added items.
                    adapter.notifyDataChanged();
                } else {
                    // A null parse result is handled like a failed request.
                    notizie.remove(notizie.size() - 1);
                    adapter.notifyItemRemoved(notizie.size());
                }
                break;
        }
    }

    /** MENU **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate actionbar menu
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The news item is hidden because this already is the news list.
        menu.findItem(R.id.action_notizie).setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle actionbar menu click events
        int id = item.getItemId();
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
        // Same gate as the other screens: error page when checkConnettivity returns true,
        // otherwise ad preparation and reload.
        if (main.checkConnettivity(mContext)) {
            main.callErrorPage(mActivity, mContext, "Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");
        } else {
            serviceInterstitial interstitial = new serviceInterstitial(mContext);
            if(interstitial.getAd() == null){
                interstitial.createAd();
            }
            // Returning to the screen reloads from index 0 with the current filter, so earlier
            // pages are dropped; a filter shorter than 3 characters is cleared.
            String searchFilter = inputSearch.getText().toString().replaceAll("\\s+$", "");
            if (searchFilter.length()<3){
                inputSearch.setText("");
                refreshAdapter("");
            } else {
                inputSearch.setText(searchFilter);
                refreshAdapter(searchFilter);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
