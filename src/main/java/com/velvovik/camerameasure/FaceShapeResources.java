/*
 * Builds resourceMap by pairing two array resources by position, so each face shape name id maps
 * to the drawable id at the same index. The shape passed in is only stored here.
 */
package com.velvovik.camerameasure;

import android.content.Context;
import android.content.res.TypedArray;

import com.velvovik.camerameasure.classifier.ShapeSource;
import com.velvovik.faceshapemeter.R;

import java.util.HashMap;
import java.util.Map;

public final class FaceShapeResources implements ShapeSource {
	FaceOutlineShape shape;
	Map<Integer, Integer> resourceMap;
	
	public FaceShapeResources(Context context, FaceOutlineShape shape) {
		this.shape = shape;
		loadResources(context);
	}
	
	private void loadResources(Context context) {
		this.resourceMap = new HashMap();
		
		TypedArray shapeSrc = context.getResources().obtainTypedArray(R.array.face_shape_names);
		TypedArray shapeDrw = context.getResources().obtainTypedArray(R.array.face_shape_draw);
		
		for(int i = 0; i < shapeSrc.length(); ++i) {
			// A missing entry in either array is stored as -1. A repeated name id keeps only its
			// last drawable.
			this.resourceMap.put(shapeSrc.getResourceId(i, -1), shapeDrw.getResourceId(i, -1));
		}
		// Both TypedArrays are recycled once they have been read, as the platform requires, and
		// neither is used afterwards.
		shapeSrc.recycle();
		shapeDrw.recycle();
	}
}
