/*
 * Checks the attachment rows of a circular. A click downloads the file into the app's Download
 * folder while showing progress, then opens it through a content URI. A downloaded row turns red,
 * and its next click opens a menu whose Share item sends the file. A row whose file is missing
 * ends in an error dialog.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.activity.activityCircolare;

import org.junit.Test;

import java.io.File;

public class adapterAllegatiTest extends appTest {

    /**
     * Opens the circular at that position of the full list and returns its attachment list.
     */
    private RecyclerView allegati(int circolare) {
        activityCircolare c = activityCircolareTest.apri(this, home(), circolare);
        return c.findViewById(R.id.allegatiList);
    }

    private static View vistaRiga(RecyclerView lista, int posizione) {
        return lista.getLayoutManager().findViewByPosition(posizione);
    }

    @Test
    public void scaricaApreECondivide() throws Exception {
        RecyclerView lista = allegati(3);
        // The download runs in the background, so after the progress dialog the test waits until
        // an activity has been started.
        vistaRiga(lista, 0).performClick();
        assertTrue(finestre().contains("Download in corso"));
        attendi(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent apri = prossimo();
        assertEquals("Apri con...", apri.getStringExtra(Intent.EXTRA_TITLE));
        Intent vista = apri.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", vista.getType());
        // The file is saved as its id followed by _circolare.pdf, here 5018_circolare.pdf, and
        // exposed under the provider's download path.
        assertEquals("content://com.tormeno.circolaripersomil.provider/download/5018_circolare.pdf", vista.getDataString());
        assertTrue(new File(app.getExternalFilesDir("Download"), "5018_circolare.pdf").isFile());

        // The rows are bound again after the download; the red colour filter appears once the file
        // exists.
        lista.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        PorterDuffColorFilter colore = (PorterDuffColorFilter) ((ImageView) vistaRiga(lista, 0).findViewById(R.id.image)).getColorFilter();
        assertEquals(app.getColor(R.color.colorRed), colore.getColor());

        // The second click shows a popup menu in its own window, so each shown window is searched
        // until a ListView is found.
        vistaRiga(lista, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown() && menu == null) menu = trovaLista(v);
        }
        // Share is the third menu item, at index 2.
        int condividi = 2;
        assertEquals("Condividi", ((MenuItem) menu.getAdapter().getItem(condividi)).getTitle().toString());
        menu.performItemClick(menu.getChildAt(condividi), condividi, condividi);
        shadowOf(Looper.getMainLooper()).idle();
        Intent invia = prossimo();
        assertEquals("Invia con...", invia.getStringExtra(Intent.EXTRA_TITLE));
        // The shared stream is the same content URI that was opened before.
        Uri file = ((Intent) invia.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.tormeno.circolaripersomil.provider/download/5018_circolare.pdf", file.toString());
    }

    @Test
    public void unAllegatoSenzaFileDaErrore() throws Exception {
        // Row 1 of the circular at position 2 has no file, so the dialog eventually shows Errore:
        // notFound.
        RecyclerView lista = allegati(2);
        vistaRiga(lista, 1).performClick();
        attendi(() -> finestre().contains("Errore: notFound"));
    }

    /**
     * Depth-first search of a view tree for the first ListView; returns null if there is none.
     */
    private static ListView trovaLista(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = trovaLista(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
