/*
 * Checks the single-news screen opened from the home list. It covers the title, subtitle and date,
 * the HTML body with a loaded inline image and links, the header photo and the share action. It
 * also checks that an empty subtitle is hidden.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.activity.activityMain;
import com.tormeno.circolaripersomil.activity.activityNotizia;

import org.junit.Test;

public class activityNotiziaTest extends appTest {

    private activityNotizia apri(int posizione) {
        activityMain main = home();
        RecyclerView lista = main.findViewById(R.id.notizieList);
        // No scrolling is done, so only positions already laid out in the home list can be opened.
        lista.getLayoutManager().findViewByPosition(posizione).findViewById(R.id.lyt_parent).performClick();
        return segui(activityNotizia.class);
    }

    @Test
    public void mostraLaNotiziaConImmaginiECollegamenti() throws Exception {
        activityNotizia notizia = apri(0);
        assertEquals("Cerimonia per il cambio del comandante alla brigata alpina", testo(notizia, R.id.ntitle));
        assertEquals("Il passaggio di consegne alla presenza delle autorità locali", testo(notizia, R.id.subTitle));
        assertEquals("oggi", testo(notizia, R.id.ndata));

        TextView testo = notizia.findViewById(R.id.ntext);
        ImageSpan immagine = ((Spanned) testo.getText()).getSpans(0, testo.length(), ImageSpan.class)[0];
        // The image span's bounds change only after the image loads, so the test waits for a width
        // of 160 and then checks the height of 100.
        attendi(() -> immagine.getDrawable().getBounds().width() == 160);
        assertEquals(100, immagine.getDrawable().getBounds().height());
        // The text is read again after the wait, because the body may have been set anew when the
        // image arrived.
        Spanned conLink = (Spanned) testo.getText();
        URLSpan[] link = conLink.getSpans(0, conLink.length(), URLSpan.class);
        assertTrue(link.length >= 2);
        // A link whose label is plain words keeps the HTML's address next to Linkify's links.
        int sito = conLink.toString().indexOf("sito della Difesa");
        // 17 is the length of the phrase searched for, so the span query covers exactly that label
        // and nothing from the links next to it.
        URLSpan[] html = conLink.getSpans(sito, sito + 17, URLSpan.class);
        assertEquals(1, html.length);
        assertEquals("https://www.difesa.it", html[0].getURL());
        // A movement method is needed for the link spans to respond to taps.
        assertTrue(testo.getMovementMethod() != null);

        ImageView foto = notizia.findViewById(R.id.image);
        // The header photo loads asynchronously; the wait ends once a drawable wider than 64
        // pixels is set.
        attendi(() -> foto.getDrawable() != null && foto.getDrawable().getIntrinsicWidth() > 64);

        ((Toolbar) notizia.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        Intent condividi = prossimo().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is built from the backend base and the news id 1001.
        assertEquals("Visita questo link: " + backendBase() + "/pagina/notizia/1001", condividi.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sottotitoloVuotoNascosto() {
        activityNotizia notizia = apri(1);
        assertEquals(View.GONE, notizia.findViewById(R.id.subTitle).getVisibility());
    }

    /**
     * Drops the last path segment of the news URL resource: for a value ending in /x/notizie it
     * returns everything up to /x, without the final slash.
     */
    private String backendBase() {
        String url = app.getString(R.string.app_notizie);
        return url.substring(0, url.lastIndexOf('/'));
    }
}
