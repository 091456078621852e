/*
 * Draws a ring in two passes: a faint full circle as the track, then an arc in the chosen colour
 * whose sweep shows the AQI. The number and a label below it are centred in the square. Setters
 * store the value and call invalidate so that onDraw repaints. The drawing fits the smaller of
 * width and height.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridetra.compass.util.DisplayUtils;

/**
 * A wheel filled clockwise from the top by the AQI out of 500, with the value and its label in
 * the middle.
 */
public class AqiView extends View {
    /**
     * An AQI at or above this fills the whole ring.
     */
    private static final int MAX_AQI = 500;

    private Paint wheelPaint;
    private Paint textPaint;
    private int wheelColor = Color.WHITE;
    private int aqi;
    private String label = "";

    public AqiView(Context context) {
        this(context, null);
    }

    public AqiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setStyle(Paint.Style.STROKE);
        // An 8 dp stroke; onDraw insets the ring by half of it.
        wheelPaint.setStrokeWidth(DisplayUtils.dp2px(context, 8));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes a colour resource id, as AqiUtil.getAqiColor returns.
     */
    public void setWheelColorId(int colorRes) {
        // Resolved to a colour at once and used for the arc on the next draw.
        wheelColor = getResources().getColor(colorRes);
        invalidate();
    }

    /**
     * The number is drawn as given; only the arc's sweep is clamped.
     */
    public void setProgressAndLabel(int aqi, String label) {
        this.aqi = aqi;
        this.label = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the ring's outer edge inside the view.
        float half = wheelPaint.getStrokeWidth() / 2;
        // The square sits at the top-left; on a wide view the extra width stays empty.
        float size = Math.min(getWidth(), getHeight());
        RectF rect = new RectF(half, half, size - half, size - half);
        // White at about a quarter opacity, drawn as the track under the coloured arc.
        wheelPaint.setColor(0x40FFFFFF);
        canvas.drawArc(rect, 0, 360, false, wheelPaint);
        wheelPaint.setColor(wheelColor);
        // The arc starts at -90°, the top, and sweeps clockwise. For example, an AQI of 125 gives
        // 360 × 125 / 500 = 90°, a quarter ring. A value below 0 draws nothing, and one above 500
        // draws a full ring.
        canvas.drawArc(rect, -90, 360f * Math.max(0, Math.min(aqi, MAX_AQI)) / MAX_AQI, false, wheelPaint);

        textPaint.setTextSize(size / 4);
        // The value's baseline is the centre, so the number sits just above it.
        canvas.drawText(String.valueOf(aqi), size / 2, size / 2, textPaint);
        textPaint.setTextSize(size / 10);
        // The label's baseline is a sixth of the size lower, in smaller text.
        canvas.drawText(label, size / 2, size / 2 + size / 6, textPaint);
    }
}
