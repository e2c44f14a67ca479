/*
 * Drives MainActivity's drawer, tutorial overlay, rating prompt and link screens through
 * Robolectric, checking the intents started and the text shown. Most tests first dismiss the
 * launch's tutorial with back, then pick drawer items through select. select idles the main looper
 * so queued work runs before the assertions. texts walks the view tree for visible text, and
 * settle draws frames so the drawer animation can finish. AppRater.dialog is static and outlives a
 * launch, so it is reset to null where a later launch must be judged alone.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.guihelper.AboutActivity;
import com.velvovik.vtplib.guihelper.AppRater;
import com.velvovik.vtplib.guihelper.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class DrawerTest extends AppTestBase {
    /**
     * Performs the item's action as a tap would, then idles so any started activity or shown
     * dialog is recorded before the caller checks it.
     */
    static void select(MainActivity activity, int itemId) {
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Depth-first walk that collects text from shown TextViews only; isShown also checks
     * ancestors, so text under a hidden parent is skipped.
     */
    static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Invites: the drawer item starts the app-invite request for a result. A cancelled result
     * shows a failure snackbar and unlocks nothing. An OK result with ids starts the promo.
     */
    @Test
    public void invitesSentStartTheTenMinutePromo() {
        MainActivity activity = launch(launcherIntent());
        // Back removes the tutorial overlay shown on launch, leaving the activity running.
        activity.onBackPressed();
        select(activity, R.id.nav_invite);
        // The invite is started for a result, so it is read from the shadow's for-result queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent invite = request.intent;
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        assertEquals(activity.getString(R.string.fsm_invites_message),
                invite.getCharSequenceExtra("com.google.android.gms.appinvite.MESSAGE").toString());
        assertEquals(Uri.parse("www.developer.example"), invite.getParcelableExtra("com.google.android.gms.appinvite.DEEP_LINK_URL"));
        assertEquals("android.resource://com.velvovik.faceshapemeter/drawable/fsm_800x600", invite.getDataString());
        assertEquals("Install now", invite.getCharSequenceExtra("com.google.android.gms.appinvite.BUTTON_TEXT").toString());
        assertEquals("UA-XXXXXXXX-X", invite.getStringExtra("com.google.android.gms.appinvite.GOOGLE_ANALYTICS_TRACKING_ID"));

        // A cancelled invite shows the failure and unlocks nothing.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.vtplib_guihelper_invites_invitation_failed),
                ((TextView) PhotoTest.snackbar(activity).findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(activity.isPromoActive());

        // Two invitation ids come back in an OK result; afterwards the stored invitation_ids set
        // is expected to be empty, not to hold them.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"id-1", "id-2"}));
        assertTrue(activity.isPromoActive());
        assertTrue(activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getStringSet("invitation_ids", null).isEmpty());
        // With the promo active, the check-shape button fills in the result view, here with Oval.
        activity.findViewById(R.id.fab_check_shape).performClick();
        assertEquals("Oval", ((TextView) activity.findViewById(R.id.tvFaceShapeResult)).getText().toString());
    }

    @Test
    public void tutorialStepsBySwipeAndShowsAgainFromHelp() {
        MainActivity activity = launch(launcherIntent());
        String[] steps = activity.getResources().getStringArray(R.array.tutorial_text_array);
        View overlay = activity.drawerLayout.findViewWithTag("TUTORIAL_OVERLAY");
        assertTrue(texts(overlay, new ArrayList<String>()).contains(steps[0]));

        // Coordinates are in the overlay's own space: a 240-pixel drag split into five moves by
        // drag.
        drag(overlay, 280, 200, 40, 200);
        idle();
        assertTrue(texts(overlay, new ArrayList<String>()).contains(steps[1]));
        drag(overlay, 40, 200, 280, 200);
        idle();
        assertTrue(texts(overlay, new ArrayList<String>()).contains(steps[0]));

        // A tap on a highlighted button shows that button's step.
        View check = activity.findViewById(R.id.fab_check_shape);
        int[] at = new int[2];
        int[] origin = new int[2];
        check.getLocationOnScreen(at);
        overlay.getLocationOnScreen(origin);
        // Subtracting the overlay's screen origin from the button's puts the tap on the button's
        // centre in overlay coordinates.
        float x = at[0] - origin[0] + check.getWidth() / 2f;
        float y = at[1] - origin[1] + check.getHeight() / 2f;
        // Down and up at the same point with no move make a tap rather than a swipe.
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        idle();
        assertTrue(texts(overlay, new ArrayList<String>()).contains("Check the shape of the face."));

        activity.onBackPressed();
        // Back takes the overlay out of the drawer layout entirely.
        assertNull(activity.drawerLayout.findViewWithTag("TUTORIAL_OVERLAY"));
        assertFalse(activity.isFinishing());
        select(activity, R.id.nav_help);
        overlay = activity.drawerLayout.findViewWithTag("TUTORIAL_OVERLAY");
        assertTrue(texts(overlay, new ArrayList<String>()).contains(steps[0]));

        // With every step's target hidden, a swipe still shows the next step, with no highlight.
        for (int id : new int[] {R.id.fab_plus, R.id.fab_reset, R.id.fab_check_shape, R.id.ivFacePhoto}) {
            // INVISIBLE keeps each view in the layout but not shown, so no step has a visible
            // target to highlight.
            activity.findViewById(id).setVisibility(View.INVISIBLE);
        }
        drag(overlay, 280, 200, 40, 200);
        idle();
        assertTrue(texts(overlay, new ArrayList<String>()).contains(steps[1]));
    }

    /**
     * Builds the row view from the adapter so performItemClick receives a real view for that
     * position.
     */
    static void clickRaterOption(int position) {
        ListView list = ((AlertDialog) AppRater.dialog).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void ratingPromptFromTheFifthLaunchWhenUnlocked() {
        Context app = RuntimeEnvironment.getApplication();
        // With launch_count stored as 4, this launch is the fifth.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 4).commit();
        launch(launcherIntent());
        assertNull(AppRater.dialog);

        // A promo time of now makes the promo active for the next launch.
        app.getSharedPreferences("fsm_promo", 0).edit().putLong("fsm_promo_time", System.currentTimeMillis()).commit();
        launch(launcherIntent());
        assertTrue(AppRater.dialog.isShowing());
        assertEquals(3, ((AlertDialog) AppRater.dialog).getListView().getAdapter().getCount());
        // Later does not stop the prompt; it restarts the count at 0.
        clickRaterOption(1); // later
        assertEquals(0, app.getSharedPreferences("apprater", 0).getLong("launch_count", -1));

        // The count is raised back to 4 so the next launch prompts again.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 4).commit();
        MainActivity activity = launch(launcherIntent());
        clickRaterOption(0); // rate
        assertEquals("market://details?id=com.velvovik.faceshapemeter", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        // The static dialog is cleared so the null check below sees only what the next launch
        // creates.
        AppRater.dialog = null;
        // With dontshowagain set, this launch shows no prompt despite the count.
        launch(launcherIntent());
        assertNull(AppRater.dialog);
    }

    @Test
    public void aboutShareRateAndStoreLinks() {
        MainActivity activity = launch(launcherIntent());
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);

        select(activity, R.id.nav_about);
        Intent about = shadow.getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The started intent is fed to a real AboutActivity build so its shown text can be read.
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        List<String> shown = texts(aboutScreen.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.contains(activity.getString(R.string.app_about)));
        assertTrue(shown.contains("Face Shape Meter, version 1.0"));
        assertTrue(shown.contains("Website: https://www.velvovik.com"));

        select(activity, R.id.nav_share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Activity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // ShareActivity passes a chooser on and finishes, so the shared text is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.velvovik.faceshapemeter", text.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shareScreen.isFinishing());

        select(activity, R.id.nav_rate);
        assertEquals("market://details?id=com.velvovik.faceshapemeter", shadow.getNextStartedActivity().getDataString());
        select(activity, R.id.nav_tools);
        assertEquals(activity.getString(R.string.vtplib_guihelper_market_developer_mobile_link), shadow.getNextStartedActivity().getDataString());

        // The option menu's More tools prefers the Play Store app.
        ResolveInfo store = new ResolveInfo();
        // Both package names are set, because findResolveInfo matches on
        // applicationInfo.packageName.
        store.activityInfo = new ActivityInfo();
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        String page = activity.getString(R.string.vtplib_guihelper_market_developer_page_link);
        // Registered for the exact ACTION_VIEW intent on the developer page, so resolving that
        // intent finds this entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), store);
        PurchaseTest.optionsMenu(activity).performIdentifierAction(R.id.action_tools, 0);
        Intent tools = shadow.getNextStartedActivity();
        assertEquals(page, tools.getDataString());
        // The started intent names the store component explicitly instead of leaving the choice to
        // the system.
        assertEquals(new ComponentName("com.android.vending", "Store"), tools.getComponent());
    }

    /** The drawer slides as frames are drawn. */
    static void settle(MainActivity activity) {
        for (int frame = 0; frame < 30; frame++) {
            SystemClock.sleep(20);
            drawFrame(activity);
            idle();
        }
    }

    /**
     * Back with the drawer open closes the drawer and does not finish the activity.
     */
    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = launch(launcherIntent());
        // The first back clears the tutorial overlay, so the later back acts on the drawer.
        activity.onBackPressed();
        activity.drawerLayout.openDrawer(GravityCompat.START);
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
