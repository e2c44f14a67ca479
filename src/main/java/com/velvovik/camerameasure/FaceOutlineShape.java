/*
 * Defines an editable face outline as twelve points in image-relative units. The six landmarks sit
 * at the even indices, and each is followed by one control point that bends the curve to the next
 * landmark. resetPoints copies the static template into points. drawOutline renders the markers,
 * handles, guide lines, three cross lines and the labelled curved outline. setPoint moves a
 * landmark together with its two neighbouring points. getLandmark and getLandmarkScreenPoint map
 * landmark numbers 0 to 5 to point indices, so callers such as the touch controller can work in
 * landmark numbers.
 */
package com.velvovik.camerameasure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.velvovik.vtplib.imagemeasure.OverlayDrawer;
import com.velvovik.vtplib.imagemeasure.PaintSpec;
import com.velvovik.vtplib.imagemeasure.listener.ProjectionTransform;
import com.velvovik.vtplib.imagemeasure.shape.Label;
import com.velvovik.vtplib.imagemeasure.shape.MeasuredRegion;
import com.velvovik.vtplib.imagemeasure.shape.Region;
import com.velvovik.vtplib.util.DimensUtils;

import java.util.ArrayList;

public final class FaceOutlineShape extends MeasuredRegion{
	protected static final PointF[] TEMPLATE_POINTS;
	
	/**
	 * Point indices of the landmarks, in landmark-number order. Each index is even and at most 10,
	 * so index + 1 is always a valid control point among the twelve template points.
	 */
	public final int[] LANDMARK_INDICES;
	
	public int highlightColor;
	public int guideColor;
	
    public FaceOutlineShape()	{
        super();
        this.LANDMARK_INDICES = new int[] { 0, 2, 4, 6, 8, 10 };
        this.highlightColor = Color.YELLOW;
        this.guideColor = -11890462;

        this.style = new PaintSpec(Color.WHITE, 1.0F, Paint.Style.STROKE, this.guideColor);
        // The eye-level label joins landmark 5 (point 10) and landmark 1 (point 2). The template
        // places these at (0.25, 0.45) and (0.75, 0.45), so the label starts out horizontal.
        getLines().add(new Label(LANDMARK_INDICES[5], LANDMARK_INDICES[1], "eye level", Label.LabelKind.LINE));
    }
  
    static
    {
    	// Points are ordered around the face, starting at the top centre. For example, index 0 at
    	// (0.5, 0.25) is the top landmark and index 6 at (0.5, 0.75) is the bottom one.
    	TEMPLATE_POINTS = new PointF[] {
    			new PointF(0.5F, 0.25F),
    			new PointF(0.7F, 0.3F),
    			new PointF(0.75F, 0.45F),
    			new PointF(0.74F, 0.55F),
    			new PointF(0.73F, 0.65F),
    			new PointF(0.61F, 0.75F),
    			new PointF(0.5F, 0.75F),
    			new PointF(0.38F, 0.75F),
    			new PointF(0.27F, 0.65F),
    			new PointF(0.26F, 0.55F),
    			new PointF(0.25F, 0.45F),
    			new PointF(0.3F, 0.3F)
    	};
    }
  
    @Override
    public final void resetPoints()
    {
    	// Each template point is copied into a new PointF, so later edits to points never change
    	// the shared static template.
    	this.points = new ArrayList();
    	PointF[] templatePoints = this.TEMPLATE_POINTS;
    	int count = templatePoints.length;
    	for (int j = 0; j < count; j++)
    	{
    		PointF templatePoint = templatePoints[j];
    		this.points.add(new PointF(templatePoint.x, templatePoint.y));
    	}
    }
    
	@Override
	public final void drawOutline(Canvas canvas, ProjectionTransform projectionTransform) {
	    // landmark marker style
	    final Paint stylePaint = this.style.createPaint();
	    
	    // dashed guide line style
	    PaintSpec guideStyle = new PaintSpec(Color.BLACK, 0.7F, Paint.Style.FILL_AND_STROKE, Color.WHITE);
	    final Paint guidePaint = guideStyle.createPaint();
	    guidePaint.setAlpha(150);
	    
	    // thin line style
	    PaintSpec darkThinLineStyle = new PaintSpec(Color.WHITE, 1.0f, Paint.Style.STROKE, Color.WHITE);
	    final Paint darkThinLinePaint = darkThinLineStyle.createPaint();
	    darkThinLinePaint.setAlpha(100);
	    
	    // thick line style
	    PaintSpec darkThickLineStyle = new PaintSpec(Color.WHITE, 2.5f, Paint.Style.STROKE, Color.WHITE);
	    final Paint darkThickLinePaint = darkThickLineStyle.createPaint();
	    darkThickLinePaint.setAlpha(200);
	    
	    // handle style
	    PaintSpec secondLineStyle = new PaintSpec(Color.DKGRAY);
	    final Paint secondPaint = secondLineStyle.createPaint();
	    secondPaint.setAlpha(30);
	    
	    // label style
	    Paint labelPaint = new Paint();
	    labelPaint.setStyle(Paint.Style.FILL);
	    labelPaint.setColor(Color.WHITE);
	    labelPaint.setTextSize(DimensUtils.dpToPx(12));
	    labelPaint.setFakeBoldText(true);
	    labelPaint.setShadowLayer(3.0f, 2.0f, 2.0f, Color.BLACK);
	    labelPaint.setAlpha(200);

	    // draw landmarks and handles
	    for (int i = 0; i < this.points.size(); i++)
	    {
	    	PointF point = getScaledPoint(i);
	    	// A landmark gets a highlight marker and dashed guides to both neighbours. The
	    	// previous neighbour of point 0 wraps to point 11. The next neighbour never needs to
	    	// wrap, because the last landmark is point 10.
	    	if (isLandmark(i))
	    	{
	    		// landmark marker in the highlight color
	    		Paint highlightPaint = new Paint();
	    		highlightPaint.setColor(this.highlightColor);
	    		highlightPaint.setStrokeWidth(DimensUtils.dpToPx(this.style.strokeWidth));
	    		highlightPaint.setStyle(this.style.style);
	    		highlightPaint.setAntiAlias(true);
	    		OverlayDrawer.drawMarker(canvas, point, projectionTransform, highlightPaint);
	        
	    		PointF nextPoint = getScaledPoint(i + 1);
	    		OverlayDrawer.drawDashedLine(canvas, point, nextPoint, projectionTransform, guidePaint);
	    		nextPoint = getScaledPoint(i - 1 < 0 ? this.points.size() - 1 : i - 1);
	    		OverlayDrawer.drawDashedLine(canvas, point, nextPoint, projectionTransform, guidePaint);
	    	}
	    	else
	    	{
	    		// Control points are drawn as a faint handle plus a point of size 9 in the shape's
	    		// own style.
	    		OverlayDrawer.drawHandle(canvas, point, projectionTransform, secondPaint);
	    		OverlayDrawer.drawPoint(canvas, point, 9.0F, projectionTransform, stylePaint);
	    	}
	    }
	    
	    // draw the lines between opposite landmarks
	    PointF p1 = getLandmarkScreenPoint(0);
	    PointF p2 = getLandmarkScreenPoint(3);
        OverlayDrawer.drawLine(canvas, p1, p2, projectionTransform, darkThinLinePaint);
	    p2 = getLandmarkScreenPoint(1);
	    p1 = getLandmarkScreenPoint(5);
        OverlayDrawer.drawLine(canvas, p2, p1, projectionTransform, darkThinLinePaint);
	    p1 = getLandmarkScreenPoint(2);
	    p2 = getLandmarkScreenPoint(4);
        OverlayDrawer.drawLine(canvas, p1, p2, projectionTransform, darkThinLinePaint);

	    // draw the outline
	    for(int i = 0; i < this.LANDMARK_INDICES.length; i++)
	    {
	    	// Wraps from landmark 5 back to landmark 0, so the six curves close the outline.
	    	int nextLandmarkIdx = (i < this.LANDMARK_INDICES.length-1) ? i+1 : 0; 
	        // Both control arguments are the point after the current landmark. For example, the
	        // curve from landmark 2 (point 4) to landmark 3 bends through point 5. The returned
	        // path is then reused to carry the label text.
	        Path outlinePath = OverlayDrawer.drawCubicCurve(canvas,
	        		getLandmarkScreenPoint(i),
	        		getLandmarkScreenPoint(nextLandmarkIdx),
	        		getScaledPoint(LANDMARK_INDICES[i] + 1),
	        		getScaledPoint(LANDMARK_INDICES[i] + 1), 
	        		projectionTransform, 
	        		darkThickLinePaint);
	        
	        final float THRESHOLD = 4.0f;
	        // Labels pair symmetric segments: 0 and 5 meet at the top (hair line), 1 and 4 are the
	        // jaw line, and 2 and 3 meet at the bottom (chin line).
	        if(i == 0 || i == 5 )
	        	OverlayDrawer.drawTextOnPath(canvas, "hair line", outlinePath, THRESHOLD, labelPaint);
	        else if(i == 1 || i == 4)
	        	OverlayDrawer.drawTextOnPath(canvas, "jaw line", outlinePath, THRESHOLD, labelPaint);
	        else
	        	OverlayDrawer.drawTextOnPath(canvas, "chin line", outlinePath, THRESHOLD, labelPaint);
	    }
		 
	}

	@Override
	public final void drawSelectedPoint(Canvas canvas, ProjectionTransform projectionTransform)
	{
		// Nothing is drawn unless labels are visible and a point is selected. Landmarks get a
		// larger point (12) than control points (9).
		if ((isLabelsVisible()) && (hasSelection()))
		{
			int index = this.selectedIndex;
			Paint paint = this.style.createSecondaryPaint();
			OverlayDrawer.drawPoint(canvas, getScaledPoint(index), isLandmark(index) ? 12.0F : 9.0F, projectionTransform,
					paint);
		}
	}

	@Override
	public final void setPoint(int index, PointF point, boolean checkBounds) {
	    // The call is ignored unless the image size is positive and the index is valid. A positive
	    // size matters because the offset is divided by it below.
	    if (this.imageSize.width > 0 && this.imageSize.height > 0 && isValidIndex(index)) {
	        if (!isLandmark(index)) {
	        	super.setPoint(index, point, checkBounds);
	        		
	    	} else {
	    		
	    		// moving a landmark also moves the two control points
	    		// before and after it
	    		final PointF landmarkPoint = getScaledPoint(index);
	    		// dx and dy are in the units of getScaledPoint, and dividing by the image size
	    		// turns them into stored units. For example, on a 1000-wide image, dx = 50 moves
	    		// all three points by 0.05 in x.
	    		float dx = point.x - landmarkPoint.x;
	    		float dy = point.y - landmarkPoint.y;
	    		// The group is the landmark plus its next and previous points, with point 0's
	    		// previous point wrapping to the last one.
	    		int pointsToChange[] = { index, index + 1, index - 1 < 0 ? this.points.size() - 1 : index - 1 };
	    		
	    		// check bounds
	    		if(checkBounds) {
	    			for (int i : pointsToChange) {
	    				PointF p = this.points.get(i);
	    				if(!Region.isInBounds(p.x + dx / this.imageSize.width, p.y + dy / this.imageSize.height))
	    					return;
	    			}
	    		}
	    		
	    		// move the points
	    		for (int i : pointsToChange) {
	    			PointF p = this.points.get(i);
	    			p.set(p.x + dx / imageSize.width, p.y + dy / imageSize.height);
	    		}
	    	}
	    }
	}
	
	@Override
	public final void updateMagnifier() {
        super.updateMagnifier();
        // The magnifier stays visible only while a landmark is selected. Selecting a control point
        // hides it.
        magnifierVisible = isLandmark(selectedIndex) && magnifierVisible;
	}

	/**
	 * A linear scan over the six landmark indices, true only for 0, 2, 4, 6, 8 and 10.
	 */
	private boolean isLandmark(int index) {
		boolean isLandmark = false;
		for(int landmarkIdx : this.LANDMARK_INDICES) {
			if(landmarkIdx == index) {
				isLandmark = true;
				break;
			}
		}
		return isLandmark;
	}

	@Override
	public final void scale(float factor, float pivotX, float pivotY, boolean changeOnlyX) {
	    // Only shrinking is limited. It is refused once the top-to-bottom landmark gap is below
	    // 0.2; the template's gap of 0.75 - 0.25 = 0.5 can still shrink. Growing is never checked
	    // here.
	    if(factor < 1.0f) {
	    	// check minimum size
	    	float vertSize = Math.abs(this.points.get(LANDMARK_INDICES[3]).y - this.points.get(LANDMARK_INDICES[0]).y);
	    	if(vertSize < 0.2)
	    		return;
	    }
		super.scale(factor, pivotX, pivotY, changeOnlyX);
	}
	
	public final PointF getLandmark(int landmarkIndex) {
		// Landmark numbers outside 0 to 5 return null rather than throwing.
		if((landmarkIndex < 0) || (landmarkIndex >= this.LANDMARK_INDICES.length))
			return null;
		
		return this.getPoint(this.LANDMARK_INDICES[landmarkIndex]);
	}

	public final PointF getLandmarkScreenPoint(int landmarkIndex) {
		// This returns null for the same out-of-range numbers, which drawOutline never passes.
		if((landmarkIndex < 0) || (landmarkIndex >= this.LANDMARK_INDICES.length))
			return null;
		
		return this.getScaledPoint(this.LANDMARK_INDICES[landmarkIndex]);
	}
}
