package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, which can't be had here: it makes this install's push token
 * at random, once, and hands it over in a finished task.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * A new random token each time the process starts, unlike Firebase, whose token persists
     * across launches until it is reset.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task whose result gives this install's token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
