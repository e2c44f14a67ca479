package com.velvovik.vtplib.imagemeasure.listener;

/**
 * ModelController calls this after every draw, not only after edits.
 */
public interface ChangeListener
{
    // Called when the models may have changed.
    void onModelChanged();
}
