/*
 * Exercises serviceDB's favourites on Robolectric's SQLite. It inserts two, reads one by id, lists
 * all, then deletes one. The database is opened before any call and closed at the end.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.tormeno.circolaripersomil.service.serviceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class serviceDBTest {

    @Test
    public void salvaTrovaElencaECancellaLePreferite() {
        serviceDB db = new serviceDB(RuntimeEnvironment.getApplication());
        db.open();
        db.inserisciCircolarePreferita("1", "l1", "p1", "u1", "Prima", "d1", "2026-01-10 09:00:00", "circolare");
        db.inserisciCircolarePreferita("2", "l2", "p2", "u2", "Seconda", "d2", "2026-03-01 09:00:00", "circolare");

        Cursor uno = db.ottieniCircolarePreferita("1");
        // The lookup is read without moveToFirst, so the cursor comes back already on its row.
        // Column 5 holds the title.
        assertEquals("Prima", uno.getString(5));
        // An unknown id gives an empty cursor, not null.
        assertFalse(db.ottieniCircolarePreferita("3").moveToFirst());

        Cursor tutte = db.ottieniCircolariPreferite();
        tutte.moveToFirst();
        // The list is newest first by date: "2" (March) comes before "1" (January). Column 1 holds
        // the id.
        assertEquals("2", tutte.getString(1));
        tutte.moveToNext();
        assertEquals("1", tutte.getString(1));

        db.cancellaCircolarePreferita("2");
        assertFalse(db.ottieniCircolarePreferita("2").moveToFirst());
        assertEquals(1, db.ottieniCircolariPreferite().getCount());
        db.close();
    }
}
