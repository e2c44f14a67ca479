/*
 * Base activity that wraps each subclass layout in a navigation drawer and handles its menu: store
 * links, sharing, invites, a help tutorial and an about screen, each logged to Analytics. On
 * creation it counts launches in "app_prefs" and asks the App Invite API for a pending invitation,
 * whose details arrive in onResult and are only logged. Invitations sent through sendInvite come
 * back in onActivityResult, and their ids are added to a stored set. The tutorial overlay is built
 * on the drawer layout, so setContentView must run before setupTutorial or showTutorial.
 */
package com.velvovik.vtplib.guihelper.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.appinvite.d;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.internal.Preconditions;
import com.velvovik.vtplib.guihelper.Analytics;
import com.velvovik.vtplib.guihelper.ConnectionFailedListener;
import com.velvovik.vtplib.guihelper.R;
import com.velvovik.vtplib.guihelper.ShareActivity;
import com.velvovik.vtplib.guihelper.billing.BillingHelper;
import com.velvovik.vtplib.guihelper.billing.ProductCatalog;
import com.velvovik.vtplib.guihelper.tutorial.StepRefreshRunnable;
import com.velvovik.vtplib.guihelper.tutorial.TutorialController;
import com.velvovik.vtplib.guihelper.tutorial.TutorialStep;
import com.velvovik.vtplib.guihelper.tutorial.TutorialSteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class BaseDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ResultCallback {
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Started by the About menu item; when a subclass leaves it null, that item does nothing
     * beyond logging.
     */
    public Intent aboutIntent;
    /**
     * Launched by sendInvite for a result; null makes the Invite item a no-op.
     */
    public Intent inviteIntent;
    public BillingHelper billingHelper;

    /**
     * The subclass layout as placed inside the drawer, kept as the anchor for the invite failure
     * snackbar.
     */
    private View contentView;

    /**
     * Receives the invitation lookup started in onCreate and logs the status, deep link,
     * invitation id and Play Store origin without storing any of them.
     */
    @Override
    public final void onResult(Result result) {
        String invitationId = null;
        AppInviteInvitationResult invitationResult = (AppInviteInvitationResult) result;
        Log.d("VTP", "getInvitation:onResult:Status: " + invitationResult.getStatus());
        if (invitationResult.getStatus().isSuccess()) {
            Analytics.getInstance().sendEvent("Base  Invites", "Invitation Clicked");
        }
        Intent intent = invitationResult.getInvitationIntent();
        Log.d("VTP", "getInvitation:onResult:Intent: " + intent);
        Log.d("VTP", "getInvitation:onResult:hasReferral: " + AppInviteReferral.hasReferral(intent));
        Bundle referralBundle;
        String deepLink;
        // The assignment inside the condition keeps the bundle only when the intent exists and
        // carries a referral bundle; otherwise the link stays null.
        if (intent != null
                && (referralBundle = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE")) != null) {
            deepLink = referralBundle.getString("com.google.android.gms.appinvite.DEEP_LINK");
        } else {
            deepLink = null;
        }
        Log.d("VTP", "getInvitation:onResult:Link: " + deepLink);
        if (intent != null) {
            Bundle idBundle = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");
            if (idBundle != null) {
                invitationId = idBundle.getString("com.google.android.gms.appinvite.INVITATION_ID");
            }
        }
        Log.d("VTP", "getInvitation:onResult:ID: " + invitationId);
        // The && short-circuits, so the referral bundle is only read when hasReferral reported
        // one.
        Log.d("VTP", "getInvitation:onResult:fromPlayStore: " + (AppInviteReferral.hasReferral(intent)
                && intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE")
                .getBoolean("com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE", false)));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so it can become the activity's root after the subclass layout
        // is placed inside it.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_drawer, null);
        // The drawer is passed as parent only to get matching layout params. The view is attached
        // by hand at index 0 so the content sits below the drawer panel.
        contentView = getLayoutInflater().inflate(layoutResID, drawerLayout, false);
        drawerLayout.addView(contentView, 0);

        navigationView = (NavigationView) drawerLayout.findViewById(R.id.vtplib_guihelper_nav_view);
        navigationView.inflateMenu(R.menu.vtplib_guihelper_nav_drawer_menu);
        navigationView.setNavigationItemSelectedListener(this);

        // The base class receives the whole drawer tree instead of the subclass layout.
        super.setContentView(drawerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds a client that registers only the App Invite API, with no scopes, this activity,
        // and a failure listener that just logs.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        Api<Object> api = AppInvite.API;
        Preconditions.checkNotNull(api, "Api must not be null");
        builder.apis.put(api, null);
        api.getName();
        List list = Collections.emptyList();
        builder.impliedScopes.addAll(list);
        builder.scopes.addAll(list);
        ConnectionFailedListener connectionFailedListener = new ConnectionFailedListener();
        Preconditions.checkArgument(true, "clientId must be non-negative");
        builder.clientId = 0;
        builder.activity = Preconditions.checkNotNull(this, "Null activity is not permitted.");
        builder.onConnectionFailedListener = connectionFailedListener;
        // The built client is used right away for the invitation lookup, whose result comes back
        // to onResult.
        GoogleApiClient client = builder.build();

        // Auto-check for invitations.
        AppInvite.AppInviteApi.getInvitation(client, this).setResultCallback(this);

        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This counter lives in "app_prefs", separate from the one AppRater keeps in "apprater".
        // It grows by one on every creation, including recreation after rotation.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then a showing tutorial, and only then leaves the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.vtplib_guihelper_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (tutorial != null && tutorial.isShowing()) {
            tutorial.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = null;

        // Dismissing first lets the Help item below start the tutorial again, since showTutorial
        // does nothing while it is already showing.
        if (tutorial != null && tutorial.isShowing()) {
            tutorial.dismiss();
        }

        int id = item.getItemId();

        // Store, share and about items only pick an intent that is started at the end; invite and
        // help act directly and leave it null.
        if (id == R.id.nav_tools) {
            Analytics.getInstance().sendEvent("NavigationView", "Measure Tools");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.vtplib_guihelper_market_developer_mobile_link)));
        } else if (id == R.id.nav_rate) {
            Analytics.getInstance().sendEvent("NavigationView", "Rate");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.vtplib_guihelper_market_app_mobile_link, getPackageName())));
        } else if (id == R.id.nav_share) {
            Analytics.getInstance().sendEvent("NavigationView", "Share");
            intent = new Intent(this, ShareActivity.class);
        } else if (id == R.id.nav_invite) {
            Analytics.getInstance().sendEvent("NavigationView", "Invite");
            sendInvite();
        } else if (id == R.id.nav_help) {
            Analytics.getInstance().sendEvent("NavigationView", "Help");
            showTutorial();
        } else if (id == R.id.nav_about) {
            Analytics.getInstance().sendEvent("NavigationView", "About");
            intent = aboutIntent;
        }

        if (intent != null) {
            startActivity(intent);
        }

        // Returning true marks the item as selected in the drawer.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the request code used by sendInvite are handled here; every result is
        // still passed on to the base class.
        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                Analytics.getInstance().sendEvent("Base  Invites ", "Invitation Sent");
                // Get the invitation IDs of all sent messages
                String[] ids = d.a(resultCode, data);
                Log.d("VTP", "Invitation sent:" + ids.length);
                Log.d("VTP", "Invitation ID:" + ids[0]);
                if (ids != null) {
                    onInvitationsSent(ids);
                }
            } else {
                // Sending failed or it was canceled, show failure message to the user.
                Analytics.getInstance().sendEvent("Base  Invites ", "Invitation Failed");
                // The message is anchored on the subclass content rather than on the drawer.
                Snackbar.make(contentView, R.string.vtplib_guihelper_invites_invitation_failed, Snackbar.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Subclasses may override this; the default merges the new ids into the stored
     * "invitation_ids" set.
     */
    protected void onInvitationsSent(String[] ids) {
        SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Set<String> invitationIds = prefs.getStringSet("invitation_ids", null);
        if (invitationIds == null) {
            invitationIds = new HashSet<String>();
        } else {
            // The set returned by preferences must not be modified, so a copy is changed and
            // written back. For a stored {a} and ids [a, b], the result is {a, b}.
            invitationIds = new HashSet<String>(invitationIds);
        }
        invitationIds.addAll(Arrays.asList(ids));
        editor.putStringSet("invitation_ids", invitationIds);
        editor.apply();
    }

    private TutorialController tutorial;

    public final void setupTutorial(int idArrayResource, int resArrayResource, int textArrayResource) {
        // Replaces the shared static step list, so steps from an earlier setup are discarded.
        TutorialSteps.steps = new ArrayList<TutorialStep>();
        TypedArray ids = getResources().obtainTypedArray(idArrayResource);
        TypedArray res = getResources().obtainTypedArray(resArrayResource);
        TypedArray text = getResources().obtainTypedArray(textArrayResource);
        // The three arrays are read in parallel by index, so the resource and text arrays need at
        // least as many entries as the id array. A missing resource id becomes -1.
        for (int i = 0; i < ids.length(); i += 1) {
            int id = ids.getResourceId(i, -1);
            int src = res.getResourceId(i, -1);
            CharSequence txt = text.getText(i);
            TutorialSteps.steps.add(new TutorialStep(id, src, txt));
        }
        // Typed arrays must be recycled once read, which is why their values are copied into steps
        // first.
        ids.recycle();
        res.recycle();
        text.recycle();

        // The controller is attached to drawerLayout, which exists only after setContentView.
        tutorial = new TutorialController(this, drawerLayout);
    }

    public final void showTutorial() {
        // Without an earlier setupTutorial call, the library's default tutorial arrays are used.
        if (tutorial == null) {
            setupTutorial(R.array.vtplib_guihelper_tutorial_id_array, R.array.vtplib_guihelper_tutorial_res_array, R.array.vtplib_guihelper_tutorial_text_array);
        }
        if (!tutorial.isShowing()) {
            Analytics.getInstance().sendScreen("Base  Tutorial Shown");
            TutorialController controller = tutorial;
            // Nothing is shown while the controller has no overlay, or no container to add it to.
            if (controller.overlay != null) {
                controller.overlay.getViewTreeObserver().addOnPreDrawListener(controller.preDrawListener);
                if (controller.container != null) {
                    // Each showing restarts at the first step.
                    controller.stepIndex = 0;
                    controller.container.addView(controller.overlay);
                    // Re-add the top view so it stays above the tutorial overlay.
                    if (controller.reorderPending) {
                        controller.container.removeView(controller.purchaseLayout);
                        controller.container.addView(controller.purchaseLayout);
                    }
                    // Posting defers the first step refresh until the container has laid out the
                    // newly added overlay.
                    controller.container.post(new StepRefreshRunnable(controller));
                }
            }
        }
    }

    /**
     * Creates the billing helper for the app's products, asks the store what is owned, then
     * offers the rating prompt.
     */
    public final void setAppConfig(ProductCatalog catalog) {
        billingHelper = new BillingHelper(this, catalog);
        billingHelper.queryPurchases();
        showAppRater();
    }

    /**
     * Called once a launch, when purchases are known. Subclasses show their rating prompt here.
     */
    protected void showAppRater() {
    }

    /**
     * Request code that ties sendInvite to the result check in onActivityResult.
     */
    static final int REQUEST_INVITE = 365;

    public final void sendInvite() {
        if (inviteIntent != null) {
            startActivityForResult(inviteIntent, REQUEST_INVITE);
        }
    }
}
