package com.velvovik.camerameasure;

import com.velvovik.vtplib.util.ImageUtils;

/**
 * Loads the photo into the face photo view, once the view is laid out.
 */
final class LoadFacePhotoTask implements Runnable {
    final MainActivity activity;
    final String filePath;

    LoadFacePhotoTask(MainActivity activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        ImageUtils.loadScaledImage(activity.facePhotoView, filePath);
    }
}
