// Stand-in for Google Play services' AppInviteReferral.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class f {
    private f() {
    }

    public static boolean a(Intent intent) {
        return intent != null && intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE") != null;
    }
}
