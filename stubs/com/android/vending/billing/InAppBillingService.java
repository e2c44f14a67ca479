// Stand-in for the Play Store's in-app billing service. It answers unpaid: nothing is owned and
// every purchase request is refused as unavailable. Only a test's own call to recordPurchase
// records a purchase (kept in the app's private preferences, as the store would keep it).
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private InAppBillingService() {
    }

    private static Set<String> owned(Context context) {
        return context.getSharedPreferences("in_app_billing_stand_in", Context.MODE_PRIVATE)
                .getStringSet(context.getPackageName(), new HashSet<String>());
    }

    /** RESPONSE_CODE and the owned product ids under INAPP_PURCHASE_ITEM_LIST. */
    public static Bundle getPurchases(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned(context)));
        return bundle;
    }

    /** Refuses: the store is not reachable from here. */
    public static Bundle getBuyIntent(Context context, String sku) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    /** For tests only: records that the given product is owned. */
    public static void recordPurchase(Context context, String sku) {
        Set<String> skus = new HashSet<String>(owned(context));
        skus.add(sku);
        context.getSharedPreferences("in_app_billing_stand_in", Context.MODE_PRIVATE).edit()
                .putStringSet(context.getPackageName(), skus).commit();
    }
}
