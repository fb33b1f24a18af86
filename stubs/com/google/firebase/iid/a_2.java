package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result, under the obfuscated name the app calls.
 */
public interface a_2 {

    /** This install's push token. */
    String a();
}
