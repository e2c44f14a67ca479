/*
 * Invisible activity that builds a plain-text share of the app's web store link, with the app
 * label in the subject and the chooser title. It hands the share to the system chooser and
 * finishes at once.
 */
package com.velvovik.vtplib.guihelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = "";
        try {
            title = (String) getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vtplib_guihelper_share_app_subject, title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.vtplib_guihelper_market_app_web_link, getPackageName()));
        startActivity(Intent.createChooser(intent, getString(R.string.vtplib_guihelper_share_app_chooser_title, title)));

        // Finishing right away leaves no screen of its own behind the chooser on the back stack.
        finish();
    }
}
