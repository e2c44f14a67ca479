/*
 * Fans one set of view callbacks out to a list of image-view listeners. It is a single listener
 * itself, so a view can hold one dispatcher and reach many overlays. Draw and matrix callbacks go
 * to every non-null entry in list order. Touch dispatch can stop early.
 */
package com.velvovik.vtplib.imagemeasure;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velvovik.vtplib.imagemeasure.listener.ImageViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches view events to all registered listeners.
 */
public final class ListenerDispatcher implements ImageViewListener {
    /**
     * Dispatch order is list order and null entries are skipped. Adding is left to the caller, who
     * can check containsListener first to avoid duplicates.
     */
    public List<ImageViewListener> listeners = new ArrayList<ImageViewListener>();
    /**
     * Compares with equals, skipping null entries. It only reports a match and never adds
     * anything.
     */
    public final boolean containsListener(ImageViewListener listener) {
        boolean exists = false;
        for (ImageViewListener l : listeners) {
            if (l != null && l.equals(listener)) {
                exists = true;
                Log.d("VTP:CDL", "VIEW LISTENER ALREADY EXISTS");
                break;
            }
        }
        return exists;
    }
    @Override
    public final void onDraw(ZoomableImageView v, Canvas c) {
        // Each listener draws on the same canvas in list order, so later entries paint on top of
        // earlier ones.
        for (ImageViewListener l : listeners) {
            if (l != null) {
                l.onDraw(v, c);
            }
        }
    }
    @Override
    public final void onMatrixChanged(ZoomableImageView zoomableImageView, int width, int height) {
        for (ImageViewListener l : listeners) {
            if (l != null) {
                l.onMatrixChanged(zoomableImageView, width, height);
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        boolean touchHandled = false;
        for (ImageViewListener l : listeners) {
            if (l != null) {
                // Because || short-circuits, once one listener returns true the later listeners
                // are not called for this event.
                touchHandled = touchHandled || l.onTouch(v, e);
            }
        }
        return touchHandled;
    }
}
