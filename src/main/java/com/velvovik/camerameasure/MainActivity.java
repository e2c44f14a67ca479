/*
 * Runs the main screen of a face-shape measuring app. It takes a face photo from the camera, the
 * gallery, or an incoming VIEW, SEND or MEASURE_FACE intent, and lets the user adjust a
 * FaceOutlineShape over a zoomable photo view. It then classifies the outline into a named shape.
 * The photo path travels through currentFilePath: onActivityResult or onResume set it,
 * onSaveInstanceState and onCreate carry it across recreation, and onResume posts a
 * LoadFacePhotoTask to display it. Touches on the photo pass through the view's ListenerDispatcher
 * to FaceTouchController, whose model changes call onModelChanged to refresh the undo and redo
 * menu items. Classification and the app rater need either the full-version purchase or a
 * ten-minute promo window opened by sent invitations.
 */
package com.velvovik.camerameasure;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.internal.Preconditions;
import com.velvovik.camerameasure.modes.ShapeMode;
import com.velvovik.camerameasure.modes.ViewMode;
import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.guihelper.AboutActivity;
import com.velvovik.vtplib.guihelper.AppRater;
import com.velvovik.vtplib.guihelper.Analytics;
import com.velvovik.vtplib.guihelper.ShareActivity;
import com.velvovik.vtplib.guihelper.base.BaseDrawerActivity;
import com.velvovik.vtplib.guihelper.base.PurchaseDialogBuilder;
import com.velvovik.vtplib.imagemeasure.ListenerDispatcher;
import com.velvovik.vtplib.imagemeasure.ZoomableImageView;
import com.velvovik.vtplib.imagemeasure.listener.ChangeListener;
import com.velvovik.vtplib.util.FileUtils;
import com.velvovik.vtplib.util.ImageUtils;
import com.velvovik.vtplib.util.PackageUtils;
import com.velvovik.vtplib.util.PermissionUtils;
import com.velvovik.vtplib.util.PointGeometry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the drawer's navigation listener and as the ChangeListener of measureController. Its
 * view fields are filled in onCreate and then used by the static helpers and by the click listener
 * classes, which receive the activity as an argument.
 */
public class MainActivity extends BaseDrawerActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ChangeListener {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are separate
     * from the permission request codes 102, 103 and 111 used with the permission dialogs.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    /**
     * Holds the face outline model and its undo/redo history. It is created in onCreate around
     * facePhotoView and read by showFaceShapeResult and onPrepareOptionsMenu.
     */
    FaceTouchController measureController;
    // Permissions
    static final String[] storagePermissions =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ZoomableImageView facePhotoView;
    LinearLayout faceResultLayout;
    /**
     * Path of the photo to display. An empty string means no photo, and onResume loads the photo
     * only when this is non-empty.
     */
    private String currentFilePath = "";
    /**
     * Path that launchCamera reserves for the camera to write to. It becomes currentFilePath only
     * on a RESULT_OK capture, after which it is reset to empty.
     */
    private String takenFilePath = "";
    FloatingActionButton fabCamera;
    FloatingActionButton fabGallery;
    FloatingActionButton fabPlus;
    /**
     * Keeps the last purchase dialog built from the upgrade option.
     */
    AlertDialog upgradeDialog;

    /**
     * The menu counts as open only when both the camera and the gallery buttons are visible, and
     * in that case it collapses. In every other state both buttons are shown and the plus button
     * shrinks to half size; collapseFabMenu later scales it back to 1.
     */
    static void toggleFabMenu(MainActivity activity) {
        if (activity.fabCamera.getVisibility() == View.VISIBLE
                && activity.fabGallery.getVisibility() == View.VISIBLE) {
            activity.collapseFabMenu();
        } else {
            activity.fabCamera.show();
            activity.fabGallery.show();
            activity.fabPlus.animate()
                    .scaleX(0.5f)
                    .scaleY(0.5f)
                    .start();
        }
    }

    /**
     * Shows the result panel and chooses a shape name from three inputs: the outline's contour
     * type, its width class and its width-to-height ratio. It then sets the matching image and
     * shows either the share button or the confirm button.
     */
    static void showFaceShapeResult(MainActivity activity) {
        // Oblong is only the fallback: it stays when the contour is Round, or Pointed and Wide,
        // and the ratio is below ShapeClassifier.thresholdLow.
        int shapeNameRes = R.string.oblong;
        activity.faceResultLayout.setVisibility(View.VISIBLE);
        FloatingActionButton shareButton = (FloatingActionButton) activity.findViewById(R.id.fbShareResult);
        ImageView shapeImageView = (ImageView) activity.findViewById(R.id.ivFaceShapeResult);
        TextView shapeTextView = (TextView) activity.findViewById(R.id.tvFaceShapeResult);
        // Both the resources and the classifier are built from the controller's first model, which
        // is the FaceOutlineShape added at the end of onCreate.
        FaceShapeResources shapeResources = new FaceShapeResources(activity,
                (FaceOutlineShape) activity.measureController.getFirstModel());
        ShapeClassifier classifier = new ShapeClassifier(shapeResources, "B");
        FaceOutlineShape shape = (FaceOutlineShape) activity.measureController.getFirstModel();

        // The shape is only classified in promo mode or in the full version
        if (activity.isPromoActive() || activity.billingHelper.isPurchased("com.velvovik.fsm.iab.full")) {
            // The contour and the width class come from the classifier's measure provider modes.
            // Together with widthToHeight they select exactly one branch below.
            ShapeMode.ShapeType contour = classifier.measureProvider.getShapeMode().resolve(shape);
            ViewMode.ScreenWidth width = classifier.measureProvider.getViewMode().resolve(shape);
            // Width is the distance between the temples (landmarks 1 and 5) scaled by the image
            // width, height is the distance from the top to the chin (landmarks 0 and 3) scaled by
            // the image height; 300 px wide over 400 px high gives 0.75.
            float widthToHeight = PointGeometry.distance(shape.getLandmark(1), shape.getLandmark(5)) * shape.imageSize.width
                    / (PointGeometry.distance(shape.getLandmark(0), shape.getLandmark(3)) * shape.imageSize.height);
            Log.v("VTP ALG W2H TH: ", "" + ShapeClassifier.thresholdLow);
            Log.v("VTP ALG W2H: ", String.valueOf(widthToHeight));
            // Round contour. A ratio below thresholdLow keeps oblong, a ratio above thresholdHigh
            // gives round, and a ratio from thresholdLow to thresholdHigh inclusive gives oval.
            if (contour == ShapeMode.ShapeType.Round) {
                if (!(widthToHeight < ShapeClassifier.thresholdLow)) {
                    if (widthToHeight > ShapeClassifier.thresholdHigh) {
                        shapeNameRes = R.string.round;
                    } else {
                        shapeNameRes = R.string.oval;
                    }
                }
            } else if (contour == ShapeMode.ShapeType.Square && width == ViewMode.ScreenWidth.Narrow) {
                shapeNameRes = R.string.triangle;
            } else if (contour == ShapeMode.ShapeType.Square && width == ViewMode.ScreenWidth.Wide) {
                // Square and Wide: a ratio under thresholdLow reads as rectangle, and any other
                // ratio reads as square.
                if (widthToHeight < ShapeClassifier.thresholdLow) {
                    shapeNameRes = R.string.rectangle;
                } else {
                    shapeNameRes = R.string.square;
                }
            } else if (contour == ShapeMode.ShapeType.Pointed) {
                // Pointed contour. Narrow gives diamond. Wide with a ratio under thresholdLow
                // keeps oblong. Any other width gives unknown.
                if (width == ViewMode.ScreenWidth.Narrow) {
                    shapeNameRes = R.string.diamond;
                } else if (width == ViewMode.ScreenWidth.Wide) {
                    if (!(widthToHeight < ShapeClassifier.thresholdLow)) {
                        // Compares the average y of point 1 and the last point with the y of point
                        // 0. For example, y values 100 and 120 average 110; against a point 0 at y
                        // 150 the result is heart, and against y 90 it is inv_triangle.
                        int size = shape.points.size();
                        float y = shape.getPoint(1).y;
                        if (0.5 * (shape.getPoint(size - 1).y + y) < shape.getPoint(0).y) {
                            shapeNameRes = R.string.heart;
                        } else {
                            shapeNameRes = R.string.inv_triangle;
                        }
                    }
                } else {
                    shapeNameRes = R.string.unknown;
                }
            } else {
                shapeNameRes = R.string.unknown;
            }
        } else {
            // Without promo or purchase the name is always unknown, so the free version never
            // shows a classified shape.
            shapeNameRes = R.string.unknown;
        }

        // The resource map pairs each name string id with an image id. A negative image id leaves
        // the image view as it was and only the text changes.
        int imageRes = shapeResources.resourceMap.get(shapeNameRes).intValue();
        shapeTextView.setText(shapeNameRes);
        if (imageRes >= 0) {
            shapeImageView.setImageResource(imageRes);
        }
        shareButton.setOnClickListener(new ShareResultListener(activity));
        FloatingActionButton confirmButton = (FloatingActionButton) activity.findViewById(R.id.fbConfirmResult);
        confirmButton.setOnClickListener(new ConfirmResultListener(activity));
        // When the activity was started with an action containing MEASURE_FACE, the confirm button
        // replaces the share button. For every other action only the share button is shown.
        if (activity.getIntent().getAction().contains("MEASURE_FACE")) {
            shareButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses the open state set by toggleFabMenu. dispatchTouchEvent also calls it for taps
     * outside the two small buttons.
     */
    final void collapseFabMenu() {
        fabCamera.hide();
        fabGallery.hide();
        fabPlus.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .start();
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again, which re-reads canUndo and
     * canRedo for the two icons after each model change.
     */
    @Override
    public final void onModelChanged() {
        invalidateOptionsMenu();
    }

    /**
     * True only when no entry of storagePermissions is missing.
     */
    final boolean hasStoragePermission() {
        return !PermissionUtils.hasMissingPermission(this, storagePermissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VTP", "Call: " + this.getClass().getSimpleName() + " ---> " + new Exception().getStackTrace()[0].getMethodName());
        setContentView(R.layout.app_bar_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        // Restores both paths under the same keys that onSaveInstanceState writes. This way a
        // photo taken while the activity was recreated can still be matched in onActivityResult.
        if (savedInstanceState != null) {
            currentFilePath = savedInstanceState.getString("CURRENT_FILE_PATH");
            takenFilePath = savedInstanceState.getString("TAKEN_FILE_PATH");
        } else {
            currentFilePath = "";
            takenFilePath = "";
        }
        // Request code for the first-run storage request. onRequestPermissionsResult acts only on
        // 102 and 103, so this request gets no follow-up here.
        int permissionCode = 111;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is set to false before the request is made. The prompt therefore appears on the
        // first launch only, even if the user denies it or leaves without answering.
        boolean firstRun = preferences.getBoolean("firstRun", true);
        if (firstRun) {
            preferences.edit().putBoolean("firstRun", false).apply();
        }
        if (firstRun) {
            // Ask for the storage permission on the first run only
            if (PermissionUtils.hasMissingPermission(this, storagePermissions)) {
                ActivityCompat.requestPermissions(this, storagePermissions, permissionCode);
            }
        }

        // Every floating button gets a listener object that holds this activity. The camera and
        // gallery buttons can also be triggered from the drawer through callOnClick.
        fabCamera = (FloatingActionButton) findViewById(R.id.fab_camera);
        fabCamera.setOnClickListener(new CameraButtonListener(this));

        fabGallery = (FloatingActionButton) findViewById(R.id.fab_gallery);
        fabGallery.setOnClickListener(new GalleryButtonListener(this));

        fabPlus = (FloatingActionButton) findViewById(R.id.fab_plus);
        fabPlus.setOnClickListener(new MainActivityActionListener(this));

        FloatingActionButton fabReset = (FloatingActionButton) findViewById(R.id.fab_reset);
        fabReset.setOnClickListener(new ResetButtonListener(this));

        FloatingActionButton fabCheckShape = (FloatingActionButton) findViewById(R.id.fab_check_shape);
        fabCheckShape.setOnClickListener(new CheckShapeButtonListener(this));

        // The toggle ties the toolbar's drawer icon to drawerLayout. syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();


        if (navigationView != null) {
            int headerCount = navigationView.getHeaderCount();
            if (headerCount > 0) {
                // Remove the first header before the library header is added in its place.
                navigationView.removeHeaderView(navigationView.getHeaderView(0));
            }
            navigationView.inflateHeaderView(R.layout.vtplib_guihelper_nav_header);
        }

        if (navigationView != null) {
            // Clearing first leaves the drawer with exactly the app's menu followed by the
            // library's menu appended after it.
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
            navigationView.inflateMenu(com.velvovik.vtplib.guihelper.R.menu.vtplib_guihelper_nav_drawer_menu);
        }
        setupTutorial(R.array.tutorial_id_array, R.array.tutorial_res_array, R.array.tutorial_text_array);

        CharSequence aboutText = this.getText(R.string.app_about);
        String websiteUri = getString(R.string.app_webpage);

        // The About intent carries the app's about text and website. It is only started when the
        // About option is chosen.
        aboutIntent = new
                Intent(this, AboutActivity.class);
        aboutIntent = this.aboutIntent.putExtra("about_text", aboutText);
        aboutIntent = this.aboutIntent.putExtra("about_website", websiteUri);
        String title = getString(R.string.fsm_invites_title);
        CharSequence message = getString(R.string.fsm_invites_message);
        CharSequence callToAction = getString(R.string.fsm_invites_calltoaction);
        String gaTrackingId = Analytics.getInstance().trackingId;

        // inviteBuilder collects the app-invite extras on its intent a. Each check below throws
        // during onCreate if a string resource breaks its limit; for example, a 101-character
        // invite message raises IllegalArgumentException.
        com.google.android.gms.appinvite.d.a inviteBuilder = new com.google.android.gms.appinvite.d.a(title);
        if (message != null && message.length() > 100) {
            throw new IllegalArgumentException(String.format("Message must be %d chars or less.", 100));
        }
        inviteBuilder.a.putExtra("com.google.android.gms.appinvite.MESSAGE", message);

        Uri deepLink = Uri.parse("www.developer.example");
        if (deepLink != null) {
            inviteBuilder.a.putExtra("com.google.android.gms.appinvite.DEEP_LINK_URL", deepLink);
        } else {
            inviteBuilder.a.removeExtra("com.google.android.gms.appinvite.DEEP_LINK_URL");
        }

        // The custom image uses the android.resource scheme, so it counts as a content URI. The
        // extension check is skipped and read permission is granted on the intent instead.
        Uri customImage = Uri.parse("android.resource://com.velvovik.faceshapemeter/drawable/fsm_800x600");
        Preconditions.checkNotNull(customImage);
        Preconditions.checkArgument(customImage.isAbsolute(), "Image uri is not an absolute uri. Did you forget to add a scheme to the Uri?");
        String scheme = customImage.getScheme().toLowerCase();
        boolean isContentUri = scheme.equals("android.resource") || scheme.equals("content") || scheme.equals("file");
        Preconditions.checkArgument(isContentUri || scheme.equals("http") || scheme.equals("https"),
                "Image uri must be a content URI with scheme \"android.resource\", \"content\" or \"file\", or a network url with scheme \"http\" or \"https\".");
        if (!isContentUri) {
            String uriString = customImage.toString();
            // For a network URL ending in /face.PNG, the file name is face.PNG and the extension
            // is png. A name without a dot gives a null extension, which passes the check.
            String fileName = uriString.substring(uriString.lastIndexOf("/") + 1, uriString.length());
            String extension;
            if (fileName == null) {
                extension = null;
            } else if (fileName.lastIndexOf(".") == -1) {
                extension = null;
            } else {
                extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
            }
            Preconditions.checkArgument(TextUtils.isEmpty(extension) || com.google.android.gms.appinvite.d.a(extension),
                    extension + " images are not supported. Only jpg, jpeg, or png images are supported.");
        }
        // Rebuilds the URI with its scheme lowercased, so that ANDROID.RESOURCE and
        // android.resource end up the same on the intent.
        inviteBuilder.a.setData(customImage.buildUpon().scheme(scheme).build());
        if (isContentUri) {
            inviteBuilder.a.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The call-to-action text must be 2 to 20 characters long. Text of 1 or of 21 characters
        // throws during onCreate.
        if (callToAction == null || callToAction.length() < 2 || callToAction.length() > 20) {
            throw new IllegalArgumentException(String.format("Text must be between %d and %d chars in length.",
                    2, 20));
        }
        inviteBuilder.a.putExtra("com.google.android.gms.appinvite.BUTTON_TEXT", callToAction);
        inviteBuilder.a.putExtra("com.google.android.gms.appinvite.GOOGLE_ANALYTICS_TRACKING_ID", gaTrackingId);

        // The email subject and the email HTML content must be set together. When they are set,
        // there may be no custom image and no button text, so with the image and button set above
        // only the path with both empty gets through.
        if (!TextUtils.isEmpty(inviteBuilder.b)) {
            Preconditions.checkNotNull(inviteBuilder.c, "Email html content must be set when email subject is set.");
            Preconditions.checkArgument(inviteBuilder.a.getData() == null, "Custom image must not be set when email html content is set.");
            Preconditions.checkArgument(TextUtils.isEmpty(inviteBuilder.a.getCharSequenceExtra("com.google.android.gms.appinvite.BUTTON_TEXT")),
                    "Call to action text must not be set when email html content is set.");
            inviteBuilder.a.putExtra("com.google.android.gms.appinvite.EMAIL_SUBJECT", inviteBuilder.b);
            inviteBuilder.a.putExtra("com.google.android.gms.appinvite.EMAIL_CONTENT", inviteBuilder.c);
        } else if (!TextUtils.isEmpty(inviteBuilder.c)) {
            throw new IllegalArgumentException("Email subject must be set when email html content is set.");
        }
        // The finished intent is stored in inviteIntent. onInvitationsSent handles the result.
        inviteIntent = inviteBuilder.a;

        SharedPreferences prefs = getSharedPreferences("app_prefs",
                MODE_PRIVATE);
        // The tutorial shows only when the stored launch_count equals 1. With no stored value the
        // default of 0 applies and it is skipped.
        long launchCount = prefs.getLong("launch_count", 0);
        if (launchCount == 1) {
            super.showTutorial();
        }

        setAppConfig(new IabProducts());

        faceResultLayout = (LinearLayout) findViewById(R.id.llFaceResultRoot);
        facePhotoView = (ZoomableImageView) findViewById(R.id.ivFacePhoto);
        // The controller draws on and edits the shape shown in facePhotoView.
        measureController =
                new FaceTouchController(facePhotoView);

        // Route the photo view's touches to the measure controller
        facePhotoView.setOnTouchListener(null);
        // The dispatcher is created on demand, and the containsListener guard keeps the controller from
        // being added twice.
        if (facePhotoView.listenerDispatcher == null) {
            facePhotoView.listenerDispatcher = new ListenerDispatcher();
        }
        ListenerDispatcher dispatcher = facePhotoView.listenerDispatcher;
        if (!dispatcher.containsListener(measureController)) {
            dispatcher.listeners.add(measureController);
        }
        facePhotoView.setOnTouchListener(facePhotoView.listenerDispatcher);

        // The single outline becomes the controller's first model, which showFaceShapeResult casts
        // back to FaceOutlineShape. initHistory runs only after the model is added, and the change
        // listener is attached last.
        FaceOutlineShape shape = new FaceOutlineShape();
        shape.markChanged();
        measureController.addModel(shape);
        measureController.initHistory();
        measureController.setChangeListener(this);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted storage permission resumes the action that asked for it: 102 continues to the
        // camera and 103 to the gallery. A denial does nothing further.
        if (requestCode == 102) {
            if (hasStoragePermission()) {
                launchCamera();
            }
        } else if (requestCode == 103) {
            if (hasStoragePermission()) {
                pickFromGallery();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        Log.d("VTP", "Call: " + this.getClass().getSimpleName() + " ---> " + new Exception().getStackTrace()[0].getMethodName());
        // Both paths are saved so that a camera capture survives recreation of the activity while
        // the camera app is in front.
        outState.putString("CURRENT_FILE_PATH", currentFilePath);
        outState.putString("TAKEN_FILE_PATH", takenFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_option_menu, menu);
        getMenuInflater().inflate(R.menu.vtplib_guihelper_option_menu, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Disabled undo and redo icons are drawn at alpha 64 out of 255, about a quarter opacity.
        // Enabled icons are drawn fully opaque.
        MenuItem undoItem = menu.findItem(R.id.action_undo);
        undoItem.setEnabled(measureController.canUndo());
        undoItem.getIcon().setAlpha(undoItem.isEnabled()?255:64);
        MenuItem redoItem = menu.findItem(R.id.action_redo);
        redoItem.setEnabled(measureController.canRedo());
        redoItem.getIcon().setAlpha(redoItem.isEnabled()?255:64);

        // The upgrade item is hidden once the full-version product is purchased.
        MenuItem item = menu.findItem(R.id.action_upgrade);
        if(item != null && billingHelper.isPurchased("com.velvovik.fsm.iab.full")){
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.getInstance().sendScreen("FSM Activity Started");
        Intent intent = getIntent();
        if(intent != null)
        {
            String action = intent.getAction();
            Uri photoUri = null;

            // VIEW and MEASURE_FACE intents carry the photo as their data URI, while SEND carries
            // it in EXTRA_STREAM. Any other action leaves photoUri null, and copyUriToFile then
            // does nothing.
            if(action != null && (TextUtils.equals(action, Intent.ACTION_VIEW) || action.contains("MEASURE_FACE"))) {
                photoUri = intent.getData();
                ComponentName component = this.getCallingActivity();
                if(component != null)
                {
                    Analytics.getInstance().sendScreen("FSM Calling Activity: " + component.toString());
                }
            } else if(action != null && TextUtils.equals(action, Intent.ACTION_SEND)){
                photoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }

            // An empty postfix copies the photo to a temporary file in the external cache. onPause
            // clears that cache when the activity finishes.
            copyUriToFile(photoUri, "");

            Log.v("VTP_VIEW", currentFilePath);

            // The data is cleared and the stream extra is overwritten so that the next onResume
            // with the same intent does not copy the photo again.
            intent.setData(null);
            intent.putExtra(Intent.EXTRA_STREAM, "");
        }
        final String filePath = currentFilePath;
        Log.d("VTP", "Path to file OnResume: " + filePath);
        if(filePath.length() > 0) {
            // The load is posted to the view's queue instead of run here. The logged view size
            // below may still be zero on the first resume.
            facePhotoView.post(new LoadFacePhotoTask(this, filePath));
        }
        Log.d("VTP", "ivFacePhoto size in onResume = " + facePhotoView.getWidth() + "x" + facePhotoView.getHeight());
    }

    @Override
    protected void onPause() {
        // The cache is cleared only when the activity is finishing. Temporary photo copies
        // therefore survive an ordinary pause or a recreation.
        if (isFinishing()) {
                Log.d("VTP", "Activity is finishing!");
                File cacheDir = getExternalCacheDir();

                FileUtils.clearCache(cacheDir);

        }
        super.onPause();
    }



    @Override
    protected final void showAppRater() {
        if(isPromoActive() || billingHelper.isPurchased("com.velvovik.fsm.iab.full")) // if promo mode is on or app is full version
        {
            AppRater.showRater(this, getString(R.string.fsm_app_name));
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any rater that showAppRater showed before the activity is destroyed.
        AppRater.dismissRater();
        super.onDestroy();
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("VTP", "ivFacePhoto size in onWindowsFocus = " + facePhotoView.getWidth() + "x" + facePhotoView.getHeight());
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {

            Analytics.getInstance().sendEvent("Option Menu", "About Item");
            if(aboutIntent!=null) {
                startActivity(aboutIntent);
            }
            return true;
        }
        // Inside this branch the target is chosen by further comparisons against the library's
        // item ids. The intent that results is started unconditionally at the end.
        if (itemId == R.id.action_tools) {
            Analytics.getInstance().sendEvent("Option Menu", "Measure Tools Item");
            Intent intent = null;
            if (itemId == com.velvovik.vtplib.guihelper.R.id.nav_tools) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(
                        Uri.parse(
                                getString(com.velvovik.vtplib.guihelper.R.string.vtplib_guihelper_market_developer_mobile_link)));
            } else {
                if (itemId == com.velvovik.vtplib.guihelper.R.id.action_tools) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(com.velvovik.vtplib.guihelper.R.string.vtplib_guihelper_market_developer_page_link)));

                    // Prefer the Play Store app for the developer page if it is installed
                    String pageRequest = getString(com.velvovik.vtplib.guihelper.R.string.vtplib_guihelper_market_developer_page_link);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(pageRequest));
                    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(webIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    ResolveInfo info = PackageUtils.findResolveInfo(activities,
                            "com.android.vending");

                    // If the Play Store app can open the developer page link, the intent is pinned
                    // to that component. Otherwise it is left for the system to resolve.
                    if ((info)!=null) {
                        ActivityInfo activityInfo = info.activityInfo;
                        ComponentName name = new ComponentName(
                                activityInfo.applicationInfo.packageName, activityInfo.name);
                        intent= intent.setComponent(name);
                    }
                } else {
                    if (itemId == com.velvovik.vtplib.guihelper.R.id.nav_rate) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(
                                getString(com.velvovik.vtplib.guihelper.R.string.vtplib_guihelper_market_app_mobile_link,
                                        this.getPackageName())));
                    } else if (itemId == com.velvovik.vtplib.guihelper.R.id.nav_share) {
                        intent = new Intent(this, ShareActivity.class);
                    } else if (itemId == com.velvovik.vtplib.guihelper.R.id.nav_about) {
                        intent = new Intent(this, AboutActivity.class);
                    }
                }
            }
            startActivity(intent);

            return true;
        }

        if(item.getItemId() == R.id.action_upgrade)
        {
            // The purchase dialog is built only when the full version is not owned. Either way the
            // item counts as handled.
            if ( !billingHelper.isPurchased("com.velvovik.fsm.iab.full") ){
                Analytics.getInstance().sendEvent("Option Menu", "Upgrade");
                PurchaseDialogBuilder b = new PurchaseDialogBuilder(this);
                b.message = getText(R.string.fsm_iab_purchase_dialog_text);
                b.promoText = getText(R.string.fsm_iab_purchase_dialog_promo_text);
                b.purchaseListener = new PurchaseClickListener(this);
                b.cancelListener = new DismissPromoListener(this);
                b.prepare();
                upgradeDialog = b.create();
                upgradeDialog.show();
                // The transparent background is set after show(), when the dialog's window exists.
                upgradeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return true;
        }

        // Undo and redo do not return early. After acting on the controller they continue to the
        // superclass handler.
        if (item.getItemId() == R.id.action_undo) {
            measureController.undo();
        }
        if (item.getItemId() == R.id.action_redo) {
            measureController.redo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();

        // callOnClick runs the floating buttons' own listeners, so the drawer items and the
        // buttons follow the same path.
        if (id == R.id.nav_camera) {
            Analytics.getInstance().sendEvent("NavigationView", "Camera");
            findViewById(R.id.fab_camera).callOnClick();
        } else if (id == R.id.nav_gallery) {
            Analytics.getInstance().sendEvent("NavigationView", "Gallery");
            findViewById(R.id.fab_gallery).callOnClick();
        }

        return super.onNavigationItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results are handled here. On a cancel, currentFilePath keeps the previous
        // photo and takenFilePath stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    Log.d("VTP", "Path to file OnActivityResult: " + takenFilePath);
                    // The camera wrote to the path reserved in launchCamera. scanFile is called on
                    // that path before takenFilePath is reset to empty.
                    currentFilePath = takenFilePath;
                    ImageUtils.scanFile(this, currentFilePath);
                    takenFilePath = "";
                    Analytics.getInstance().sendEvent("FSM OnActivityResult ", "Picture Taken");
                    break;
                case REQUEST_PICK_PHOTO:
                    Uri photoUri = intent.getData();
                    // The _tmp postfix copies the picked image to
                    // Pictures/FaceShapeMeter/_tmp.jpg, which each new pick overwrites.
                    copyUriToFile(photoUri, "_tmp");
                    Analytics.getInstance().sendEvent("FSM OnActivityResult ", "Picture Uploaded");
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Copies the content at photoUri into a local file and points currentFilePath at it. A null
     * URI leaves everything unchanged.
     */
    private void copyUriToFile(Uri photoUri, String postfix) {
        try {
            File file = null;
            if (photoUri != null) {
                if(postfix.length()>0) {
                    String path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) +
                            File.separator + "FaceShapeMeter";

                    final File filesDir = new File(path);
                    // mkdir creates only the last folder, so FaceShapeMeter appears only if the
                    // Pictures folder already exists. If it does not, file stays null and nothing
                    // is copied.
                    filesDir.mkdir();
                    if (filesDir.exists()) {
                        file = new File(filesDir, postfix + ".jpg");
                    }
                } else {
                    // A null suffix makes createTempFile use .tmp, giving a name such as img
                    // followed by digits and .tmp in the external cache.
                    file = File.createTempFile("img", null, getExternalCacheDir());
                }

                if (file != null){
                    FileUtils.copy(this, file, photoUri);
                    // An empty copy leaves currentFilePath on the previous photo. Only a file with
                    // at least one byte replaces it.
                    if (file.length() > 0) {
                        currentFilePath = file.getAbsolutePath();
                    }
                }
            }
        } catch (IOException e) {
                // On an IOException the user sees a short toast and currentFilePath keeps its old
                // value.
                Log.e("VTP", getString(R.string.can_not_load_picture));
                Toast.makeText(getApplicationContext(), R.string.can_not_load_picture, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reserves a file for the capture and starts the camera for REQUEST_TAKE_PHOTO. If no activity
     * can handle the capture intent, nothing happens.
     */
    final void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // create the file where the photo should go
            File photoFile = null;
            // The name is IMG_ followed by the date and time in yyyyMMdd_HHmmss form, so two
            // captures in the same second share a file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "IMG_" + timeStamp;
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) +
                    File.separator + "FaceShapeMeter";

            final File filesDir = new File(path);
            filesDir.mkdir();
            if (filesDir.exists()) {
                photoFile = new File(filesDir, imageFileName + ".jpg");
            }

            if (photoFile != null) {
                // The path is stored before the camera starts, so onActivityResult and a recreated
                // activity can both find it.
                takenFilePath = photoFile.getAbsolutePath();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    final void pickFromGallery() {
        // Launch picture selector.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        }
    }

    /**
     * Captures the coord_layout view as a bitmap and writes it to
     * Pictures/FaceShapeMeter/result/my_face_shape.jpg, replacing any earlier result. It returns
     * the file, or null if the folder or the write fails.
     */
    final File saveResultImage() {
        View imageView = findViewById(R.id.coord_layout);
        Bitmap bitmap = ImageUtils.captureView(imageView);
        FileOutputStream out = null;
        String imageFileName = "my_face_shape";
        String imageExtension = "jpg";
        File photoFile = null;

        try {
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + "FaceShapeMeter/result";
            File fileDir = new File(path);
            // mkdirs: the result folder sits in FaceShapeMeter, which may not exist yet.
            fileDir.mkdirs();
            if (fileDir.exists()) {
                photoFile = new File(fileDir, imageFileName + "." + imageExtension);
            }
            if (photoFile == null) {
                return null;
            }
            try {
                out = new FileOutputStream(photoFile);
                // JPEG at quality 70; a failed write returns null, so nothing is shared.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                    photoFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                photoFile = null;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The bitmap is recycled in the outer finally, so this also runs on the early null
            // return.
            ImageUtils.recycleBitmap(bitmap);
        }

        return photoFile;
    }

    @Override
    public void onBackPressed() {
        // The first back press hides an open result panel. Only a press with the panel hidden
        // leaves the screen.
        if(faceResultLayout.getVisibility() == View.VISIBLE) {
            faceResultLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onInvitationsSent(String[] ids) {
        // Invitations start a promo only while no promo is running. If one is running, nothing
        // changes, including the stored ids.
        if (!isPromoActive()) {
            super.onInvitationsSent(ids);

            int successInvitations = 0;
            Set<String> intIDset = getSharedPreferences("app_prefs", MODE_PRIVATE)
                                                    .getStringSet("invitation_ids", null);
            if(intIDset != null) {
                successInvitations = intIDset.size();
            }
            // One or more stored invitation ids start a new ten-minute window at the current time.
            // The id set is then emptied, so the next window needs new invitations.
            if (successInvitations > 0) {
                SharedPreferences.Editor editor = getSharedPreferences("fsm_promo", MODE_PRIVATE).edit();
                editor.putLong("fsm_promo_time", System.currentTimeMillis());
                editor.apply();

                SharedPreferences.Editor ideditor = getSharedPreferences("app_prefs", MODE_PRIVATE).edit();
                ideditor.putStringSet("invitation_ids", new HashSet<String>());
                ideditor.apply();
            }
        }
    }

    /**
     * The promo is active from the stored time through 600000 ms later. For example, a time stored
     * at T stays active until T+600000. With no stored time, the default of 0 makes the check
     * false for any current clock.
     */
    final boolean isPromoActive() {
        long promoTime = getSharedPreferences("fsm_promo",
                MODE_PRIVATE).getLong("fsm_promo_time", 0);
        return System.currentTimeMillis() <= promoTime + 10*60*1000;
    }

    /**
     * Runs for every touch event before any view sees it. A touch outside both visible small
     * buttons collapses the menu, and a touch outside a visible result panel hides it; both of
     * these consume the event. Only other touches are dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect cameraRect = new Rect();
        Rect galleryRect = new Rect();
        fabCamera.getGlobalVisibleRect(cameraRect);
        fabGallery.getGlobalVisibleRect(galleryRect);
        if (!cameraRect.contains((int)event.getX(), (int)event.getY()) && fabCamera.getVisibility() == View.VISIBLE
                && !galleryRect.contains((int)event.getX(), (int)event.getY()) && fabGallery.getVisibility() == View.VISIBLE) {
            collapseFabMenu();
        } else {
            Rect resultRect = new Rect();
            faceResultLayout.getGlobalVisibleRect(resultRect);
            if (!resultRect.contains((int)event.getX(), (int)event.getY()) && faceResultLayout.getVisibility() == View.VISIBLE) {
                faceResultLayout.setVisibility(View.GONE);
            } else {
                return super.dispatchTouchEvent(event);
            }
        }
        return true;
    }
}
