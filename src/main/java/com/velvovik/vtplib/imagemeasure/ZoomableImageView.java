/*
 * An ImageView that displays its drawable through a matrix and supports pan, pinch zoom and
 * double-tap zoom. Each measure pass builds a fit matrix that centers the drawable in the view.
 * That fit is the zoom-1 reference for every clamp. Touch events first go to a GestureDetector for
 * double taps, and then move a working matrix built from a snapshot taken at gesture start. Pans
 * and pinches are clamped so the image edges never move inside the fitted edges. Draw and
 * matrix-change callbacks go to an optional dispatcher, and the image matrix provides the
 * image-to-view mapping for overlays.
 */
package com.velvovik.vtplib.imagemeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velvovik.vtplib.imagemeasure.listener.ProjectionTransform;
import com.velvovik.vtplib.util.TouchMath;

/**
 * This is a simple zoomable and pannable view based on the Android ImageView class.
 * supports double tap, pan and pinch zoom.
 */
public class ZoomableImageView extends ImageView implements ProjectionTransform
{

    /**
     * Null by default. Overlays get draw and matrix callbacks only after it is assigned.
     */
    public ListenerDispatcher listenerDispatcher;

    /**
     * Zoom limits are multiples of the fit scale, not absolute scales.
     */
    private float maxZoom = absoluteMaxZoom;
    private float doubleZoom = defaultDoubleZoom;

    /**
     * These sizes are used in the edge clamps. They come from the drawable's intrinsic size, or
     * from the view size when there is no usable drawable.
     */
    protected int imageWidth = 0;
    protected int imageHeight = 0;

    protected Matrix currentMatrix = new Matrix();
    /**
     * Snapshot taken at gesture start. Each move rebuilds currentMatrix from it, so offsets and
     * scale ratios are measured from the start of the gesture and do not pile up across events.
     */
    protected Matrix startMatrix = new Matrix();

    // 0 = none, 1 = drag, 2 = pinch zoom
    protected int touchMode = 0;
    /**
     * While true, pinch moves neither scale nor notify the dispatcher.
     */
    protected boolean scaleLocked = false;

    protected PointF startPoint = new PointF();
    protected PointF pinchCenter = new PointF();
    /**
     * Distance between the two fingers when the pinch began.
     */
    protected float startSpacing = 1f;
    protected float[] pointerCoords = null;

    /**
     * The matrix that centers the whole drawable in the view, reset on every measure.
     */
    private Matrix fitMatrix = new Matrix();

    /**
     * At 1.0, pinching can never shrink the image below its fitted size.
     */
    private static float minZoom = 1.0f;
    private static float absoluteMaxZoom = 5.0f;
    private static float defaultDoubleZoom = 2.5f;

    private GestureDetector gestureDetector;

    public ZoomableImageView(Context c) {
        super(c);
        // The GestureDetector only reports double taps here. Pan and pinch are handled in
        // onTouchEvent.
        gestureDetector = new GestureDetector(c, new GestureListener());
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomableImageView(Context c, AttributeSet p) {
        super(c,p);
        gestureDetector = new GestureDetector(c, new GestureListener());
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomableImageView(Context c, AttributeSet p, int s) {
        super(c,p,s);
        gestureDetector = new GestureDetector(c, new GestureListener());
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (listenerDispatcher != null) {
            listenerDispatcher.onDraw(this, c);
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass resets currentMatrix to the fit, which drops any zoom or pan. For
        // example, a 1000x500 drawable in a 500x500 view gets scale 0.5 and a vertical translation
        // of 125.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view size is used unless a drawable with a positive intrinsic width is set.
        imageWidth = MeasureSpec.getSize(widthMeasureSpec);
        imageHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(this.getDrawable() != null && this.getDrawable().getIntrinsicWidth() > 0){
            imageWidth = this.getDrawable().getIntrinsicWidth();
            imageHeight = this.getDrawable().getIntrinsicHeight();
        }

        fitMatrix = new Matrix();
        RectF drawableRect = new RectF(0,0,imageWidth, imageHeight);
        RectF viewRect = new RectF(0, 0, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        fitMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

        currentMatrix.set(fitMatrix);
        setImageMatrix(currentMatrix);
    }

    public int getZoomableImageWidth() {
        return imageWidth;
    }

    public int getZoomableImageHeight() {
        return imageHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("VTP: ZoomableImageVIew", "Touch Controller: " + ev.getX() + ", " + ev.getY());
        // The detector sees every event first, so double taps are recognised before the manual pan
        // and pinch handling below.
        gestureDetector.onTouchEvent(ev);
        PointF clickPoint = new PointF();
        clickPoint.x = ev.getX();
        clickPoint.y = ev.getY();
        float[] matValues;
        float svScaleX, svScaleY, vTranslateX, vTranslateY, iScaleX, iScaleY, iTranslateX, iTranslateY;

        switch(ev.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                startMatrix.set(currentMatrix);
                startPoint.set(ev.getX(), ev.getY());
                touchMode = 1;
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_MOVE:
                if(touchMode == 1){
                    currentMatrix.set(startMatrix);
                    float offsetX = ev.getX() - startPoint.x;
                    float offsetY = ev.getY() - startPoint.y;

                    // limit Translation by size of picture and view
                    matValues = new float[9];
                    currentMatrix.getValues(matValues);
                    svScaleX = matValues[Matrix.MSCALE_X];
                    svScaleY = matValues[Matrix.MSCALE_Y];
                    vTranslateX = matValues[Matrix.MTRANS_X];
                    vTranslateY = matValues[Matrix.MTRANS_Y];
                    fitMatrix.getValues(matValues);
                    iScaleX = matValues[Matrix.MSCALE_X];
                    iScaleY = matValues[Matrix.MSCALE_Y];
                    iTranslateX = matValues[Matrix.MTRANS_X];
                    iTranslateY = matValues[Matrix.MTRANS_Y];
                    // Stops the image's left or top edge from moving right of or below the fitted
                    // edge.
                    if(vTranslateX - iTranslateX + offsetX > 0){
                        offsetX = iTranslateX - vTranslateX;
                    }
                    if(vTranslateY - iTranslateY + offsetY > 0){
                        offsetY = iTranslateY - vTranslateY;
                    }
                    // leftBound is how far the image's right edge lies beyond the fitted right
                    // edge. With fit scale 0.5 at x 0 and width 1000, and current scale 1.0 at x
                    // -300, leftBound is 200. A drag of -250 is cut to -200.
                    float leftBound = vTranslateX - iTranslateX + (svScaleX - iScaleX) * imageWidth;
                    if(leftBound + offsetX < 0){
                        offsetX = -1f * leftBound ;
                    }
                    float lowerBound = vTranslateY - iTranslateY + (svScaleY - iScaleY) * imageHeight;
                    if(lowerBound + offsetY < 0){
                        offsetY = -1f * lowerBound;
                    }

                    // apply offset and display new Image
                    currentMatrix.postTranslate(offsetX, offsetY);

                } else if (touchMode == 2 && !scaleLocked) {
                    float newSpacing = TouchMath.spacing(ev);
                    // Fingers closer than 10 px are ignored, which avoids huge scale ratios from
                    // tiny distances.
                    if(newSpacing > 10f){
                        currentMatrix.set(startMatrix);
                        float scaleOffset = newSpacing / startSpacing;

                        // limit scaling by minZoom and maxZoom
                        matValues = new float[9];
                        currentMatrix.getValues(matValues);
                        svScaleX = matValues[Matrix.MSCALE_X];
                        svScaleY = matValues[Matrix.MSCALE_Y];
                        fitMatrix.getValues(matValues);
                        iScaleX = matValues[Matrix.MSCALE_X];
                        iScaleY = matValues[Matrix.MSCALE_Y];
                        // The total scale is kept between minZoom and maxZoom times the fit scale.
                        // With fit 0.5, start 2.0 and maxZoom 5, a finger ratio of 1.5 would give
                        // 3.0, so it is cut to 1.25.
                        if(svScaleX * scaleOffset < minZoom * iScaleX){
                            scaleOffset = (minZoom * iScaleX) / svScaleX;
                        }
                        if(svScaleY * scaleOffset < minZoom * iScaleY){
                            scaleOffset = (minZoom * iScaleY) / svScaleY;
                        }
                        if(svScaleX * scaleOffset > maxZoom * iScaleX){
                            scaleOffset = (maxZoom * iScaleX) / svScaleX;
                        }
                        if(svScaleY * scaleOffset > maxZoom * iScaleY){
                            scaleOffset = (maxZoom * iScaleY) / svScaleY;
                        }

                        currentMatrix.postScale(scaleOffset, scaleOffset, pinchCenter.x, pinchCenter.y);
                        matValues = new float[9];

                        // correct the translation after scaling
                        currentMatrix.getValues(matValues);
                        svScaleX = matValues[Matrix.MSCALE_X];
                        svScaleY = matValues[Matrix.MSCALE_Y];
                        vTranslateX = matValues[Matrix.MTRANS_X];
                        vTranslateY = matValues[Matrix.MTRANS_Y];
                        fitMatrix.getValues(matValues);
                        iTranslateX = matValues[Matrix.MTRANS_X];
                        iTranslateY = matValues[Matrix.MTRANS_Y];
                        // After scaling about the pinch center, the same edge clamps as for
                        // dragging pull the image back against the fitted bounds, starting from no
                        // offset.
                        float offsetX = 0f;
                        float offsetY = 0f;
                        if(vTranslateX - iTranslateX + offsetX > 0){
                            offsetX = iTranslateX - vTranslateX;
                        }
                        if(vTranslateY - iTranslateY + offsetY > 0){
                            offsetY = iTranslateY - vTranslateY;
                        }
                        float leftBound = vTranslateX - iTranslateX + (svScaleX - iScaleX) * imageWidth;
                        if(leftBound + offsetX < 0){
                            offsetX = -1f * leftBound ;
                        }
                        float lowerBound = vTranslateY - iTranslateY + (svScaleY - iScaleY) * imageHeight;
                        if(lowerBound + offsetY < 0){
                            offsetY = -1f * lowerBound;
                        }
                        currentMatrix.postTranslate(offsetX, offsetY);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch ends the whole gesture. Later moves do nothing
                // until the next ACTION_DOWN.
                touchMode = 0;
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = TouchMath.spacing(ev);
                // Only a pinch wide enough to measure switches to zoom mode. Otherwise the drag
                // mode stays on.
                if(startSpacing > 10f){
                    startMatrix.set(currentMatrix);
                    if (ev.getPointerCount() > 1) {
                        pinchCenter.set((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
                    } else {
                        pinchCenter.set(ev.getX(0), ev.getY(0));
                    }
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = ev.getX(0);
                pointerCoords[1] = ev.getX(1);
                pointerCoords[2] = ev.getY(0);
                pointerCoords[3] = ev.getY(1);
                break;
        }
        this.setImageMatrix(currentMatrix);

        // Only pinch moves notify listeners. Drag moves update the matrix silently.
        if(touchMode == 2 && !scaleLocked && listenerDispatcher != null){
            listenerDispatcher.onMatrixChanged(this, this.getZoomableImageWidth(), this.getZoomableImageHeight());
        }

        // Always returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent ev) {
            Log.d("VTP: ZoomableView: Gest", "OnDown");
            // Returning true here is what lets the detector go on to report the double tap.
            return true;
        }
        @Override
        public final boolean onDoubleTap(MotionEvent ev) {
            Log.d("VTP: ZoomableView: Gest", "OnDoubleTap");
            // When not zoomed, currentMatrix equals the fit, so the scale is applied relative to
            // the fitted size around the tap point. When zoomed, the tap snaps back to the fit.
            if(!isZoomed()) {
                // Never past maxZoom, which may be set below doubleZoom.
                float zoom = Math.min(doubleZoom, maxZoom);
                currentMatrix.postScale(zoom, zoom, ev.getX(), ev.getY());
            } else {
                currentMatrix.set(fitMatrix);
            }
            ZoomableImageView.this.setImageMatrix(currentMatrix);
            if (listenerDispatcher != null) {
                listenerDispatcher.onMatrixChanged(ZoomableImageView.this, getZoomableImageWidth(), getZoomableImageHeight());
            }
            ZoomableImageView.this.invalidate();
            return true;
        }
    }

    protected float getScaleXFromMatrix(){
        float[] mv = new float[9];
        currentMatrix.getValues(mv);
        return mv[Matrix.MSCALE_X];
    }

    protected float getScaleYFromMatrix(){
        float[] mv = new float[9];
        currentMatrix.getValues(mv);
        return mv[Matrix.MSCALE_Y];
    }

    protected float getScaleXFromInitMatrix(){
        float[] mv = new float[9];
        fitMatrix.getValues(mv);
        return mv[Matrix.MSCALE_X];
    }

    protected float getScaleYFromInitMatrix(){
        float[] mv = new float[9];
        fitMatrix.getValues(mv);
        return mv[Matrix.MSCALE_Y];
    }



    @Override
    public final PointF imageToView(PointF p){
        // A new PointF is returned, so the caller's point is left unchanged.
        float[] points = {p.x, p.y};
        Matrix viewMatrix = this.getImageMatrix();
        if (viewMatrix != null) {
            viewMatrix.mapPoints(points);
            p = new PointF(points[0], points[1]);
        }
        return p;
    }

    @Override
    public final PointF viewToImage(PointF p){
        float[] points = {p.x, p.y};
        Matrix invMatrix = new Matrix();
        // If the matrix cannot be inverted, the input point is returned unchanged.
        if (this.getImageMatrix().invert(invMatrix)){
            invMatrix.mapPoints(points);
            p = new PointF(points[0], points[1]);
        }
        return p;
    }

    @Override
    public Matrix getProjectionMatrix() {
        return this.getImageMatrix();
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float value) {
        // Values above absoluteMaxZoom are capped to it. Smaller values are stored as given.
        if (value <= absoluteMaxZoom) {
            maxZoom = value;
        } else {
            maxZoom = absoluteMaxZoom;
        }
    }

    public float getDoubleZoom() {
        return doubleZoom;
    }

    public void setDoubleZoom(float value) {
        // Values above defaultDoubleZoom are capped to it. Smaller values are stored as given.
        if (value <= defaultDoubleZoom) {
            doubleZoom = value;
        } else {
            doubleZoom = defaultDoubleZoom;
        }
    }

    public final boolean isZoomed() {
        // This is exact matrix equality, so any pan or scale that differs from the fit counts as
        // zoomed.
        return !currentMatrix.equals(fitMatrix);
    }

}
