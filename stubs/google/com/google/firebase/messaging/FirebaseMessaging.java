// Stand-in for Firebase Cloud Messaging's client, which is not served in a form that resolves
// here: it keeps the set of topics this device is subscribed to.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics this device is subscribed to, for whoever plays the push service. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
