package com.google.firebase.iid;

import b.a.a.a.g.h;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, which can't be had here: it makes this install's push token
 * at random, once, and hands it over in a task.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task whose result gives this install's token. */
    public h<a_2> c() {
        return new h<a_2>(new a_2() {
            @Override
            public String a() {
                return token;
            }
        });
    }
}
