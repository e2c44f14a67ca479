package com.velvovik.vtplib.util;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has utility geometric methods for points.
 */
public final class PointGeometry {
	/**Checks if a value is between zero and one*/
	public static boolean isNormalized(float value) {
		// Exact float comparison works because clamp returns the value itself when it is already
		// in [0, 1]. NaN gives false.
		return value == clamp(value, 1);
	}
	
	/**Clamps a value between zero and a max.*/
	public static float clamp(float value, float max) {
		// The lower bound is always 0, and a negative max wins over it. Example: clamp(1.5, 1) =
		// 1, clamp(-2, 1) = 0, clamp(3, -1) = -1.
		return Math.min(Math.max(value, 0), max);
	}
	
	/**Return the Euclidean distance between two points.*/
	public static float distance(PointF p1, PointF p2) {
		float dx = p1.x - p2.x, dy = p1.y - p2.y;
		return Double.valueOf(Math.sqrt((double)(dx * dx + dy * dy))).floatValue();
	}

	/**Return p1 - p2*/
	private static PointF subtract(PointF p1, PointF p2) {
		return new PointF(p1.x - p2.x, p1.y - p2.y);
	}

	/**Return p scaled by d*/
	private static PointF scale(PointF p, float d) {
		return new PointF(p.x * d, p.y * d);
	}

	/**Return the Euclidean length of a `PointF` representing a vector
	 * of length sqrt(x^2 + y^2) bounded by the origin and point
	 */
	private static float length(PointF p) {
		return Double.valueOf(Math.sqrt((double)(p.x * p.x + p.y * p.y))).floatValue();
	}

	/** Return the midpoint of two points.*/
	public static PointF midpoint(PointF p1, PointF p2) {
		float c = 0.5f;
		return new PointF(c * (p1.x + p2.x), c * (p1.y + p2.y));
	}

	/**Return the point as a vector under translation. Vector P1 to P2*/
	public static PointF vectorTo(PointF p1, PointF p2) {
		return new PointF(p2.x - p1.x, p2.y - p1.y);
	}

	/**Return a list of Bezier curve points given four control coordinates.*/
	public static List<PointF> bezierPoints(PointF p1, PointF p2, PointF p3, PointF p4, double stepSize) {
		List<PointF> points = new ArrayList<>();
		double step = stepSize;
		// t starts at 0 and grows by stepSize while t < 0.999, so the point at t = 1 (p4) is never
		// added. With step 0.25, t is 0, 0.25, 0.5, 0.75. stepSize must be positive or the loop
		// never ends.
		for(double i = 0; i < 0.999; i += step) {
			// Cubic Bernstein form: (1-t)^3 p1 + 3t(1-t)^2 p2 + 3t^2(1-t) p3 + t^3 p4.
			double x = (1-i) * (1-i) * (1-i) * p1.x + 3 * i * (1-i) * (1-i) * p2.x + 3 * i * i * (1-i) * p3.x + i * i * i * p4.x;
			double y = (1-i) * (1-i) * (1-i) * p1.y + 3 * i * (1-i) * (1-i) * p2.y + 3 * i * i * (1-i) * p3.y + i * i * i * p4.y;
			points.add(new PointF((float) x, (float) y));
		}
		return points;
	}

	/**Returns the angle in radians between the line p0 to p1 and the line p2 to p3.
	* Return domain: [0, pi]
	*/
	public static double curveAngle(PointF p0, PointF p1, PointF p2, PointF p3) {
		// Each vector points from the first to the second point of its pair, so swapping a pair
		// changes the angle to pi minus it.
		PointF line1 = subtract(p1, p0);
		PointF line2 = subtract(p3, p2);
		return bisectorAngle(line1, line2);
	}

	/**
	 * Angle between l1 and l2 in [0, pi], using the atan2 form, which keeps precision near 0 and
	 * pi where acos does not. Example: l1 = (1,0), l2 = (0,1) gives difference (-1,1) and bisector
	 * (1,1), both of length sqrt 2, so 2 * atan2(1) = pi/2. A zero-length vector makes both
	 * lengths 0 and returns 0.
	 */
	public static double bisectorAngle(PointF l1, PointF l2) {
		// Difference of both vectors scaled to the same length
		PointF line3 = subtract(scale(l2, length(l1)), scale(l1, length(l2)));
		// Find the angle bisector
		PointF bisector = new PointF(scale(l2, length(l1)).x + scale(l1, length(l2)).x,
				scale(l2, length(l1)).y + scale(l1, length(l2)).y);
		// THETA := 2 * atan2(|u|v| - v|u||, |u|v| + v|u||)
		return 2 * Math.atan2((double)length(line3), (double)length(bisector));
	}

	/**Return the signed angle in RAD between the x axis and the vector from PointF origin to PointF p.*/
	public static double signedAngle(PointF origin, PointF p) {
		PointF originP = subtract(p, origin);
		// RAD := acos(u ∙ v / (|u| * |v|))
		PointF axis = new PointF(1, 0);
		// If p equals origin this is 0/0 and the result is NaN.
		double signedRad = Math.acos((originP.x * axis.x + originP.y * axis.y)
				/ length(originP) / length(axis));
		// The sign depends only on y. A p with smaller y than origin gives a negative angle. Equal
		// y keeps the positive acos value. Example: origin (0,0), p (0,-1) gives -pi/2.
		double theta = p.y < origin.y ? -signedRad : signedRad;
		return theta;
	}
}
