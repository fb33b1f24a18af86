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
        final MainActivity.JsBridge bridge = owner;
        final MainActivity parent = bridge.outer;
        final String pushToken = token;
        final String usuario = userId;

        MainActivity.RegisterTokenTask task = parent.new RegisterTokenTask();
        task.nif = usuario;
        task.token = pushToken;
        task.model = result.getModel().replace(" ", "_");
        task.isBbva = false;

        task.execute("https://appwebservice.example/Mobile.svc/RegistrarTokenAndroid");
    }
}
