// Stand-in for Google Play services' AppInviteInvitation: builds the invite Intent and reads
// the ids of the sent invitations from the invite screen's result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class d {
    private d() {
    }

    public static boolean a(String extension) {
        return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png");
    }

    public static String[] a(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null
                || !data.hasExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS")) {
            return new String[0];
        }
        return data.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
    }

    /** IntentBuilder. */
    public static final class a {
        public final Intent a;
        public String b;
        public String c;

        public a(CharSequence title) {
            a = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");
            a.putExtra("com.google.android.gms.appinvite.TITLE", title);
        }
    }
}
