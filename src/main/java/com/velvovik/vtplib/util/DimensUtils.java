/*
 * Converts density-independent pixels to whole pixels, using either a view's resources or the
 * system display metrics.
 */
package com.velvovik.vtplib.util;

import android.content.res.Resources;
import android.view.View;

/**
 * This class has a dimensions utility.
 */
public final class DimensUtils {
    public static int dpToPxForView(View view, float dp) {
        final float scale = view.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10 dp at density 2.625
        // gives 26.
        return (int) (dp * scale + 0.5f);
    }
    public static float dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
