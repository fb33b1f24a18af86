package com.talredor.santaluciaballesol;

/**
 * TaskCallback that ignores both the result and any error it receives.
 */
class NoOpCallback implements RequestQueueProvider.TaskCallback {
    @Override
    public void onComplete(RequestQueueProvider.TaskResult result, Exception error) {

    }
}
