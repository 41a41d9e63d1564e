/*
 * Exercises the full news list: paging on scroll, search with its minimum length and a query with
 * a trailing space, the clear tap, empty results, pull-to-refresh and backend failure. Each test
 * reaches the screen through notizie(), which clicks the home link.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormeno.circolaripersomil.activity.activityNotizie;

import org.junit.Test;

import java.lang.reflect.Field;

public class activityNotizieTest extends appTest {

    private activityNotizie notizie() {
        home().findViewById(R.id.notizieAll).performClick();
        return segui(activityNotizie.class);
    }

    @Test
    public void laListaCaricaLePagineFinoAllUltima() {
        activityNotizie notizie = notizie();
        RecyclerView lista = notizie.findViewById(R.id.notizieList);
        assertEquals(10, lista.getAdapter().getItemCount());
        // Three scrolls to the last row grow the list from 10 to 27 rows.
        for (int pagina = 2; pagina <= 4; pagina++) scorri(lista, lista.getAdapter().getItemCount() - 1);
        assertEquals(27, lista.getAdapter().getItemCount());
        // All 27 rows share view type 0, so no row of another type is left at the end after the
        // last page.
        for (int i = 0; i < 27; i++) assertEquals(0, lista.getAdapter().getItemViewType(i));
        assertTrue(riga(lista, 26).contains("Seminario sulla sicurezza informatica nelle Forze Armate"));
    }

    @Test
    public void ricercaAnnullamentoEAggiornamento() throws Exception {
        activityNotizie notizie = notizie();
        RecyclerView lista = notizie.findViewById(R.id.notizieList);
        // A two-character query leaves the list unfiltered. The hint can appear anywhere under the
        // coordinator layout, so its text is gathered from the whole view tree.
        cerca(notizie, "al");
        assertEquals(10, lista.getAdapter().getItemCount());
        assertTrue(raccolto(notizie.findViewById(R.id.mainCoordinator)).contains("Inserisci almeno 3 caratteri"));

        // The query with a trailing space still finds exactly one news item.
        cerca(notizie, "alpina ");
        assertEquals(1, lista.getAdapter().getItemCount());
        assertTrue(riga(lista, 0).contains("brigata alpina"));

        EditText campo = notizie.findViewById(R.id.inputSearch);
        long t = SystemClock.uptimeMillis();
        // The touch at the right edge clears the field text as well as the results.
        campo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, campo.getRight() - 1, 10, 0));
        assertEquals("", campo.getText().toString());
        assertEquals(10, lista.getAdapter().getItemCount());

        cerca(notizie, "zzzz");
        assertEquals(0, lista.getAdapter().getItemCount());
        assertEquals("Nessun risultato per la ricerca di zzzz", testo(notizie, R.id.txtError));

        // The field is emptied first so that refresh reloads the unfiltered list. The refresh
        // listener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // called directly.
        campo.setText("");
        SwipeRefreshLayout swipe = notizie.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the cardView is hidden and the 10 rows are back.
        assertEquals(View.GONE, notizie.findViewById(R.id.cardView).getVisibility());
        assertEquals(10, lista.getAdapter().getItemCount());
    }

    @Test
    public void senzaBackendMostraIlProblema() {
        activityNotizie notizie = notizie();
        // With the backend stopped, scrolling to row 9 asks for a page that fails.
        backend.stop();
        RecyclerView lista = notizie.findViewById(R.id.notizieList);
        scorri(lista, 9);
        // The page that could not load leaves no loading row behind.
        assertEquals(10, lista.getAdapter().getItemCount());
        // Row 9 keeps view type 0, the type of the news rows, so it was not replaced by a row of
        // another type.
        assertEquals(0, lista.getAdapter().getItemViewType(9));
        // A search with the backend down shows the loading-failure message.
        cerca(notizie, "esercitazione");
        assertEquals("Si è verificato un problema durante il caricamento delle notizie", testo(notizie, R.id.txtError));
    }

    /**
     * Collects the texts under a view into one string through the inherited raccogli helper.
     */
    private static String raccolto(View v) {
        StringBuilder s = new StringBuilder();
        raccogli(v, s);
        return s.toString();
    }
}
