/*
 * Shows one circular whose fields arrive as Intent extras, lets the user add or remove it as a
 * favourite in the local database, and lists its attachments, which a server returns page by page.
 * onCreate reads the extras, reads the favourite state once, fills the header views and calls
 * refreshAdapter, which builds a fresh list and loads the first page. After that, the adapter's
 * load-more callback calls loadMore with the current list size as the offset. The favourite flag
 * picks which menu item is shown, and each menu action updates the database and the flag together.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.tormeno.circolaripersomil.adapter.adapterAllegati;
import com.tormeno.circolaripersomil.data.dataAllegati;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceDB;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceJsoup;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class activityCircolare extends AppCompatActivity {

    /**
     * Both fields point at this activity; helpers that take an Activity or a Context get the
     * matching one.
     */
    Activity mActivity = this;
    Context mContext = this;

    private adapterAllegati adapter;
    private List<dataAllegati> allegati;
    private RecyclerView allegatiRecycler;
    private CardView cardView;
    private TextView textError;
    private SwipeRefreshLayout swipe_refresh;
    private serviceDB db;
    /**
     * Set from the database in onCreate and flipped by the menu actions; onCreateOptionsMenu reads
     * it to pick the add or remove item.
     */
    private Boolean favourite;
    private String id, prot, ufficio, pagelink, title, descrizione, datona_due, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circolare);

        serviceBanner.getBannerAd(mContext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Circolare");

        toolbar.setNavigationOnClickListener(view -> serviceOpen.getInterstialAd(mActivity,mContext, activityMain.class, null,false));

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        prot = intent.getStringExtra("prot");
        ufficio = intent.getStringExtra("ufficio");
        pagelink = intent.getStringExtra("pagelink");
        title = intent.getStringExtra("title");
        descrizione = intent.getStringExtra("descrizione");
        String datona = intent.getStringExtra("datona");
        datona_due = intent.getStringExtra("datona_due");
        type = intent.getStringExtra("type");

        // The helper stays in a field so the menu handlers can reuse it, but it is opened and
        // closed around each single query or write.
        db = new serviceDB(this);
        db.open();
        Cursor preferita = db.ottieniCircolarePreferita(id);
        // A circular counts as a favourite when the lookup by id returns at least one row.
        favourite = preferita.moveToFirst();
        preferita.close();
        db.close();

        ((TextView) findViewById(R.id.pid)).setText(id);

        TextView textProt = findViewById(R.id.prot);
        textProt.setText(prot);
        if (!prot.equals("")) {textProt.setVisibility(View.VISIBLE);} else {textProt.setVisibility(View.GONE);}

        TextView textUfficio = findViewById(R.id.ufficio);
        textUfficio.setText(ufficio);
        if (!ufficio.equals("")) {textUfficio.setVisibility(View.VISIBLE);} else {textUfficio.setVisibility(View.GONE);}

        ((TextView) findViewById(R.id.datona)).setText(datona);
        ((TextView) findViewById(R.id.name)).setText(title);

        ImageView icon_info = findViewById(R.id.ic_info);
        CardView cardCircolare = findViewById(R.id.include_circolare);

        // The length check alone decides this, since any text longer than 6 characters is also
        // non-empty. A 6-character description such as "Avviso" keeps the icon hidden and the card
        // not clickable, while 7 characters show it.
        if (!descrizione.equals("") && descrizione.length() > 6) {
            icon_info.setVisibility(View.VISIBLE);
            cardCircolare.setOnClickListener(v -> other.showDialog(mContext, descrizione));
        } else {
            icon_info.setVisibility(View.GONE);
        }

        allegatiRecycler = findViewById(R.id.allegatiList);
        cardView = findViewById(R.id.cardView);
        textError = findViewById(R.id.txtError);

        swipe_refresh = findViewById(R.id.swipe_refresh_layout);
        // A pull-to-refresh replaces the whole list, so paging starts again from index 0.
        swipe_refresh.setOnRefreshListener(() -> { refreshAdapter();});

        refreshAdapter();
    }

    private void refreshAdapter() {

        // A new list and adapter are created on each refresh, so no attachments or end-of-data
        // flag carry over from an earlier load.
        allegati = new ArrayList<>();
        adapter = new adapterAllegati(mActivity, mContext,allegati);
        // The offset for the next page is the number of items already held; with 10 attachments
        // loaded the request sends index "10". Posting to the RecyclerView runs loadMore later on
        // the main thread, after the callback has returned.
        adapter.setLoadMoreListener(() -> allegatiRecycler.post(() -> loadMore(allegati.size())));

        allegatiRecycler.setHasFixedSize(true);
        allegatiRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        allegatiRecycler.setAdapter(adapter);

        load();
        // postContentPlus returns its response as a String, so load has already finished here and
        // the spinner can be turned off.
        swipe_refresh.setRefreshing(false);
    }


    private void load() {

        // Clears any error message left from an earlier attempt before the new request.
        other.showErrorLayout(cardView, textError, "", false);
        Map<String, String> map = new HashMap<>();
        map.put("index","0");
        map.put("id", id);
        // The server gets the circular's id and a zero offset for the first page.
        String responseOk = serviceJsoup.postContentPlus(mContext, getString(R.string.app_allegati), map);

        // The helper reports failures as these fixed strings, and any other text is treated as a
        // JSON array of attachments.
        switch (responseOk){
            case "SocketTimeoutException":
            case "IOException":
            case "notFound":
            case "Exception":
            case "noResponse":
                other.showErrorLayout(cardView, textError, "Si è verificato un problema durante il caricamento degli allegati", true);
                break;
            default:
                Type listType = new TypeToken<List<dataAllegati>>(){}.getType();
                // Gson returns null for a null or empty response body, which is handled like a
                // failed request.
                List<dataAllegati> data  = new Gson().fromJson(responseOk, listType);

                if(data != null){
                    if (data.size() > 0){
                        allegati.addAll(data);
                        adapter.notifyDataChanged();
                    }else{
                        other.showErrorLayout(cardView, textError, "Non ci sono allegati da mostrare", true);
                    }
                }else{
                    other.showErrorLayout(cardView, textError,"Si è verificato un problema durante il caricamento degli allegati", true);
                }
        }

    }

    private void loadMore(int index) {

        //adding a loading placeholder item
        allegati.add(new dataAllegati("load"));
        // The placeholder is the last item, so with 10 attachments it sits at position 10.
        adapter.notifyItemInserted(allegati.size() - 1);

        Map<String, String> map = new HashMap<>();
        map.put("index",String.valueOf(index));
        map.put("id", id);
        String responseOk = serviceJsoup.postContentPlus(mContext, getString(R.string.app_allegati), map);

        switch (responseOk){
            case "SocketTimeoutException":
            case "IOException":
            case "notFound":
            case "Exception":
            case "noResponse":
                // A failed page drops the placeholder; a refresh starts paging again.
                allegati.remove(allegati.size() - 1);
                // After the removal the size equals the placeholder's old position, e.g. 11 items
                // drop to 10 and position 10 is reported removed.
                adapter.notifyItemRemoved(allegati.size());
                break;
            default:

                //removing the loading placeholder after load
                Type listType = new TypeToken<List<dataAllegati>>(){}.getType();
                List<dataAllegati> data  = new Gson().fromJson(responseOk, listType);
                // An empty page means the server has nothing more, so the adapter is told to stop
                // asking for further pages until the next refresh rebuilds it.
                if(data != null){
                    if(data.size() > 0){
                        allegati.remove(allegati.size() - 1);
                        allegati.addAll(data);
                    }else{
                        allegati.remove(allegati.size() - 1);
                        adapter.setMoreDataAvailable(false);
                    }
                    // notifyDataChanged is adapterAllegati's own method, called once for both the
                    // appended page and the end-of-data case.
                    adapter.notifyDataChanged();
                } else {
                    allegati.remove(allegati.size() - 1);
                    adapter.notifyItemRemoved(allegati.size());
                }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Only one of the two favourite items is set visible, matching the current flag.
        if (favourite) {
            menu.findItem(R.id.fovourite_remove).setVisible(true);
        } else {
            menu.findItem(R.id.fovourite_add).setVisible(true);
        }
        menu.findItem(R.id.share).setVisible(true);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the circular's id field, so the database calls below use this.id
        // to reach the circular.
        int id = item.getItemId();

        if (id == R.id.action_notizie) {
            serviceOpen.getInterstialAd(mActivity,mContext, activityNotizie.class, null, false);
            return true;
        }
        if (id == R.id.action_circolari) {
            serviceOpen.getInterstialAd(mActivity,mContext, activityCircolari.class, null, false);
            return true;
        }
        if (id == R.id.action_opzioni) {
            serviceOpen.getInterstialAd(mActivity,mContext, activityOpzioni.class, null,false);
            return true;
        }
        if (id == R.id.action_privacy) {
            link.openPrivacyPolicy(mActivity,mContext);
            return true;
        }
        if (id == R.id.fovourite_add) {
            db.open();
            // datona_due is stored here rather than the displayed date, together with the other
            // extras, so the favourite can be listed again later.
            db.inserisciCircolarePreferita(this.id,pagelink, prot, ufficio,title,descrizione,datona_due,type);
            db.close();
            favourite = true;
            // Rebuilding the menu runs onCreateOptionsMenu again, which now shows the remove item
            // instead of the add item.
            invalidateOptionsMenu();
            Snackbar.make(findViewById(R.id.mainCoordinator), "Circolare aggiunta ai preferiti", Snackbar.LENGTH_LONG).setAction("Action", null).show();

            return true;
        }
        if (id == R.id.fovourite_remove) {
            db.open();
            db.cancellaCircolarePreferita(this.id);
            db.close();
            favourite = false;
            invalidateOptionsMenu();
            Snackbar.make(findViewById(R.id.mainCoordinator), "Circolare rimossa dai preferiti", Snackbar.LENGTH_LONG).setAction("Action", null).show();

            return true;
        }
        if (id == R.id.share) {
            // Sharing sends the circular's page link, not its attachments.
            link.linkShare(mContext,pagelink);
            return true;
        }
        if (id == R.id.action_review) {
            link.openWebLink(mActivity,mContext,getString(R.string.app_home_market));
            return true;
        }
        if (id == R.id.action_applications) {
            link.openWebLink(mActivity,mContext,getString(R.string.market_applications));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Controllo le condizioni dell'app e decido quale pagina visualizzare
        if(main.checkConnettivity(mContext)) {
            // Errore di connettività
            main.callErrorPage(mActivity,mContext,"Non sei connesso","Devi avere una connessione attiva per utilizzare l'applicazione","connessione");
        } else {
            // A new helper is made on each resume, and it builds an ad only when getAd reports
            // none.
            serviceInterstitial interstitial = new serviceInterstitial(mContext);
            if (interstitial.getAd() == null) {
                interstitial.createAd();
            }
            // Each resume with the check passing reloads the attachments from the first page,
            // which drops any pages that were loaded earlier.
            refreshAdapter();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
