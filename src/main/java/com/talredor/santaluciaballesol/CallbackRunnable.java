package com.talredor.santaluciaballesol;

/**
 * Runs a PendingCall by invoking its callback with its result and error.
 */
class CallbackRunnable implements Runnable {

    final RequestQueueProvider.Callbacks.PendingCall pendingCall;

    CallbackRunnable(RequestQueueProvider.Callbacks.PendingCall pendingCall) {
        this.pendingCall = pendingCall;
    }

    @Override
    public void run() {
        this.pendingCall.callback.invoke(this.pendingCall.result, this.pendingCall.error);
    }
}
