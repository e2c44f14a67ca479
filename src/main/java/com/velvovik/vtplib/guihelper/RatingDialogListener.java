/*
 * Handles a choice in the rating dialog. It records the choice in analytics, opens the store page
 * for rating, and saves through the given editor whether the prompt should stop or start counting
 * launches again.
 */
package com.velvovik.vtplib.guihelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RatingDialogListener implements DialogInterface.OnClickListener {
    final Context context;
    final SharedPreferences.Editor editor;

    RatingDialogListener(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // Item indexes follow the order of the rater options array: 0 rates, 1 postpones, 2
        // declines.
        switch (item) {
            case 0:
                Analytics.getInstance().sendEvent("Rater Dialog", "Rate Btn");

                AppRater.openMarketPage(context);

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    editor.commit();
                }
                dialog.dismiss();
                break;

            case 1:
                Analytics.getInstance().sendEvent("Rater Dialog", "Later Btn");

                if (editor != null) {
                    // Resetting the count means the prompt reappears only after five more calls to
                    // showRater.
                    editor.putLong("launch_count", 0);
                    editor.commit();
                }
                dialog.dismiss();
                break;
            case 2:
                Analytics.getInstance().sendEvent("Rater Dialog", "No, Thanks Btn");

                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
                break;
        }

        dialog.dismiss();
    }
}
