/*
 * Checks the options screen. The two notification checkboxes start checked, and each click writes
 * the choice to the Login shared preferences and updates the matching Firebase Messaging topic.
 * Reopening the screen shows the saved state. The test also checks the intents of the privacy,
 * review and share buttons.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tormeno.circolaripersomil.activity.activityMain;
import com.tormeno.circolaripersomil.activity.activityOpzioni;

import org.junit.Test;

public class activityOpzioniTest extends appTest {

    private activityOpzioni opzioni(activityMain main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_opzioni, 0);
        return segui(activityOpzioni.class);
    }

    @Test
    public void leNotificheSiAttivanoEDisattivanoERestanoSalvate() {
        activityMain main = home();
        activityOpzioni opzioni = opzioni(main);
        CheckBox notizie = opzioni.findViewById(R.id.switchNotizie);
        CheckBox circolari = opzioni.findViewById(R.id.switchCircolari);
        assertTrue(notizie.isChecked() && circolari.isChecked());

        // Unchecking news stores false under notizie and drops that topic; because getBoolean is
        // given true as its default, false can only come from a stored value.
        notizie.performClick();
        assertFalse(app.getSharedPreferences("Login", 0).getBoolean("notizie", true));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("notizie"));
        // Two clicks turn circolari off and then on again, so both the stored value and the topic
        // end subscribed; the default of false again shows that a value was stored.
        circolari.performClick();
        circolari.performClick();
        assertTrue(app.getSharedPreferences("Login", 0).getBoolean("circolari", false));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("circolari"));

        // A new screen instance reads the saved values, so news stays unchecked and circulars stay
        // checked.
        activityOpzioni ancora = opzioni(main);
        assertFalse(((CheckBox) ancora.findViewById(R.id.switchNotizie)).isChecked());
        assertTrue(((CheckBox) ancora.findViewById(R.id.switchCircolari)).isChecked());
    }

    @Test
    public void privacyRecensioneECondivisione() {
        activityOpzioni opzioni = opzioni(home());
        opzioni.findViewById(R.id.privacy).performClick();
        assertEquals(app.getString(R.string.app_privacy_url), prossimo().getDataString());
        opzioni.findViewById(R.id.review).performClick();
        // The review link is a market: URL with the app's package id, written out here rather than
        // read from a resource.
        assertEquals("market://details?id=com.tormeno.circolaripersomil", prossimo().getDataString());
        opzioni.findViewById(R.id.share).performClick();
        // Sharing wraps the text intent in a chooser, and the text carries the package id.
        Intent scelta = prossimo();
        assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
        Intent condividi = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(condividi.getStringExtra(Intent.EXTRA_TEXT).contains("com.tormeno.circolaripersomil"));
    }
}
