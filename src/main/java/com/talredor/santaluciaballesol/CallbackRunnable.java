package com.talredor.santaluciaballesol;

/**
 * Runs a PendingCall by invoking its callback with its argument and extra.
 */
class CallbackRunnable implements Runnable {

    final RequestQueueProvider.Callbacks.PendingCall dispatcher;

    CallbackRunnable(RequestQueueProvider.Callbacks.PendingCall dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.callback.invoke(this.dispatcher.argument, this.dispatcher.extra);
    }
}
