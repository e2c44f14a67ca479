/*
 * Hands each touch on the pointer overlay to the shared gesture detector and always returns true,
 * so swipes and taps there drive the same navigation.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.view.MotionEvent;
import android.view.View;

final class TutorialTouchListener implements View.OnTouchListener {

        final TutorialController controller;

        TutorialTouchListener(TutorialController controller) {
            this.controller = controller;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {

            controller.gestureDetector.onTouchEvent(motionEvent);

            return true;
        }
    }
