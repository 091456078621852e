/*
 * Draws a dashed half circle whose centre sits on the view's bottom edge, an icon placed along it
 * by a 0..1 progress value, a faint fill under the part already travelled, and two labels
 * formatted with the stored times. setSunRiseDownTime stores two "HH:mm" strings and calls
 * updateProgress, which turns the clock time into progress and invalidates. onMeasure must run
 * before onDraw, because every position in onDraw is scaled from the width it sets.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bridetra.compass.R;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.ImageUtils;

import java.util.Calendar;

public class SunRiseView extends View {

	private Paint paint;
	private Context context;
	private int viewWidth;
	private int viewHeight;

	private String sunriseTime;
	private String sunsetTime;

	/**
	 * 0 puts the icon at the arc's left end, 0.5 at the top and 1 at the right end.
	 */
	private float progress = 0.0f;

	private int iconSize;

	public SunRiseView(Context context) {
		super(context);
		paint = new Paint();
		this.context = context;
		iconSize = DisplayUtils.dp2px(getContext(), 34);
	}

	public SunRiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		this.context = context;
		iconSize = DisplayUtils.dp2px(getContext(), 34);
	}

	public SunRiseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		this.context = context;
		iconSize = DisplayUtils.dp2px(getContext(), 34);
	}

	// Scales a value designed for a 1080px wide screen to the current view width
	private int scale(int value) {
		return value * viewWidth / 1080;
	}

	/**
	 * Leaves progress unchanged if either time is empty; a string without a colon, or with
	 * non-numeric parts, throws to the caller.
	 */
	public void updateProgress() {

		if (TextUtils.isEmpty(sunsetTime)) {
			return;
		}

		if (TextUtils.isEmpty(sunriseTime)) {
			return;
		}
		int riseHour = Integer.parseInt(sunriseTime.split(":")[0]);
		int riseMin = Integer.parseInt(sunriseTime.split(":")[1]);
		int downHour = Integer.parseInt(sunsetTime.split(":")[0]);
		int downMin = Integer.parseInt(sunsetTime.split(":")[1]);
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();

		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, riseHour);
		calendar.set(Calendar.MINUTE, riseMin);
		long riseTimeMis = calendar.getTimeInMillis();

		calendar.set(Calendar.HOUR_OF_DAY, downHour);
		calendar.set(Calendar.MINUTE, downMin);
		long downTimeMis = calendar.getTimeInMillis();

		if (now > downTimeMis) {
			progress = 1.0f;
		} else if (now < riseTimeMis) {
			progress = 0.0f;
		} else {
			// Example: sunrise 06:00, sunset 18:00 and now 12:00 give 6h / 12h = 0.5.
			progress = (now - riseTimeMis) * 1.0f / (downTimeMis - riseTimeMis);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		RectF rect;
		int cx = viewWidth / 2;
		int radius = viewHeight - scale(100);
		rect = new RectF(cx - radius, cx - radius, cx + radius, cx + radius);
		// Moves the circle's centre, at y = cx, down to the bottom edge so the half-arc's ends
		// touch it; the icon's y values below subtract this shift again.
		canvas.translate(0, viewHeight - radius - (cx - radius));
		PathEffect effect = new DashPathEffect(new float[] { 25, 25 }, 5);
		paint.setPathEffect(effect);
		canvas.drawArc(rect, 180, 180, false, paint);

		paint.setPathEffect(null);
		paint.setStrokeWidth(4);
		paint.setAlpha(255);
		double x = 0;
		double y = 0;
		// Angle from the top, truncated to whole degrees; past progress 0.5 it turns negative and
		// is measured again from the right end. Example: progress 0.75 gives -45, then 45, so x =
		// cx + cos 45° × radius.
		int angle = 90 - (int) (progress * 180);
		if (angle < 0) {
			angle = 180 - (int) (progress * 180);
			x = cx + Math.cos(angle / 180f * Math.PI) * radius;
			y = viewHeight - Math.sin(angle / 180f * Math.PI) * radius - (viewHeight - radius - (cx - radius));
		} else {
			x = cx - Math.sin(angle / 180f * Math.PI) * radius;
			y = viewHeight - Math.cos(angle / 180f * Math.PI) * radius - (viewHeight - radius - (cx - radius));
		}

		Bitmap bitmap = null;
		try {
			// Decoded and scaled on every draw; a failure is printed and the rest of the view
			// still draws.
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wz_0);
			bitmap = ImageUtils.scaleBitmap(bitmap, iconSize);
			canvas.drawBitmap(bitmap, (float) x - iconSize / 2, (float) y - iconSize / 2, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Path p = new Path();
		// Sweeps clockwise from the left end by the icon's share of 180 degrees; the line then
		// drops one radius below the icon, reaching the bottom edge only at progress 0.5, and the
		// fill closes back to the start.
		p.arcTo(rect, 180, progress * 180);
		p.lineTo((float) x, radius + (float) y);
		paint.setAlpha(60);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(p, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(255);
		paint.setTextSize(DisplayUtils.dp2px(getContext(), 14));
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		// Both labels sit scale(15) above the bottom edge, scale(125) inward from each end of the
		// arc.
		canvas.drawText(String.format(context.getString(R.string.sun_sunrise), sunriseTime), (cx - radius) + scale(125),
				-(viewHeight - radius - (cx - radius)) + viewHeight - scale(15), paint);
		canvas.drawText(String.format(context.getString(R.string.sun_sunset), sunsetTime), (cx + radius) - scale(125),
				-(viewHeight - radius - (cx - radius)) + viewHeight - scale(15), paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: the width is the screen width and the height is half of it,
		// since scale(540) is 540/1080 of the width.
		viewWidth = DisplayUtils.getScreenSize(context)[0];
		viewHeight = scale(540);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setSunRiseDownTime(String sunriseTime, String sunsetTime) {
		this.sunriseTime = sunriseTime;
		this.sunsetTime = sunsetTime;
		updateProgress();
	}
}
