/*
 * Checks the favourites tab of the circulars screen. Circulars starred from their detail screen
 * are listed newest first and open with the remove action offered. With no favourites, a message
 * is shown instead. The preferite helper reaches the tab through the all-circulars link by
 * selecting tab index 1, and tab 0 leads back to the full list.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormeno.circolaripersomil.activity.activityCircolare;
import com.tormeno.circolaripersomil.activity.activityCircolari;
import com.tormeno.circolaripersomil.activity.activityCircolariPreferite;
import com.tormeno.circolaripersomil.activity.activityMain;

import org.junit.Test;

public class activityCircolariPreferiteTest extends appTest {

    private activityCircolariPreferite preferite(activityMain main) {
        main.findViewById(R.id.circolariAll).performClick();
        activityCircolari circolari = segui(activityCircolari.class);
        ((TabLayout) circolari.findViewById(R.id.tabLayout)).getTabAt(1).select();
        return segui(activityCircolariPreferite.class);
    }

    @Test
    public void mostraLePreferiteDallaPiuRecente() {
        activityMain main = home();
        // Position 2 is starred before position 0, so seeing position 0's circular in the first
        // row confirms that the newest favourite comes first.
        for (int posizione : new int[]{2, 0}) {
            activityCircolare c = activityCircolareTest.apri(this, main, posizione);
            ((Toolbar) c.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.fovourite_add, 0);
        }
        activityCircolariPreferite preferite = preferite(main);
        RecyclerView lista = preferite.findViewById(R.id.circolariList);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertTrue(riga(lista, 0).contains("Licenza ordinaria"));
        assertTrue(riga(lista, 1).contains("Concorso interno per la nomina a maresciallo"));

        // Row 1 is the older favourite, the circular with id 2003; its screen must offer removal
        // because it is already starred.
        lista.getLayoutManager().findViewByPosition(1).findViewById(R.id.lyt_parent).performClick();
        activityCircolare c = segui(activityCircolare.class);
        assertEquals("2003", testo(c, R.id.pid));
        assertTrue(((Toolbar) c.findViewById(R.id.toolbar)).getMenu().findItem(R.id.fovourite_remove).isVisible());

        ((TabLayout) preferite.findViewById(R.id.tabLayout)).getTabAt(0).select();
        segui(activityCircolari.class);
    }

    @Test
    public void senzaPreferiteLoDice() {
        // On a fresh start no circular is starred, so the error text appears in place of the list.
        activityCircolariPreferite preferite = preferite(home());
        assertEquals("Non hai aggiunto Circolari ai tuoi Preferiti", testo(preferite, R.id.txtError));
    }
}
