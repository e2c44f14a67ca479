/*
 * Handles taps on the install button by starting a view intent for the store details page of this
 * app's package name with every "guide" removed.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class StoreLinkClickListener implements View.OnClickListener {

    final TutorialController controller;

    StoreLinkClickListener(TutorialController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        Uri uri = Uri.parse("market://details?id=" + controller.packageName.replace("guide", ""));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        controller.context.startActivity(intent);
    }
}
