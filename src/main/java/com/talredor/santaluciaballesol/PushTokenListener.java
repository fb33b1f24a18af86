package com.talredor.santaluciaballesol;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PushTokenListener implements b.a.a.a.g.c<com.google.firebase.iid.a_2> {

    final MainActivity activity;

    PushTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(b.a.a.a.g.h<com.google.firebase.iid.a_2> task) {
        final MainActivity mainActivity = activity;

        if (task.e()) {
            String newToken = task.b().a();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainActivity.getMainActivity());

            PushTokenStore.getInstance().setToken(newToken);

            sp.edit().putString("token_notificaciones_push", newToken).apply();
        }
    }
}
