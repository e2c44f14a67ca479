package com.velvovik.camerameasure.modes;

import com.velvovik.camerameasure.FaceOutlineShape;

/**
 * Interface for different modes of views.
 * A view mode resolves a face outline shape to a wide or narrow screen width.
 */
public interface ViewMode {
    enum ScreenWidth { Wide, Narrow }

    /**
     * Callers switching on the result must handle both Wide and Narrow.
     */
    ScreenWidth resolve(FaceOutlineShape face);
}
