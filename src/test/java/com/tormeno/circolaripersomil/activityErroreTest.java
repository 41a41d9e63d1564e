/*
 * Checks the error screen opened by main.callErrorPage. The type string passed in picks the action
 * button: notifica opens the app's notification settings, versione opens the store page, and any
 * other type hides the button. Both the close button and back ask for confirmation. A network lost
 * while home is paused sends home to the error page when it resumes.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.tormeno.circolaripersomil.activity.activityErrore;
import com.tormeno.circolaripersomil.activity.activityMain;
import com.tormeno.circolaripersomil.function.main;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class activityErroreTest extends appTest {

    /**
     * Opens the error page from the home activity, passed as both arguments, with a fixed title
     * and message so the tests can read them back.
     */
    private activityErrore errore(String tipo) {
        activityMain home = home();
        main.callErrorPage(home, home, "Titolo", "Messaggio", tipo);
        return segui(activityErrore.class);
    }

    @Test
    public void notificaApreLeImpostazioniDelleNotifiche() {
        activityErrore errore = errore("notifica");
        assertEquals("Titolo", testo(errore, R.id.errorTitle));
        assertEquals("Messaggio", testo(errore, R.id.errorMessage));
        assertEquals("Gestisci Notifiche", testo(errore, R.id.buttonAction));
        errore.findViewById(R.id.buttonAction).performClick();
        Intent impostazioni = prossimo();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, impostazioni.getAction());
        // The settings intent must name this app's package, or the system screen would not know
        // which app's notifications to show.
        assertEquals(app.getPackageName(), impostazioni.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void versioneApreLoStore() {
        activityErrore errore = errore("versione");
        assertEquals("Aggiorna Ora", testo(errore, R.id.buttonAction));
        errore.findViewById(R.id.buttonAction).performClick();
        assertEquals(app.getString(R.string.app_home_market), prossimo().getDataString());
    }

    @Test
    public void altriTipiNascondonoIlPulsanteEChiudiChiedeConferma() {
        activityErrore errore = errore("connessione");
        assertEquals(View.GONE, errore.findViewById(R.id.buttonAction).getVisibility());
        errore.findViewById(R.id.buttonClose).performClick();
        assertTrue(finestre().contains("Sei sicuro di voler chiudere?"));
        // The first dialog is dismissed before back is pressed, so the second check sees a dialog
        // raised by back rather than the leftover one.
        ShadowDialog.getLatestDialog().dismiss();
        errore.onBackPressed();
        assertTrue(finestre().contains("Sei sicuro di voler chiudere?"));
    }

    @Test
    public void senzaReteOgniSchermataApreLErrore() {
        // Home is paused, the shadow ConnectivityManager is given no active network, and home is
        // then resumed, so whatever runs on resume finds no network.
        ActivityController<activityMain> home = Robolectric.buildActivity(activityMain.class).setup();
        home.pause();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        home.resume();
        activityErrore errore = segui(activityErrore.class);
        assertEquals("Non sei connesso", testo(errore, R.id.errorTitle));
        // The home screen is finishing as the error page opens, so it does not stay underneath it.
        assertTrue(home.get().isFinishing());
    }
}
