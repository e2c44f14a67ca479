/*
 * Checks the upgrade offer on the toolbar. optionsMenu idles before reading the toolbar menu, so
 * the items reflect the current state. The test opens the purchase dialog twice: buying is refused
 * with the unavailable toast and the shape check still says Unknown, while cancelling only closes
 * the dialog. After InAppBillingService.recordPurchase, a new launch reports the product as bought
 * and hides the upgrade item.
 */
package com.velvovik.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.velvovik.faceshapemeter.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {
    static Menu optionsMenu(MainActivity activity) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void upgradeIsRefusedByTheStoreAndHiddenOnceBought() {
        MainActivity activity = launch(launcherIntent());
        activity.onBackPressed();
        assertTrue(optionsMenu(activity).findItem(R.id.action_upgrade).isVisible());

        optionsMenu(activity).performIdentifierAction(R.id.action_upgrade, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.fsm_iab_purchase_dialog_text),
                ((TextView) dialog.findViewById(R.id.tvPurchaseMessage)).getText().toString());
        assertEquals(activity.getString(R.string.fsm_iab_purchase_dialog_promo_text),
                ((TextView) dialog.findViewById(R.id.tvPurchasePromo)).getText().toString());
        // The purchase button closes the dialog and shows the unavailable toast, and the product
        // stays unpurchased.
        dialog.findViewById(R.id.btnPurchase).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.vtplib_guihelper_purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.billingHelper.isPurchased("com.velvovik.fsm.iab.full"));
        // Without the purchase the shape check gives Unknown.
        activity.findViewById(R.id.fab_check_shape).performClick();
        assertEquals("Unknown", ((TextView) activity.findViewById(R.id.tvFaceShapeResult)).getText().toString());

        optionsMenu(activity).performIdentifierAction(R.id.action_upgrade, 0);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPurchaseCancel).performClick();
        assertFalse(dialog.isShowing());

        InAppBillingService.recordPurchase(activity, "com.velvovik.fsm.iab.full");
        // A fresh launch is needed after recording the purchase.
        activity = launch(launcherIntent());
        assertTrue(activity.billingHelper.isPurchased("com.velvovik.fsm.iab.full"));
        assertFalse(optionsMenu(activity).findItem(R.id.action_upgrade).isVisible());
    }
}
