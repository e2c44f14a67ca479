/*
 * Counts calls to showRater in the "apprater" preferences and, once enough have accumulated, shows
 * a list dialog offering to rate, postpone or decline. The choice is handled by
 * RatingDialogListener, which writes through the same preferences editor. The open dialog is kept
 * statically so dismissRater can close it, and openMarketPage opens the store page, falling back
 * from the app link to the web link.
 */
package com.velvovik.vtplib.guihelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.velvovik.vtplib.util.ImageUtils;

public final class AppRater {
    private static String dialogTitle = "";
    public static AlertDialog dialog = null;
    private static int iconColor = Color.WHITE;

    public static void showRater(Context context, String title) {
        dialogTitle = title;

        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once the user has chosen to rate or decline, the prompt is skipped for good and launches
        // are no longer counted.
        boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
        if (dontShowAgain) {
            return;
        }

        long daysUntilPrompt = 0;
        long launchesUntilPrompt = 5;

        SharedPreferences.Editor editor = prefs.edit();

        // Get 'launch count'.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get the date of first launch.
        Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        // With five launches and zero days, a fresh install sees the prompt on the fifth call and
        // on every call after until a choice is saved. The time check then only requires the clock
        // not to be before the first launch.
        if (launchCount >= launchesUntilPrompt
                && System.currentTimeMillis() >= dateFirstLaunch + (daysUntilPrompt * 24L * 60L * 60L * 1000L)) {
            Analytics.getInstance().sendScreen("Rater Dialog");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.vtplib_guihelper_rater_message));

            if (iconColor > 0) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_thumb_up_black_48px);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    icon = ImageUtils.tintDrawable(icon, context.getColor(iconColor));
                } else {
                    //noinspection deprecation
                    icon = ImageUtils.tintDrawable(icon, context.getResources().getColor(iconColor));
                }
                builder.setIcon(icon);
            }

            // Set the option items and their click listener on the builder's parameters.
            RatingDialogListener listener = new RatingDialogListener(context, editor);
            // The listener reuses this editor, so the user's choice is written to the same
            // "apprater" file.
            builder.setItems(builder.getContext().getResources().getTextArray(R.array.vtplib_guihelper_rater_options_array), listener);

            dialog = builder.create();
            dialog.show();
        }

        // This runs right after show returns, since the dialog does not block, so the launch count
        // is saved whether or not the user answers.
        editor.apply();
    }

    public static void dismissRater() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void openMarketPage(Context context) {
        Uri uri = Uri.parse(context.getString(R.string.vtplib_guihelper_market_app_mobile_link, context.getPackageName()));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // If no app handles the store link this throws, and the catch opens the web page link
            // instead.
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.vtplib_guihelper_market_app_web_link, context.getPackageName())));
            context.startActivity(intent);
        }

    }
}
