/*
 * Shows a paged list of circolari in a RecyclerView. Items whose type is "circolare" get a full
 * card, and any other item gets a loading row with nothing bound to it. Binding the last position
 * calls the registered OnLoadMoreListener and sets isLoading, which stays set until the caller
 * appends data and calls notifyDataChanged, so further binds of the last row in between ask for
 * nothing. setMoreDataAvailable(false) stops further requests. Tapping a card gathers the texts
 * its views show into a map and hands it, with activityCircolare as the target, to serviceOpen.
 */
package com.tormeno.circolaripersomil.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.activity.activityCircolare;
import com.tormeno.circolaripersomil.data.dataCircolari;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class adapterCircolari extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final List<dataCircolari> circolari;
    /**
     * View type for "circolare" items; getItemViewType returns 1 for every other type, and
     * onCreateViewHolder turns any non-zero type into a loading row.
     */
    private final int TYPE_CIRCOLARE = 0;
    private final Context mContext;
    private final Activity mActivity;
    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat page requests between onLoadMore and notifyDataChanged;
     * isMoreDataAvailable starts true so the first time the end is reached more data is asked for.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;
    public adapterCircolari(Activity activity, Context context, List<dataCircolari> circolari) {
        mActivity = activity;
        mContext = context;
        this.circolari = circolari;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CIRCOLARE) {
            View v = inflater.inflate(R.layout.container_circolari, parent, false);
            return new CircolareHolder(v);
        }else {
            View v = inflater.inflate(R.layout.row_load, parent, false);
            return new LoadHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // reaching the last item triggers loading of the next page
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            // Set before the callback, so a listener that calls notifyDataChanged right away
            // leaves the flag cleared rather than stuck. With 10 items, binding position 9 (9 >=
            // 10 - 1) fires the request, while position 8 does not.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Loading rows have nothing to fill; only card holders are bound.
        if (getItemViewType(position) == TYPE_CIRCOLARE) {
            ((CircolareHolder) holder).bindData(circolari.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (circolari.get(position).type.equals("circolare")) {
            return TYPE_CIRCOLARE;
        }else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return circolari.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * The load-more caller must call this after changing the list: it redraws every row and clears
     * isLoading so the next end-of-list bind can request another page.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        LoadHolder(final View itemView) {
            super(itemView);
        }
    }

    class CircolareHolder extends RecyclerView.ViewHolder {
        TextView id, prot, ufficio, pagelink, title, descrizione, datona, datona_due, type;
        LinearLayout lyt_parent;
        CircolareHolder(final View itemView) {
            super(itemView);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
            id = itemView.findViewById(R.id.id);
            prot = itemView.findViewById(R.id.prot);
            ufficio = itemView.findViewById(R.id.ufficio);
            pagelink = itemView.findViewById(R.id.pagelink);
            title = itemView.findViewById(R.id.title);
            descrizione = itemView.findViewById(R.id.descrizione);
            datona = itemView.findViewById(R.id.datona);
            datona_due = itemView.findViewById(R.id.datona_due);
            type = itemView.findViewById(R.id.type);
        }

        void bindData(final dataCircolari CircolareModel, final int position) {
            id.setText(CircolareModel.id);
            pagelink.setText(CircolareModel.pagelink);
            // A blank protocol hides its view with GONE so it takes no space, and the empty text
            // makes the click map carry "" for it.
            if (!CircolareModel.prot.equals("")) {
                prot.setText(CircolareModel.prot);
                prot.setVisibility(View.VISIBLE);
            }else {
                prot.setText("");
                prot.setVisibility(View.GONE);
            }
            if (!CircolareModel.ufficio.equals("")) {
                ufficio.setText(CircolareModel.ufficio);
            }else {
                ufficio.setText("");
            }
            title.setText(CircolareModel.title);
            // Descriptions of six characters or fewer are blanked, e.g. "abc" (3) is cleared while
            // a 7-character text is shown.
            if (!CircolareModel.descrizione.equals("") && CircolareModel.descrizione.length() > 6) {
                descrizione.setText(CircolareModel.descrizione);
            }else {
                descrizione.setText("");
            }
            // datona shows the value after other.getTime, while datona_due keeps the raw string
            // from the model.
            datona.setText(other.getTime(CircolareModel.datona));
            datona_due.setText(CircolareModel.datona);
            type.setText(CircolareModel.type);
            // Each bind replaces the previous listener, and the views are read at click time, so
            // the map always matches the item this recycled holder currently shows.
            lyt_parent.setOnClickListener(v -> {
                Map<String, String> map = new HashMap<>();
                map.put("id", ((TextView) itemView.findViewById(R.id.id)).getText().toString());
                map.put("prot", ((TextView) itemView.findViewById(R.id.prot)).getText().toString());
                map.put("ufficio", ((TextView) itemView.findViewById(R.id.ufficio)).getText().toString());
                map.put("pagelink", ((TextView) itemView.findViewById(R.id.pagelink)).getText().toString());
                map.put("title", ((TextView) itemView.findViewById(R.id.title)).getText().toString());
                map.put("descrizione", ((TextView) itemView.findViewById(R.id.descrizione)).getText().toString());
                // "ndata" and "datona" both take the text of the datona view after other.getTime;
                // only "datona_due" carries the raw date.
                map.put("ndata", ((TextView) itemView.findViewById(R.id.datona)).getText().toString());
                map.put("datona", ((TextView) itemView.findViewById(R.id.datona)).getText().toString());
                map.put("datona_due", ((TextView) itemView.findViewById(R.id.datona_due)).getText().toString());
                map.put("type", ((TextView) itemView.findViewById(R.id.type)).getText().toString());
                serviceOpen.getInterstialAd(mActivity, mContext, activityCircolare.class, map, false);
            });
        }
    }

    /**
     * Until a listener is set, the end-of-list check in onBindViewHolder never fires and no
     * further pages are requested.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
