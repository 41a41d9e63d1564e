/*
 * Tests other.getTime and main.checkConnettivity. getTime turns a date string into "Oggi", "Ieri",
 * an Italian weekday abbreviation, dd/MM/yyyy for an old date, or a clock time for null.
 * checkConnettivity is false while a network is active and true once the active network info is
 * cleared.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tormeno.circolaripersomil.function.main;
import com.tormeno.circolaripersomil.function.other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class otherTest {

    /** The date n days before now, at noon, as the backend writes it. */
    private static String giorniFa(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        c.set(Calendar.HOUR_OF_DAY, 12);
        // This shifts back by the zone's raw offset, so the printed clock shows local noon in UTC.
        // For example, at UTC+1 the string reads 12:00 minus one hour, that is 11:00:00. Daylight
        // saving is not counted.
        c.add(Calendar.MILLISECOND, -java.util.TimeZone.getDefault().getRawOffset());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void getTimeDiceOggiIeriIlGiornoDellaSettimanaOLaData() {
        // A null date yields a two-digit hour and minute.
        assertTrue(other.getTime(null).matches("\\d\\d:\\d\\d"));
        assertEquals("Oggi", other.getTime(giorniFa(0)));
        Calendar oggi = Calendar.getInstance();
        // These checks are skipped early in the month: "Ieri" on the 1st, and the weekday check up
        // to the 3rd, when those days fall in the previous month.
        if (oggi.get(Calendar.DAY_OF_MONTH) > 1) assertEquals("Ieri", other.getTime(giorniFa(1)));
        if (oggi.get(Calendar.DAY_OF_MONTH) > 3) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -3);
            String[] giorni = {"Dom", "Lun", "Mar", "Mer", "Gio", "Ven", "Sab"};
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array from
            // "Dom".
            assertEquals(giorni[c.get(Calendar.DAY_OF_WEEK) - 1], other.getTime(giorniFa(3)));
        }
        assertEquals("15/03/2020", other.getTime("2020-03-15 12:00:00"));
    }

    @Test
    public void checkConnettivityEVeroSoloSenzaRete() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(main.checkConnettivity(context));
        // Clearing the active network info is what makes the check return true.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(main.checkConnettivity(context));
    }
}
