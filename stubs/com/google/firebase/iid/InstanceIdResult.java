package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result, which can't be had here.
 */
public interface InstanceIdResult {

    /** This install's push token. */
    String getToken();
}
