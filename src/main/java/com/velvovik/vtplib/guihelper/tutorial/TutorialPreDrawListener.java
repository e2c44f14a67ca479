/*
 * Runs before each draw of the tree it is registered on and drives the sub-step mode that a layout
 * step turns on. On the first pass after such a step it collects the inflated layout's tagged
 * views as sub-steps and adds the pointer overlay; once sub-steps exist, each pass keeps the
 * pointer's text rectangle on the bottom frame's first child.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;

final class TutorialPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final TutorialController controller;

    TutorialPreDrawListener(TutorialController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onPreDraw() {

        Log.d("VTP TUTORIAL", "TUTORIAL CONTROLLER PRE-DRAW!");

        if(controller.inSubSteps){

            if(controller.subSteps.size() != 0) {

                Rect textRect = TutorialController.computeRect(controller.overlay, controller.descriptionBottom.getChildAt(0));
                controller.pointerOverlay.setTextRect(textRect);
            }
            else {

                controller.collectTargets(controller.descriptionTop, controller.subSteps);

                if (controller.subSteps.size() > 0)
                {
                    controller.inSubSteps = true;
                    controller.container.addView(controller.pointerOverlay);

                    if (controller.isGuide)
                    {
                        //Bring the Google Play layout back on top
                        controller.container.removeView(controller.getOnGpLayout);
                        controller.container.addView(controller.getOnGpLayout);
                    }

                    // -1 so the next forward swipe shows sub-step 0; after a backward move
                    // previousStep jumps straight to the last.
                    controller.subStepIndex = -1;

                    if (!controller.movingForward)
                    {
                        controller.goToLastSub = true;
                        controller.previousStep();
                    }
                }
                else
                {
                    // No tagged views: leave sub-step mode so swipes move between main steps.
                    controller.inSubSteps = false;
                    controller.goToLastSub = false;
                }
            }
        }

        return true;
    }
}
