/*
 * Turns the dial image to an azimuth: setAzimuth passes the degrees straight to setRotation, which
 * spins the view clockwise about its pivot.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The compass dial: an image turned to the given azimuth.
 */
public class CompassView extends ImageView {

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAzimuth(float azimuth) {
        setRotation(azimuth);
    }
}
