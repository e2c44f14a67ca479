/*
 * A full-screen vertical layout that paints its background and then, in onDraw, erases a shape
 * around a target rectangle or draws a connector toward a text rectangle. Callers set the
 * rectangles and shape code and then invalidate, because the setters do not redraw. Shapes 0 to 2
 * erase a rounded rectangle, circle or oval with a CLEAR paint, 3 and 4 draw lines in the tutorial
 * text color, and other codes add nothing. Children draw after onDraw, so the erase never cuts
 * through them.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velvovik.vtplib.guihelper.R;

public final class MaskOverlayView extends LinearLayout {

    private Rect maskRect;
    private Rect textRect;
    private Paint paint = new Paint();
    /**
     * Shape code switched on in onDraw; the controller gives the main overlay 0 and the pointer
     * overlay 4.
     */
    private int maskShape = 0;
    private Context context;

    public MaskOverlayView(Context context) {
        super(context);
        this.context = context;
        // Layouts skip onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        // Draws into an offscreen software bitmap, so the CLEAR paint leaves transparent pixels in
        // this view only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("VTP TUTORIAL", "TUTORIAL ON DRAW!");

        if(maskRect != null)
        {
            // Pads the shape by 2 dp on each side: at density 2 that is 4 px, so a mask of
            // (10,20)-(110,70) becomes (6,16)-(114,74).
            int padding = dpToPx(this, 2);

            RectF rf = new RectF(maskRect.left - padding, maskRect.top - padding, maskRect.right + padding, maskRect.bottom + padding);

            switch (maskShape)
            {
                case 0:
                    //rectangle
                    int pixels = dpToPx(this, 3);
                    canvas.drawRoundRect(rf, pixels, pixels, paint);
                    break;
                case 1:
                    //circle
                    int rad = (int) Math.sqrt(maskRect.height()*maskRect.height() + maskRect.width()*maskRect.width())/2;
                    canvas.drawCircle(maskRect.centerX(), maskRect.centerY(), rad, paint);
                    break;
                case 2:
                    //oval
                    canvas.drawOval(rf, paint);
                    break;
                case 3:
                    //arrow straight
                    Paint p1 = new Paint();
                    p1.setColor(context.getResources().getColor(R.color.vtplib_guihelper_tutorial_text_color));
                    p1.setStyle(Paint.Style.FILL);
                    p1.setAntiAlias(true);
                    p1.setDither(true);
                    p1.setStrokeWidth(2);

                    // Only with a text rectangle: a dot at the target center, a horizontal line to
                    // the text's center x, a vertical line to its top edge, and a dot there.
                    if(textRect != null){
                        canvas.drawCircle(rf.centerX(), rf.centerY(), dpToPx(this, 3), p1);
                        canvas.drawLine(rf.centerX(), rf.centerY(), textRect.centerX(), rf.centerY(), p1);
                        canvas.drawLine(textRect.centerX(), rf.centerY(), textRect.centerX(), textRect.top, p1);
                        canvas.drawCircle(textRect.centerX(), textRect.top, dpToPx(this, 3), p1);
                    }

                    break;
                case 4:

                    Paint p2 = new Paint();
                    p2.setColor(context.getResources().getColor(R.color.vtplib_guihelper_tutorial_text_color));
                    p2.setStyle(Paint.Style.FILL);
                    p2.setAntiAlias(true);
                    p2.setDither(true);
                    p2.setStrokeWidth(2);

                    if(textRect != null){

                        // The elbow sits 70 percent of the vertical gap below the target center:
                        // center y 100 and text top 300 give 140, so the turn is at y 240. The
                        // absolute value keeps the elbow below the center even when the text lies
                        // above.
                        float axisY = (float) Math.abs(textRect.top - rf.centerY()) * 0.7F;

                        canvas.drawCircle(rf.centerX(), rf.centerY(), dpToPx(this, 3), p2);
                        canvas.drawLine(rf.centerX(), rf.centerY(), rf.centerX(), rf.centerY() + axisY, p2);
                        canvas.drawLine(rf.centerX(), rf.centerY() + axisY, textRect.centerX(), rf.centerY() + axisY, p2);
                        canvas.drawLine(textRect.centerX(), rf.centerY() + axisY, textRect.centerX(), textRect.top, p2);
                        canvas.drawCircle(textRect.centerX(), textRect.top, dpToPx(this, 3), p2);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("VTP TUTORIAL", "TUTORIAL ON SIZE!");
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.d("VTP TUTORIAL", "TUTORIAL ON MEASURE!");

        // Asks for a redraw after every measure, so rectangles set since the last draw get painted
        // after layout changes.
        invalidate();
    }

    public final Rect getMaskedRect() {
        return maskRect;
    }

    public final void setMaskedRect(Rect maskedRect){
        this.maskRect = maskedRect;
    }

    public final Rect getTextRect() {
        return textRect;
    }

    public final void setTextRect(Rect textRect) {
        this.textRect = textRect;
    }

    public final int getMaskShape() {
        return maskShape;
    }

    public final void setMaskShape(int maskShape) {
        this.maskShape = maskShape;
    }

    /**
     * With both null, onDraw paints only the background and children.
     */
    public final void clearRects(){
        maskRect = null;
        textRect = null;
    }

    private static int dpToPx(View view, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5 px.
        return (int) (view.getResources().getDisplayMetrics().density * dp + 0.5F);
    }
}
