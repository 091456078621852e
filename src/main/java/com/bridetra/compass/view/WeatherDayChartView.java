/*
 * Draws two line charts, a high series with labels above its dots and a low series with labels
 * below, on one shared temperature scale. setData stores the arrays, sizes the position arrays,
 * widens the view to one sixth of the screen per entry and sets viewHeight to 0. The next onDraw
 * then lays out x positions from the real size, and every draw recomputes y positions before
 * drawing highs and then lows. The value -1000 marks a missing temperature; an index missing
 * either value gets no point in either chart.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.compass.R;
import com.bridetra.compass.util.DisplayUtils;

public class WeatherDayChartView extends View {

	private Paint linePaint;
	private Paint dotPaint;
	private Paint textPaint;
	private float[] xPositions;
	/**
	 * The low array is read up to this same count, so it must be at least as long as the high
	 * array.
	 */
	private int pointCount = 0;
	private float[] highYPositions;
	private float[] lowYPositions;

	private int[] highTemperatures;
	private int[] lowTemperatures;

	/**
	 * 0 means x positions still have to be computed from the laid-out size.
	 */
	private int viewHeight;

	private float density;

	private float textSize;
	private float dotRadius;
	private float selectedDotRadius;
	private float spacing;
	private float textMargin;

	private int highColor;
	private int lowColor;

	public WeatherDayChartView(Context context) {
		this(context, null);
	}

	public WeatherDayChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		textSize = getResources().getDisplayMetrics().scaledDensity * 14;
		dotRadius = density * 3;
		selectedDotRadius = density * 5;
		spacing = density * 3;
		textMargin = density * 10;
		float lineWidth = density * 2;

		highColor = getResources().getColor(R.color.weather_high);
		lowColor = getResources().getColor(R.color.weather_low);
		int textColor = getResources().getColor(R.color.white);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStyle(Paint.Style.STROKE);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Each point draws the segment to its next point, so every segment is drawn once. The paints
	 * are shared by the high and low passes, so alpha and dash are set again per segment.
	 */
	private void drawChart(Canvas canvas, int color, int[] temperatures, float[] ypostions, int orientation) {
		linePaint.setColor(color);
		dotPaint.setColor(color);
		for (int i = 0; i < pointCount; i++) {
			if (ypostions[i] == -1000) {
				continue;
			}
			// No segment runs to a missing next point.
			if (i < pointCount - 1 && ypostions[i + 1] != -1000) {
				if (i == 0) {
					// 第一个点虚线
					linePaint.setAlpha(102);
					PathEffect pathEffect = new DashPathEffect(new float[] { 2 * density, 2 * density }, 0);
					linePaint.setPathEffect(pathEffect);
					Path path = new Path();
					path.moveTo(xPositions[i], ypostions[i]);
					path.lineTo(xPositions[i + 1], ypostions[i + 1]);
					canvas.drawPath(path, linePaint);
				} else {
					linePaint.setAlpha(255);
					linePaint.setPathEffect(null);
					canvas.drawLine(xPositions[i], ypostions[i], xPositions[i + 1], ypostions[i + 1], linePaint);
				}
			}

			if (i == 1) {
				// 当前点
				dotPaint.setAlpha(255);
				canvas.drawCircle(xPositions[i], ypostions[i], selectedDotRadius, dotPaint);
			} else if (i == 0) {
				// 第一个点
				dotPaint.setAlpha(102);
				canvas.drawCircle(xPositions[i], ypostions[i], dotRadius, dotPaint);
			} else {
				// 其他点
				dotPaint.setAlpha(255);
				canvas.drawCircle(xPositions[i], ypostions[i], dotRadius, dotPaint);
			}
			if (i == 0) {
				// 102 of 255 is the 0.4 opacity WeatherMultiDayView gives its first entry's cells,
				// so the whole first column fades alike.
				textPaint.setAlpha(102);
			} else {
				textPaint.setAlpha(255);
			}
			drawLabel(canvas, textPaint, i, temperatures, ypostions, orientation);
		}
	}

	/**
	 * Orientation 0 puts the baseline above the dot; 1 puts it a margin plus one text height
	 * below, so the glyphs clear the dot; any other value draws nothing.
	 */
	private void drawLabel(Canvas canvas, Paint paint, int i, int[] temperatures, float[] ypostions, int orientation) {
		String label = "";
		float x = 0;
		float y = 0;
		switch (orientation) {
		case 0:
			label = temperatures[i] + "℃";
			x = xPositions[i];
			y = ypostions[i] - dotRadius - textMargin;
			break;
		case 1:
			label = temperatures[i] + "℃";
			x = xPositions[i];
			y = ypostions[i] + textMargin + textSize;
			break;
		default:
			return;
		}
		canvas.drawText(label, x, y, paint);
	}

	private void computeYPositions() {

		// Min and max start from the widest bounds, so a missing value is never taken for one.
		int highMinT = Integer.MAX_VALUE;
		int highMaxT = Integer.MIN_VALUE;
		for (int t : highTemperatures) {
			if (t != -1000) {
				if (t < highMinT) {
					highMinT = t;
				}
				if (t > highMaxT) {
					highMaxT = t;
				}
			}
		}
		int lowMinT = Integer.MAX_VALUE;
		int lowMaxT = Integer.MIN_VALUE;
		for (int t : lowTemperatures) {
			if (t != -1000) {
				if (t < lowMinT) {
					lowMinT = t;
				}
				if (t > lowMaxT) {
					lowMaxT = t;
				}
			}
		}
		// 取两个最小值最小的
		int minT = lowMinT < highMinT ? lowMinT : highMinT;
		// 最大值只取最大的
		int maxT = highMaxT > lowMaxT ? highMaxT : lowMaxT;

		// Each end of the range is kept clear by spacing, text, margin and dot radius. Example:
		// viewHeight 300 with 50 padding per side leaves 200; temperatures 10..30 give 10 px per
		// degree, so 20 lands at 300 - 100 - 50 = 150.
		int tempRange = maxT - minT;
		float availableHeight = viewHeight - 2 * (spacing + textSize + textMargin + dotRadius);
		// All present values are equal: each point goes to the middle of the available band,
		// avoiding a divide by zero.
		if (tempRange == 0) {
			for (int i = 0; i < pointCount; i++) {
				if (highTemperatures[i] == -1000 || lowTemperatures[i] == -1000) {
					highYPositions[i] = -1000;
					lowYPositions[i] = -1000;
					continue;
				}
				highYPositions[i] = spacing + textSize + textMargin + 0.5f * availableHeight + dotRadius;
				lowYPositions[i] = highYPositions[i];
			}
		} else {
			float pixelPerTemperature = availableHeight / tempRange;
			for (int i = 0; i < pointCount; i++) {
				if (highTemperatures[i] == -1000 || lowTemperatures[i] == -1000) {
					highYPositions[i] = -1000;
					lowYPositions[i] = -1000;
					continue;
				}
				highYPositions[i] = viewHeight - (highTemperatures[i] - minT) * pixelPerTemperature
						- (spacing + textSize + textMargin + dotRadius);
				lowYPositions[i] = viewHeight - (lowTemperatures[i] - minT) * pixelPerTemperature
						- (spacing + textSize + textMargin + dotRadius);
			}
		}
	}

	private void computeXPositions() {
		// onDraw calls this only while viewHeight is 0, that is after each setData, so positions
		// come from the first size laid out for the data.
		viewHeight = getHeight();
		// Integer division: 1080 px for 6 entries gives 180 each, centred at 90, 270 and so on; if
		// the view has no height yet, viewHeight stays 0 and this runs again on the next draw.
		int layoutInterval = getWidth() / highTemperatures.length;
		float leftInterval = 0.5f * layoutInterval;
		for (int i = 0; i < highTemperatures.length; i++) {
			xPositions[i] = leftInterval + i * layoutInterval;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewHeight == 0) {
			computeXPositions();
		}
		computeYPositions();
		drawChart(canvas, highColor, highTemperatures, highYPositions, 0);
		drawChart(canvas, lowColor, lowTemperatures, lowYPositions, 1);
	}

	public void setData(int[] highTemperatures, int[] lowTemperatures) {
		pointCount = highTemperatures.length;
		xPositions = new float[highTemperatures.length];
		highYPositions = new float[highTemperatures.length];
		lowYPositions = new float[highTemperatures.length];
		this.highTemperatures = highTemperatures;
		this.lowTemperatures = lowTemperatures;
		viewHeight = 0;
		int[] size = DisplayUtils.getScreenSize(getContext());
		ViewGroup.LayoutParams params = getLayoutParams();
		// One sixth of the screen width per entry, e.g. 180 px on a 1080 px screen, so seven
		// entries make the view 1260 px wide; getLayoutParams needs the view already added to a
		// parent.
		params.width = (size[0] / 6) * this.highTemperatures.length;
		setLayoutParams(params);
		invalidate();
	}
}
