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

/**
 * Moves and pinch-scales the whole face outline. Single-point edits go through the base
 * controller.
 */
public final class FaceTouchController extends ModelController {
	/**
	 * touchState2 tracks the whole-shape gesture, separately from the base class's touchState.
	 */
	private int touchState2 = TouchState.IDLE;

	private PointF lastPoint = new PointF();
	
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
        // Selection radius in dp. It is converted to pixels on each touch.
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
    	// Assumes the first model is a FaceOutlineShape.
    	FaceOutlineShape shape = (FaceOutlineShape) models.get(0);

    	// Masking keeps the action code and drops the pointer index, so 5 and 6 match for any
    	// finger.
    	switch (event.getAction() & 0xFF) {
    	case 0:
        	// A zoomed image disables shape gestures.
        	if (((ZoomableImageView) v).isZoomed()) {
        		touchState2 = TouchState.IDLE;
                break;
            }
    		
    		super.selectNearestPoint((ProjectionTransform) v, touchPoint, touchRadius);
    		if (this.touchState.active)
    		{
        		touchState2 = TouchState.IDLE;
    		} else {
        		// No point was hit, so the shape drag waits until the finger moves past 40 px.
        		touchState2 = TouchState.PENDING;
        		this.lastPoint.x = touchPoint.x;
        		this.lastPoint.y = touchPoint.y;
    		}
    		break;
    	case 1: //Touch up
    	case 6: //End of zoom (second touch up)
    		// History is recorded once per finished gesture, not on every move.
    		if (touchState2 == TouchState.DRAGGING || touchState2 == TouchState.ZOOMING)
    		{
    			touchState2 = TouchState.IDLE;
    			recordState(shape);
    		}
    		break;
    	case 2: //Touch move
    		if (touchState2 == TouchState.PENDING)
    		{
    			PointF endPoint = this.lastPoint;
    			float distance = 0.0F;
    			if (event.getPointerCount() > 0)
    			{
    				float xdiff = endPoint.x - event.getX(0);
    				float ydiff = endPoint.y - event.getY(0);
    				distance = (float)Math.sqrt(xdiff*xdiff + ydiff*ydiff);
    			}
    			
    			// Distance from the down position, measured on pointer 0.
    			if(distance > 40)
    			{
    				recordStateIfChanged(shape);
    				this.lastPoint.x = touchPoint.x;
    				this.lastPoint.y = touchPoint.y;
    				touchState2 = TouchState.DRAGGING;
    			}
    		}
    		if (touchState2 == TouchState.DRAGGING)
    		{
        		PointF endPoint = this.lastPoint;
        		// Screen delta becomes image delta: 10 px on a 1080 px-wide view over a 2160
        		// px-wide image moves the shape 20.
        		shape.translate((touchPoint.x - endPoint.x) * shape.imageSize.width / v.getWidth(),
            			(touchPoint.y - endPoint.y) * shape.imageSize.height / v.getHeight());
        		this.lastPoint.x = touchPoint.x;
        		this.lastPoint.y = touchPoint.y;
        		v.invalidate();
        		
        		// Returning here keeps the base controller from also handling the move.
        		return true;
        	}
    		if (touchState2 == TouchState.ZOOMING)
    		{
    			final float newDistance = TouchMath.spacing(event);
    			
    			PointF handleCenter = PointGeometry.midpoint(shape.getLandmark(1), shape.getLandmark(3));
    			PointF eyeCenter = PointGeometry.midpoint(shape.getLandmark(0), shape.getLandmark(2));
    			
    			// The factor is relative to the previous move: a spacing change from 200 to 220
    			// scales by 1.1.
    			shape.scale(newDistance / this.pinchDistance, handleCenter.x, eyeCenter.y, true);
    			
    			this.pinchDistance = newDistance;
    			v.invalidate();
    			
    			return true;
    		}
    		break;
    	case 5: //Pointer down

    		Log.d("VTP: FSM Controller", "Second Finger: " + event.getX(1) + ", " + event.getY(1));
        	if (((ZoomableImageView) v).isZoomed()) {
        		touchState2 = TouchState.IDLE;
                return true;
            }

        	this.pinchDistance = TouchMath.spacing(event);
    		// Fingers 10 px apart or closer do not start a pinch.
    		if (pinchDistance > 10.0F)
    		{
        		recordStateIfChanged(shape);
        		touchState2 = TouchState.ZOOMING;
    		}
    		break;
    	}

    	return super.onTouch(v, event);
    }
}
