/*
 * Helpers for drawing under the status bar: they colour it where the platform allows and push a
 * view's content down by its height.
 */
package com.bridetra.compass.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {

    /**
     * Colours the status bar. The view, when given, is padded by the status bar's height.
     */
    public static void setStatusBarColor(Activity activity, int color, View view) {
        // Window.setStatusBarColor exists only from Lollipop; older devices skip the colour but
        // still get the padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        setStatusBarPadding(activity, 0, view);
    }

    /**
     * Gives the view a top padding of the status bar's height plus extra pixels; a null view is
     * skipped.
     */
    public static void setStatusBarPadding(Activity activity, int extra, View view) {
        if (view != null) {
            // Replaces the top padding rather than adding to it, so calling twice gives the same
            // result; left, right and bottom padding are kept.
            view.setPadding(view.getPaddingLeft(), DisplayUtils.getStatusBarHeight(activity) + extra,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
