/*
 * Runs a guided tour over a container: a dimmed overlay erases a hole around each step's target
 * and shows the step's text, image or inflated layout above or below it. Main steps come from
 * TutorialSteps.steps by stepIndex and wrap at both ends; swipes call nextStep or previousStep,
 * and a tap on a target jumps to its step. A layout step switches to sub-steps, which the pre-draw
 * listener collects from the inflated layout and which the same navigation walks on a second
 * overlay before returning to the main steps.
 */
package com.velvovik.vtplib.guihelper.tutorial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.R;

import java.util.ArrayList;
import java.util.List;

public final class TutorialController {

    /**
     * When set, the next showStep that highlights a target re-adds purchaseLayout as the last
     * child of the controller's container, which draws above the others, then clears the flag.
     */
    public boolean reorderPending = false;
    public RelativeLayout purchaseLayout;
    private FloatingActionButton buyButton;
    private Button installButton;
    private ImageView gpIcon;
    public LinearLayout getOnGpLayout;
    public ViewGroup container;
    Context context;
    public MaskOverlayView overlay;
    /**
     * Second overlay, shape 4, that draws sub-step connectors; the pre-draw listener adds it to
     * the container and leaving sub-steps removes it.
     */
    MaskOverlayView pointerOverlay;
    private View.OnClickListener clickListener = null;
    /**
     * True when the package name ends with "guide"; then the store layout is visible and the
     * install step shows the install button instead of text.
     */
    public boolean isGuide = false;
    public int stepIndex = 0;
    /**
     * -1 means sub-steps exist but none is shown yet, so the next nextStep shows sub-step 0.
     */
    int subStepIndex = -1;
    /**
     * Set by showStep when it inflates a layout step, before any sub-steps exist; the pre-draw
     * listener then collects them or clears this flag.
     */
    boolean inSubSteps = false;
    public List<TutorialStep> subSteps = new ArrayList<>();
    FrameLayout descriptionTop;
    FrameLayout descriptionBottom;
    String packageName;
    /**
     * Set by the pre-draw listener after a backward move, so previousStep starts at the last
     * sub-step instead of stepping from -1.
     */
    boolean goToLastSub = false;
    boolean movingForward = true;
    /**
     * Hidden targets skipped in a row. Once every main step has been skipped, the step shows its
     * text with no highlight, so a screen with all targets hidden does not skip without end.
     */
    int hiddenSkips = 0;
    GestureDetectorCompat gestureDetector;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    public TutorialController(Context context, ViewGroup container){
        this.context = context;
        this.container = container;

        overlay = new MaskOverlayView(context);
        overlay.setMaskShape(0);
        overlay.setTag("TUTORIAL_OVERLAY");

        pointerOverlay = new MaskOverlayView(context);
        pointerOverlay.setMaskShape(4);

        this.gestureDetector = new GestureDetectorCompat(this.context, new TutorialGestureListener());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tutorial layout becomes the overlay's children, which draw after its onDraw, so the
        // erased hole does not cut through the description frames.
        inflater.inflate(R.layout.tutorial_layout, overlay, true);
        overlay.setBackgroundColor(this.context.getResources().getColor(R.color.vtplib_guihelper_tutorial_background));

        descriptionTop = (FrameLayout)overlay.findViewById(R.id.flTutorialDescriptionTop);
        descriptionBottom = (FrameLayout)overlay.findViewById(R.id.flTutorialDescriptionBottom);

        purchaseLayout = (RelativeLayout) inflater.inflate(R.layout.purchase_layout_with_button, null, false);
        buyButton = (FloatingActionButton) purchaseLayout.findViewById(R.id.fabBuy);

        getOnGpLayout = (LinearLayout) inflater.inflate(R.layout.gpbtn_layout, null, false);
        gpIcon = (ImageView)getOnGpLayout.findViewById(R.id.ivGetOnGP);
        installButton = (Button) getOnGpLayout.findViewById(R.id.btnGetApp);
        installButton.setVisibility(View.GONE);

        packageName = this.context.getPackageName();
        isGuide =  packageName.endsWith("guide");
        if(isGuide) {
            getOnGpLayout.setVisibility(View.VISIBLE);
        }
        else {
            getOnGpLayout.setVisibility(View.GONE);
        }

        gpIcon.setOnClickListener(new InstallClickListener(this));

        installButton.setOnClickListener(new StoreLinkClickListener(this));

        overlay.setOnTouchListener(new OverlayTouchListener(this));

        preDrawListener = new TutorialPreDrawListener(this);

        pointerOverlay.setOnTouchListener(new TutorialTouchListener(this));
    }

    /**
     * Highlights the step's target inside the given container on the given overlay. A target that
     * exists but is hidden is skipped in the current direction, until every main step has been
     * skipped. A target not found at all, or no shown target left, still shows the text, with no
     * highlight.
     */
    final void showStep(ViewGroup container, MaskOverlayView overlay, TutorialStep step){

        if(container == null || step == null)
            return;

        String resourceTypeName = "";

        Rect rect = null;

        View targetView = container.findViewById(step.viewId);
        // The increment runs only for a found but hidden target. With 5 main steps, hidden targets
        // are skipped while the count goes 0 to 4; on the sixth in a row the count is 5, the
        // target is dropped and the text shows with no highlight.
        if(targetView != null && !isViewShown(targetView) && hiddenSkips++ >= TutorialSteps.steps.size())
            targetView = null;

        // An id that names no resource throws NotFoundException; the type then stays empty and the
        // step shows text only.
        try {
            resourceTypeName = context.getResources().getResourceTypeName(step.resourceId);
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
        }

        if(targetView != null){
            // Skipping recurses through nextStep or previousStep into showStep for the
            // neighbouring step, and returns before the mask or frames change.
            if(!isViewShown(targetView)){

                if(movingForward)
                    nextStep();
                else
                    previousStep();

                return;
            }

            rect = computeRect(overlay, targetView);
            targetView.setSelected(true);

            if(reorderPending){
                this.container.removeView(purchaseLayout);
                this.container.addView(purchaseLayout);

                reorderPending = false;
            }
        }
        // Reached only when something is shown, so the run of hidden skips restarts.
        hiddenSkips = 0;

        overlay.setMaskedRect(rect);

        if(resourceTypeName.equals("drawable"))
        {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(step.resourceId);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            ll.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            descriptionTop.removeAllViews();
            descriptionTop.addView(imageView, ll);
        }
        else if(resourceTypeName.equals("layout"))
        {
            // A layout step clears old sub-steps and inflates the layout into the top frame; with
            // inSubSteps set and the list empty, the pre-draw listener then collects the layout's
            // tagged views as sub-steps.
            descriptionTop.removeAllViews();
            subSteps.clear();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null)
            {
                inSubSteps = true;
                inflater.inflate(step.resourceId, descriptionTop, true);
            }
        }
        else if(!inSubSteps)
        {
            // Sub-steps carry resource -1, so while they run this branch is skipped and the
            // inflated layout stays in the top frame; otherwise old content is cleared.
            descriptionTop.removeAllViews();
        }

        // The install step is matched by its text; a guide build shows the install button with
        // empty text instead.
        if(isGuide && step.text.equals(context.getString(R.string.vtplib_guihelper_tutorial_install_now))){
            installButton.setVisibility(View.VISIBLE);
            showDescription(rect, "");
        }
        else{
            installButton.setVisibility(View.GONE);

            showDescription(rect, step.text);
        }

        overlay.invalidate();
    }

    /**
     * Clears sub-step state and detaches the pointer overlay but leaves inSubSteps alone, so
     * callers clear that themselves.
     */
    private void resetSubSteps(){
        subStepIndex = -1;
        subSteps.clear();
        pointerOverlay.clearRects();
        container.removeView(pointerOverlay);
    }

    /**
     * Text goes in the bottom frame when the top frame already holds an image or layout, or when
     * the target's center is in the container's upper half; otherwise it replaces the top frame's
     * content. With a container 1000 high, a target centered at y 300 puts text below; at y 700,
     * or with no target, above.
     */
    private void showDescription(Rect targetRect, CharSequence text) {

        TextView textview = new TextView(context);
        textview.setTextColor(context.getResources().getColor(R.color.vtplib_guihelper_tutorial_text_color));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textview.setText(text);
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        descriptionBottom.removeAllViews();

        if(descriptionTop.getChildCount() > 0) {
            descriptionBottom.addView(textview, ll);
        }
        else if (targetRect != null && targetRect.centerY() < container.getHeight() / 2){

            descriptionBottom.addView(textview, ll);
        }
        else{
            descriptionTop.removeAllViews();
            descriptionTop.addView(textview, ll);
        }
    }

    /**
     * Depth-first walk in child order: visible groups are searched, hidden groups are skipped
     * whole, and each visible tagged leaf becomes a step with its id, resource -1 and its tag as
     * text. Groups never become steps themselves, and a tag that is not a CharSequence fails the
     * cast, so that view is skipped.
     */
    final void collectTargets(ViewGroup source, List<TutorialStep> steps){

        if(source == null)
            return;

        for(int i = 0; i< source.getChildCount(); i++) {

            View subview = source.getChildAt(i);

            if ((subview instanceof ViewGroup)){
                if(subview.getVisibility() == View.VISIBLE)
                    collectTargets((ViewGroup)subview, steps);
            }
            else if (subview != null && subview.getVisibility() == View.VISIBLE && subview.getTag() != null) {

                try {
                    TutorialStep step = new TutorialStep(subview.getId(),-1,(CharSequence)subview.getTag());
                    steps.add(step);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Offsets the view's screen position by the container's: an 80 by 40 view at screen (120,300)
     * in a container at (0,200) gives (120,100)-(200,140).
     */
    static Rect computeRect(ViewGroup container, View view) {
        int[] location1 = new int[2];
        view.getLocationOnScreen(location1);
        int[] location2 = new int[2];
        container.getLocationOnScreen(location2);
        return new Rect(
                location1[0] - location2[0],
                location1[1] - location2[1],
                location1[0] + view.getWidth() - location2[0],
                location1[1] + view.getHeight() - location2[1]);
    }

    /**
     * The loop body runs once at most: it shows the next sub-step and returns, or past the last
     * sub-step leaves sub-step mode and falls through to the main steps, where index 2 of 3 wraps
     * to 0.
     */
    final void nextStep(){

        while(inSubSteps)
        {
            if(subStepIndex < subSteps.size()-1){
                subStepIndex++;

                showStep(descriptionTop, pointerOverlay, subSteps.get(subStepIndex));
                return;
            }
            else{
                inSubSteps = false;
                resetSubSteps();

                //remove pointer overlay
                container.removeView(pointerOverlay);
                break;
            }
        }

        if(stepIndex < TutorialSteps.steps.size()-1)
            stepIndex++;
        else
            stepIndex = 0;

        showStep(container, overlay, TutorialSteps.steps.get(stepIndex));
    }

    /**
     * Backward walk: jump to the last sub-step if the pre-draw listener asked, step back while
     * above 0, return to the current main step from 0, and from -1, where none is shown yet, go to
     * the previous main step, wrapping from 0 to the last.
     */
    final void previousStep(){

        while(inSubSteps)
        {
            if(goToLastSub){
                subStepIndex = subSteps.size()-1;
                showStep(descriptionTop, pointerOverlay, subSteps.get(subStepIndex));
                goToLastSub = false;
                return;
            }

            else if(subStepIndex > 0){
                subStepIndex--;
                showStep(descriptionTop, pointerOverlay, subSteps.get(subStepIndex));

                return;
            }
            else if(subStepIndex == 0){
                inSubSteps = false;

                // Redisplaying the layout step makes the pre-draw listener collect its sub-steps
                // again; moving forward keeps it at -1 instead of jumping back to the last
                // sub-step.
                movingForward = true;

                resetSubSteps();

                // leaving the first sub step shows the current main step again
                showStep(container, overlay, TutorialSteps.steps.get(stepIndex));
                return;
            }
            else{
                inSubSteps = false;
                resetSubSteps();

                //remove pointer overlay
                container.removeView(pointerOverlay);
                break;
            }
        }

        if(stepIndex > 0)
            stepIndex--;
        else
            stepIndex = TutorialSteps.steps.size()-1;

        showStep(container, overlay, TutorialSteps.steps.get(stepIndex));
    }

    /**
     * isShown also requires every ancestor to be visible; null counts as not shown.
     */
    static boolean isViewShown(View target){

        return target != null &&
                (target.getVisibility() == View.VISIBLE) &&

                (target.getVisibility() != View.GONE) &&
                target.isShown();
    }

    /**
     * Acts only when the overlay exists, and resets views only with a container: it stops pre-draw
     * callbacks, returns to step 0, clears rectangles and both frames, and detaches both overlays
     * and the purchase layout.
     */
    public final void dismiss(){

        if(overlay != null) {

            overlay.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

            if (container != null){

                resetSubSteps();

                stepIndex = 0;
                overlay.clearRects();
                descriptionTop.removeAllViews();
                descriptionBottom.removeAllViews();

                container.removeView(pointerOverlay);
                container.removeView(overlay);
                container.removeView(purchaseLayout);
            }
        }
    }

    /**
     * True only while a view tagged as the tutorial overlay is somewhere in the container's tree.
     */
    public final boolean isShowing() {

        boolean hasContainer = container != null;
        boolean overlayInflated = hasContainer && container.findViewWithTag("TUTORIAL_OVERLAY") != null;
        return hasContainer && overlayInflated;
    }

    final class TutorialGestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public final boolean onDown(MotionEvent e) {
            Log.d("Gestures", "onDown: " + e.toString());
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            Log.d("Gestures", "onFling: " + e1.toString() + e2.toString());
            boolean result = false;

            try {
                // Thresholds in pixels and pixels per second: more than 250 px of vertical travel
                // rejects the fling, and a move needs over 100 px horizontally at over 40 px/s. A
                // start at x 500 ending at x 350 is a left swipe to the next step; ending at x
                // 650, a right swipe to the previous one.
                float swipeMaxOffPath = 250;
                float swipeMinDistance = 100;
                float swipeThresholdVelocity = 40;

                if (Math.abs(e1.getY() - e2.getY()) > swipeMaxOffPath)
                    return false;

                if(e1.getX() - e2.getX() > swipeMinDistance && Math.abs(vx) > swipeThresholdVelocity) {

                    movingForward = true;
                    nextStep();
                    result = true;
                }
                else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(vx) > swipeThresholdVelocity) {

                    movingForward = false;
                    previousStep();
                    result = true;
                }

            } catch (Exception ignored) {

            }

            return result;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {

            // The tap is compared with each main step's target in list order, measured against the
            // main overlay; the first hit leaves sub-step mode if active and becomes the current
            // step, moving forward. Hidden targets are never hit, and the super result is returned
            // whether or not a step matched.
            Point touchPoint = new Point((int)e.getX(), (int)e.getY());

            for(int i=0; i < TutorialSteps.steps.size(); i++){

                TutorialStep step = TutorialSteps.steps.get(i);

                View searchedView = container.findViewById(step.viewId);

                if(isViewShown(searchedView)){

                    Rect searchedRect = computeRect(overlay, searchedView);

                    if(searchedRect.contains(touchPoint.x, touchPoint.y)){

                        if(inSubSteps){
                            inSubSteps = false;
                            resetSubSteps();

                            //remove pointer overlay
                            container.removeView(pointerOverlay);
                        }

                        stepIndex = i;
                        movingForward = true;
                        showStep(container, overlay, TutorialSteps.steps.get(stepIndex));

                        break;
                    }
                }
            }

            return super.onSingleTapUp(e);
        }
    }
}
