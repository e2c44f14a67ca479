package com.velvovik.vtplib.guihelper.tutorial;

/**
 * resourceId is a drawable or layout resource id, or -1 for none.
 */
public final class TutorialStep {

    public int viewId;
    public int resourceId;
    public CharSequence text;

    public TutorialStep(int viewId, int resourceId, CharSequence text){
        this.viewId = viewId;
        this.resourceId = resourceId;
        this.text = text;
    }
}
