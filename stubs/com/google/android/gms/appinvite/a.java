// Stand-in for Google Play services' AppInvite: the invites API and the invitation lookup.
// The invitation is read from the activity's own Intent; no Google server is reached.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

public final class a {
    public static final com.google.android.gms.common.api.a<Object> b =
            new com.google.android.gms.common.api.a<Object>("AppInvite.API");
    public static final Invitations c = new Invitations();

    private a() {
    }

    /** AppInviteApi. */
    public static final class Invitations {
        /** Succeeds with the activity's Intent when it carries a referral from a client built with the API. */
        public final PendingResult a(c client, Activity activity) {
            Intent intent = activity.getIntent();
            boolean found = client.apis.containsKey(b) && f.a(intent);
            return new PendingResult(new e(new Status(found), found ? intent : null));
        }
    }
}
