/*
 * Builds a multi-day panel with a row of day cells, a WeatherDayChartView, and a row of night and
 * wind cells, one cell per Weather entry in each row. initView inflates the layout once and keeps
 * its container; setData clears the container and rebuilds all three parts. While filling the
 * cells it collects each entry's day and night temperatures, and it hands them to the chart after
 * the loop. Entry 0 is faded and gets R.string.yesterday, entry 1 gets R.string.today, and later
 * entries get a weekday from DateUtils.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.model.Weather;
import com.bridetra.compass.model.WeatherData;
import com.bridetra.compass.util.DateUtils;
import com.bridetra.compass.util.DisplayUtils;

public class WeatherMultiDayView extends FrameLayout {

	private LinearLayout container;

	public WeatherMultiDayView(@NonNull Context context) {
		super(context);
		initView();
	}

	public WeatherMultiDayView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WeatherMultiDayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_weather_multi_day, this);
		container = (LinearLayout) findViewById(R.id.ll_container);
	}

	public void setData(WeatherData data) {
		if (data == null) {
			return;
		}
		// Clearing first means a second setData replaces the panel rather than appending to it.
		container.removeAllViews();
		LinearLayout topLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(topLayout, topParams);

		WeatherDayChartView weatherDayChartView = new WeatherDayChartView(getContext());
		LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.dp2px(getContext(), 150));
		chartParams.topMargin = DisplayUtils.dp2px(getContext(), 10);
		chartParams.bottomMargin = chartParams.topMargin;
		container.addView(weatherDayChartView, chartParams);

		LinearLayout bottomLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomParams.bottomMargin = DisplayUtils.dp2px(getContext(), 10);
		container.addView(bottomLayout, bottomParams);

		try {
			// The three parts are already added, so a missing or empty weather array returns with
			// empty rows.
			if (data.getWeather() == null || data.getWeather().length <= 0) {
				return;
			}
			int[] highTemperatures = new int[data.getWeather().length];
			int[] lowTemperatures = new int[data.getWeather().length];

			LayoutInflater inflater = LayoutInflater.from(getContext());
			LinearLayout.LayoutParams innerLpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// One shared params object with weight 1 for every cell, so the cells split each row's
			// width equally.
			innerLpParams.weight = 1;

			for (int i = 0; i < data.getWeather().length; i++) {
				float alpha = i == 0 ? 0.4f : 1f;
				View topInnerView = inflater.inflate(R.layout.item_weater_day_day, null);
				TextView tvWeekDay = (TextView) topInnerView.findViewById(R.id.tv_week_day);
				TextView tvDay = (TextView) topInnerView.findViewById(R.id.tv_day);
				ImageView ivWeather = (ImageView) topInnerView.findViewById(R.id.iv_weather_day);
				TextView tvWeather = (TextView) topInnerView.findViewById(R.id.tv_weather_day);
				tvDay.setAlpha(alpha);
				tvWeekDay.setAlpha(alpha);
				ivWeather.setAlpha(alpha);
				tvWeather.setAlpha(alpha);
				Weather weather = data.getWeather()[i];
				// parseInt drops leading zeros, so a code of "01" looks up wz_1; getIdentifier
				// returns 0 when no such mipmap exists.
				int iconId = getResources().getIdentifier("wz_" + Integer.parseInt(weather.getInfo().day[0]), "mipmap",
						getContext().getPackageName());
				ivWeather.setImageResource(iconId);
				tvWeekDay.setText(i == 0 ? getContext().getString(R.string.yesterday) : i == 1 ? getContext().getString(R.string.today)
						: DateUtils.getWeekDay(weather.getDate()));
				// Drops the first five characters and turns dashes into slashes, so a YYYY-MM-DD
				// string shows as MM/DD.
				tvDay.setText(weather.getDate().substring(5).replace("-", "/"));
				Weather.Info info = weather.getInfo();
				tvWeather.setText(info.day[1]);
				topLayout.addView(topInnerView, innerLpParams);
				// Index 2 of the day and night arrays holds the temperatures the chart plots; a
				// value that does not parse throws into the catch.
				highTemperatures[i] = Integer.parseInt(info.day[2]);
				lowTemperatures[i] = Integer.parseInt(info.night[2]);

				View bottomInnerView = inflater.inflate(R.layout.item_weater_day_night, null);
				TextView tvWeatherNight = (TextView) bottomInnerView.findViewById(R.id.tv_weather_night);
				ImageView ivWeatherNight = (ImageView) bottomInnerView.findViewById(R.id.iv_weather_night);
				TextView tvWind = (TextView) bottomInnerView.findViewById(R.id.tv_wind);
				TextView tvWindLevel = (TextView) bottomInnerView.findViewById(R.id.tv_wind_level);
				tvWindLevel.setAlpha(alpha);
				tvWind.setAlpha(alpha);
				ivWeatherNight.setAlpha(alpha);
				tvWeatherNight.setAlpha(alpha);
				// Prefers an icon named with a _night suffix and falls back to the plain name when
				// none exists.
				iconId = getResources().getIdentifier("wz_" + Integer.parseInt(weather.getInfo().night[0]) + "_night", "mipmap",
						getContext().getPackageName());
				if (iconId == 0) {
					iconId = getResources().getIdentifier("wz_" + Integer.parseInt(weather.getInfo().night[0]), "mipmap",
							getContext().getPackageName());
				}
				ivWeatherNight.setImageResource(iconId);
				tvWeatherNight.setText(info.night[1]);
				// The wind text and level come from the day array; a null wind text shows as
				// empty, and 持续 is removed from it.
				tvWind.setText(info.day[3] == null ? "" : info.day[3].replace("持续", ""));
				tvWindLevel.setText(info.day[4]);
				bottomLayout.addView(bottomInnerView, innerLpParams);
			}

			// The chart was added to the container above, so its setData finds layout params to
			// widen.
			weatherDayChartView.setData(highTemperatures, lowTemperatures);
		} catch (Exception e) {
			// Any failure stops filling cells for the remaining entries and skips the chart's
			// setData, because that call comes after the loop.
			e.printStackTrace();
		}
	}
}
