/*
 * Draws one line chart of hourly temperatures: each point gets its label, an icon above the label,
 * a time label along the bottom and a thin white tick from that time up to the dot. setTemper
 * stores the arrays, sizes the position arrays, widens the view and sets viewHeight to 0; the next
 * onDraw computes x positions, and every draw recomputes y positions. setTemper and onDraw catch
 * every exception, so bad input leaves the chart partly drawn or blank.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.compass.R;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.ImageUtils;

public class WeatherHour24ChartView extends View {

	private Paint linePaint;
	private Paint dotPaint;
	private Paint textPaint;
	private float[] xPositions;
	private int count = 0;
	private float[] yPositions;

	private int[] temperatures;

	private int viewHeight;

	private float density;

	private float textSize;
	private float dotRadius;
	private float selectedDotRadius;
	private float spacing;
	private float textMargin;

	private int color;
	private String[] times;
	private Paint tickPaint;
	/**
	 * Read at the same indexes as temperatures and times; all three need at least count entries.
	 */
	private int[] iconResIds;
	private int iconSize;

	public WeatherHour24ChartView(Context context) {
		this(context, null);
	}

	public WeatherHour24ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		iconSize = DisplayUtils.dp2px(getContext(), 24);
		density = getResources().getDisplayMetrics().density;
		textSize = getResources().getDisplayMetrics().scaledDensity * 14;
		dotRadius = density * 3;
		selectedDotRadius = density * 5;
		spacing = density * 3;
		textMargin = density * 10;
		float lineWidth = density * 2;

		color = getResources().getColor(R.color.weather_high);
		int textColor = getResources().getColor(R.color.white);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setStyle(Paint.Style.STROKE);

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setStrokeWidth(1);
		tickPaint.setColor(Color.WHITE);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private void drawChart(Canvas canvas, int color, int[] temperatures, float[] ypostions, int orientation) {
		// The outer catch ends the whole pass at the first failing point, such as one beyond the
		// end of times, so later points stay undrawn.
		try {
			linePaint.setColor(color);
			dotPaint.setColor(color);
			for (int i = 0; i < count; i++) {
				if (ypostions[i] == -1000) {
					continue;
				}
				// No segment runs to a missing next point.
				if (i < count - 1 && ypostions[i + 1] != -1000) {
					linePaint.setPathEffect(null);
					canvas.drawLine(xPositions[i], ypostions[i], xPositions[i + 1], ypostions[i + 1], linePaint);
				}

				if (i == 1) {
					// 当前点
					canvas.drawCircle(xPositions[i], ypostions[i], selectedDotRadius, dotPaint);
				} else {
					canvas.drawCircle(xPositions[i], ypostions[i], dotRadius, dotPaint);
				}

				canvas.drawText(temperatures[i] + "℃", xPositions[i], ypostions[i] - dotRadius - textMargin, textPaint);

				// Only this icon is skipped if its resource cannot be decoded or scaled.
				try {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResIds[i]);
					bitmap = ImageUtils.scaleBitmap(bitmap, iconSize);
					// The icon's top edge sits one margin plus two text sizes above the
					// temperature label's baseline.
					canvas.drawBitmap(bitmap, xPositions[i] - iconSize / 2,
							ypostions[i] - dotRadius - textMargin * 2 - textSize * 2, textPaint);
				} catch (Exception e) {
					e.printStackTrace();
				}
				canvas.drawText(times[i], xPositions[i], viewHeight - textMargin, textPaint);
				// The tick runs from the top of the time text to the dot's lower edge; for the
				// lowest temperature it is only spacing long, since that dot sits spacing +
				// textSize + textMargin + dotRadius above the bottom.
				if (i == 1) {
					canvas.drawLine(xPositions[i], viewHeight - textMargin - textSize, xPositions[i],
							ypostions[i] + selectedDotRadius, tickPaint);
				} else {
					canvas.drawLine(xPositions[i], viewHeight - textMargin - textSize, xPositions[i],
							ypostions[i] + dotRadius, tickPaint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void computeYPositions() {

		// Min and max start from the widest bounds, so a missing value is never taken for one.
		int minT = Integer.MAX_VALUE;
		int maxT = Integer.MIN_VALUE;
		for (int t : temperatures) {
			if (t != -1000) {
				if (t < minT) {
					minT = t;
				}
				if (t > maxT) {
					maxT = t;
				}
			}
		}

		int tempRange = maxT - minT;
		// Two icon sizes are kept free beyond the padding, so the highest temperature maps to the
		// padding plus 2 * iconSize and leaves room for its label and icon.
		float availableHeight = viewHeight - 2 * (spacing + textSize + textMargin + dotRadius) - iconSize * 2;
		// Equal values: every point goes half the available height below the top padding, avoiding
		// a divide by zero.
		if (tempRange == 0) {
			for (int i = 0; i < count; i++) {
				if (temperatures[i] == -1000) {
					yPositions[i] = -1000;
					continue;
				}
				yPositions[i] = spacing + textSize + textMargin + 0.5f * availableHeight + dotRadius;
			}
		} else {
			float pixelPerTemperature = availableHeight / tempRange;
			for (int i = 0; i < count; i++) {
				if (temperatures[i] == -1000) {
					yPositions[i] = -1000;
					continue;
				}
				yPositions[i] = viewHeight - (temperatures[i] - minT) * pixelPerTemperature
						- (spacing + textSize + textMargin + dotRadius);
			}
		}
	}

	private void computeXPositions() {
		viewHeight = getHeight();
		// Each point is centred in an equal slot, e.g. 1080 px for 6 entries gives x = 90, 270 and
		// so on; an unsized view leaves viewHeight at 0, so this repeats on the next draw.
		int layoutInterval = getWidth() / temperatures.length;
		float leftInterval = 0.5f * layoutInterval;
		for (int i = 0; i < temperatures.length; i++) {
			xPositions[i] = leftInterval + i * layoutInterval;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (viewHeight == 0) {
				computeXPositions();
			}
			computeYPositions();
			drawChart(canvas, color, temperatures, yPositions, 0);
		} catch (Exception e) {}

	}

	public void setTemper(int[] temperatures, String[] times, int[] iconResIds) {
		try {
			count = temperatures.length;
			xPositions = new float[temperatures.length];
			yPositions = new float[temperatures.length];
			this.temperatures = temperatures;
			this.times = times;
			this.iconResIds = iconResIds;
			// The next draw lays the new points out again.
			viewHeight = 0;
			int[] size = DisplayUtils.getScreenSize(getContext());
			ViewGroup.LayoutParams params = getLayoutParams();
			// If getLayoutParams returns null, the catch keeps the new data but leaves the width
			// unchanged.
			params.width = (size[0] / 6) * this.temperatures.length;
			setLayoutParams(params);
		} catch (Exception e) {}
	}
}
