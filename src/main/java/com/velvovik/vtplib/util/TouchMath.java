package com.velvovik.vtplib.util;

import android.view.MotionEvent;

/**
 * This class has touch event utility methods.
 */
public final class TouchMath {
    /**Returns the distance between the first two pointers of the event.*/
    public static float spacing(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
