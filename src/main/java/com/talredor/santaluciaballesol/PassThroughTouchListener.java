/*
 * Keeps the MainActivity it was given and always returns false from onTouch, so every touch goes
 * on to the view's own handling.
 */
package com.talredor.santaluciaballesol;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    PassThroughTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
