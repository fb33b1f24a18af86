package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's push message, which can't be had here: a message's data map.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Firebase builds its message from a Bundle instead.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Called by the app when it is done with the message; this stand-in keeps nothing to free. */
    public void c() {
    }
}
