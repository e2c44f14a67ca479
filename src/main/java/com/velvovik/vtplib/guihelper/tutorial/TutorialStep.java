package com.velvovik.vtplib.guihelper.tutorial;

/**
 * resourceType is a drawable or layout resource id, or -1 for none.
 */
public final class TutorialStep {

    public int viewId;
    public int resourceType;
    public CharSequence text;

    public TutorialStep(int viewId, int resourceType, CharSequence text){
        this.viewId = viewId;
        this.resourceType = resourceType;
        this.text = text;
    }
}
