package com.velvovik.camerameasure;

import com.velvovik.camerameasure.classifier.OvalShapeClassifier;
import com.velvovik.camerameasure.classifier.RectShapeClassifier;
import com.velvovik.camerameasure.classifier.ShapeSource;
import com.velvovik.camerameasure.modes.MeasureProvider;

public final class ShapeClassifier {
    public static float thresholdLow = 0.687F;

    public static float thresholdHigh = 0.75F;

    MeasureProvider measureProvider;

    ShapeSource shapeSource;

    /**
     * Mode "A" picks the oval classifier and "B" the rectangle one. Any other mode, or a null
     * source, leaves measureProvider null.
     */
    public ShapeClassifier(ShapeSource shapeSource, String mode) {
        this.shapeSource = shapeSource;
        if (this.shapeSource != null) {
            if (mode.equals("A"))
                this.measureProvider = new OvalShapeClassifier();
            if (mode.equals("B"))
                this.measureProvider = new RectShapeClassifier();
        }
    }

}
