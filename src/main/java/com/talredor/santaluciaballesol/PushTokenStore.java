/*
 * Process-wide holder for the latest push token, created eagerly as a single instance.
 */
package com.talredor.santaluciaballesol;

/**
 * Holds the last known push notification token.
 */
public class PushTokenStore {

    private static PushTokenStore instance = new PushTokenStore();

    private String token = "";

    private PushTokenStore() {
    }

    public static PushTokenStore getInstance() {
        return instance;
    }

    public void setToken(String value) {
        // Null is stored as "", so getToken never returns null.
        this.token = value == null ? "" : value;
    }

    public String getToken() {
        return token;
    }
}
