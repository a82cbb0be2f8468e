// Stand-in for play-services-vision's com.google.android.gms.vision.Frame (not served here): one
// picture handed to a detector. Here it carries the picture's pixels as ARGB ints.
package com.google.android.gms.vision;

public class Frame {
    private final int width;
    private final int height;
    private final int[] argb;

    Frame(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The picture's pixels, row by row, as ARGB ints. */
    public int[] getArgb() {
        return argb;
    }
}
