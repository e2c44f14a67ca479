/*
 * Keeps a local set of owned product ids that queryPurchases fills from the store's answer,
 * keeping only ids in the catalog. isPurchased reads only that set, so it reflects the last query.
 * purchase asks the store for a buy intent and, if the store accepts, re-queries and reports
 * whether the product is now owned.
 */
package com.velvovik.vtplib.guihelper.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.velvovik.vtplib.guihelper.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks the store which of the catalog's products are owned and starts purchases.
 */
public final class BillingHelper {
    private final Context context;
    private final ProductCatalog catalog;
    private final Set<String> purchased = new HashSet<String>();

    public BillingHelper(Context context, ProductCatalog catalog) {
        this.context = context;
        this.catalog = catalog;
    }

    /** Refreshes the owned products of the catalog from the store. */
    public final void queryPurchases() {
        // Cleared first, so a failed or empty answer leaves nothing owned rather than the previous
        // result.
        purchased.clear();
        Bundle response = InAppBillingService.getPurchases(context);
        List<String> owned = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        // A RESULT_OK code and a present item list are both required; otherwise the set stays
        // empty.
        if (response.getInt("RESPONSE_CODE") == InAppBillingService.RESULT_OK && owned != null) {
            for (String sku : owned) {
                if (catalog.productIds.contains(sku)) {
                    purchased.add(sku);
                }
            }
        }
    }

    public final boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /** Returns false when the store refuses the purchase request. */
    public final boolean purchase(Activity activity, String sku) {
        int code = InAppBillingService.getBuyIntent(activity, sku).getInt("RESPONSE_CODE");
        if (code != InAppBillingService.RESULT_OK) {
            Log.w("VTP", "Purchase of " + sku + " refused: " + code);
            Toast.makeText(activity, R.string.vtplib_guihelper_purchase_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Ownership is re-read from the store rather than assumed, so an accepted request whose
        // product is not yet listed returns false.
        queryPurchases();
        return isPurchased(sku);
    }
}
