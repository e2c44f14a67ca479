// Stand-in for Google Play services' AppInviteInvitationResult.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A final class here, while Google Play services declares an interface.
 */
public final class AppInviteInvitationResult implements Result {
    private final Status status;
    private final Intent intent;

    AppInviteInvitationResult(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    public final Status getStatus() {
        return status;
    }

    public final Intent getInvitationIntent() {
        return intent;
    }
}
