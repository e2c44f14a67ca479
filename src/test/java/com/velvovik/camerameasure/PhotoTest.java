/*
 * Tests taking, picking and receiving photos, and the permission prompts around them, through
 * Robolectric shadows. setUp makes the public Pictures folder and registers one activity for both
 * the image-capture and the image get-content intents, so the camera and gallery buttons each find
 * an app to start. MediaStoreStandIn is installed under the media store authority in the camera
 * test; its call records the path it receives and answers with a fixed content uri. jpeg supplies
 * encoded photo bytes of a chosen size, and snackbar finds the shown snackbar in the coordinator
 * layout.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvovik.faceshapemeter.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoTest extends AppTestBase {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device's Pictures folder, and apps that take and pick photos.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // One ResolveInfo answers both the capture intent and the image get-content intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), camera);
    }

    /** The device's media store: a scanned file gets a content uri. */
    public static final class MediaStoreStandIn extends ContentProvider {
        /**
         * Set by call and read by the camera test to find the file the app handed over; it is
         * static, so the test reads it without a provider instance, and it is not reset between
         * tests.
         */
        static String scannedPath;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is kept as the photo's path, and the returned bundle carries the
            // content uri under EXTRA_STREAM.
            scannedPath = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded; the other overrides return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Compresses a blank ARGB bitmap of the given size at quality 90; the tests check only the
     * decoded width and height.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Scans only the direct children of coord_layout and returns the first SnackbarLayout, or null
     * when no snackbar is shown.
     */
    static Snackbar.SnackbarLayout snackbar(MainActivity activity) {
        ViewGroup coordinator = (ViewGroup) activity.findViewById(R.id.coord_layout);
        for (int i = 0; i < coordinator.getChildCount(); i++) {
            if (coordinator.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return (Snackbar.SnackbarLayout) coordinator.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void plusShowsCameraAndGalleryAndATouchOutsideHidesThem() {
        MainActivity activity = launch(launcherIntent());
        activity.findViewById(R.id.fab_plus).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.fabCamera.getVisibility());
        assertEquals(View.VISIBLE, activity.fabGallery.getVisibility());

        // A press at (5, 300) on the decor view, away from the buttons, closes the camera and
        // gallery buttons again.
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 5, 300);
        idle();
        assertEquals(View.GONE, activity.fabCamera.getVisibility());
        assertEquals(View.GONE, activity.fabGallery.getVisibility());
    }

    @Test
    public void cameraWithoutPermissionOffersSettingsOrRetry() {
        MainActivity activity = launch(launcherIntent());
        ShadowActivity shadow = shadowOf(activity);
        // Discards what the launch started, so the next read sees only what the snackbar action
        // starts.
        shadow.getNextStartedActivity();

        // Without the storage permission, and with no rationale due, the camera button shows a
        // snackbar whose Settings action opens the app's details screen.
        activity.fabCamera.performClick();
        idle();
        Snackbar.SnackbarLayout bar = snackbar(activity);
        Button action = bar.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(app.getString(R.string.permission_request_settings),
                ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals("Settings", action.getText().toString());
        action.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());

        // After a first denial a rationale is due: the snackbar asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The gallery button needs the same permission, so it shows the snackbar too, now with a
        // Retry action.
        activity.fabGallery.performClick();
        idle();
        action = snackbar(activity).findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Retry", action.getText().toString());
        action.performClick();
        // Retry asks for the permission again with request code 103 and starts no activity.
        assertEquals(103, shadow.getLastRequestedPermission().requestCode);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void cameraPhotoIsTakenAndLoaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY, so the app's call with the new
        // file's path reaches it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MainActivity activity = launch(launcherIntent());
        activity.fabCamera.performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertTrue(request.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The recorded path is the file the camera app is meant to write, inside
        // Pictures/FaceShapeMeter.
        File photo = new File(MediaStoreStandIn.scannedPath);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceShapeMeter"),
                photo.getParentFile());

        // The camera app writes the photo and answers.
        controller.pause();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg(200, 100));
        out.close();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        idle();
        // The loaded drawable has the written photo's 200 by 100 size.
        assertEquals(200, activity.facePhotoView.getDrawable().getIntrinsicWidth());
        assertEquals(100, activity.facePhotoView.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void galleryPhotoIsCopiedAndLoaded() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch(launcherIntent());
        // The drawer's Gallery item does what the button does.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_gallery, 0);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver returns these bytes when the app opens the picked uri.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg(120, 160)));
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
        idle();
        // The picked photo is copied to _tmp.jpg in the app's Pictures folder before it is loaded.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FaceShapeMeter/_tmp.jpg");
        assertTrue(copy.length() > 0);
        assertEquals(120, activity.facePhotoView.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void photoFromAnotherAppIsCopiedToTheCacheAndLoaded() {
        Uri sent = Uri.parse("content://other.app/photo/1");
        shadowOf(app.getContentResolver()).registerInputStream(sent, new java.io.ByteArrayInputStream(jpeg(90, 60)));
        // A photo sent with ACTION_SEND under EXTRA_STREAM is loaded and leaves exactly one copy
        // in the external cache.
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, sent));
        assertEquals(90, activity.facePhotoView.getDrawable().getIntrinsicWidth());
        assertEquals(1, activity.getExternalCacheDir().listFiles().length);

        Uri viewed = Uri.parse("content://other.app/photo/2");
        shadowOf(app.getContentResolver()).registerInputStream(viewed, new java.io.ByteArrayInputStream(jpeg(70, 50)));
        // ACTION_VIEW carries the uri as data rather than as an extra, and is handled the same
        // way.
        activity = launch(new Intent(Intent.ACTION_VIEW).setDataAndType(viewed, "image/jpeg"));
        assertEquals(70, activity.facePhotoView.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void pathsSurviveRecreationAndFinishingClearsTheCache() {
        Uri sent = Uri.parse("content://other.app/photo/1");
        shadowOf(app.getContentResolver()).registerInputStream(sent, new java.io.ByteArrayInputStream(jpeg(90, 60)));
        launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, sent));

        // After recreation the new activity instance shows the same 90-pixel-wide photo again.
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertEquals(90, activity.facePhotoView.getDrawable().getIntrinsicWidth());

        // Finishing and then pausing leaves the external cache empty.
        activity.finish();
        controller.pause();
        assertFalse(activity.getExternalCacheDir().listFiles().length > 0);
    }
}
