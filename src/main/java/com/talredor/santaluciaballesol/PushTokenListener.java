/*
 * Handles the Firebase instance ID result. On success, stores the token both in the PushTokenStore
 * singleton and in default shared preferences under "token_notificaciones_push", so it is kept
 * after the process ends.
 */
package com.talredor.santaluciaballesol;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

class PushTokenListener implements OnCompleteListener<InstanceIdResult> {

    final MainActivity activity;

    PushTokenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // A failed task changes nothing, so any token stored earlier stays in place.
        if (task.isSuccessful()) {
            String newToken = task.getResult().getToken();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getMainActivity());

            PushTokenStore.getInstance().setToken(newToken);

            sp.edit().putString("token_notificaciones_push", newToken).apply();
        }
    }
}
