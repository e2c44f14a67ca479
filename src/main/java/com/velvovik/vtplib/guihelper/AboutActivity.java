/*
 * Fills an about screen from the app's own package data and the launching intent. The app label
 * and version go into the footer, and the caller's "about_text" and optional "about_website"
 * extras fill the body and the link line. The theme's primary and accent colors tint the header,
 * footer and links. The layout must define the five text view ids looked up here.
 */
package com.velvovik.vtplib.guihelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        TextView tvAboutHeader = (TextView) findViewById(R.id.tvAboutHeader);
        TextView tvAboutFooterName = (TextView) findViewById(R.id.tvAboutFooterName);
        TextView tvAboutText = (TextView) findViewById(R.id.tvAboutText);
        TextView tvAboutFooterWebPage = (TextView) findViewById(R.id.tvAboutFooterWebsite);
        TextView tvAboutFooterSign = (TextView) findViewById(R.id.tvAboutFooterSign);

        TypedValue typedValue = new TypedValue();
        // One TypedValue is reused for both lookups, so each color is copied out of data before
        // the next resolve overwrites it.
        this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int primaryColor = typedValue.data;

        this.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int accentColor = typedValue.data;

        Intent intent = getIntent();
        CharSequence aboutText = "";
        CharSequence aboutWebpage = "";
        if (intent != null) {
            aboutText = intent.getCharSequenceExtra("about_text");
            // The website extra is read only when present; without it the link line is formatted
            // with the empty default.
            if (intent.hasExtra("about_website"))
                aboutWebpage = intent.getCharSequenceExtra("about_website");
        }

        String title = "";
        String version = "";
        try {
            title = (String) getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getApplicationContext().getPackageName().toString(), 0));
            version = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, title and version stay empty and the footer still
            // shows, just without them.
            e.printStackTrace();
        }

        tvAboutHeader.setTextColor(primaryColor);

        tvAboutFooterName.setText(getString(R.string.vtplib_guihelper_about_footer_appname_and_version, title, version));
        tvAboutFooterName.setTextColor(primaryColor);

        tvAboutText.setText(aboutText);

        tvAboutFooterWebPage.setText(getString(R.string.vtplib_guihelper_about_footer_webpage, aboutWebpage));
        tvAboutFooterWebPage.setLinkTextColor(accentColor);

        tvAboutFooterSign.setText(getString(R.string.vtplib_guihelper_about_footer_sign) + getString(R.string.vtplib_guihelper_about_developer_info));
        tvAboutFooterSign.setTextColor(primaryColor);
    }
}
