/*
 * When a RequestQueueProvider task completes, starts a RegisterTokenTask on the outer MainActivity
 * with the stored user id and push token and the model from the result. The error argument is not
 * read.
 */
package com.talredor.santaluciaballesol;

class TokenRegistrationCallback implements RequestQueueProvider.TaskCallback {

    final MainActivity.JsBridge owner;
    final String token;
    final String userId;

    TokenRegistrationCallback(MainActivity.JsBridge owner, String token, String userId) {
        this.owner = owner;
        this.token = token;
        this.userId = userId;
    }

    @Override
    public void onComplete(RequestQueueProvider.TaskResult result, Exception error) {
        // RegisterTokenTask is an inner class, so it needs the MainActivity instance that
        // owner.outer supplies.
        MainActivity.RegisterTokenTask task = owner.outer.new RegisterTokenTask();
        task.nif = userId;
        task.token = token;
        // Spaces become underscores, e.g. "A B C" becomes "A_B_C".
        task.model = result.getModel().replace(" ", "_");
        task.isBbva = false;

        task.execute("https://appwebservice.example/Mobile.svc/RegistrarTokenAndroid");
    }
}
