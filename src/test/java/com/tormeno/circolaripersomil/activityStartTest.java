/*
 * Checks the start screen. On first launch it shows the privacy panel, subscribes to the global,
 * circolari and notizie topics, and stores the first-access and notification flags; accepting
 * privacy opens home. Once privacy is accepted it goes straight to home. Its links open their
 * pages, and an EXITALL extra makes it finish without starting anything.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tormeno.circolaripersomil.activity.activityMain;
import com.tormeno.circolaripersomil.activity.activityStart;

import org.junit.Test;
import org.robolectric.Robolectric;

public class activityStartTest extends appTest {

    @Test
    public void primoAvvioMostraLaPrivacyEIlConsensoApreLaHome() {
        activityStart start = Robolectric.buildActivity(activityStart.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.privacy_layout).getVisibility());
        // All three topics must be subscribed as soon as the first launch completes, before any
        // consent is given.
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(java.util.List.of("global", "circolari", "notizie")));
        SharedPreferences login = app.getSharedPreferences("Login", 0);
        // first_access_35 is read with a default of true, so false shows that the first launch
        // wrote it; the two notification flags, read with a default of false, show they were
        // stored as true.
        assertFalse(login.getBoolean("first_access_35", true));
        assertTrue(login.getBoolean("circolari", false) && login.getBoolean("notizie", false));

        // Ticking the privacy box stores the acceptance, opens home and finishes the start screen.
        start.findViewById(R.id.privacyCheckbox).performClick();
        assertTrue(login.getBoolean("privacy_accept_35", false));
        segui(activityMain.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void dopoIlConsensoSiVaDirettamenteAllaHome() {
        // home() runs first, so the start screen built next finds the state it left behind and
        // hides the privacy panel.
        home();
        activityStart start = Robolectric.buildActivity(activityStart.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.privacy_layout).getVisibility());
        segui(activityMain.class);
    }

    @Test
    public void terminiPolicyECopyrightApronoILink() {
        activityStart start = Robolectric.buildActivity(activityStart.class).setup().get();
        start.findViewById(R.id.terms).performClick();
        // Terms and policy both open the same privacy URL.
        assertEquals(app.getString(R.string.app_privacy_url), prossimo().getDataString());
        start.findViewById(R.id.policy).performClick();
        assertEquals(app.getString(R.string.app_privacy_url), prossimo().getDataString());
        start.findViewById(R.id.copyright).performClick();
        Intent copyright = prossimo();
        assertEquals(Intent.ACTION_VIEW, copyright.getAction());
        assertEquals(app.getString(R.string.app_home), copyright.getDataString());
    }

    @Test
    public void exitallChiudeLApp() {
        // An intent carrying EXITALL makes the start screen finish during setup, and no other
        // activity is started.
        Intent exit = new Intent(app, activityStart.class).putExtra("EXITALL", "EXITALL");
        activityStart start = Robolectric.buildActivity(activityStart.class, exit).setup().get();
        assertTrue(start.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
