/*
 * Checks the face-shape result panel. launchFullVersion records the purchase before launching and
 * closes the tutorial; checkShape presses the check button, requires the panel to show and returns
 * the shape name; shownPicture reads the resource id of the result picture. outline resets the
 * shape to its template and moves the listed landmarks, so each form is built from a known start.
 * The tests cover the unknown result, each named form, sharing the screen, and returning JSON to a
 * MEASURE_FACE caller.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.velvovik.faceshapemeter.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ResultTest extends AppTestBase {
    MainActivity activity;

    void launchFullVersion(Intent intent) {
        // The purchase is recorded before launch, so the activity starts as the full version.
        InAppBillingService.recordPurchase(RuntimeEnvironment.getApplication(), "com.velvovik.fsm.iab.full");
        activity = launch(intent);
        activity.onBackPressed(); // the first launch's tutorial
    }

    String checkShape() {
        activity.findViewById(R.id.fab_check_shape).performClick();
        assertEquals(View.VISIBLE, activity.faceResultLayout.getVisibility());
        return ((TextView) activity.findViewById(R.id.tvFaceShapeResult)).getText().toString();
    }

    int shownPicture() {
        // The shadow's getCreatedFromResId gives the drawable resource the result picture came
        // from.
        return shadowOf(((ImageView) activity.findViewById(R.id.ivFaceShapeResult)).getDrawable()).getCreatedFromResId();
    }

    /** Moves landmarks, given as ordinal, x, y in parts of the picture, from the template. */
    void outline(float... moves) {
        FaceOutlineShape shape = (FaceOutlineShape) activity.measureController.getFirstModel();
        // Starting from the template each time keeps moves from earlier calls from adding up.
        shape.resetPoints();
        for (int i = 0; i < moves.length; i += 3) {
            // Moves come in triples: landmark ordinal, then x and y as parts of the picture; on
            // the 300 by 400 placeholder, (1, 0.8, 0.45) puts landmark 1 at (240, 180).
            shape.setPoint(shape.LANDMARK_INDICES[(int) moves[i]],
                    new PointF(moves[i + 1] * shape.imageSize.width, moves[i + 2] * shape.imageSize.height), true);
        }
    }

    @Test
    public void withoutPurchaseOrPromoTheShapeIsUnknownAndThePanelCloses() {
        activity = launch(launcherIntent());
        activity.onBackPressed();
        assertEquals("Unknown", checkShape());
        assertEquals(R.drawable.shape_unknown, shownPicture());
        // Back closes the result panel and does not finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.faceResultLayout.getVisibility());
        assertTrue(!activity.isFinishing());

        checkShape();
        // A press at (2, 200) outside the panel also closes it.
        touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 2, 200);
        assertEquals(View.GONE, activity.faceResultLayout.getVisibility());
    }

    @Test
    public void withTheFullVersionEachFormGetsItsNameAndPicture() {
        launchFullVersion(launcherIntent());
        // The template outline itself is Oval.
        assertEquals("Oval", checkShape());
        assertEquals(R.drawable.shape_oval, shownPicture());
        // Only the listed landmarks move from the template; here landmarks 1 and 5 go out to 0.8
        // and 0.2 of the width at 0.45 of the height.
        outline(1, 0.8f, 0.45f, 5, 0.2f, 0.45f);
        assertEquals("Round", checkShape());
        outline(0, 0.5f, 0.1f);
        assertEquals("Oblong", checkShape());
        outline(2, 0.75f, 0.75f, 4, 0.25f, 0.75f);
        assertEquals("Square", checkShape());
        outline(2, 0.75f, 0.75f, 4, 0.25f, 0.75f, 0, 0.5f, 0.1f);
        assertEquals("Rectangle", checkShape());
        outline(2, 0.8f, 0.75f, 4, 0.2f, 0.75f);
        assertEquals("Triangle", checkShape());
        assertEquals(R.drawable.shape_triangle, shownPicture());
        outline(3, 0.5f, 0.9f, 2, 0.8f, 0.65f, 4, 0.2f, 0.65f);
        assertEquals("Diamond", checkShape());
        outline(3, 0.5f, 0.85f, 1, 0.85f, 0.45f, 5, 0.15f, 0.45f);
        assertEquals("Inverted triangle", checkShape());
        outline(3, 0.5f, 0.85f, 1, 0.85f, 0.35f, 5, 0.15f, 0.35f);
        assertEquals("Heart", checkShape());
        assertEquals(R.drawable.shape_heart, shownPicture());
    }

    @Test
    public void shareSavesTheScreenAndOffersIt() {
        // The Pictures folder must exist for the result screen to be saved under it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        activity = launch(launcherIntent());
        activity.onBackPressed();
        checkShape();
        activity.findViewById(R.id.fbShareResult).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "FaceShapeMeter/result/my_face_shape.jpg");
        assertTrue(saved.length() > 0);
        // A chooser wraps a send intent of type image/jpeg carrying the saved file's uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aMeasureFaceCallerGetsTheShapeAsJson() throws Exception {
        // A MEASURE_FACE caller gets no share button, and confirming returns RESULT_OK with JSON
        // under FSM_OUTPUT_JSON whose APP_RESULTS holds the face shape, then finishes.
        launchFullVersion(new Intent("com.velvovik.faceshapemeter.MEASURE_FACE"));
        checkShape();
        assertEquals(View.GONE, activity.findViewById(R.id.fbShareResult).getVisibility());
        activity.findViewById(R.id.fbConfirmResult).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject json = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("FSM_OUTPUT_JSON"));
        assertEquals("Oval", json.getJSONObject("APP_RESULTS").getString("face shape"));
        assertTrue(activity.isFinishing());
    }
}
