/*
 * Shares the result on click. It logs the event, asks MainActivity to save the result image, and
 * offers that file as a JPEG to other apps through a chooser titled with the share_result string.
 */
package com.velvovik.camerameasure;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.guihelper.Analytics;

import java.io.File;

final class ShareResultListener implements View.OnClickListener {
	final MainActivity activity;

    ShareResultListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        Analytics.getInstance().sendEvent("FSM Activity", "Share Result Btn");
        // The screen with the result is saved, then offered to other apps.
        File file = activity.saveResultImage();
        // A null file means no image was saved. Nothing is offered then, and the listener shows no
        // message.
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_result)));
        }
    }
}
