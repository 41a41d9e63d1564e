/*
 * Checks the home screen. Its news and circulars lists each show 10 rows from the backend, its
 * see-all links and toolbar menu open the other screens or external pages, and back asks before
 * closing. Confirming the close finishes home and starts the start activity with an EXITALL extra.
 * That activity then finishes itself without starting anything.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.activity.activityCircolari;
import com.tormeno.circolaripersomil.activity.activityMain;
import com.tormeno.circolaripersomil.activity.activityNotizie;
import com.tormeno.circolaripersomil.activity.activityOpzioni;
import com.tormeno.circolaripersomil.activity.activityStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class activityMainTest extends appTest {

    @Test
    public void leDueListeMostranoLaPrimaPaginaDelBackend() {
        activityMain main = home();
        RecyclerView notizie = main.findViewById(R.id.notizieList);
        RecyclerView circolari = main.findViewById(R.id.circolariList);
        // Both lists hold 10 rows, the same as the first page of the full lists in the other
        // tests.
        assertEquals(10, notizie.getAdapter().getItemCount());
        assertEquals(10, circolari.getAdapter().getItemCount());
        assertTrue(riga(notizie, 0).contains("Cerimonia per il cambio del comandante alla brigata alpina"));
        assertTrue(riga(circolari, 0).contains("Licenza ordinaria: modalità di fruizione per l'anno in corso"));
    }

    @Test
    public void iLinkEIlMenuApronoLeSchermate() {
        activityMain main = home();
        main.findViewById(R.id.notizieAll).performClick();
        segui(activityNotizie.class);
        main.findViewById(R.id.circolariAll).performClick();
        segui(activityCircolari.class);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Each menu action is checked in turn against the activity or link it starts.
        toolbar.getMenu().performIdentifierAction(R.id.action_notizie, 0);
        segui(activityNotizie.class);
        toolbar.getMenu().performIdentifierAction(R.id.action_circolari, 0);
        segui(activityCircolari.class);
        toolbar.getMenu().performIdentifierAction(R.id.action_opzioni, 0);
        segui(activityOpzioni.class);
        toolbar.getMenu().performIdentifierAction(R.id.action_privacy, 0);
        // The privacy, review and other-apps entries open URLs taken from string resources, so the
        // expected values are read from the same resources.
        assertEquals(app.getString(R.string.app_privacy_url), prossimo().getDataString());
        toolbar.getMenu().performIdentifierAction(R.id.action_review, 0);
        assertEquals(app.getString(R.string.app_home_market), prossimo().getDataString());
        toolbar.getMenu().performIdentifierAction(R.id.action_applications, 0);
        assertEquals(app.getString(R.string.market_applications), prossimo().getDataString());
    }

    @Test
    public void indietroChiedeSeChiudere() {
        activityMain main = home();
        main.onBackPressed();
        assertTrue(finestre().contains("Sei sicuro di voler chiudere?"));
        // Answering no dismisses the dialog and leaves home running.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no).performClick();
        assertFalse(main.isFinishing());
        assertFalse(finestre().contains("Sei sicuro di voler chiudere?"));

        main.onBackPressed();
        // Answering yes finishes home and sends an intent carrying EXITALL under the key of the
        // same name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(main.isFinishing());
        Intent exit = prossimo();
        assertEquals("EXITALL", exit.getStringExtra("EXITALL"));
        // Feeding that intent to the start activity makes it finish at once, and no further
        // activity is started.
        assertTrue(Robolectric.buildActivity(activityStart.class, exit).setup().get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
