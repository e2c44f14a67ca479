/*
 * Adds whole-shape gestures on top of the base controller's point editing. A touch that selects no
 * point can become a one-finger drag that translates the face outline. A second finger can start a
 * pinch that scales it. shapeGesture moves from IDLE to PENDING and then DRAGGING, or to ZOOMING
 * when a second finger arrives. It returns to IDLE on release, and the shape state is recorded at
 * that point. While the image view is zoomed these gestures stay off. Events not consumed here
 * still reach the base class's onTouch.
 */
package com.velvovik.camerameasure;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velvovik.vtplib.imagemeasure.ModelController;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.listener.ProjectionTransform;
import com.velvovik.vtplib.util.DimensUtils;
import com.velvovik.vtplib.util.PointGeometry;
import com.velvovik.vtplib.util.TouchMath;

public final class FaceTouchController extends ModelController {
	/**
	 * shapeGesture tracks the whole-shape gesture, separately from the base class's touchState.
	 */
	private int shapeGesture = TouchState.IDLE;

	/**
	 * The last finger position in view pixels. It serves both for the drag threshold and as the
	 * origin of each step of translation.
	 */
	private PointF lastPoint = new PointF();
	
    /**
     * The finger spacing at the previous pinch step. Each move scales by the ratio of the new
     * spacing to this one and then stores the new spacing.
     */
    private float pinchDistance = 1.0F;
    
    private static final class TouchState {
        public static final int IDLE = 1;
        public static final int PENDING = 2;
        public static final int DRAGGING = 3;
        public static final int ZOOMING = 4;
        private static final int[] VALUES = { IDLE, PENDING, DRAGGING, ZOOMING };
        protected TouchState() {}
    }
    
    public FaceTouchController(ZoomableImageView imageView)
    {
        super(imageView);
        // The selection radius is given in dp and is converted to pixels on each touch.
        this.touchState.slop = 35.0F;
    }
  
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
    	Log.d("VTP: FSM Controller", "Touch Controller: " + event.getX() + ", " + event.getY());

    	PointF touchPoint = new PointF();
    	float touchRadius = DimensUtils.dpToPxForView(v, this.touchState.slop);
    	touchPoint.x = event.getX();
    	touchPoint.y = event.getY();
    	FaceOutlineShape shape = (FaceOutlineShape) models.get(0);

    	// Masking keeps the action code and drops the pointer index, so ACTION_POINTER_DOWN and
    	// ACTION_POINTER_UP match for any finger.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
    	case MotionEvent.ACTION_DOWN:
        	if (((ZoomableImageView) v).isZoomed()) {
        		shapeGesture = TouchState.IDLE;
                break;
            }
    		
    		// If the base class marks a point active here, point editing wins and the shape
    		// gesture stays IDLE. Otherwise the touch becomes a drag candidate.
    		super.selectNearestPoint((ProjectionTransform) v, touchPoint, touchRadius);
    		if (this.touchState.active)
    		{
        		shapeGesture = TouchState.IDLE;
    		} else {
        		shapeGesture = TouchState.PENDING;
        		this.lastPoint.x = touchPoint.x;
        		this.lastPoint.y = touchPoint.y;
    		}
    		break;
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_POINTER_UP: //End of zoom (second touch up)
    		// Only a finished drag or pinch records the shape state. A PENDING touch that never
    		// moved far enough records nothing.
    		if (shapeGesture == TouchState.DRAGGING || shapeGesture == TouchState.ZOOMING)
    		{
    			shapeGesture = TouchState.IDLE;
    			recordState(shape);
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		if (shapeGesture == TouchState.PENDING)
    		{
    			float distance = 0.0F;
    			if (event.getPointerCount() > 0)
    			{
    				float xdiff = this.lastPoint.x - event.getX(0);
    				float ydiff = this.lastPoint.y - event.getY(0);
    				distance = (float)Math.sqrt(xdiff*xdiff + ydiff*ydiff);
    			}
    			
    			// This threshold is in raw pixels, unlike the dp slop. When it is crossed,
    			// lastPoint jumps to the current touch, so the movement up to this event is not
    			// applied.
    			if(distance > 40)
    			{
    				recordStateIfChanged(shape);
    				this.lastPoint.x = touchPoint.x;
    				this.lastPoint.y = touchPoint.y;
    				shapeGesture = TouchState.DRAGGING;
    			}
    		}
    		if (shapeGesture == TouchState.DRAGGING)
    		{
        		// Converts the view-pixel delta into image units by multiplying by image size over
        		// view size. For example, a 10-pixel move in a 1080-wide view over a 2160-wide
        		// image translates by 20.
        		shape.translate((touchPoint.x - this.lastPoint.x) * shape.imageSize.width / v.getWidth(),
            			(touchPoint.y - this.lastPoint.y) * shape.imageSize.height / v.getHeight());
        		this.lastPoint.x = touchPoint.x;
        		this.lastPoint.y = touchPoint.y;
        		v.invalidate();
        		
        		return true;
        	}
    		if (shapeGesture == TouchState.ZOOMING)
    		{
    			final float newDistance = TouchMath.spacing(event);
    			
    			// The pivot x lies between landmarks 1 and 3 and the pivot y between landmarks 0
    			// and 2. true is passed as changeOnlyX.
    			PointF handleCenter = PointGeometry.midpoint(shape.getLandmark(1), shape.getLandmark(3));
    			PointF eyeCenter = PointGeometry.midpoint(shape.getLandmark(0), shape.getLandmark(2));
    			
    			// The scale is an incremental ratio. Spacing going from 200 to 220 scales by 1.1,
    			// and 220 then becomes the base for the next move.
    			shape.scale(newDistance / this.pinchDistance, handleCenter.x, eyeCenter.y, true);
    			
    			this.pinchDistance = newDistance;
    			v.invalidate();
    			
    			return true;
    		}
    		break;
    	case MotionEvent.ACTION_POINTER_DOWN:

    		Log.d("VTP: FSM Controller", "Second Finger: " + event.getX(1) + ", " + event.getY(1));
        	// Returns true without reaching the base class, so a zoomed view ignores the second
        	// finger here.
        	if (((ZoomableImageView) v).isZoomed()) {
        		shapeGesture = TouchState.IDLE;
                return true;
            }

        	this.pinchDistance = TouchMath.spacing(event);
    		// Fingers 10 pixels apart or closer do not start a pinch, although pinchDistance has
    		// already been overwritten.
    		if (pinchDistance > 10.0F)
    		{
        		recordStateIfChanged(shape);
        		shapeGesture = TouchState.ZOOMING;
    		}
    		break;
    	}

    	return super.onTouch(v, event);
    }
}
