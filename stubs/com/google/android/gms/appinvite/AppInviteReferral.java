// Stand-in for Google Play services' AppInviteReferral.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE") != null;
    }
}
