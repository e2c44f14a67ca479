/*
 * Keeps an ordered list of MeasuredRegion models over a ZoomableImageView, draws them in list
 * order, and lets the user drag their points by touch. On touch down selectNearestPoint picks the
 * point within the slop nearest the finger and moves its model to the end of the list. Move events
 * then rewrite that point in image space until up, cancel or a second finger ends the drag.
 * Snapshots taken before and after each drag feed the optional ModelState history that undo and
 * redo replay, and each draw notifies the change listener if one is set.
 */
package com.velvovik.vtplib.imagemeasure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velvovik.vtplib.util.DimensUtils;
import com.velvovik.vtplib.util.ImageUtils;
import com.velvovik.vtplib.util.PointGeometry;
import com.velvovik.vtplib.imagemeasure.listener.ChangeListener;
import com.velvovik.vtplib.imagemeasure.listener.ImageViewListener;
import com.velvovik.vtplib.imagemeasure.listener.ProjectionTransform;
import com.velvovik.vtplib.imagemeasure.model.ModelState;
import com.velvovik.vtplib.imagemeasure.model.ShapeKindMap;
import com.velvovik.vtplib.imagemeasure.model.ShapeSnapshot;
import com.velvovik.vtplib.imagemeasure.shape.MeasuredRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The view passed to onTouch must also implement ProjectionTransform, since it is cast to that for
 * hit testing and for mapping drags back to image coordinates.
 */
public class ModelController implements ImageViewListener
        // A controller managing a list of shape models on an image view.
        // Implements:
        //  - Touch handling
        //  - Hit testing
        //  - Drawing
        //  - Change callback for UI updates.
        //  - Undo and redo history.
{
    /**
     * Filled by selectNearestPoint on touch down and read and cleared by the move and up branches
     * of onTouch; modelIndex and pointIndex only mean something while active is true.
     */
    public TouchState touchState = new TouchState();    // Handle to the currently touched point.
    /**
     * Null until initHistory is called; until then recording is skipped and canUndo and canRedo
     * return false.
     */
    protected ModelState history = null;                // Snapshot history (undo or redo)
    /**
     * List order is drawing order, so the last model is drawn on top.
     */
    public List<MeasuredRegion> models = new ArrayList<>();                   // Active shape models
    protected ZoomableImageView imageView;          // Required reference.

    protected ChangeListener changeListener = null; // Optional change notification client.

    /**
     * Drawable bitmap captured on touch down when the touched model is changed, and handed to
     * every model's draw for the magnifier.
     */
    protected Bitmap bitmapCopy = null;
    protected GestureDetectorCompat gestureDetector;  // Android gesture helper

    /**
     * Each boolean callback returns false, so none of them reports an event as handled.
     */
    final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent event) {
            Log.d("Acme: Controller Gest", "onDown: " + event.toString());
            return false;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            Log.d("Acme: Controller Gest", "OnLongPress");
            super.onLongPress(event);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            Log.d("Acme: Controller Gest", "OnDoubleTap");
            return false;
        }
    }

    /**
     * Uses the view's context for the detector, so the view must be non-null; history stays off
     * until initHistory.
     */
    public ModelController(ZoomableImageView imageView) {
        this.imageView = imageView;
        this.gestureDetector = new GestureDetectorCompat(this.imageView.getContext(), new GestureHandler());
    }

    /**
     * Region and MeasuredRegion do not override equals, so the duplicate check compares identity.
     */
    public final void addModel(MeasuredRegion model) {
        boolean alreadyExists = false;
        if (model != null) {
            for (MeasuredRegion m : this.models) {
                if (m.equals(model)) {
                    Log.d("Acme: Model Controller", "MODEL ALREADY EXISTS");
                    alreadyExists = true;
                    break;
                }
            }
        } else {
            Log.d("Acme: Model Controller", "MODEL IS NULL");
        }
        if (alreadyExists == false)
            models.add(model);
    }

    public final MeasuredRegion getFirstModel() {
        return this.models.isEmpty() ? null : this.models.size() > 0 ? this.models.get(0) : null;
    }

    public final void resetPoints() {
        if (models.size() > 0) {
            Log.d("Acme: Model Controller", "RESET POINTS: " + models.get(0).toString());
            models.get(0).resetPoints();
            imageView.invalidate();
        }
    }

    // Assign a change notification listener:
    public final void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    // Init history undo, redo
    public final void initHistory() {
        history = new ModelState();
    }

    // Save past state.
    public final void recordState(MeasuredRegion model) {
        if (history != null)
            history.pushSnapshot(model.toSnapshot());
    }

    // Save past state if the current snapshot belongs to another model
    public final void recordStateIfChanged(MeasuredRegion model) {
        // Pushes only when the history is empty or its current snapshot belongs to another model;
        // after a drag on this model recordState already stored the same points, so they are not
        // stored twice.
        if (history != null) {
            if (!(!history.snapshots.isEmpty() && model.uuid.equals(history.getCurrent().shapeId)))
                history.pushSnapshot(model.toSnapshot());
        }
    }

    public final boolean canUndo() {
        return history != null && history.canUndo();
    }

    public final boolean canRedo() {
        return history != null && history.canRedo();
    }

    public final void undo() {
        if (history == null || (history != null && history.snapshots.isEmpty())) {
            return;
        }

        String activeModelId = history.getCurrent().shapeId;

        ShapeSnapshot snapshot = history.undo();

        // When the step lands on another model's snapshot, one more step is taken and that one is
        // restored. Example: history A, A', B, B' at index 3; undo lands on B and restores it. A
        // second undo lands on A', which has another id, so it steps again to A at index 0.
        if (snapshot.shapeId.equals(activeModelId))
            restoreSnapshot(snapshot);
        else
            restoreSnapshot(history.undo());
        imageView.invalidate();
    }

    public final void redo() {
        if (history == null || (history != null && history.snapshots.isEmpty())) {
            return;
        }

        String activeModelId = history.getCurrent().shapeId;

        ShapeSnapshot snapshot = history.redo();

        // Mirrors undo: a step into another model's snapshots is followed by a second step.
        if (snapshot.shapeId.equals(activeModelId))
            restoreSnapshot(snapshot);
        else
            restoreSnapshot(history.redo());
        imageView.invalidate();
    }

    /**
     * Overwrites the points of the model whose uuid matches; a null snapshot is ignored.
     */
    private void restoreSnapshot(ShapeSnapshot snapshot) {
        if (snapshot != null) {
            String id = snapshot.shapeId;
            MeasuredRegion model = null;
            for (int i = 0; i < models.size(); ++i) {
                if (models.get(i).uuid.equals(id)) {
                    model = models.get(i);
                    break;
                }
            }
            if (model != null) {
                model.restoreSnapshot(snapshot);
            } else {
                // Only measured regions can be recreated from a snapshot.
                switch (ShapeKindMap.ordinalMap[snapshot.kind - 1]) {
                    // ordinalMap maps the 1-based kind to 1 for MEASURED_REGION; only that case
                    // builds a new model, which is then restored and appended.
                    case 1:
                        model = new MeasuredRegion();
                        break;
                    case 2:
                        model = null;
                        break;
                    case 3:
                        model = null;
                        break;
                    default:
                        model = null;
                        break;
                }
                model.restoreSnapshot(snapshot);
                addModel(model);
            }
        }
    }

    @Override
    public final void onDraw(ZoomableImageView view, Canvas canvas)
    {
        for (MeasuredRegion model : models) {
            // Each model gets the drawable's intrinsic pixel size before drawing, so its
            // normalized points scale to the current image.
            final int currWidth = imageView.getDrawable().getIntrinsicWidth();
            final int currHeight = imageView.getDrawable().getIntrinsicHeight();
            model.imageSize.width = currWidth;
            model.imageSize.height = currHeight;
            model.draw(canvas, view, bitmapCopy);
        }

        // Changes may come from touch handling or redraw
        if (changeListener != null)
            changeListener.onModelChanged();
    }

    @Override
    public final void onMatrixChanged(ZoomableImageView view, int zoom, int maxZoom)
    {
        Log.d("Acme: Model Controller", "Zoom Controller: " + zoom + " x " + maxZoom);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d("Acme: Model Controller", "Touch Controller: " + event.getX() + ", " + event.getY());
        PointF touch = new PointF();
        int actionCode;
        // The slop is held in dp and converted to this view's pixels, the space hit testing
        // measures in.
        float slop = DimensUtils.dpToPxForView(view, touchState.slop);

        touch.x = event.getX();
        touch.y = event.getY();

        actionCode = event.getAction();
        // Masking strips the pointer index bits, so a second finger matches ACTION_POINTER_DOWN.
        actionCode = actionCode & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                selectNearestPoint((ProjectionTransform) view, touch, slop);
                if (touchState.active)
                {
                    // Save the state before changing.
                    MeasuredRegion model = models.get(touchState.modelIndex);
                    this.recordStateIfChanged(model);
                    if (model.isChanged()) {
                        // A changed model shows the magnifier during the drag, and the magnifier
                        // samples this copy.
                        bitmapCopy = ImageUtils.getDrawableBitmap(imageView);
                        model.updateMagnifier();
                    }
                    view.invalidate();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("Acme: Model Controller", "Second Finger: " + event.getX(1) + ", " + event.getY(1));
                // Falls through: a second finger ends the point drag.

            case MotionEvent.ACTION_CANCEL:
                // A drag cancelled by the system ends as a release does.
            case MotionEvent.ACTION_UP:
                if (touchState.active) {
                    // Stores the after-drag state, then hides the magnifier and ends the drag.
                    this.recordState(models.get(touchState.modelIndex));
                    models.get(touchState.modelIndex).magnifierVisible = false;
                    touchState.active = false;
                }

                view.invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState.active) {
                    // Adding the grab offset keeps the point at the same distance from the finger
                    // as on touch down. Example: point at (110, 50) touched at (100, 50) gives
                    // offset 10; moving the finger to (200, 50) puts the point at (210, 50).
                    touch.x += touchState.offsetX;
                    touch.y += touchState.offsetY;
                    // Clamped to the view's size before conversion to image pixels; setPoint then
                    // normalizes and clamps again.
                    touch.x = PointGeometry.clamp(touch.x, imageView.getWidth());
                    touch.y = PointGeometry.clamp(touch.y, imageView.getHeight());

                    models.get(touchState.modelIndex)
                            .setPoint(touchState.pointIndex, ((ProjectionTransform) view).viewToImage(touch), true);

                    view.invalidate();
                    // The detector still sees the move, but the event is reported handled whatever
                    // it returns.
                    this.gestureDetector.onTouchEvent(event);
                    return true;
                }
                break;

            default:
                break;
        }

        return gestureDetector.onTouchEvent(event);

    }

    // Selects the model point nearest to the touch within the slop and moves that model to the end of the list.
    public final void selectNearestPoint(ProjectionTransform projection, PointF touch, float slop) {
        float minDistance = 0.0f;
        for (MeasuredRegion model : models) {
            // Every model loses its selection, so afterwards at most the winning model has one.
            model.selectedIndex = -1;
            int i = 0;
            while (i < model.points.size()) {
                PointF viewPoint = projection.imageToView(model.getScaledPoint(i));
                float dx = viewPoint.x - touch.x;
                float dy = viewPoint.y - touch.y;
                float distance = (float) Math.sqrt(dx * dx + dy * dy) - slop;
                if (distance < minDistance) {
                    this.touchState.active = true;
                    this.touchState.modelIndex = models.indexOf(model);
                    this.touchState.pointIndex = i;
                    this.touchState.offsetX = dx;
                    this.touchState.offsetY = dy;
                } else {
                    distance = minDistance;
                }
                i++;
                minDistance = distance;
            }
        }
        if (this.touchState.active) {
            MeasuredRegion model = models.get(this.touchState.modelIndex);
            int pointIndex = this.touchState.pointIndex;
            if (!model.points.isEmpty() && model.isValidIndex(pointIndex)) {
                model.selectedIndex = pointIndex;
            }
        }
        // Finds the model holding the selection, or -1 when none does.
        int selectedModel = 0;
        while (true) {
            if (selectedModel >= models.size()) {
                selectedModel = -1;
                break;
            }
            if (models.get(selectedModel).hasSelection()) {
                break;
            }
            selectedModel++;
        }
        if (selectedModel >= 0) {
            MeasuredRegion model;
            if (selectedModel >= 0 && selectedModel < models.size()) {
                if (models.get(selectedModel).hasSelection()) {
                    touchState.active = false;
                    touchState.modelIndex = -1;
                    touchState.pointIndex = -1;
                }
                // Removing and re-adding moves the touched model to the end so it is drawn on top;
                // touchState is then pointed at its new index.
                model = models.remove(selectedModel);
            } else {
                model = null;
            }
            addModel(model);
            touchState.active = true;
            touchState.modelIndex = models.indexOf(model);
            touchState.pointIndex = model.selectedIndex;
        }
    }
}
