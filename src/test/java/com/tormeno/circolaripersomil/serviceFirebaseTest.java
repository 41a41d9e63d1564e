/*
 * Drives the app's push-message service as the push service would. It finds the service class the
 * manifest declares for MESSAGING_EVENT, builds it with Robolectric, then feeds it messages and
 * new tokens. Messages with a title and body must become notifications on fcm_default_channel.
 * Tapping one opens activityStart and carries the data id. A new token must resubscribe the topics
 * allowed by the "Login" preferences.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tormeno.circolaripersomil.activity.activityStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class serviceFirebaseTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The service that the app declares for push messages, as the push service finds it. */
    @SuppressWarnings("unchecked")
    private FirebaseMessagingService servizio() throws Exception {
        Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> trovati = app.getPackageManager().queryIntentServices(evento, 0);
        // Exactly one declared service must answer the event; otherwise the test fails rather than
        // picking one.
        assertEquals(1, trovati.size());
        Class<? extends FirebaseMessagingService> classe =
                (Class<? extends FirebaseMessagingService>) Class.forName(trovati.get(0).serviceInfo.name);
        // Each call builds and creates a new service instance, so every message below goes to a
        // fresh one.
        return Robolectric.buildService(classe).create().get();
    }

    @Test
    public void unMessaggioDiventaUnaNotificaCheApreLApp() throws Exception {
        servizio().onMessageReceived(new RemoteMessage("Nuova circolare", "Licenze estive", Map.of("id", "2001")));
        servizio().onMessageReceived(new RemoteMessage("Nuova notizia", "Esercitazione", Map.of()));
        // A message with data alone shows nothing.
        servizio().onMessageReceived(new RemoteMessage(Map.of("id", "2002")));

        List<Notification> notifiche = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only two notifications appear, because the data-only message added none.
        assertEquals(2, notifiche.size());
        Notification prima = notifiche.get(0);
        assertEquals("fcm_default_channel", prima.getChannelId());
        assertEquals("Nuova circolare", prima.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Licenze estive", prima.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent.
        Intent tocco = shadowOf(prima.contentIntent).getSavedIntent();
        assertEquals(activityStart.class.getName(), tocco.getComponent().getClassName());
        assertEquals("2001", tocco.getStringExtra("id"));
    }

    @Test
    public void unNuovoTokenRinnovaGliArgomentiSecondoLePreferenze() throws Exception {
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        // FirebaseMessaging keeps one process-wide topic set, so every topic is removed first.
        // That way the assertion sees only what onNewToken subscribes.
        for (String t : new String[]{"global", "circolari", "notizie"}) fcm.unsubscribeFromTopic(t);
        servizio().onNewToken("primo");
        // With no preference stored, all three topics are subscribed.
        assertEquals(Set.of("global", "circolari", "notizie"), fcm.getTopics());

        for (String t : new String[]{"global", "circolari", "notizie"}) fcm.unsubscribeFromTopic(t);
        // Setting "notizie" to false in the "Login" preferences must leave that topic out while
        // "circolari" stays.
        app.getSharedPreferences("Login", 0).edit().putBoolean("notizie", false).apply();
        servizio().onNewToken("secondo");
        assertTrue(fcm.getTopics().contains("circolari"));
        assertFalse(fcm.getTopics().contains("notizie"));
    }
}
