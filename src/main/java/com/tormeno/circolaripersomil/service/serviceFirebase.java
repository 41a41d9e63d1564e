/*
 * Turns incoming push messages into system notifications that open activityStart with the
 * message's data as extras, and keeps topic subscriptions in step with stored switches. onNewToken
 * reads the switches from the "Login" preferences and calls firebaseTopicUpdate, which both
 * changes the subscription and writes the switch back under the topic's own name. A static counter
 * gives each notification its own id and request code.
 */
package com.tormeno.circolaripersomil.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.activity.activityStart;

import java.util.Map;

public class serviceFirebase extends FirebaseMessagingService {

	/**
	 * Used as both the notification id and the PendingIntent request code, then incremented, so
	 * notifications from one process do not replace each other; it starts again at 0 when the
	 * process restarts.
	 */
	private static int count = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	// Title and body come from the notification payload; the data map is passed on as intent
    	// extras. A message with data alone has no notification to show.
    	if (remoteMessage.getNotification() == null) return;
    	sendNotifica(remoteMessage.getNotification().getTitle(),
    			remoteMessage.getNotification().getBody(),
				remoteMessage.getData());
    }

	private void sendNotifica(String messageTitle, String messageBody, Map<String,String> row) {
		Intent serviceIntent = new Intent(this, activityStart.class);
		for(Map.Entry<String,String> entry : row.entrySet()){
			serviceIntent.putExtra(entry.getKey(),entry.getValue());
		}
		// If activityStart is already in the task, the activities above it are closed and it comes
		// to the front.
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A different request code per notification keeps each PendingIntent distinct, so tapping
		// one does not deliver another notification's extras; ONE_SHOT lets each be used once.
		PendingIntent serviceIntentPending = PendingIntent.getActivity(this, count /* Request code */, serviceIntent, PendingIntent.FLAG_ONE_SHOT);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fcm_default_channel")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(serviceIntentPending);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder's channel id must match this one for the notification to appear on
            // Android 8 and later.
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        if (manager != null) {
            manager.notify(count, builder.build());
            count++;
        }
	}
	
    @Override
    public void onNewToken(String token) {
        SharedPreferences spLogin = getSharedPreferences("Login", MODE_PRIVATE);
        // Both switches default to on, so before any choice is saved the device subscribes to all
        // three topics.
        boolean on_circolari = spLogin.getBoolean("circolari", true);
        boolean on_notizie = spLogin.getBoolean("notizie", true);

        firebaseTopicUpdate(this, "global", true);
        if(on_circolari) {
            firebaseTopicUpdate(this, "circolari", true);
        }
        if(on_notizie) {
            firebaseTopicUpdate(this, "notizie", true);
        }
    }

    public static void firebaseTopicUpdate(Context mContext, String topicName, boolean status) {
        if(status) {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
        }

        // The key written is the topic name itself, which is how onNewToken finds "circolari" and
        // "notizie" again; apply() saves in the background.
        SharedPreferences.Editor prefsprivate = mContext.getSharedPreferences("Login", MODE_PRIVATE).edit();
        prefsprivate.putBoolean(topicName, status);
        prefsprivate.apply();
    }
        
}
