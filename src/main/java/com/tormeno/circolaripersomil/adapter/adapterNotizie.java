/*
 * Shows a paged list of notizie in a RecyclerView. Items whose type is "notizia" get a card with
 * text and an image, and any other item gets a loading row. Binding the last position calls the
 * OnLoadMoreListener once and sets isLoading, which notifyDataChanged clears after the caller has
 * added data; setMoreDataAvailable(false) stops further requests. Each card loads its image
 * through Glide, with a smaller thumbnail and a placeholder. Tapping a card collects the texts its
 * views show into a map and hands it, with activityNotizia as the target, to serviceOpen.
 */
package com.tormeno.circolaripersomil.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.activity.activityNotizia;
import com.tormeno.circolaripersomil.data.dataNotizie;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceOpen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class adapterNotizie extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final List<dataNotizie> notizie;
    /**
     * View type for "notizia" items; getItemViewType returns 1 for every other type, which
     * onCreateViewHolder inflates as a loading row.
     */
    private final int TYPE_NOTIZIA = 0;
    private final Context mContext;
    private final Activity mActivity;
    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading stops repeat requests while a page is pending; isMoreDataAvailable starts true so
     * the first arrival at the end requests data.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;
    public adapterNotizie(Activity activity, Context context, List<dataNotizie> notizie) {
        mActivity = activity;
        mContext = context;
        this.notizie = notizie;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NOTIZIA) {
            View v = inflater.inflate(R.layout.container_notizie, parent, false);
            return new NotiziaHolder(v);
        }else {
            View v = inflater.inflate(R.layout.row_load, parent, false);
            return new LoadHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // reaching the last item triggers loading of the next page
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            // Raised before the callback so that a listener calling notifyDataChanged at once
            // leaves it cleared. With 5 items, binding position 4 fires the request and position 3
            // does not.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
        // Loading rows carry no data, so only card holders are filled.
        if (getItemViewType(position) == TYPE_NOTIZIA) {
            ((NotiziaHolder) holder).bindData(notizie.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (notizie.get(position).type.equals("notizia")) {
            return TYPE_NOTIZIA;
        }else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return notizie.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /**
     * Call after appending a page: it refreshes all rows and clears isLoading so the next
     * end-of-list bind can ask again.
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

    class NotiziaHolder extends RecyclerView.ViewHolder {
        TextView id, pagelink, imglink, title, subtitle, testo, datona, datona_due, type;
        ImageView image;
        LinearLayout lyt_parent;
        NotiziaHolder(final View itemView) {
            super(itemView);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
            id = itemView.findViewById(R.id.id);
            pagelink = itemView.findViewById(R.id.pagelink);
            imglink = itemView.findViewById(R.id.imglink);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            testo = itemView.findViewById(R.id.testo);
            datona = itemView.findViewById(R.id.datona);
            datona_due = itemView.findViewById(R.id.datona_due);
            type = itemView.findViewById(R.id.type);
            image = itemView.findViewById(R.id.image);
        }

        void bindData(final dataNotizie NotiziaModel, final int position) {
            id.setText(NotiziaModel.id);
            pagelink.setText(NotiziaModel.pagelink);
            // The image link is kept in a view as text so the click handler can read it back with
            // the other fields.
            imglink.setText(NotiziaModel.imglink);
            title.setText(NotiziaModel.title);
            subtitle.setText(NotiziaModel.subtitle);
            testo.setText(NotiziaModel.testo);
            // datona shows the value after other.getTime, and datona_due keeps the raw model
            // string.
            datona.setText(other.getTime(NotiziaModel.datona));
            datona_due.setText(NotiziaModel.datona);
            type.setText(NotiziaModel.type);
            String url = NotiziaModel.imglink.replace("https://", "http://");
            String thumbLink = NotiziaModel.imglink.replace("Medium", "Thumb");
            // Shared by both requests: results are kept in Glide's disk cache, and the placeholder
            // shows until an image is ready.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_image);
            // Glide starts the thumbnail request alongside the full one and shows the thumbnail
            // only if it finishes first. The request targets the reused image view, so a recycled
            // row's new load replaces the one for its old item.
            Glide.with(mContext)
                    .load(url)
                    .thumbnail(Glide.with(mContext).load(thumbLink).apply(requestOptions))
                    .dontAnimate()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(image);
            // The listener is replaced on each bind and reads the views when tapped, so the map
            // reflects the item now bound to this recycled holder.
            lyt_parent.setOnClickListener(v -> {
                Map<String, String> map = new HashMap<>();
                map.put("id", ((TextView) itemView.findViewById(R.id.id)).getText().toString());
                map.put("pagelink", ((TextView) itemView.findViewById(R.id.pagelink)).getText().toString());
                map.put("imglink", ((TextView) itemView.findViewById(R.id.imglink)).getText().toString());
                map.put("title", ((TextView) itemView.findViewById(R.id.title)).getText().toString());
                map.put("subtitle", ((TextView) itemView.findViewById(R.id.subtitle)).getText().toString());
                map.put("testo", ((TextView) itemView.findViewById(R.id.testo)).getText().toString());
                // Here "datona" takes the raw date from the datona_due view, so it and
                // "datona_due" hold the same value; the text after other.getTime is not sent.
                map.put("datona", ((TextView) itemView.findViewById(R.id.datona_due)).getText().toString());
                map.put("datona_due", ((TextView) itemView.findViewById(R.id.datona_due)).getText().toString());
                map.put("type", ((TextView) itemView.findViewById(R.id.type)).getText().toString());
                serviceOpen.getInterstialAd(mActivity, mContext, activityNotizia.class, map, false);
            });
        }
    }

    /**
     * Without a listener the end-of-list check never fires and the list stays at its current size.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
