/*
 * Drives the single-circular screen from the home screen through the full list. It checks the
 * header fields, the description dialog, the paging of the attachment list, the hiding of empty
 * fields, and the favourite and share menu actions. The static apri helper is also used by other
 * test classes, so its path (home link, list screen, row click) is how any test there reaches an
 * open circular. Each test opens its circular fresh from home(), so tests share no screen state.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.activity.activityCircolare;
import com.tormeno.circolaripersomil.activity.activityCircolari;
import com.tormeno.circolaripersomil.activity.activityMain;

import org.junit.Test;

public class activityCircolareTest extends appTest {

    /** The circular at that position of the full list. */
    static activityCircolare apri(appTest test, activityMain main, int posizione) {
        main.findViewById(R.id.circolariAll).performClick();
        activityCircolari circolari = test.segui(activityCircolari.class);
        RecyclerView lista = circolari.findViewById(R.id.circolariList);
        // The row is scrolled into view first because findViewByPosition only returns children
        // that are laid out; for an offscreen position it gives null, and the click on the next
        // line would then throw.
        scorri(lista, posizione);
        lista.getLayoutManager().findViewByPosition(posizione).findViewById(R.id.lyt_parent).performClick();
        return test.segui(activityCircolare.class);
    }

    @Test
    public void mostraLaCircolareConDescrizioneEAllegatiAPagine() {
        // Position 0 is the first circular of the list, which the assertions below expect to have
        // id 2001, a protocol and a long description.
        activityCircolare circolare = apri(this, home(), 0);
        assertEquals("2001", testo(circolare, R.id.pid));
        assertEquals("M_D SSMD REG2026 10037", testo(circolare, R.id.prot));
        assertEquals("Direzione Generale per il Personale Militare", testo(circolare, R.id.ufficio));
        assertEquals("Oggi", testo(circolare, R.id.datona));
        assertEquals("Licenza ordinaria: modalità di fruizione per l'anno in corso", testo(circolare, R.id.name));
        assertEquals(View.VISIBLE, circolare.findViewById(R.id.ic_info).getVisibility());
        // The info icon is visible for this circular, and clicking the header opens a dialog whose
        // text includes the description.
        circolare.findViewById(R.id.include_circolare).performClick();
        assertTrue(finestre().contains("Indicazioni sulla pianificazione delle licenze"));

        RecyclerView allegati = circolare.findViewById(R.id.allegatiList);
        // The count is read after scrolling to the last row, so it includes whatever that scroll
        // caused to load.
        scorri(allegati, allegati.getAdapter().getItemCount() - 1);
        assertEquals(12, allegati.getAdapter().getItemCount());
    }

    @Test
    public void unaPaginaDiAllegatiNonCaricataNonLasciaLaRigaDiCaricamento() {
        activityCircolare circolare = apri(this, home(), 0);
        // With the backend stopped, the scroll to row 11 asks for a page that fails; the count
        // staying at 12 shows that no extra loading row is left in the list.
        backend.stop();
        RecyclerView allegati = circolare.findViewById(R.id.allegatiList);
        scorri(allegati, 11);
        assertEquals(12, allegati.getAdapter().getItemCount());
    }

    @Test
    public void descrizioneCortaEProtocolloVuotoNascosti() {
        // Position 3 has an empty protocol and a short description, so both the protocol field and
        // the info icon are gone, and clicking the header opens no dialog at all.
        activityCircolare circolare = apri(this, home(), 3);
        assertEquals(View.GONE, circolare.findViewById(R.id.prot).getVisibility());
        assertEquals(View.GONE, circolare.findViewById(R.id.ic_info).getVisibility());
        circolare.findViewById(R.id.include_circolare).performClick();
        assertEquals("", finestre());
    }

    @Test
    public void preferitiECondivisione() {
        activityCircolare circolare = apri(this, home(), 1);
        Menu menu = ((Toolbar) circolare.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.fovourite_add).isVisible());
        menu.performIdentifierAction(R.id.fovourite_add, 0);
        // The main looper is idled so that the favourite change and its snackbar are processed
        // before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Circolare aggiunta ai preferiti", snackbar(circolare));
        assertTrue(menu.findItem(R.id.fovourite_remove).isVisible());
        // Adding and removing toggle which of the two menu items is visible, so only one of them
        // is offered at a time.
        assertTrue(!menu.findItem(R.id.fovourite_add).isVisible());

        menu.performIdentifierAction(R.id.fovourite_remove, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Circolare rimossa dai preferiti", snackbar(circolare));
        assertTrue(menu.findItem(R.id.fovourite_add).isVisible());

        // Sharing starts a chooser whose wrapped intent carries the link. The host is matched with
        // a pattern rather than a fixed value; 2002 is the id of the circular at position 1.
        menu.performIdentifierAction(R.id.share, 0);
        Intent condividi = prossimo().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(condividi.getStringExtra(Intent.EXTRA_TEXT).matches("Visita questo link: http://.*/pagina/circolare/2002"));
    }

    /**
     * Reads the Material snackbar's message view, found through the library's own resource id.
     */
    private static String snackbar(activityCircolare circolare) {
        return testo(circolare, com.google.android.material.R.id.snackbar_text);
    }
}
