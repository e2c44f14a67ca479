/*
 * Describes one text label drawn by MeasuredRegion: LINE and ARC labels sit between two point
 * indices, PATH labels follow a Path, and each label has its own Paint.
 */
package com.velvovik.vtplib.imagemeasure.shape;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.velvovik.vtplib.util.DimensUtils;

public final class Label
{
    public static final class LabelKind
    {
        /**
         * Codes compared with kind in MeasuredRegion.draw: LINE draws above the segment, ARC below
         * it, PATH along path.
         */
        public static final int LINE = 1;
        public static final int ARC = 2;
        public static final int PATH = 3;
        private static final int[] ALL_KINDS = { LINE, ARC, PATH };

        protected LabelKind() {}
    }

    /**
     * The indices of the points the text is drawn between.
     */
    int startIndex = 0;
    int endIndex = 0;
    Path path = null;
    int kind = LabelKind.LINE;
    String text = "";
    float textPadding = 4.0f;
    Paint paint = new Paint();

    public Label()
    {
        // White, bold, antialiased fill text 12 dp high with a black shadow of radius 3 offset by
        // 2 px.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DimensUtils.dpToPx(12.0f));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFakeBoldText(true);
        paint.setShadowLayer(3.0f, 2.0f, 2.0f, Color.BLACK);
    }

    public Label(int startIndex, int endIndex, String text, int kind)
    {
        // Chains to the no-argument constructor so the paint setup applies here too.
        this();
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.text = text;
        this.kind = kind;
    }
}
