/*
 * Loads, orients and captures bitmaps for image views, and tints drawables. loadScaledImage reads
 * a file's bounds, picks a subsampling factor from the view size, and decodes the file. It then
 * rotates or mirrors the result according to the file's EXIF orientation tag before displaying it.
 * applyOrientation recycles its input whenever it returns a new bitmap. The other helpers are
 * independent one-step utilities.
 */
package com.velvovik.vtplib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * This class has Image Utility methods
 */
public class ImageUtils {
    /**Asks the media scanner to scan the given file so that it shows up in the gallery.*/
    public static void scanFile(Context context, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imgPath));
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    public static void loadScaledImage(ImageView view, String filepath) {
        Bitmap bitmap = null;
        // The view must already be laid out; before layout both sizes are zero, so the view is
        // cleared instead.
        int TARGET_W = view.getWidth(), TARGET_H = view.getHeight();
        if (TARGET_W == 0 || TARGET_H == 0) { // Invalid ImageView size: clear the image.
            Log.e("Error!", "Error in class " + ImageUtils.class.getSimpleName() + "."
                    + new Exception().getStackTrace()[0].getMethodName());
            view.setImageBitmap(bitmap);
            return;
        }
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass reads only the bounds, filling outWidth and outHeight without allocating pixel
        // memory.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, bmOptions);
        int PIC_W = bmOptions.outWidth;
        int PIC_H = bmOptions.outHeight;
        // Determine how much to scale down the image
        // Scale to fit width and height
        double PIC_SCALE = Math.sqrt(PIC_W * PIC_H / Math.min(8.64E6f, 3.0f * TARGET_W * TARGET_H));
        // Rounding up turns 2.24 into a factor of 3; a picture already within the budget gets 1
        // and is decoded at full size.
        int scaleFactor = (int) Math.ceil(PIC_SCALE);
        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(filepath, bmOptions);
        Log.v("VTP_SCALE", "TARGET_W: " + TARGET_W);
        Log.v("VTP_SCALE", "TARGET_H: " + TARGET_H);
        Log.v("VTP_SCALE", "PIC_W: " + PIC_W);
        Log.v("VTP_SCALE", "PIC_H: " + PIC_H);
        Log.v("VTP_SCALE", "SCALE: " + scaleFactor);
        if (bitmap != null) {
            Log.v("VTP_SCALE", "BITMAP_SIZE: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        // Orient the photo according to its exif orientation setting
        bitmap = applyOrientation(bitmap, readExifOrientation(filepath));
        view.setImageBitmap(bitmap);
    }
    /**Load picture with a given orientation and bitmap.*/
    private static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        // Each case builds the transform that undoes the stored orientation; the mirrored cases
        // combine a rotation with a horizontal flip.
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A 180 degree turn followed by a horizontal mirror equals a vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            // Normal, undefined and unrecognised values need no transform, so the input is
            // returned without copying.
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_UNDEFINED:
                return bitmap;
            default:
                return bitmap;
        }
        try {
            // Drawing through the matrix yields a new bitmap, so the source is recycled right
            // after and must not be used by the caller.
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            // The unrotated input is still valid.
            return bitmap;
        }
    }
    /**Read the picture exif orientation settings.*/
    private static int readExifOrientation(String filepath) {
        // A file that ExifInterface cannot open leaves exif null, which maps to UNDEFINED and so
        // leaves the bitmap unrotated.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
    }

    /**Draws a View into a new Bitmap of the same size.*/
    public static Bitmap captureView(View view) {
        Bitmap bitmap;
        if(view == null) {
            bitmap = null;
        } else {
            // The bitmap takes the view's current size; ARGB_8888 keeps an alpha channel for
            // transparent areas.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }
    /**Retrieves a displayed image from an ImageView object.*/
    public static Bitmap getDrawableBitmap(ImageView imgView) {
        Bitmap bitmap;
        if(imgView == null) {
            bitmap = null;
        } else {
            Drawable drawable = imgView.getDrawable();
            // Only a BitmapDrawable exposes a bitmap; any other drawable type yields null.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }
    public static void recycleBitmap(Bitmap bitmap) {
        // The recycled check turns a second call on the same bitmap into a no-op.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }
    public static Drawable tintDrawable(Drawable drawable, int colorInt) {
        // Wrapping then mutating gives this drawable its own state, so the tint does not spread to
        // other drawables loaded from the same resource.
        Drawable wrapDrawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
        android.support.v4.graphics.drawable.DrawableCompat.setTint(wrapDrawable, colorInt);
        return wrapDrawable;
    }
}
