/*
 * A ScrollView with no added behaviour: both constructors pass straight to ScrollView, and the
 * two-argument one serves inflation from layout XML.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The weather screen's scrolling content.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
