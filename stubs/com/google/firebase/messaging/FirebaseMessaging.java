// Stand-in for Firebase Cloud Messaging (not served here; messages come from its server): it
// keeps the topics subscribed to.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging
{
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<String>();

    public static synchronized FirebaseMessaging getInstance()
    {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public void subscribeToTopic(String topic)
    {
        topics.add(topic);
    }

    public Set<String> getTopics()
    {
        return topics;
    }
}
