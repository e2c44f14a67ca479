/*
 * Re-shows the controller's current main step when run, if the container exists and some step's
 * target is missing or shown; when every target exists but is hidden, or the list is empty,
 * nothing is redrawn.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.view.View;

public final class StepRefreshRunnable implements Runnable {

    final TutorialController controller;

    public StepRefreshRunnable(TutorialController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {

        boolean viewsVisible = false;

        if( controller.container != null) {

            for (TutorialStep step : TutorialSteps.steps) {

                View targetView = controller.container.findViewById(step.viewId);

                // A missing target counts because showStep still shows its text.
                if (targetView == null || TutorialController.isViewShown(targetView)) {

                    viewsVisible = true;
                    break;
                }
            }
        }

        if(viewsVisible) {
            controller.showStep(controller.container, controller.overlay, TutorialSteps.steps.get(controller.stepIndex));
        }
    }
}
