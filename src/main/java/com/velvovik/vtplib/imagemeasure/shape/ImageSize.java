/*
 * Pixel width and height that a region's normalized points are scaled by.
 */
package com.velvovik.vtplib.imagemeasure.shape;

public final class ImageSize
{
    public int width = 0;
    public int height = 0;

    public ImageSize() {}

    /**
     * The byte argument is not read; this overload starts at 1x1 instead of 0x0.
     */
    public ImageSize(byte i)
    {
        width = 1;
        height = 1;
    }

    @Override
    public final String toString() {
        return this.width + "x" + this.height;
    }
}
