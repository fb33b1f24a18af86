/*
 * The constructor builds a TokenRegistrationCallback from the bridge, the token and the NIF; run,
 * on the queue's thread, only wraps Build.MODEL in a TaskResult.
 */
package com.talredor.santaluciaballesol;

import android.os.Build;

/**
 * Reads the device model off the main thread; its callback then registers the push token.
 */
class TokenRegistrationRequest {

    final RequestQueueProvider.TaskCallback callback;

    TokenRegistrationRequest(MainActivity.JsBridge bridge, String nif, String token) {
        this.callback = new TokenRegistrationCallback(bridge, token, nif);
    }

    RequestQueueProvider.TaskResult run() {
        return new RequestQueueProvider.TaskResult(Build.MODEL);
    }
}
