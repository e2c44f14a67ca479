/*
 * Hands each touch on the main overlay to the controller's gesture detector and returns true, so
 * the overlay consumes it and views beneath get no touches.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.view.MotionEvent;
import android.view.View;

final class OverlayTouchListener implements View.OnTouchListener {

    final TutorialController controller;

    OverlayTouchListener(TutorialController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        controller.gestureDetector.onTouchEvent(motionEvent);

        return true;
    }
}
