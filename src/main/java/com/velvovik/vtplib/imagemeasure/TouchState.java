package com.velvovik.vtplib.imagemeasure;

/**
 * The point being touched: its model and point index, and the offset from the finger to it.
 */
public final class TouchState {
    public boolean active = false;
    public int modelIndex = -1;
    public int pointIndex = -1;
    public float offsetX = 0f;
    public float offsetY = 0f;
    /**
     * Hit radius in dp.
     */
    public float slop = 24f;
}
