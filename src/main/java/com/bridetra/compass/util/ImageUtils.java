/*
 * Scales a bitmap to a size-by-size square with filtering; a non-square source is stretched, not
 * cropped.
 */
package com.bridetra.compass.util;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Scales the bitmap to a square of the given size in pixels.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
