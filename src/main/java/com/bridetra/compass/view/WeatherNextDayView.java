/*
 * Shows entry 2 of the forecast in an inflated layout. The constructor inflates the layout and
 * caches three views, and setData fills them from the WeatherData's weather array, finding the
 * icon by resource name.
 */
package com.bridetra.compass.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.model.Weather;
import com.bridetra.compass.model.WeatherData;

/**
 * Tomorrow's weather, entry 2 of the forecast: icon, text and the night-to-day range.
 */
public class WeatherNextDayView extends FrameLayout {

    private ImageView weatherIcon;
    private TextView weatherText;
    private TextView temperText;

    public WeatherNextDayView(@NonNull Context context) {
        // Chains to the two-argument constructor with no attributes, so views built in code and
        // views inflated from XML share one setup.
        this(context, null);
    }

    public WeatherNextDayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather_next_day, this);
        weatherIcon = (ImageView) findViewById(R.id.iv_next_day);
        weatherText = (TextView) findViewById(R.id.tv_next_day_weather);
        temperText = (TextView) findViewById(R.id.tv_next_day_temper);
    }

    public void setData(WeatherData data) {
        // A null result leaves whatever the view showed before.
        if (data == null) {
            return;
        }
        // Like the multi-day view, a short forecast or a bad icon code leaves the view as it was.
        try {
            Weather.Info info = data.getWeather()[2].getInfo();
            // The icon code is parsed as an int and looked up as a mipmap by name. For example,
            // code "07" becomes 7 and resource wz_7, so leading zeros never reach the name.
            weatherIcon.setImageResource(getResources().getIdentifier("wz_" + Integer.parseInt(info.day[0]), "mipmap",
                    getContext().getPackageName()));
            weatherText.setText(info.day[1]);
            // The range runs from night to day: night[2] "3" and day[2] "12" give "3~12", which is
            // then formatted through R.string.temperature.
            temperText.setText(getContext().getString(R.string.temperature, info.night[2] + "~" + info.day[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
