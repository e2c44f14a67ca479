// Stand-in for Google Play services' AppInvite: the invites API and the invitation lookup.
// The invitation is read from the activity's own Intent; no Google server is reached.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api<Object> API = new Api<Object>("AppInvite.API");
    public static final Invitations AppInviteApi = new Invitations();

    private AppInvite() {
    }

    /** AppInviteApi. */
    public static final class Invitations {
        /** Succeeds with the activity's Intent when it carries a referral from a client built with the API. */
        public final PendingResult getInvitation(GoogleApiClient client, Activity activity) {
            Intent intent = activity.getIntent();
            boolean found = client.apis.containsKey(API) && AppInviteReferral.hasReferral(intent);
            return new PendingResult(new AppInviteInvitationResult(new Status(found), found ? intent : null));
        }
    }
}
