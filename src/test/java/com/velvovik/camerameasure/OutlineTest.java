/*
 * Drives the face outline on the photo view with synthetic touches and checks where its points end
 * up afterwards. setUp launches the main activity, closes the first-launch tutorial, and keeps the
 * photo view and the measure controller's first model, which the tests read. onScreen turns a
 * point index into view coordinates for a touch, and copy takes a snapshot of a point to compare
 * with after a gesture. Positions are compared within EPS because points pass through float
 * scaling between image and view coordinates.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;

import org.junit.Before;
import org.junit.Test;

public class OutlineTest extends AppTestBase {
    MainActivity activity;
    ZoomableImageView view;
    FaceOutlineShape shape;

    @Before
    public void setUp() {
        activity = launch(launcherIntent());
        activity.onBackPressed(); // the first launch's tutorial
        view = activity.facePhotoView;
        shape = (FaceOutlineShape) activity.measureController.getFirstModel();
    }

    /**
     * Maps the point's scaled position through the view's imageToView, so a touch at the result
     * lands where the point is drawn.
     */
    PointF onScreen(int index) {
        return view.imageToView(shape.getScaledPoint(index));
    }

    /**
     * Copies the two coordinates into a new PointF, so the snapshot does not depend on whatever
     * object getPoint returns.
     */
    PointF copy(int index) {
        return new PointF(shape.getPoint(index).x, shape.getPoint(index).y);
    }

    /**
     * Tolerance for comparing point coordinates given as parts of the picture.
     */
    static final float EPS = 1e-4f;

    @Test
    public void landmarksHandlesAndTheWholeOutlineFollowTheFinger() {
        // A null entry in the dispatcher's list is skipped, by the lookup as by the dispatch.
        view.listenerDispatcher.listeners.add(0, null);
        assertTrue(view.listenerDispatcher.containsListener(activity.measureController));
        // Index 6 is the chin landmark; it is pressed and dragged straight down by 20 pixels.
        PointF chin = onScreen(6);
        PointF before4 = copy(4), before5 = copy(5), before7 = copy(7);
        touch(view, MotionEvent.ACTION_DOWN, chin.x, chin.y);
        touch(view, MotionEvent.ACTION_MOVE, chin.x, chin.y + 20);
        // The magnifier shows while a landmark is held.
        assertTrue(shape.magnifierVisible);
        touch(view, MotionEvent.ACTION_UP, chin.x, chin.y + 20);
        assertFalse(shape.magnifierVisible);
        // dy is the chin's move from its template y of 0.75, the same start value the undo test
        // checks; a 20-pixel drag must move it by more than 0.03 of the picture.
        float dy = shape.getPoint(6).y - 0.75f;
        assertTrue(dy > 0.03f);
        // Landmark neighbours 5 and 7 move down by the same dy, while point 4 keeps its y.
        assertEquals(before5.y + dy, shape.getPoint(5).y, EPS);
        assertEquals(before7.y + dy, shape.getPoint(7).y, EPS);
        assertEquals(before4.y, shape.getPoint(4).y, EPS);

        // A handle moves alone, with no magnifier.
        PointF handle = onScreen(3);
        PointF before2 = copy(2);
        touch(view, MotionEvent.ACTION_DOWN, handle.x, handle.y);
        touch(view, MotionEvent.ACTION_MOVE, handle.x + 15, handle.y);
        assertFalse(shape.magnifierVisible);
        touch(view, MotionEvent.ACTION_UP, handle.x + 15, handle.y);
        // Point 3 starts at x 0.74, so a 15-pixel drag right must take it past 0.77, and point 2
        // must not follow.
        assertTrue(shape.getPoint(3).x > 0.74f + 0.03f);
        assertEquals(before2.x, shape.getPoint(2).x, EPS);

        // Dragging where no point is moves the whole outline.
        PointF top = copy(0), bottom = copy(6);
        // Image pixel (150, 200) is the middle of the 300 by 400 placeholder picture, a spot with
        // no point under it.
        PointF center = view.imageToView(new PointF(150, 200));
        drag(view, center.x, center.y, center.x + 80, center.y);
        // The whole outline shifts by one dx: the chin's x moves as much as the top point's, and
        // the top point's y is unchanged by the horizontal drag.
        float dx = shape.getPoint(0).x - top.x;
        assertTrue(dx > 0.05f);
        assertEquals(bottom.x + dx, shape.getPoint(6).x, EPS);
        assertEquals(top.y, shape.getPoint(0).y, EPS);

        // A drag cancelled by the system lets go of the landmark: a short move away from the
        // points then moves nothing.
        chin = onScreen(6);
        touch(view, MotionEvent.ACTION_DOWN, chin.x, chin.y);
        touch(view, MotionEvent.ACTION_MOVE, chin.x, chin.y + 5);
        touch(view, MotionEvent.ACTION_CANCEL, chin.x, chin.y + 5);
        assertFalse(shape.magnifierVisible);
        PointF held = copy(6);
        touch(view, MotionEvent.ACTION_DOWN, center.x, center.y);
        touch(view, MotionEvent.ACTION_MOVE, center.x, center.y + 20);
        touch(view, MotionEvent.ACTION_UP, center.x, center.y + 20);
        // An unchanged chin y shows that neither the released landmark nor the whole outline
        // followed the second drag.
        assertEquals(held.y, shape.getPoint(6).y, EPS);
    }

    /**
     * Horizontal distance from landmark 5 to landmark 1, the width the pinch test scales.
     */
    float templeSpan() {
        return shape.getLandmark(1).x - shape.getLandmark(5).x;
    }

    /**
     * Vertical distance from landmark 0 to landmark 3, used to see when shrinking stops.
     */
    float faceLength() {
        return shape.getLandmark(3).y - shape.getLandmark(0).y;
    }

    @Test
    public void pinchScalesTheOutlineDownToItsMinimum() {
        PointF c = view.imageToView(new PointF(150, 200));
        float span = templeSpan();
        // The first finger goes down 50 pixels left of centre; the second pointer's index 1 is
        // packed into the action with ACTION_POINTER_INDEX_SHIFT, leaving the fingers 100 pixels
        // apart.
        touch(view, MotionEvent.ACTION_DOWN, c.x - 50, c.y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x - 50, c.y, c.x + 50, c.y);
        // Spreading the fingers from 100 to 120 pixels apart scales the span by 120 / 100 = 1.2.
        touch(view, MotionEvent.ACTION_MOVE, c.x - 60, c.y, c.x + 60, c.y);
        assertEquals(span * 1.2f, templeSpan(), EPS);

        // Each step shrinks the half gap by 0.7: 50, 35, 24.5, 17.15, 12.0, 8.4, then 5.88 ends
        // the loop, so the gap falls from 120 to about 17 pixels.
        for (float half = 50; half > 6; half *= 0.7f) {
            touch(view, MotionEvent.ACTION_MOVE, c.x - half, c.y, c.x + half, c.y);
        }
        float smallest = faceLength();
        assertTrue(smallest < 0.2f);
        // A further pinch to a 10-pixel gap must leave the length at its minimum.
        touch(view, MotionEvent.ACTION_MOVE, c.x - 5, c.y, c.x + 5, c.y);
        assertEquals(smallest, faceLength(), EPS);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x - 5, c.y, c.x + 5, c.y);
        // The pinch scaled the outline, not the photo, so the view is not zoomed.
        assertFalse(view.isZoomed());
    }

    @Test
    public void doubleTapZoomsThePhotoAndBack() {
        PointF c = view.imageToView(new PointF(150, 200));
        for (int tap = 0; tap < 2; tap++) {
            // Spaces the taps 50 ms apart on the system clock, so the second comes shortly after
            // the first as a double tap needs.
            SystemClock.sleep(50);
            touch(view, MotionEvent.ACTION_DOWN, c.x, c.y);
            touch(view, MotionEvent.ACTION_UP, c.x, c.y);
        }
        assertTrue(view.isZoomed());
        // A zoomed photo pans under the finger, and the outline stays.
        PointF top = copy(0);
        PointF before = view.imageToView(new PointF(150, 200));
        drag(view, c.x, c.y, c.x + 40, c.y + 40);
        // After the pan, the same image pixel is drawn further right, while the outline's image
        // coordinates stay put.
        assertTrue(view.imageToView(new PointF(150, 200)).x > before.x);
        assertEquals(top.x, shape.getPoint(0).x, EPS);
        // Lets pending work settle before the second double tap, which must zoom back out.
        idle();
        for (int tap = 0; tap < 2; tap++) {
            SystemClock.sleep(50);
            touch(view, MotionEvent.ACTION_DOWN, c.x, c.y);
            touch(view, MotionEvent.ACTION_UP, c.x, c.y);
        }
        assertFalse(view.isZoomed());
    }

    MenuItem menuItem(int id) {
        // Draws a frame and idles first, so the item's enabled state and icon are read after the
        // menu is refreshed.
        drawFrame(activity);
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(id);
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() {
        MenuItem undo = menuItem(R.id.action_undo);
        assertFalse(undo.isEnabled());
        // A disabled undo icon is drawn with alpha 64; once enabled it is 255.
        assertEquals(64, undo.getIcon().getAlpha());

        PointF chin = onScreen(6);
        drag(view, chin.x, chin.y, chin.x, chin.y + 30);
        float moved = shape.getPoint(6).y;
        assertTrue(menuItem(R.id.action_undo).isEnabled());
        assertEquals(255, menuItem(R.id.action_undo).getIcon().getAlpha());
        assertFalse(menuItem(R.id.action_redo).isEnabled());

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_undo, 0);
        // Undo puts the chin back at its template y of 0.75 and leaves only redo available; redo
        // then restores the moved value.
        assertEquals(0.75f, shape.getPoint(6).y, EPS);
        assertFalse(menuItem(R.id.action_undo).isEnabled());
        assertTrue(menuItem(R.id.action_redo).isEnabled());

        menu.performIdentifierAction(R.id.action_redo, 0);
        assertEquals(moved, shape.getPoint(6).y, EPS);
    }

    @Test
    public void resetRestoresTheTemplate() {
        PointF chin = onScreen(6);
        drag(view, chin.x, chin.y, chin.x, chin.y + 30);
        activity.findViewById(R.id.fab_reset).performClick();
        // All 12 points must match FaceOutlineShape.TEMPLATE_POINTS after the reset button is
        // clicked.
        for (int i = 0; i < 12; i++) {
            assertEquals(FaceOutlineShape.TEMPLATE_POINTS[i].x, shape.getPoint(i).x, EPS);
            assertEquals(FaceOutlineShape.TEMPLATE_POINTS[i].y, shape.getPoint(i).y, EPS);
        }
    }
}
