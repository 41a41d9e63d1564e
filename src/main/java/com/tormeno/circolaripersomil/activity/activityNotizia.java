/*
 * Shows one news item whose title, subtitle, date, HTML body, image address and page link all
 * arrive as Intent extras, so only the image is fetched here. onCreate fills the views in order:
 * plain text fields, then the HTML body with clickable images, then Linkify over that body, then
 * the image loaded by Glide with a smaller thumbnail first. The page link is kept in a field for
 * the share menu item, which only this screen makes visible. onResume only checks connectivity and
 * prepares an interstitial ad.
 */
package com.tormeno.circolaripersomil.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.function.link;
import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.function.other;
import com.tormeno.circolaripersomil.service.serviceBanner;
import com.tormeno.circolaripersomil.service.serviceImageUtils;
import com.tormeno.circolaripersomil.service.serviceInterstitial;
import com.tormeno.circolaripersomil.service.serviceOpen;

public class activityNotizia extends AppCompatActivity {

    Activity mActivity = this;
    Context mContext = this;

    private String pagelink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notizia);

        // ADV
        serviceBanner.getBannerAd(mContext);

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation button opens activityMain through serviceOpen instead of going back.
        toolbar.setNavigationOnClickListener(v -> serviceOpen.getInterstialAd(mActivity, mContext, activityMain.class, null,false));


        // Recupero dati
        Intent data = getIntent();
        // Kept in a field because the share menu item reads it later.
        pagelink = data.getStringExtra("pagelink");
        String imglink = data.getStringExtra("imglink");
        String nTitle = data.getStringExtra("title");
        String subTitle = data.getStringExtra("subtitle");
        String nText = data.getStringExtra("testo");
        // HTML rendering ignores raw line breaks, so each CRLF becomes a <br /> tag; a lone \n is
        // left as is. The testo extra must be present, as a null would throw here.
        nText = nText.replace("\r\n","<br />");
        String nData = data.getStringExtra("datona");
        TextView dataTextView = findViewById(R.id.ndata);
        dataTextView.setText(other.getTime(nData).toLowerCase());
        TextView titleTextView = findViewById(R.id.ntitle);
        titleTextView.setText(nTitle);
        TextView subTitleTextView = findViewById(R.id.subTitle);
        // The subtitle extra must be present too; an empty one hides the view with GONE so it
        // takes no space.
        if(!subTitle.equals("")){
            subTitleTextView.setText(subTitle);
        } else {
            subTitleTextView.setVisibility(View.GONE);
        }


        // TESTO
        TextView textTextView = findViewById(R.id.ntext);
        // The body is set as HTML with images drawn by serviceImageUtils' image getter and made
        // clickable; Linkify below works on this text.
        serviceImageUtils.setClickListenerOnHtmlImageGetter(textTextView, serviceImageUtils.getSpannableHtmlWithImageGetter(textTextView,nText, mContext), mContext);

        // Trasformo URL ed indirizzi email in link
        int flags = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;
        // Scans the text already in the view, so it must run after the HTML text is set above.
        // Linkify drops the links already in this text, so the HTML's own links are put back after it.
        Spannable testoHtml = (Spannable) textTextView.getText();
        // Starts and ends are read now, while the spans are attached, because a span removed by
        // Linkify reports -1. Example: an HTML link on characters 10 to 24 is stored as inizio 10,
        // fine 24.
        URLSpan[] linkHtml = testoHtml.getSpans(0, testoHtml.length(), URLSpan.class);
        // Both arrays run parallel to linkHtml: index i holds the range of the i-th link.
        int[] inizio = new int[linkHtml.length], fine = new int[linkHtml.length];
        for (int i = 0; i < linkHtml.length; i++) {
            inizio[i] = testoHtml.getSpanStart(linkHtml[i]);
            fine[i] = testoHtml.getSpanEnd(linkHtml[i]);
        }
        Linkify.addLinks(textTextView, flags);
        for (int i = 0; i < linkHtml.length; i++) {
            // Where Linkify found a URL in the label, the HTML's address is kept.
            for (URLSpan doppio : testoHtml.getSpans(inizio[i], fine[i], URLSpan.class)) testoHtml.removeSpan(doppio);
            // The saved URLSpan object goes back on its recorded range, keeping its original
            // address.
            testoHtml.setSpan(linkHtml[i], inizio[i], fine[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // IMMAGINE
        ImageView imgView = findViewById(R.id.image);
        // The thumbnail address is the full one with "Medium" swapped for "Thumb", e.g.
        // .../Medium/a.jpg becomes .../Thumb/a.jpg; without "Medium" both requests use the same
        // address. imglink must not be null.
        String thumbLink = imglink.replace("Medium","Thumb");
        // One options object serves both requests: disk caching of all kinds and the placeholder
        // while loading.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder_image);
        Glide.with(mContext)
                .load(imglink)
                .thumbnail(Glide.with(mContext).load(thumbLink).apply(requestOptions))
                .dontAnimate()
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(imgView);
    }

    /** MENU **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate actionbar menu
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared main menu is reused; share is made visible only here.
        menu.findItem(R.id.share).setVisible(true);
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
        if (id == R.id.share) {
            link.linkShare(mContext, pagelink);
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
        // Unlike the list screens, nothing is reloaded on resume, since all content came from the
        // intent.
        if (main.checkConnettivity(mContext)) {
            main.callErrorPage(mActivity, mContext, "Non sei connesso", "Devi avere una connessione attiva per utilizzare l'applicazione", "connessione");
        } else {
            serviceInterstitial interstitial = new serviceInterstitial(mContext);
            if(interstitial.getAd() == null){
                interstitial.createAd();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
