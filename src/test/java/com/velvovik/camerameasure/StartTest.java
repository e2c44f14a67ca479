/*
 * Checks the first launch and reading an invitation. startsFromTheLauncher checks the toolbar, the
 * visible and hidden buttons, the 300 by 400 placeholder and the outline sized to it, the drawer's
 * header and item order, the storage permission request, a launch count of 1 and the tutorial
 * overlay. readsTheInvitationThatOpenedTheApp launches once with a referral bundle and once
 * without, and loggedEvent looks for the invitation event in the log.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.velvovik.faceshapemeter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class StartTest extends AppTestBase {
    @Test
    public void startsFromTheLauncher() {
        MainActivity activity = launch(launcherIntent());

        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_plus).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_reset).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_check_shape).getVisibility());
        assertEquals(View.GONE, activity.fabCamera.getVisibility());
        assertEquals(View.GONE, activity.faceResultLayout.getVisibility());
        // The placeholder picture with the outline over it, sized to the picture.
        assertEquals(300, activity.facePhotoView.getDrawable().getIntrinsicWidth());
        FaceOutlineShape shape = (FaceOutlineShape) activity.measureController.getFirstModel();
        assertEquals(400, shape.imageSize.height);
        // The drawer: the app's header once, the app's items before the library's.
        NavigationView nav = activity.navigationView;
        assertEquals(1, nav.getHeaderCount());
        Menu menu = nav.getMenu();
        assertEquals(R.id.nav_camera, menu.getItem(0).getItemId());
        assertEquals(R.id.nav_gallery, menu.getItem(1).getItemId());
        assertEquals(R.id.nav_about, menu.getItem(menu.size() - 1).getItemId());

        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The launch count stored in app_prefs is 1 after the first launch.
        assertEquals(1, activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("launch_count", 0));
        assertTrue(activity.drawerLayout.findViewWithTag("TUTORIAL_OVERLAY") != null);
    }

    @Test
    public void readsTheInvitationThatOpenedTheApp() {
        Bundle referral = new Bundle();
        referral.putString("com.google.android.gms.appinvite.DEEP_LINK", "www.developer.example");
        referral.putString("com.google.android.gms.appinvite.INVITATION_ID", "invitation-1");
        launch(launcherIntent().putExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE", referral));
        assertTrue(loggedEvent("Invitation Clicked"));

        // Clears the log, so the second launch's check cannot match the first launch's entry.
        ShadowLog.clear();
        launch(launcherIntent());
        assertFalse(loggedEvent("Invitation Clicked"));
    }

    /**
     * Searches the messages logged under tag GA for "&ea=" followed by the action, returning true
     * on the first match.
     */
    static boolean loggedEvent(String action) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GA")) {
            if (item.msg.contains("&ea=" + action)) {
                return true;
            }
        }
        return false;
    }
}
