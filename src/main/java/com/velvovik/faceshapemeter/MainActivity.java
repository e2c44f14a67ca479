/*
 * Runs the main screen of a face-shape app. The user brings in a photo with the camera or gallery
 * buttons, and its path is kept in currentFile across activity recreation. The photo is shown in a
 * zoomable view, where an EditHistory receives touches and holds a MeasureTool outline; its undo
 * and redo state drives the options menu through onHistoryChanged. showFaceShapeResult combines
 * jaw width, chin sharpness and the width-to-length ratio into a shape name, but only after the
 * full purchase or during a short promo window that sending three invitations opens. onCreate also
 * builds the invite and about intents and the drawer menus that the base navigation activity uses.
 */
package com.velvovik.faceshapemeter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.ac;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.internal.bc;
import com.velvovik.vtplib.guihelper.AboutActivity;
import com.velvovik.vtplib.guihelper.AnalyticsTracker;
import com.velvovik.vtplib.guihelper.FullVersionHelper;
import com.velvovik.vtplib.guihelper.ShareActivity;
import com.velvovik.vtplib.guihelper.ui.BaseNavigationActivity;
import com.velvovik.vtplib.guihelper.ui.PurchaseDialogBuilder;
import com.velvovik.vtplib.imagemeasure.MultiTouchListener;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.listener.HistoryListener;
import com.velvovik.vtplib.imagemeasure.tool.MeasureTool;
import com.velvovik.vtplib.utils.FileUtils;
import com.velvovik.vtplib.utils.GeometryUtils;
import com.velvovik.vtplib.utils.ImageUtils;
import com.velvovik.vtplib.utils.IntentUtils;
import com.velvovik.vtplib.utils.MathUtils;
import com.velvovik.vtplib.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Acts both as the drawer's item listener and as the HistoryListener given to editHistory, so
 * every change to the edit history comes back here as onHistoryChanged.
 */
public class MainActivity extends BaseNavigationActivity
        implements NavigationView.OnNavigationItemSelectedListener, HistoryListener {

    /**
     * Only external-storage write access is asked for; the first-run request and
     * hasStoragePermission both check this one array.
     */
    static final String[] storagePermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    // Request codes
    static final int REQUEST_CAPTURE_IMAGE = 1;
    /**
     * Codes 1 and 2 are results from the camera and from the content picker, and both are read in
     * onActivityResult.
     */
    static final int REQUEST_PICK_IMAGE = 2;
    /**
     * Codes 102 and 103 are read in onRequestPermissionsResult, where they resume taking a photo
     * or picking an image once storage access is held.
     */
    static final int REQUEST_CAPTURE_PICTURES = 102;
    static final int REQUEST_UPLOAD_PICTURES = 103;

    // Controls
    LinearLayout faceResultLayout;
    /**
     * Touches on this view reach editHistory through the view's MultiTouchListener, which onCreate
     * sets up.
     */
    ZoomableImageView facePhotoView;

    // Edit history tool
    EditHistory editHistory;

    // Floating Action buttons
    FloatingActionButton cameraFab;
    FloatingActionButton galleryFab;
    FloatingActionButton plusFab;
    /**
     * Looked up only in showFaceShapeResult, so this stays null until a result has been shown
     * once.
     */
    FloatingActionButton shareResultFab;

    // Dialog for upgrade application
    ac purchaseDialog;

    // Path to file for the measurement operation
    String currentFile = "";

    // Temporary string path for taken files
    private String takenFile = "";

    //region Construction
    //----------------------------------------------------------------------------------------//
    // Construction
    //----------------------------------------------------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        new StringBuilder().append("Call: ").append(MainActivity.this.getClass().getSimpleName())
                .append(" ---> ").append(new Exception().getStackTrace()[0].getMethodName()).toString();

        setContentView(R.layout.app_bar_main);

        // Retrieve toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        d().a(toolbar);

        // Initialize string paths to files
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes both keys, so after recreation both paths come
            // back as they were, including a camera target still waiting for its result.
            currentFile = savedInstanceState.getString(
                    "CURRENT_FILE_PATH");
            takenFile = savedInstanceState.getString(
                    "TAKEN_FILE_PATH");
        }
        else {
            // An empty currentFile means no photo is loaded. onResume reads its length, so these
            // fields must not be left null.
            currentFile = "";
            takenFile = "";
        }

        // Request permissions
        String[] permissions = storagePermissions;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // firstRun is cleared on the first launch whatever the permission answer, so the automatic
        // request below happens at most once while the default preferences persist.
        boolean isFirst = settings.getBoolean("firstRun", true);
        if (isFirst) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("firstRun", false).apply();
        }
        if (isFirst && PermissionUtils.needsPermissions(this, permissions)) {
            // Request code 111 matches no case in onRequestPermissionsResult, so the answer to
            // this request starts no photo action.
            ActivityCompat.requestPermissions(this, permissions, 111);
        }

        // Prepare floating action buttons
        cameraFab = (FloatingActionButton) findViewById(R.id.fab_camera);
        // The drawer's camera and gallery items reuse these two listeners through callOnClick, so
        // both entry points follow the same path.
        cameraFab.setOnClickListener(new CameraClickListener(this));

        galleryFab = (FloatingActionButton) findViewById(R.id.fab_gallery);
        galleryFab.setOnClickListener(new GalleryClickListener(this));

        plusFab = (FloatingActionButton) findViewById(R.id.fab_plus);
        plusFab.setOnClickListener(new PlusClickListener(this));

        FloatingActionButton floatingButton = (FloatingActionButton) findViewById(R.id.fab_reset);
        floatingButton.setOnClickListener(new ResetClickListener(this));

        floatingButton = (FloatingActionButton) findViewById(R.id.fab_check_shape);
        floatingButton.setOnClickListener(new CheckShapeClickListener(this));

        DrawerLayout drawer = drawerLayout;
        android.support.v7.a.d toggle = new android.support.v7.a.d(
                this, drawer, toolbar);
        drawer.setDrawerListener(toggle);
        toggle.c();

        // Replace the navigation header
        if (navigationView != null) {
            // When a header is present, its first view is removed before the guihelper header
            // layout is added, which leaves a single header. If the container is then empty, its
            // top padding is set from presenter.l.
            if (navigationView.getHeaderCount() > 0) {
                View header = navigationView.a_4.b.getChildAt(0);
                android.support.design.internal.c presenter = navigationView.a_4;
                presenter.b.removeView(header);
                if (presenter.b.getChildCount() == 0) {
                    presenter.a.setPadding(0, presenter.l, 0, presenter.a.getPaddingBottom());
                }
            }
            navigationView.b(R.layout.vtplib_guihelper_nav_header);
        }
        if (navigationView != null) {
            // Clearing first keeps the drawer from holding earlier items next to the new ones. The
            // app's own items are inflated before the shared guihelper items.
            navigationView.getMenu().clear();
            navigationView.a(R.menu.activity_main_drawer);
            navigationView.a(com.velvovik.vtplib.guihelper.R.menu.vtplib_guihelper_nav_drawer_menu);
        }

        // Tutorial
        setTutorial(R.array.tutorial_id_array, R.array.tutorial_res_array,
                R.array.tutorial_text_array);

        CharSequence aboutText = getText(R.string.app_about);
        String aboutWebsite = getString(R.string.app_webpage);
        // The about screen takes its text and website from the about_text and about_website
        // extras; onOptionsItemSelected starts this intent from the About menu item.
        aboutIntent = new Intent(this, AboutActivity.class);
        aboutIntent = aboutIntent.putExtra("about_text", aboutText);
        aboutIntent = aboutIntent.putExtra("about_website", aboutWebsite);

        // Prepare intent for Invites
        String invitationTitle = getString(R.string.fsm_invites_title);
        CharSequence inviteCustomMessage = getString(R.string.fsm_invites_message);
        CharSequence inviteButtonText = getString(R.string.fsm_invites_calltoaction);
        String inviteAnalyticsTrackingId = AnalyticsTracker.getInstance().trackingId;

        // Create builder for invitations
        com.google.android.gms.appinvite.e builder =
                new com.google.android.gms.appinvite.e(invitationTitle);

        // The invite message may be at most 100 characters. A longer string resource throws
        // IllegalArgumentException here, and onCreate does not finish.
        if (inviteCustomMessage != null && inviteCustomMessage.length() > 100) {
            throw new IllegalArgumentException(String.format("Message must be %d chars or less.", 100));
        }
        // Set the message
        builder.a.putExtra(
                "com.google.android.gms.appinvite.MESSAGE",
                inviteCustomMessage);

        Uri deepLinkUri = Uri.parse("www.developer.example");
        if (deepLinkUri != null) {
            builder.a.putExtra("com.google.android.gms.appinvite.DEEP_LINK_URL", deepLinkUri);
        } else {
            builder.a.removeExtra("com.google.android.gms.appinvite.DEEP_LINK_URL");
        }

        // The card image is a drawable packaged with the app, so its scheme is android.resource
        // and it takes the local-URI branch below.
        Uri invitationCardImageUri = Uri.parse("android.resource://com.velvovik.faceshapemeter/drawable/fsm_800x600");

        bc.a(invitationCardImageUri);
        bc.b(invitationCardImageUri.isAbsolute(), "Image uri is not an absolute uri. Did you forget to add a scheme to the Uri?");
        // The scheme is lowercased before it is compared and written back into the URI at the
        // rebuild below, so a scheme written as HTTPS is stored as https.
        String scheme = invitationCardImageUri.getScheme().toLowerCase();
        boolean isLocalUri = scheme.equals("android.resource") || scheme.equals("content") || scheme.equals("file");
        bc.b(isLocalUri || scheme.equals("http") || scheme.equals("https"), "Image uri must be a content URI with scheme \"android.resource\", \"content\" or \"file\", or a network url with scheme \"http\" or \"https\".");
        String extension;
        // Only network URIs get their extension checked. For .../card.PNG the last segment is
        // card.PNG, the text after the last dot is PNG, and that is lowercased to png. A name with
        // no dot gives a null extension, which passes as empty.
        if (!isLocalUri) {
            String uriString = invitationCardImageUri.toString();
            int start = uriString.lastIndexOf("/") + 1;
            int end = uriString.length();
            String fileName = uriString.substring(start, end);
            if (fileName == null) {
                extension = null;
            } else {
                int pos = fileName.lastIndexOf(".");
                if (pos == -1) {
                    extension = null;
                } else {
                    extension = fileName.substring(pos + 1, fileName.length());
                }
            }

            if (extension != null) {
                extension = extension.toLowerCase();
            }

            bc.b(TextUtils.isEmpty(extension) || com.google.android.gms.appinvite.d.a(extension), extension + " images are not supported. Only jpg, jpeg, or png images are supported.");
        }

        invitationCardImageUri = invitationCardImageUri.buildUpon().scheme(scheme).build();

        // The card image URI travels as the intent's data, which the read-permission flag below
        // covers for local images.
        builder.a.setData(invitationCardImageUri);

        if (isLocalUri) {
            // Local image URIs get read URI permission so the receiving app can open the card
            // image.
            builder.a.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The button text must be 2 to 20 characters long, or the else branch throws. The
        // analytics tracking ID is attached only on this path.
        if (inviteButtonText != null && inviteButtonText.length() >= 2 && inviteButtonText.length() <= 20) {
            builder.a.putExtra("com.google.android.gms.appinvite.BUTTON_TEXT", inviteButtonText);
            builder.a.putExtra("com.google.android.gms.appinvite.GOOGLE_ANALYTICS_TRACKING_ID", inviteAnalyticsTrackingId);
            // A non-empty builder.b is put with builder.c into the EMAIL_SUBJECT and EMAIL_CONTENT
            // extras. A non-empty builder.c without builder.b throws.
            if (!TextUtils.isEmpty(builder.b)) {
                bc.a(builder.c, "Email html content must be set when email subject is set.");
                bc.b(builder.a.getData() == null, "Custom image must not be set when email html content is set.");
                bc.b(TextUtils.isEmpty(builder.a.getCharSequenceExtra("com.google.android.gms.appinvite.BUTTON_TEXT")), "Call to action text must not be set when email html content is set.");
                builder.a.putExtra("com.google.android.gms.appinvite.EMAIL_SUBJECT", builder.b);
                builder.a.putExtra("com.google.android.gms.appinvite.EMAIL_CONTENT", builder.c);
            } else if (!TextUtils.isEmpty(builder.c)) {
                throw new IllegalArgumentException("Email subject must be set when email html content is set.");
            }

            // The finished intent is stored in the inherited inviteIntent field.
            inviteIntent = builder.a;
        } else {
            throw new IllegalArgumentException(String.format("Text must be between %d and %d chars in length.", 2, 20));
        }


        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The tutorial opens only when launch_count in app_prefs is exactly 1. An absent value
        // reads as 0 and skips it.
        if (prefs.getLong("launch_count", 0) == 1) {
            super.showTutorial();
        }

        // Startup Callback
        setStartupCallback(new StartupCallback());

        faceResultLayout = (LinearLayout) findViewById(R.id.llFaceResultRoot);


        // Create shape measurement tool
        facePhotoView = (ZoomableImageView) findViewById(R.id.ivFacePhoto);
        // EditHistory wraps the photo view and must exist before the touch wiring and tool setup
        // below.
        editHistory = new EditHistory(facePhotoView);

        // Register the edit history as a touch listener of the photo view
        facePhotoView.setOnTouchListener(null);
        // The view's listener is detached while its MultiTouchListener is created or reused.
        // editHistory is added only if the listener does not already contain it, so running this
        // setup again does not register it twice.
        if (facePhotoView.multiTouchListener == null) {
            facePhotoView.multiTouchListener = new MultiTouchListener();
        }
        MultiTouchListener touchListener = facePhotoView.multiTouchListener;
        if (!touchListener.contains(editHistory)) {
            touchListener.listeners.add(editHistory);
        }
        // Reattaching the composite listener sends touches on the photo through the
        // MultiTouchListener that now holds editHistory.
        facePhotoView.setOnTouchListener(facePhotoView.multiTouchListener);

        // Create new instance of measurement tool
        MeasureTool measureTool = new MeasureTool();
        // The tool starts from its defaults and is added before the first saveState call. The
        // history listener is attached only after that call.
        measureTool.setDefaults();

        editHistory.addMeasureTool(measureTool);
        editHistory.saveState();
        editHistory.setHistoryListener(this);
    }
    //----------------------------------------------------------------------------------------//
    //endregion

    //region Floating action buttons on main screen
    /**
     * Shows the camera and gallery buttons, or collapses them if both are already shown
     */
    final void toggleFabs() {
        // When both buttons are visible the menu counts as open, so a press collapses it.
        // Otherwise plusFab shrinks to half size, and collapseFabs later scales it back to 1.0.
        if (cameraFab.getVisibility() == View.VISIBLE && galleryFab.getVisibility() == View.VISIBLE) {
            collapseFabs();
        } else {
            cameraFab.a.c();
            galleryFab.a.c();
            plusFab.animate().scaleX(0.5f).scaleY(0.5f).start();
        }
    }

    /**
     * Collapse floating action buttons
     */
    final void collapseFabs() {
        // dispatchTouchEvent also calls this for every touch, so any tap on the screen closes the
        // button menu and brings the plus button back to full size.
        cameraFab.a.b();
        galleryFab.a.b();
        plusFab.animate().scaleX(1.0f).scaleY(1.0f).start();
    }
    //endregion

    //region Face shape result
    /**
     * Classifies the face outline and shows the result panel
     */
    final void showFaceShapeResult() {
        // The panel is shown first and the shape is worked out afterwards. The analyzer receives
        // the first measure tool, or null when editHistory holds none.
        faceResultLayout.setVisibility(View.VISIBLE);
        shareResultFab = (FloatingActionButton) findViewById(R.id.fbShareResult);
        ImageView shapeImageView = (ImageView) findViewById(R.id.ivFaceShapeResult);
        TextView shapeTextView = (TextView) findViewById(R.id.tvFaceShapeResult);
        FaceShapeAnalyzer analyzer = new FaceShapeAnalyzer(this,
                !editHistory.measureTools.isEmpty() && editHistory.measureTools.size() > 0
                        ? (MeasureTool) editHistory.measureTools.get(0) : null);

        int shapeNameId;
        // The full classifier runs only during the promo window or after the full purchase; any
        // other case shows the unknown shape.
        if (isPromoActive() || billing.isPurchased("com.velvovik.fsm.iab.full")) {
            // Jaw width compared to the face width
            int jawIndex = (int) (0.3888888888888889 * (float) analyzer.contourPointCount);
            int faceIndex = (int) (0.25 * (float) analyzer.contourPointCount);
            List<PointF> contour = analyzer.getContour(analyzer.contourPointCount, analyzer.contourDetail);
            float jawWidth = GeometryUtils.distance(contour.get(jawIndex),
                    contour.get(contour.size() - jawIndex));
            float faceWidth = GeometryUtils.distance(contour.get(faceIndex),
                    contour.get(contour.size() - faceIndex));
            // chinDistance runs from the midpoint of tool points 0 and 2 to contour point 0.
            float chinDistance = GeometryUtils.distance(
                    GeometryUtils.midpoint(analyzer.measureTool.getPoint(0), analyzer.measureTool.getPoint(2)),
                    contour.get(0));
            // Angles of 40 and 50 degrees in radians
            float lowerRatio = 1.0f / (1.0f + faceWidth / (2.0f * chinDistance * (float) Math.tan(0.6981317308213976)));
            float tan50 = (float) Math.tan(0.8726646259971648);
            float upperRatio = (float) (faceWidth * Math.abs(tan50 - Math.sqrt(tan50 * tan50
                    + 8.0f * chinDistance * 2.0f * chinDistance / faceWidth / faceWidth)) / 2.0
                    / (chinDistance * 2.0f));
            float ratioRange = upperRatio - lowerRatio;
            float wideLimit = upperRatio + ratioRange * 1.0f;
            int jawType;
            // With the numbers above the range is ≈0.118. A jaw-to-face ratio under 0.3·0.118 +
            // 0.620 ≈ 0.655 is NARROW, one over 0.620 + 0.118 ≈ 0.738 is WIDE, and anything in
            // between is MEDIUM.
            if (jawWidth / faceWidth < 0.3f * ratioRange + upperRatio) {
                jawType = JawType.NARROW;
            } else if (jawWidth / faceWidth > wideLimit) {
                jawType = JawType.WIDE;
            } else {
                jawType = JawType.MEDIUM;
            }

            // Chin width at several angles compared to a straight-sided chin
            double[] angles = {30.0, 40.0, 50.0, 60.0, 70.0, 80.0};
            // The chin check builds its own contour. It takes the cheek width at the quarter index
            // and the distance from the midpoint of that pair to point 0.
            int cheekIndex = (int) (0.25f * analyzer.contourPointCount);
            List<PointF> chinContour = analyzer.getContour(analyzer.contourPointCount, analyzer.contourDetail);
            float cheekWidth = GeometryUtils.distance(chinContour.get(cheekIndex),
                    chinContour.get(chinContour.size() - cheekIndex));
            float cheekToChin = GeometryUtils.distance(GeometryUtils.midpoint(chinContour.get(cheekIndex),
                    chinContour.get(chinContour.size() - cheekIndex)), chinContour.get(0));
            List<Float> widthRatios = new ArrayList<>();
            for (int i = 0; i < angles.length; i++) {
                // Each angle maps to an index as angle/360 of the point count, so with 36 points
                // the angles 30 to 80 give indices 3 to 8.
                int index = (int) (angles[i] / 360.0 * (float) analyzer.contourPointCount);
                float width = GeometryUtils.distance(chinContour.get(index),
                        chinContour.get(chinContour.size() - index));
                // halfWidth is cheekToChin / tan(90° − angle), capped at half the cheek width.
                // With cheekToChin 60 and cheekWidth 100, 30° gives 34.64, while 60° gives 103.9,
                // which is capped to 50.
                float halfWidth = Math.abs(-cheekToChin
                        / (float) Math.tan((90.0 - angles[i]) / 180.0 * 3.1415927410125732));
                if (halfWidth > cheekWidth / 2.0f) {
                    halfWidth = cheekWidth / 2.0f;
                }
                // Each ratio is the measured width over twice halfWidth. A measured width of 55 at
                // 30° gives 55/69.28 ≈ 0.79.
                widthRatios.add(width / (halfWidth * 2.0f));
            }
            int chinType;
            // If the mean of the six ratios is below SHARP_CHIN_RATIO the chin is sharp; otherwise
            // it is blunt.
            if ((float) MathUtils.average(widthRatios) < FaceShapeAnalyzer.SHARP_CHIN_RATIO) {
                chinType = ChinType.SHARP;
            } else {
                chinType = ChinType.BLUNT;
            }

            float widthToLength = analyzer.measureTool.getWidthToLengthRatio();
            // The tool's width-to-length ratio settles the remaining cases. Below LONG_FACE_RATIO
            // gives oblong, rectangle or inverse triangle, depending on jaw and chin. A medium jaw
            // above ROUND_FACE_RATIO is round, and between the two limits it is oval. A wide jaw
            // with a sharp chin is a triangle, and a narrow jaw with a sharp chin is a diamond.
            if (jawType == JawType.MEDIUM) {
                if (widthToLength < FaceShapeAnalyzer.LONG_FACE_RATIO) {
                    shapeNameId = R.string.oblong;
                } else if (widthToLength > FaceShapeAnalyzer.ROUND_FACE_RATIO) {
                    shapeNameId = R.string.round;
                } else {
                    shapeNameId = R.string.oval;
                }
            } else if (jawType == JawType.WIDE && chinType == ChinType.SHARP) {
                shapeNameId = R.string.triangle;
            } else if (jawType == JawType.WIDE && chinType == ChinType.BLUNT) {
                if (widthToLength < FaceShapeAnalyzer.LONG_FACE_RATIO) {
                    shapeNameId = R.string.rectangle;
                } else {
                    shapeNameId = R.string.square;
                }
            } else if (jawType == JawType.NARROW) {
                if (chinType == ChinType.SHARP) {
                    shapeNameId = R.string.diamond;
                } else if (chinType == ChinType.BLUNT) {
                    if (widthToLength < FaceShapeAnalyzer.LONG_FACE_RATIO) {
                        shapeNameId = R.string.inv_triangle;
                    } else {
                        shapeNameId = R.string.heart;
                    }
                } else {
                    shapeNameId = R.string.unknown;
                }
            } else {
                shapeNameId = R.string.unknown;
            }
        } else {
            shapeNameId = R.string.unknown;
        }

        // The image ID is looked up by the chosen name ID. The name text is always set, but a
        // negative image ID leaves the image view unchanged.
        int shapeImageId = (Integer) analyzer.shapeImages.get(shapeNameId);
        shapeTextView.setText(shapeNameId);
        if (shapeImageId >= 0) {
            shapeImageView.setImageResource(shapeImageId);
        }
        // A new share listener is attached each time a result is shown.
        shareResultFab.setOnClickListener(new ShareResultClickListener(this));
    }
    //endregion

    //region Capture photo from camera
    /**
     * Checks permissions
     *
     * @return <code>true</code> if permission granted, <code>false</code> if
     * missing
     */
    final boolean hasStoragePermission() {
        // True when needsPermissions reports nothing still to request from storagePermissions.
        // Both permission result codes re-check this instead of reading grantResults.
        return !PermissionUtils.needsPermissions(this, storagePermissions);
    }

    /**
     * Creates a file in the app's pictures folder
     *
     * @return the file, or <code>null</code> if the folder can't be created
     */
    private static File createPictureFile(String fileName) throws IOException {
        // Files go to a FaceShapeMeter folder inside the public Pictures directory. mkdir creates
        // only that last folder, so the result is null whenever the folder still does not exist
        // afterwards, for example when its parent is absent.
        String storageDirStr =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + File.separator + "FaceShapeMeter";
        File dir = new File(storageDirStr);
        dir.mkdir();

        if (dir.exists()) {
            return new File(dir, fileName);
        }
        return null;
    }

    /**
     * Take image from camera and save it to file
     */
    final void takePicture() {

        // Nothing happens when no app handles ACTION_IMAGE_CAPTURE.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create file and pass it to action
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // Names follow IMG_yyyyMMdd_HHmmss.jpg in the default time zone, so two shots
                // taken in the same second map to one file name.
                String imageFileName = "IMG_" +
                        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                photoFile = createPictureFile(imageFileName + ".jpg");
                if (photoFile != null) {
                    // takenFile is set before the camera starts so that onActivityResult can pick
                    // it up, and onSaveInstanceState keeps it if the activity is recreated in the
                    // meantime.
                    takenFile = photoFile.getAbsolutePath();
                }

            } catch (IOException ex) {
                getString(R.string.can_not_take_picture);
                Toast toast = Toast.makeText(getApplicationContext(), R.string.can_not_take_picture,
                        Toast.LENGTH_SHORT);
                toast.show();
            }

            // Without a target file the camera is not launched. An IOException also ends here,
            // after its toast, because photoFile is still null.
            if (photoFile == null) {
                return;
            }
            // The camera app writes to the file URI passed in EXTRA_OUTPUT, so onActivityResult
            // reads no image data from the returned intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent,
                    REQUEST_CAPTURE_IMAGE); // Image to camera app
            // (take a photo)
        }
    }
    //endregion

    //region Pick image from gallery
    /**
     * Pick image from gallery to work up on shape
     */
    final void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK_IMAGE); // Choose an image file
        }
    }
    //endregion

    //region Work up resulted bitmap
    /**
     * Save result with image
     *
     * @return File with resulted image or <code>null</code> if the folder can't be created
     */
    final File saveResultImage() {
        // Capture result
        View v = findViewById(R.id.coord_layout);
        // The whole coord_layout view is drawn into a bitmap, so the saved picture shows the photo
        // and the result panel as they appear on screen.
        Bitmap bitmap = ImageUtils.captureView(v);

        File file = null;
        FileOutputStream output = null;
        try {
            // The output path is always Pictures/FaceShapeMeter/result/my_face_shape.jpg, so each
            // save replaces the one before. mkdirs creates any absent parent folders.
            String imageFileName = "my_face_shape";
            String storageDirStr = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) +
                    File.separator + "FaceShapeMeter/result";
            File dir = new File(storageDirStr);
            dir.mkdirs();

            if (dir.exists()) {
                file = new File(dir, imageFileName + "." + "jpg");
            }

            // The file is returned once the folder exists and the image is written; else null.
            if (file != null) {
                output = new FileOutputStream(file);
                try {
                    // JPEG quality is 70. A false return from compress or any exception turns the
                    // result into null, and the inner finally closes the stream in every case.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, output)) {
                        file = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            file = null;
        } finally {
            // The bitmap is handed to ImageUtils.recycle in the outer finally, after the write,
            // whether the save succeeded or not.
            ImageUtils.recycle(bitmap);
        }

        return file;
    }
    //endregion

    //region Promo
    /**
     * Checks whether the promo period is still running
     */
    final boolean isPromoActive() {
        // With no stored promo time the start reads as 0, so the check fails. Once a time T is
        // stored, the promo stays active until T + 300000 ms, inclusive.
        SharedPreferences promoPreferences = getSharedPreferences("fsm_promo", MODE_PRIVATE);
        long installTime = promoPreferences.getLong("fsm_promo_time", 0);
        long promoPeriodMilliseconds = 5 * 60 * 1000; // 5 mins
        return System.currentTimeMillis() <= installTime + promoPeriodMilliseconds;
    }

    /**
     * Starts the promo period once enough invitations have been sent
     *
     * @param invitationIds
     *            IDs of the invitations
     */
    @Override
    protected final void onInvitationsSent(String[] invitationIds) {
        // While a promo is running, sent invitations are ignored entirely, and the base handler
        // does not run either.
        if (!isPromoActive()) {
            super.onInvitationsSent(invitationIds);

            // The count is the size of the invitation_ids set in app_prefs, read after the base
            // handler has run, or 0 when the set is absent.
            int countInvitations =
                    getSharedPreferences("app_prefs", MODE_PRIVATE)
                            .getStringSet("invitation_ids", null) != null ?
                            getSharedPreferences("app_prefs", MODE_PRIVATE)
                                    .getStringSet("invitation_ids", null).size() : 0;
            // From three stored IDs upward, the promo start is stamped with the current time and
            // the set is replaced by an empty one, so three more invitations are needed before the
            // next promo.
            if (countInvitations >= 3) {
                // Set installation promo
                SharedPreferences promoPreferences = getSharedPreferences("fsm_promo", MODE_PRIVATE);
                SharedPreferences.Editor editor = promoPreferences.edit();
                long fsmPromoTimeKey = System.currentTimeMillis();
                editor.putLong("fsm_promo_time",
                        fsmPromoTimeKey);
                editor.apply();

                // Remove token
                SharedPreferences preferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
                SharedPreferences.Editor invitationEditor = preferences.edit();
                invitationEditor.putStringSet("invitation_ids", new HashSet<String>());
                invitationEditor.apply();
            }

        }
    }
    //endregion

    //region Navigation drawer workflow
    /**
     * Handles navigation drawer item clicks
     *
     * @param item
     *            Selected navigation item
     * @return result of the base handler
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public final boolean onNavigationItemSelected(MenuItem item) {

        drawerLayout.a();

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The camera and gallery items replay the button clicks, so they go through the same
        // listeners. Every item, these included, then goes to the base handler, whose result is
        // returned.
        if (id == R.id.nav_camera) {
            // Handle the camera action
            AnalyticsTracker.getInstance().trackEvent("NavigationView", "Camera");
            findViewById(R.id.fab_camera).callOnClick();
        } else if (id == R.id.nav_gallery) {
            AnalyticsTracker.getInstance().trackEvent("NavigationView", "Gallery");
            findViewById(R.id.fab_gallery).callOnClick();
        }
        return super.onNavigationItemSelected(item);
    }
    //endregion

    //region Touch listeners
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch event before any view receives it.
        collapseFabs();

        Rect touchRect = new Rect();
        boolean ret = false;
        faceResultLayout.getGlobalVisibleRect(touchRect);

        // A touch outside the visible result panel hides the panel and is consumed without
        // reaching any view. When the panel is hidden, or the touch lands inside it, normal
        // dispatch follows.
        if (!touchRect.contains((int)ev.getX(), (int)ev.getY())
                && faceResultLayout.getVisibility() == View.VISIBLE) {
            faceResultLayout.setVisibility(View.GONE);
            ret = true;
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }
    //endregion

    //region Menu preparation
    @Override
    public final void onHistoryChanged() {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which re-reads canUndo and
        // canRedo.
        invalidateOptionsMenu();
    }
    //endregion

    //region Purchase state
    /**
     * Enables the full version features if purchased or promo is active
     */
    @Override
    protected final void onPurchasesLoaded() {
        super.onPurchasesLoaded();

        // The promo counts here as well, so full-version features are on during the promo window
        // even though the upgrade item stays visible until a purchase.
        if (isPromoActive() ||
                billing.isPurchased("com.velvovik.fsm.iab.full")) {
            FullVersionHelper.enable(this, getString(R.string.fsm_app_name));
        }
    }
    //endregion

    //region Activity callbacks
    //----------------------------------------------------------------------------------------//
    // Activity callbacks
    //----------------------------------------------------------------------------------------//

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance().trackScreen("FSM Activity Started");

        // Check if photo assigned
        new StringBuilder().append("Path to file OnResume: ").append(currentFile).toString();
        // A restored or newly chosen path is loaded by a ResumePhotoTask posted to the view's
        // queue instead of being run inside onResume; an empty path skips it. Photos from
        // onActivityResult appear this way too, because onResume follows that callback.
        if (currentFile.length() > 0) {
            facePhotoView.post(new ResumePhotoTask(MainActivity.this));
        }

        new StringBuilder()
                .append("ivFacePhoto size in onResume = ")
                .append(facePhotoView.getWidth()).append("x")
                .append(facePhotoView.getHeight()).toString();
    }

    /**
     * Results for codes 102 and 103 start the camera or the picker only if storage access is now
     * held. Every code, these two included, is passed to the base class first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAPTURE_PICTURES :
                if (hasStoragePermission()) {
                    takePicture();
                }
                break;
            case REQUEST_UPLOAD_PICTURES :
                if (hasStoragePermission()) {
                    pickImage();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current file paths
        new StringBuilder().append("Call: ").append(getClass().getSimpleName()).append(" ---> ")
                .append(new Exception().getStackTrace()[0].getMethodName()).toString();

        // Saving both paths means a camera capture that recreates this activity can still find its
        // target file in onActivityResult.
        outState.putString("CURRENT_FILE_PATH", currentFile);
        outState.putString("TAKEN_FILE_PATH", takenFile);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Failed or cancelled results, and codes not handled here, go to the base class; the two
        // handled codes return before reaching it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE :
                    if (intent != null) {
                        Uri dataUri = intent.getData();
                        if (dataUri != null) {
                            // A picked image is copied to _tmp.jpg in the app's pictures folder,
                            // replacing the previous pick. currentFile changes only if the copy
                            // leaves a non-empty file, so a failed copy keeps the old photo.
                            String imageFileName = "_tmp";
                            try {
                                File dstFile = createPictureFile(imageFileName + "." + "jpg");

                                if (dstFile != null) {
                                    FileUtils.copyUriToFile(this, dstFile, dataUri);
                                }
                                if (dstFile != null && dstFile.length() > 0) {
                                    currentFile = dstFile.getAbsolutePath();
                                }
                            } catch (IOException e) {
                                getString(R.string.can_not_load_picture);
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.can_not_load_picture,
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                // On IOException only the toast is shown, and the upload event is
                                // not tracked.
                                return;
                            }
                        }
                    }
                    AnalyticsTracker.getInstance().trackEvent("FSM OnActivityResult ", "Picture Uploaded");
                    return;
                case REQUEST_CAPTURE_IMAGE :
                    // Update FileName
                    new StringBuilder().append("Path to file OnActivityResult: ").append(takenFile)
                            .toString();
                    // The captured path becomes the current photo and is added to the gallery.
                    // takenFile is then cleared so a later result cannot reuse it.
                    currentFile = takenFile;

                    ImageUtils.addToGallery(this, currentFile);
                    takenFile = "";
                    AnalyticsTracker.getInstance().trackEvent("FSM OnActivityResult ", "Picture Taken");
                    return;
                default :
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // FullVersionHelper is released before the base class runs its own teardown.
        FullVersionHelper.release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        new StringBuilder()
                .append("ivFacePhoto size in onWindowsFocus = ")
                .append(facePhotoView.getWidth()).append("x")
                .append(facePhotoView.getHeight()).toString();
    }
    //----------------------------------------------------------------------------------------//
    //endregion

    //region MENU
    //----------------------------------------------------------------------------------------//
    // Menu
    //----------------------------------------------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_option_menu, menu);

        // Apply base menu
        getMenuInflater().inflate(R.menu.vtplib_guihelper_option_menu, menu);
        return true;
    }

    /**
     * Undo and redo follow editHistory, and a disabled icon is drawn at alpha 64 out of 255 so it
     * looks dimmed. The upgrade item is hidden only after the full purchase, not during a promo.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Undo
        final MenuItem undoItem = menu.findItem(R.id.action_undo);
        undoItem.setEnabled(editHistory.canUndo());
        undoItem.getIcon().setAlpha(undoItem.isEnabled() ? 255 : 64);
        // Redo
        final MenuItem redoItem = menu.findItem(R.id.action_redo);
        redoItem.setEnabled(editHistory.canRedo());
        redoItem.getIcon().setAlpha(redoItem.isEnabled() ? 255 : 64);
        // Upgrade
        final MenuItem upgradeItem = menu.findItem(R.id.action_upgrade);
        if (billing.isPurchased("com.velvovik.fsm.iab.full")) {
            upgradeItem.setVisible(false);
        } else {
            upgradeItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled branch returns true. Undo and redo first run their history step and then still
     * pass the item to the base handler, whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            AnalyticsTracker.getInstance().trackEvent("Option Menu", "About Item");
            // Show about activity
            if (aboutIntent != null) {
                startActivity(aboutIntent);
            }
            ret = true;
        } else if (id == R.id.action_tools) {
            AnalyticsTracker.getInstance().trackEvent("Option Menu", "Measure Tools Item");

            Intent launchIntent = null;
            id = item.getItemId();
            if (id == R.id.nav_tools) {
                // Go to publisher's page
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(
                        Uri.parse(getString(R.string.vtplib_guihelper_market_developer_mobile_link)));
            } else if (id == R.id.action_tools) {
                // Go to publisher's page, in the Google Play Store app if available
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(
                        getString(R.string.vtplib_guihelper_market_developer_page_link)));

                String url = getString(R.string.vtplib_guihelper_market_developer_page_link);
                Uri uri = Uri.parse(url);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);

                List<ResolveInfo> resolvedApps = getPackageManager()
                        .queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // When the Play Store app (package com.android.vending) can open the
                // developer-page URI, the intent is pinned to its activity. Otherwise any app that
                // accepts ACTION_VIEW for it may open the link.
                ResolveInfo resolvedApp = IntentUtils.findByPackage(resolvedApps, "com.android.vending");
                if (resolvedApp != null) {
                    ActivityInfo activity = resolvedApp.activityInfo;
                    ComponentName componentName = new ComponentName(
                            activity.applicationInfo.packageName, activity.name);
                    launchIntent = launchIntent.setComponent(componentName);

                }

            } else if (id == R.id.nav_rate) {
                // Launch Play Store Rate Reviews
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(getString(
                        R.string.vtplib_guihelper_market_app_mobile_link, getPackageName())));

            } else if (id == R.id.nav_share) {
                // Share the app
                launchIntent = new Intent(this, ShareActivity.class);
            } else if (id == R.id.nav_invite) {
                // Nothing to launch
            } else if (id == R.id.nav_help) {
                // Nothing to launch
            } else if (id == R.id.nav_about) {
                launchIntent = new Intent(this, AboutActivity.class);
            }

            startActivity(launchIntent);

            ret = true;
        } else if (id == R.id.action_upgrade) {

            if (!billing.isPurchased("com.velvovik.fsm.iab.full")) {
                AnalyticsTracker.getInstance().trackEvent("Option Menu", "Upgrade");
                // The dialog builder gets its texts and both listeners before prepare and create
                // are called. The created dialog is kept in purchaseDialog.
                PurchaseDialogBuilder purchaseDialogFactory = new PurchaseDialogBuilder(this);
                purchaseDialogFactory.message = getText(R.string.fsm_iab_purchase_dialog_text);
                purchaseDialogFactory.promoMessage = getText(R.string.fsm_iab_purchase_dialog_promo_text);
                purchaseDialogFactory.purchaseListener = new PurchaseListener(this);
                purchaseDialogFactory.dismissListener = new AnalyticsLogger(this);
                purchaseDialogFactory.prepare();
                purchaseDialog = purchaseDialogFactory.create();
                purchaseDialog.show();
                // The window background is made transparent only after show.
                purchaseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            ret = true;
        } else {
            // Edit group
            if (id == R.id.action_undo) {
                // Undo
                editHistory.undo();
            }
            if (id == R.id.action_redo) {
                // Redo
                editHistory.redo();
            }
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
    //----------------------------------------------------------------------------------------//
    //endregion

    //region BACK KEY PROCESSING
    //----------------------------------------------------------------------------------------//
    // Back key processing
    //----------------------------------------------------------------------------------------//
    @Override
    public void onBackPressed() {

        // Back first closes the result panel, and the default back handling runs only when the
        // panel is already hidden.
        if (faceResultLayout.getVisibility() == View.VISIBLE) {
            faceResultLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
    //----------------------------------------------------------------------------------------//
    //endregion
}
