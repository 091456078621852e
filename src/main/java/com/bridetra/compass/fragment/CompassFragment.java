/*
 * Shows a rotating compass dial with its heading, plus location, altitude, pressure, magnetic
 * field strength and current weather. Orientation readings only store the newest heading in
 * targetAzimuth. A Handler loop that reposts itself every 15 ms eases currentAzimuth towards that
 * heading, turns the dial and redraws the heading text, and it runs until rotationPaused is set by
 * onPause or the lock button. Location fixes fill the coordinate and address fields, and the first
 * fix that carries an address looks up the city, saves it and requests weather, whose JSON reply
 * fills the weather row. onActivityCreated creates the sensor manager, sensors and location client
 * that onResume and setLocationActive then use, and the style receiver it registers is
 * unregistered in onDestroy.
 */
package com.bridetra.compass.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.bridetra.compass.CompassApplication;
import com.bridetra.compass.R;
import com.bridetra.compass.activity.ARActivity;
import com.bridetra.compass.activity.WeatherActivity;
import com.bridetra.compass.manager.CityManager;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.net.HttpLoader;
import com.bridetra.compass.util.AltitudeUtil;
import com.bridetra.compass.util.LocationHelper;
import com.bridetra.compass.util.CityUtil;
import com.bridetra.compass.util.PermissionUtil;
import com.bridetra.compass.util.PreferenceUtil;
import com.bridetra.compass.util.ToastUtil;
import com.bridetra.compass.util.WeatherIconUtil;
import com.bridetra.compass.model.WeatherData;
import com.bridetra.compass.view.CompassView;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CompassFragment extends BaseFragment implements SensorEventListener, View.OnClickListener {
    /**
     * Maps any angle from -720 upwards into [0, 360). For example, -30 becomes 690 % 360 = 330,
     * and 400 becomes 40. Adding 720 first keeps Java's remainder from going negative for inputs
     * down to -720.
     */
    private float normalizeAngle(float angle) {
        return (angle + 720.0F) % 360.0F;
    }

    // Formats decimal degrees as degrees, minutes and seconds.
    private String formatCoordinate(Double value) {
        // The value is split on the decimal point of its plain string form, which has no exponent
        // even for tiny fractions. For 39.9042, minutes are 0.9042*60 = 54.252, giving "54".
        // Seconds are 0.252*60 = 15.12, giving "15". The result is 39°54′15″.
        String[] parts = BigDecimal.valueOf(value).toPlainString().split("[.]");
        String degrees = parts[0];
        // Rebuilds the previous fraction digits as "0.xxx" and scales them by 60. The sign stays
        // only on the degrees, so -39.9042 gives -39°54′15″. Seconds keep just their integer part,
        // so they are truncated rather than rounded.
        parts = BigDecimal.valueOf(Double.parseDouble("0." + parts[1]) * 60.0D).toPlainString().split("[.]");
        String minutes = parts[0];
        parts = BigDecimal.valueOf(Double.parseDouble("0." + parts[1]) * 60.0D).toPlainString().split("[.]");
        String seconds = parts[0];
        return degrees + "°" + minutes + "′" + seconds + "″";
    }

    /**
     * Builds the heading label from targetAzimuth rather than from the eased dial angle, so the
     * text leads the animation. Negating targetAzimuth undoes the negation in onSensorChanged,
     * which gives back the device heading in [0, 360).
     */
    private void updateDirectionText() {
        StringBuilder builder = new StringBuilder();
        float angle = this.normalizeAngle(this.targetAzimuth * -1.0F);
        String south = null;
        String east;
        // Each direction character covers a band centred on its axis. The bands overlap, so
        // headings between two axes get two characters. For example, 45° lies in both the east
        // band (22.5 to 157.5) and the north band (below 67.5), and the label becomes 东北45°.
        if (angle > 22.5F && angle < 157.5F) {
            east = "东";
        } else {
            east = null;
        }

        String west;
        if (angle > 202.5F && angle < 337.5F) {
            west = "西";
        } else {
            west = null;
        }

        String north;
        if (angle > 112.5F && angle < 247.5F) {
            north = null;
            south = "南";
        } else if (angle < 67.5D || angle > 292.5F) {
            north = "北";
        } else {
            north = null;
        }

        // Characters are appended in the order east, west, south, north, so a heading of 135°
        // reads 东南135°.
        if (east != null) {
            builder.append(east);
        }

        if (west != null) {
            builder.append(west);
        }

        if (south != null) {
            builder.append(south);
        }

        if (north != null) {
            builder.append(north);
        }

        builder.append(Math.round(angle));
        builder.append("°");
        this.directionText.setText(builder.toString());
        // An exact cardinal heading replaces the whole label. 360 is checked too because an angle
        // such as 359.6 rounds up to it.
        int rounded = Math.round(angle);
        if (rounded != 0) {
            if (rounded != 90) {
                if (rounded != 180) {
                    if (rounded != 270) {
                        if (rounded == 360) {
                            this.directionText.setText("正北");
                        }
                    } else {
                        this.directionText.setText("正西");
                    }
                } else {
                    this.directionText.setText("正南");
                }
            } else {
                this.directionText.setText("正东");
            }
        } else {
            this.directionText.setText("正北");
        }

        // accuracyStatus is non-zero after onAccuracyChanged reported medium or low accuracy. The
        // hint is appended to whichever label was set above, including the cardinal ones.
        if (this.accuracyStatus != 0) {
            this.directionText.setText(this.directionText.getText() + "(需校验)");
        }

    }

    /**
     * Chooses the dial image for a stored style index. 0 and any value outside 1 to 5 fall to the
     * default image.
     */
    private void setCompassStyle(int style) {
        switch(style) {
            default:
                this.compassView.setImageResource(R.mipmap.ic_compass);
                break;
            case 1:
                this.compassView.setImageResource(R.mipmap.ic_compass1);
                break;
            case 2:
                this.compassView.setImageResource(R.mipmap.ic_compass2);
                break;
            case 3:
                this.compassView.setImageResource(R.mipmap.ic_compass3);
                break;
            case 4:
                this.compassView.setImageResource(R.mipmap.ic_compass4);
                break;
            case 5:
                this.compassView.setImageResource(R.mipmap.ic_compass5);
        }

    }

    /**
     * Creates the client but does not start it; setLocationActive starts it from onResume when GPS
     * is on. The listener below runs for every fix until the client is stopped.
     */
    private void startLocation() {
        this.locationClient = LocationHelper.createLocationClient(CompassApplication.getInstance());
        this.locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                String address = location.getAddrStr();
                CompassFragment.this.latitudeText.setText(CompassFragment.this.formatCoordinate(latitude));
                CompassFragment.this.longitudeText.setText(CompassFragment.this.formatCoordinate(longitude));
                // An altitude that truncates to 0 is treated as missing. hasAltitude then stays
                // false, and onSensorChanged keeps writing the pressure-based estimate.
                if (location.hasAltitude() && (int)location.getAltitude() != 0) {
                    CompassFragment.this.hasAltitude = true;
                    CompassFragment.this.altitudeText.setText((int)location.getAltitude() + "米");
                }

                if (!TextUtils.isEmpty(address)) {
                    CompassFragment.this.hasAddress = true;
                    CompassFragment.this.addressText.setText(address);
                    // needCityLookup makes this a one-shot step: it is cleared before the request,
                    // and only requestWeather's failure callback sets it again, so a later fix
                    // with an address retries. When no city matches, the weather request still
                    // uses whatever city CityManager already holds.
                    if (CompassFragment.this.needCityLookup) {
                        CompassFragment.this.needCityLookup = false;
                        City city = CityUtil.findCity(location.getProvince(), location.getCity(), location.getDistrict());
                        if (city != null) {
                            CityManager.getInstance().saveCity(city);
                        }

                        CompassFragment.this.requestWeather();
                    }
                }

                // Slow down location updates once altitude and address are known
                if (CompassFragment.this.hasAltitude && CompassFragment.this.hasAddress) {
                    CompassFragment.this.locationClient.getLocOption().setScanSpan(5000);
                }

            }
        });
    }

    private boolean isGpsEnabled() {
        // Only the GPS provider counts.
        return ((LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Builds the URL from a stored base address (with a built-in default), the current city's code
     * and ".json". The city comes from CityManager, so this runs after the location listener's
     * city lookup.
     */
    private void requestWeather() {
        StringBuilder url = new StringBuilder();
        url.append((String) PreferenceUtil.getPreference("key_weather_url", "https://tqapi.mobile.360.cn/v4/"));
        url.append(CityManager.getInstance().getCity().getCode());
        url.append(".json");
        (new HttpLoader(this.getContext())).load(url.toString(), new HttpLoader.Callback() {
            @Override
            public void onFailure() {
                CompassFragment.this.needCityLookup = true;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Any exception while parsing or filling the views, such as a non-numeric icon
                    // code, lands in the catch below. Views that were already set before the
                    // exception keep their new values, and the weather row is already visible by
                    // then.
                    CompassFragment.this.weatherData = (new GsonBuilder()).create().fromJson(response, WeatherData.class);
                    if (CompassFragment.this.weatherData != null) {
                        // The weather report's pressure is used only as a fallback. When a
                        // barometer exists, onSensorChanged owns pressureText.
                        if (CompassFragment.this.pressureSensor == null) {
                            CompassFragment.this.pressureText.setText(CompassFragment.this.getString(R.string.pressure, CompassFragment.this.weatherData.getRealtime().getPressure()));
                        }

                        CompassFragment.this.temperatureText.setText(CompassFragment.this.weatherData.getRealtime().getWeather().temperature + "℃");
                        CompassFragment.this.infoText.setText(CompassFragment.this.weatherData.getRealtime().getWeather().info);
                        CompassFragment.this.weatherLayout.setVisibility(View.VISIBLE);
                        int iconCode = Integer.parseInt(CompassFragment.this.weatherData.getRealtime().getWeather().img);
                        WeatherIconUtil.setWeatherIcon(CompassFragment.this.getContext(), CompassFragment.this.weatherIcon, iconCode);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the user must pick cancel or
     * open the system location settings. Returning from the settings screen resumes the fragment,
     * and onResume re-checks GPS.
     */
    private void showLocationSettingsDialog() {
        if (!this.getActivity().isFinishing()) {
            (new AlertDialog.Builder(this.getActivity())).setMessage(this.getString(R.string.location_tips_message)).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    CompassFragment.this.startActivity(intent);
                }
            }).setCancelable(false).show();
        }

    }

    /**
     * Called only on API 23 and later; onClick checks the version first. Request code 1024 is the
     * one onRequestPermissionsResult matches before it opens the AR screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkCameraPermissionAndStartAr() {
        List<String> missing = new ArrayList<>();
        if (this.getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }

        if (missing.size() == 0) {
            Intent intent = new Intent(this.getContext(), ARActivity.class);
            this.startActivity(intent);
        } else {
            String[] permissions = new String[missing.size()];
            missing.toArray(permissions);
            this.requestPermissions(permissions, 1024);
        }

    }

    /**
     * Stops any running client first, so calling this with true restarts updates. When location is
     * off, the tip icons show, and tapping the latitude, longitude or altitude row opens the
     * settings dialog through onClick; when it is on, those taps do nothing. Passing true needs
     * the client created by startLocation.
     */
    public void setLocationActive(boolean active) {
        if (this.locationClient != null && this.locationClient.isStarted()) {
            this.locationClient.stop();
        }

        if (active) {
            this.locationClient.start();
            this.latitudeTips.setVisibility(View.GONE);
            this.longitudeTips.setVisibility(View.GONE);
            this.altitudeTips.setVisibility(View.GONE);
            this.latitudeLayout.setOnClickListener(null);
            this.longitudeLayout.setOnClickListener(null);
            this.altitudeLayout.setOnClickListener(null);
        } else {
            this.latitudeTips.setVisibility(View.VISIBLE);
            this.longitudeTips.setVisibility(View.VISIBLE);
            this.altitudeTips.setVisibility(View.VISIBLE);
            this.latitudeLayout.setOnClickListener(this);
            this.longitudeLayout.setOnClickListener(this);
            this.altitudeLayout.setOnClickListener(this);
        }

    }

    /**
     * accuracyStatus stores 0 for high accuracy, 1 for medium and 2 for low, unreliable or no
     * contact. updateDirectionText adds a calibration hint for any non-zero value, and red or
     * yellow text marks the level.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the orientation sensor counts. Any other accuracy value leaves the current state as
        // it is.
        if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
            switch(accuracy) {
                case SensorManager.SENSOR_STATUS_NO_CONTACT:
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    this.accuracyStatus = 2;
                    this.accuracyLayout.setVisibility(View.VISIBLE);
                    this.accuracyText.setTextColor(Color.RED);
                    this.directionText.setTextColor(Color.RED);
                    this.accuracyText.setText("当前精度较差，请画8字进行校验");
                    return;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    this.accuracyStatus = 1;
                    this.accuracyLayout.setVisibility(View.VISIBLE);
                    this.accuracyText.setTextColor(Color.YELLOW);
                    this.directionText.setTextColor(Color.YELLOW);
                    this.accuracyText.setText("当前精度一般，请画8字进行校验");
                    return;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    break;
                default:
                    return;
            }

            // Reached only for high accuracy: it clears the warning and restores the normal
            // colours.
            this.accuracyStatus = 0;
            this.accuracyLayout.setVisibility(View.GONE);
            this.accuracyText.setTextColor(Color.WHITE);
            this.directionText.setTextColor(this.getResources().getColor(R.color.color_text));
            this.accuracyText.setText("");
        }

    }

    /**
     * The receiver registered here lives until onDestroy, so style broadcasts sent while the
     * fragment is paused still apply. Sensors are only looked up here; they are registered in
     * onResume.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.styleReceiver = new CompassFragment.StyleBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("style");
        this.getContext().registerReceiver(this.styleReceiver, filter);
        int style = PreferenceUtil.getPreference("key_compass_style", 0);
        this.setCompassStyle(style);
        this.currentAzimuth = 0.0F;
        this.targetAzimuth = 0.0F;
        this.interpolator = new AccelerateInterpolator();
        this.sensorManager = (SensorManager)this.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Each is null on a device without that sensor, and onResume registers only those present.
        this.orientationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        this.pressureSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        this.magneticSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.startLocation();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch(view.getId()) {
            // The three location rows have this listener only while location is off, so these taps
            // lead to the settings dialog.
            case R.id.ll_altitude:
            case R.id.ll_latitude:
            case R.id.ll_longitude:
                this.showLocationSettingsDialog();
                return;
            case R.id.btn_ar:
                // Below API 23 the camera permission is granted at install, so the AR screen opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.checkCameraPermissionAndStartAr();
                } else {
                    Intent arIntent = new Intent(this.getContext(), ARActivity.class);
                    this.startActivity(arIntent);
                }
                break;
            case R.id.btn_lock:
                // Locking sets rotationPaused, so the loop ends at its next tick. Unlocking clears
                // the flag and posts the runnable again, because a stopped loop does not restart
                // itself.
                this.lockEnabled = !this.lockEnabled;
                if (this.lockEnabled) {
                    this.lockButton.setImageResource(R.drawable.ic_unlock_screen);
                    this.rotationPaused = true;
                    ToastUtil.showShortToast(this.getContext(), "罗盘已锁定");
                } else {
                    ToastUtil.showShortToast(this.getContext(), "罗盘已解锁");
                    this.lockButton.setImageResource(R.drawable.ic_lock_screen);
                    this.rotationPaused = false;
                    this.handler.postDelayed(this.rotationRunnable, 15L);
                }
                break;
            case R.id.ll_weather:
                intent = new Intent(this.getContext(), WeatherActivity.class);
                // Without weather data the weather screen opens with no extra.
                if (this.weatherData != null) {
                    intent.putExtra("weatherData", this.weatherData);
                }

                this.startActivity(intent);
                break;
            case R.id.btn_skin:
                // Cycles the stored style through 0 to 5: a stored 5 becomes 6, which wraps to 0.
                // The index is saved before the dial changes, so StyleBroadcast and a later
                // onActivityCreated read the same value.
                int next = (int) PreferenceUtil.getPreference("key_compass_style", 0) + 1;
                int style = next;
                if (next == 6) {
                    style = 0;
                }

                PreferenceUtil.putPreference("key_compass_style", style);
                this.setCompassStyle(style);
        }

    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container plays no part in measuring the root here.
        View view = inflater.inflate(R.layout.fragment_compass, null);
        this.compassView = (CompassView)view.findViewById(R.id.compassView);
        this.directionText = (TextView)view.findViewById(R.id.tv_direction);
        this.pressureText = (TextView)view.findViewById(R.id.tv_pressure);
        this.altitudeText = (TextView)view.findViewById(R.id.tv_altitude);
        this.magneticText = (TextView)view.findViewById(R.id.tv_magnetic);
        this.latitudeText = (TextView)view.findViewById(R.id.tv_latitude);
        this.longitudeText = (TextView)view.findViewById(R.id.tv_longitude);
        this.addressText = (TextView)view.findViewById(R.id.tv_address);
        this.accuracyText = (TextView)view.findViewById(R.id.tv_accuracy);
        this.lockButton = (ImageButton)view.findViewById(R.id.btn_lock);
        this.arButton = (ImageButton)view.findViewById(R.id.btn_ar);
        this.skinButton = (ImageButton)view.findViewById(R.id.btn_skin);
        this.temperatureText = (TextView)view.findViewById(R.id.tv_temperature);
        this.infoText = (TextView)view.findViewById(R.id.tv_info);
        this.weatherIcon = (ImageView)view.findViewById(R.id.iv_weather);
        this.weatherLayout = (LinearLayout)view.findViewById(R.id.ll_weather);
        this.latitudeTips = (ImageView)view.findViewById(R.id.iv_latitude_tips);
        this.longitudeTips = (ImageView)view.findViewById(R.id.iv_longitude_tips);
        this.altitudeTips = (ImageView)view.findViewById(R.id.iv_altitude_tips);
        this.altitudeLayout = (LinearLayout)view.findViewById(R.id.ll_altitude);
        this.latitudeLayout = (LinearLayout)view.findViewById(R.id.ll_latitude);
        this.longitudeLayout = (LinearLayout)view.findViewById(R.id.ll_longitude);
        this.accuracyLayout = (LinearLayout)view.findViewById(R.id.ll_accuracy);
        // The location rows start out clickable. onResume's setLocationActive then sets or clears
        // those listeners according to the GPS state.
        this.lockButton.setOnClickListener(this);
        this.arButton.setOnClickListener(this);
        this.skinButton.setOnClickListener(this);
        this.weatherLayout.setOnClickListener(this);
        this.latitudeLayout.setOnClickListener(this);
        this.longitudeLayout.setOnClickListener(this);
        this.altitudeLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onActivityCreated.
        this.getContext().unregisterReceiver(this.styleReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting rotationPaused ends the rotation loop at its next tick, and onResume restarts
        // it. Sensor listeners and location updates stop, so no field changes while the fragment
        // is not in front.
        this.rotationPaused = true;
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }

        if (this.locationClient != null && this.locationClient.isStarted()) {
            this.locationClient.stop();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the AR screen only for request 1024 with every permission granted. Any other
        // result shows a toast saying the panoramic compass needs the camera permission.
        if (requestCode == 1024 && PermissionUtil.isAllPermissionsGranted(grantResults)) {
            Intent intent = new Intent(this.getContext(), ARActivity.class);
            this.startActivity(intent);
        } else {
            ToastUtil.showShortToast(this.getContext(), "全景指南针需要打开照相机权限！");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Carries a lock across pause and resume: a locked dial stays paused, and an unlocked one
        // lets the loop posted below run.
        this.rotationPaused = this.lockEnabled;
        if (this.orientationSensor != null) {
            // Orientation is sampled at the faster game rate and feeds the animation. Pressure and
            // magnetic field only change text, so they use the UI rate.
            this.sensorManager.registerListener(this, this.orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        if (this.pressureSensor != null) {
            this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_UI);
        }

        if (this.magneticSensor != null) {
            this.sensorManager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_UI);
        }

        // Restarts the rotation loop, which ended when onPause set rotationPaused. While the dial is
        // locked the loop exits at once, and unlocking starts it.
        this.handler.postDelayed(this.rotationRunnable, 15L);
        // GPS state is re-read on every resume, so turning GPS on in settings takes effect when
        // the user comes back.
        this.locationEnabled = this.isGpsEnabled();
        this.setLocationActive(this.locationEnabled);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Handles readings by sensor type; readings of any other type are ignored.
        int type = event.sensor.getType();
        if (type != Sensor.TYPE_MAGNETIC_FIELD) {
            if (type != Sensor.TYPE_ORIENTATION) {
                if (type == Sensor.TYPE_PRESSURE) {
                    float pressure = event.values[0];
                    // The ".0" pattern gives one decimal place and no leading zero below 1, so 0.5
                    // shows as .5.
                    this.pressureText.setText(new DecimalFormat(".0").format(pressure) + "百帕");
                    // Estimate altitude from pressure unless location already supplied it
                    if (!this.locationEnabled || !this.hasAltitude) {
                        float altitude = AltitudeUtil.pressureToAltitude(pressure);
                        this.altitudeText.setText((int)altitude + "米");
                    }
                }
            } else {
                // Stored negated so the dial turns opposite to the device. A heading of 90 becomes
                // 270, and updateDirectionText negates it back.
                this.targetAzimuth = this.normalizeAngle(event.values[0] * -1.0F);
            }
        } else {
            // Field magnitude in microtesla from the three axis values, truncated to an int. For
            // example, (30, 0, 40) gives 50.
            double strength = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
            this.magneticText.setText("磁场强度" + (int)strength + "ut");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * True while the next location fix with an address should look up the city and request
     * weather.
     */
    private boolean needCityLookup = true;
    private WeatherData weatherData;
    private CompassView compassView;
    private TextView directionText;
    private TextView pressureText;
    private TextView altitudeText;
    private TextView magneticText;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView addressText;
    private TextView accuracyText;
    private ImageButton lockButton;
    private ImageButton arButton;
    private ImageButton skinButton;
    private TextView temperatureText;
    private TextView infoText;
    private ImageView weatherIcon;
    private LinearLayout weatherLayout;
    private LinearLayout latitudeLayout;
    private LinearLayout longitudeLayout;
    private LinearLayout altitudeLayout;
    private ImageView latitudeTips;
    private ImageView longitudeTips;
    private ImageView altitudeTips;
    private LinearLayout accuracyLayout;
    /**
     * GPS state read in onResume. While it is false, pressure readings always drive the altitude
     * text.
     */
    private boolean locationEnabled;
    /**
     * hasAltitude and hasAddress are set by location fixes and never cleared in this class;
     * together they change the location client's scan span.
     */
    private boolean hasAltitude;
    private boolean hasAddress;
    /**
     * lockEnabled is the user's lock choice. rotationPaused also turns true on pause, and onResume
     * resets it from lockEnabled.
     */
    private boolean lockEnabled;
    /**
     * 0 for high accuracy, 1 for medium, 2 for low; set by onAccuracyChanged.
     */
    private int accuracyStatus;
    private CompassFragment.StyleBroadcast styleReceiver;
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor pressureSensor;
    private Sensor orientationSensor;
    /**
     * currentAzimuth is the eased angle drawn on the dial, while targetAzimuth holds the latest
     * negated sensor heading. Both stay in [0, 360).
     */
    private float currentAzimuth;
    private AccelerateInterpolator interpolator;
    private float targetAzimuth;
    /**
     * Bound to the looper of the thread that constructs the fragment. The rotation loop runs its
     * view updates there.
     */
    protected final Handler handler;
    protected Runnable rotationRunnable;
    private boolean rotationPaused;
    private final float defaultScale;
    private LocationClient locationClient;

    public CompassFragment() {
        this.needCityLookup = true;
        this.defaultScale = 1.0F;
        this.handler = new Handler();
        this.locationClient = null;
        this.accuracyStatus = 0;
        // Eases the displayed azimuth towards the latest sensor reading
        this.rotationRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop returns without reposting when the views do not exist yet or rotation
                // is paused. Only onResume or unlocking starts it again.
                if (CompassFragment.this.compassView != null && !CompassFragment.this.rotationPaused) {
                    if (CompassFragment.this.currentAzimuth != CompassFragment.this.targetAzimuth) {
                        float target = CompassFragment.this.targetAzimuth;
                        // Takes the shorter way round the circle. With current 350 and target 10
                        // the difference is -340, so target becomes 370 and the dial turns +20
                        // through 0 instead of -340.
                        if (target - CompassFragment.this.currentAzimuth > 180.0F) {
                            target -= 360.0F;
                        } else if (target - CompassFragment.this.currentAzimuth < -180.0F) {
                            target += 360.0F;
                        }

                        float step = target - CompassFragment.this.currentAzimuth;
                        if (Math.abs(step) > 1.0F) {
                            if (step > 0.0F) {
                                step = 1.0F;
                            } else {
                                step = -1.0F;
                            }
                        }

                        float factor;
                        if (Math.abs(step) > 1.0F) {
                            factor = 0.4F;
                        } else {
                            factor = 0.3F;
                        }

                        // Moves the dial by a fraction of the full remaining difference.
                        // AccelerateInterpolator squares its input, so a factor of 0.3 gives 0.09.
                        // From 350 towards 370 that is 1.8, which lands on 351.8 after
                        // normalizing.
                        CompassFragment.this.currentAzimuth = CompassFragment.this.normalizeAngle(CompassFragment.this.currentAzimuth + (target - CompassFragment.this.currentAzimuth) * CompassFragment.this.interpolator.getInterpolation(factor));
                        CompassFragment.this.compassView.setAzimuth(CompassFragment.this.currentAzimuth);
                    }

                    // The label is refreshed on every tick, even when the dial is still, so
                    // accuracy changes appear without a new reading.
                    CompassFragment.this.updateDirectionText();
                    // Reposting keeps the loop running at roughly one tick every 15 ms.
                    CompassFragment.this.handler.postDelayed(CompassFragment.this.rotationRunnable, 15L);
                }

            }
        };
    }

    /**
     * Re-reads the stored style whenever an intent with action "style" arrives, so the dial
     * follows a style saved elsewhere once that action is broadcast.
     */
    public class StyleBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int style = PreferenceUtil.getPreference("key_compass_style", 0);
            CompassFragment.this.setCompassStyle(style);
        }
    }
}
