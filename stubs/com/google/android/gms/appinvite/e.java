// Stand-in for Google Play services' AppInviteInvitationResult.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public final class e implements f {
    private final Status status;
    private final Intent intent;

    e(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    public final Status a() {
        return status;
    }

    public final Intent b() {
        return intent;
    }
}
