/*
 * Exercises the all-circulars list: page loading on scroll, switching to the favourites tab, and
 * the search field with its clear action, empty results and backend failure. Each test reaches the
 * screen through circolari(), which clicks the home link.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormeno.circolaripersomil.activity.activityCircolari;
import com.tormeno.circolaripersomil.activity.activityCircolariPreferite;

import org.junit.Test;

public class activityCircolariTest extends appTest {

    private activityCircolari circolari() {
        home().findViewById(R.id.circolariAll).performClick();
        return segui(activityCircolari.class);
    }

    @Test
    public void laListaCaricaLePagineELaSchedaPreferiteLeApre() {
        activityCircolari circolari = circolari();
        RecyclerView lista = circolari.findViewById(R.id.circolariList);
        assertEquals(10, lista.getAdapter().getItemCount());
        // Three scrolls to the last row follow one another; the list grows from 10 to 27 rows, so
        // its last row has index 26.
        for (int pagina = 2; pagina <= 4; pagina++) scorri(lista, lista.getAdapter().getItemCount() - 1);
        assertEquals(27, lista.getAdapter().getItemCount());
        assertTrue(riga(lista, 26).contains("Utilizzo dei mezzi di servizio"));

        ((TabLayout) circolari.findViewById(R.id.tabLayout)).getTabAt(1).select();
        segui(activityCircolariPreferite.class);
    }

    @Test
    public void ricercaAnnullamentoEProblemi() {
        activityCircolari circolari = circolari();
        RecyclerView lista = circolari.findViewById(R.id.circolariList);
        // A two-character query leaves all 10 rows in place, so a query that short does not
        // filter.
        cerca(circolari, "ab");
        assertEquals(10, lista.getAdapter().getItemCount());

        // A matching query narrows the list to a single result.
        cerca(circolari, "MODELLO 730");
        assertEquals(1, lista.getAdapter().getItemCount());
        assertTrue(riga(lista, 0).contains("Assistenza fiscale"));

        EditText campo = circolari.findViewById(R.id.inputSearch);
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the field's right edge is the clear tap; it brings back
        // the unfiltered 10 rows.
        campo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, campo.getRight() - 1, 10, 0));
        assertEquals(10, lista.getAdapter().getItemCount());

        cerca(circolari, "zzzz");
        assertEquals("Nessun risultato per la ricerca di zzzz", testo(circolari, R.id.txtError));
        campo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, campo.getRight() - 1, 10, 0));
        // After clearing, the backend is stopped, so the scroll to row 9 asks for a next page that
        // fails.
        backend.stop();
        scorri(lista, 9);
        // The page that could not load leaves no loading row behind.
        assertEquals(10, lista.getAdapter().getItemCount());
        // A search with the backend down shows the loading-failure message instead of results.
        cerca(circolari, "licenza");
        assertEquals("Si è verificato un problema durante il caricamento delle circolari", testo(circolari, R.id.txtError));
    }
}
