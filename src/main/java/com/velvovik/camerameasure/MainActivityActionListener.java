package com.velvovik.camerameasure;

import android.view.View;

final class MainActivityActionListener implements View.OnClickListener {
    final MainActivity activity;

    MainActivityActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    	// The click only delegates; the menu is toggled by MainActivity.
    	MainActivity.toggleFabMenu(activity);
    }
}
