/*
 * Shows detailed weather for one city. onCreate first renders any WeatherData passed in the
 * intent. loadWeather then waits 300 ms, fetches JSON through HttpLoader, parses it with Gson into
 * weatherData and calls updateViews. updateViews spreads that one field across the hourly chart,
 * day views, life tiles, AQI wheel, sunrise view and pollutant texts. Tapping a tile fills a
 * reused DetailDialog. Tapping the title opens CityActivity under 10111, and its result replaces
 * city and reloads. Pull-to-refresh also reloads, and any failed load closes the screen.
 */
package com.bridetra.compass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.manager.CityManager;
import com.bridetra.compass.model.Weather;
import com.bridetra.compass.model.WeatherData;
import com.bridetra.compass.net.HttpLoader;
import com.bridetra.compass.util.AqiUtil;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.PreferenceUtil;
import com.bridetra.compass.util.StatusBarUtils;
import com.bridetra.compass.util.ToastUtil;
import com.bridetra.compass.util.WeatherIconUtil;
import com.bridetra.compass.view.AqiView;
import com.bridetra.compass.view.DetailDialog;
import com.bridetra.compass.view.MyScrollView;
import com.bridetra.compass.view.SunRiseView;
import com.bridetra.compass.view.WeatherHour24ChartView;
import com.bridetra.compass.view.WeatherMultiDayView;
import com.bridetra.compass.view.WeatherNextDayView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import yalantis.phoenix.PullToRefreshView;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshView refreshView;

    private RelativeLayout titleLayout;
    private TextView cityTitleText,weatherText,temperText,qualityTodayText;
    private TextView chuanyiText;
    private TextView yundongText;
    private TextView ziwaixianText;
    private TextView ganmaoText;
    private TextView xianxingText;
    private TextView xicheText;
    private TextView diaoyuText;
    private TextView daishanText;
    private TextView wuranText;
    private TextView guominText;
    private TextView feelsLikeText;
    private TextView humidityText;
    private TextView windText;
    private TextView varyTemperText;
    private TextView pressureText;
    private View alphaView;
    private ImageView weatherIcon;
    private LinearLayout hourContainer;
    private WeatherNextDayView nextDayView;
    private WeatherMultiDayView multiDayView;
    private SunRiseView sunRiseView;
    private AqiView aqiView;
    private TextView pm25Text,pm10Text,so2Text,no2Text;
    private ImageView qualityIcon;

    /**
     * Created on the first tile tap, then reused; dismissed in onDestroy.
     */
    private DetailDialog detailDialog;

    /**
     * Latest data, from the intent or the last successful load; onClick reads it for dialog
     * details.
     */
    private WeatherData weatherData;
    /**
     * Its code builds the request URL; loadWeather fetches nothing while it is null.
     */
    private City city;

    /**
     * Rebuilds the hourly section: a 150 dp chart, then a horizontal row with one wind item per
     * hourly entry. Three parallel arrays of the same length collect each hour's temperature,
     * label and icon for the chart.
     */
    private void showHourlyForecast(WeatherData weatherData){
        if(weatherData==null){
            return;
        }
        // Clearing first keeps repeated refreshes from stacking charts and wind rows.
        hourContainer.removeAllViews();
        WeatherHour24ChartView hour24ChartView=new WeatherHour24ChartView(this);
        LinearLayout.LayoutParams hourLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this,150));
        hourContainer.addView(hour24ChartView,hourLayoutParams);
        LinearLayout windLayoutContainer=new LinearLayout(this);
        windLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        hourContainer.addView(windLayoutContainer,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            int[] temperList=new int[weatherData.getHourly_forecast().length];
            String[] hourList=new String[weatherData.getHourly_forecast().length];
            int[] imgList=new int[weatherData.getHourly_forecast().length];
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Equal weights split the row's width evenly; with 24 entries, each item gets a 1/24
            // slice.
            layoutParams.weight=1;
            for (int i=0;i<weatherData.getHourly_forecast().length;i++){
                View hourItemView= LayoutInflater.from(this).inflate(R.layout.item_24hour,null);
                TextView windDirectText= (TextView) hourItemView.findViewById(R.id.tv_wind_direct);
                windDirectText.setText(weatherData.getHourly_forecast()[i].getWind_direct());
                TextView windSpeedText= (TextView) hourItemView.findViewById(R.id.tv_wind_speed);
                windSpeedText.setText(weatherData.getHourly_forecast()[i].getWind_speed()+"级");
                windLayoutContainer.addView(hourItemView,layoutParams);
                // Temperatures must be integer strings. A failed parse ends the loop and skips
                // setTemper, so the new chart gets no data, while wind items already added stay.
                temperList[i] = Integer.parseInt(weatherData.getHourly_forecast()[i].getTemperature());
                // For example, hour "14" becomes the label "14:00".
                hourList[i] = weatherData.getHourly_forecast()[i].getHour() + ":00";
                // Resolves the icon by name: img "03" parses to 3, giving mipmap "wz_3".
                // getIdentifier returns 0 when no such resource exists.
                int resImg=getResources().getIdentifier("wz_"+ Integer.parseInt(weatherData.getHourly_forecast()[i].getImg()),"mipmap",getPackageName() );
                imgList[i] = resImg;
            }
            hour24ChartView.setTemper(temperList, hourList,imgList);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs even after a failure, so the chart is redrawn with whatever it holds.
        hour24ChartView.invalidate();
    }

    /**
     * Binds every view field and click handler. onCreate must call it before updateViews and
     * loadWeather, which use these fields without null checks.
     */
    private void initViews(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        refreshView= (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner started by the pull is cleared in loadWeather's callbacks.
                loadWeather();
            }
        });
        titleLayout= (RelativeLayout) findViewById(R.id.rl_title);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) refreshView.getLayoutParams();
        // A top margin equal to the status bar height starts the content below the bar.
        layoutParams.topMargin= DisplayUtils.getStatusBarHeight(this);
        refreshView.setLayoutParams(layoutParams);
        alphaView=findViewById(R.id.view_alpha);
        final MyScrollView scrollView= (MyScrollView) findViewById(R.id.scroll_view);
        cityTitleText= (TextView) findViewById(R.id.tv_city_title);
        cityTitleText.setOnClickListener(this);
        weatherText= (TextView) findViewById(R.id.tv_weather);
        temperText= (TextView) findViewById(R.id.tv_temper);
        qualityTodayText= (TextView) findViewById(R.id.tv_quality_today);
        // Each life-index tile sends taps to onClick, which matches on the tile's id.
        findViewById(R.id.ll_chuanyi).setOnClickListener(this);
        findViewById(R.id.ll_yundong).setOnClickListener(this);
        findViewById(R.id.ll_ziwaixian).setOnClickListener(this);
        findViewById(R.id.ll_ganmao).setOnClickListener(this);
        findViewById(R.id.ll_xianxin).setOnClickListener(this);
        findViewById(R.id.ll_xiche).setOnClickListener(this);
        findViewById(R.id.ll_diaoyu).setOnClickListener(this);
        findViewById(R.id.ll_daishan).setOnClickListener(this);
        findViewById(R.id.ll_wuran).setOnClickListener(this);
        findViewById(R.id.ll_guomin).setOnClickListener(this);
        chuanyiText= (TextView) findViewById(R.id.tv_chanyi);
        ganmaoText= (TextView) findViewById(R.id.tv_ganmao);
        yundongText= (TextView) findViewById(R.id.tv_yundong);
        ziwaixianText= (TextView) findViewById(R.id.tv_ziwaixian);
        xicheText= (TextView) findViewById(R.id.tv_xiche);
        xianxingText= (TextView) findViewById(R.id.tv_xianxing);
        daishanText= (TextView) findViewById(R.id.tv_daishan);
        diaoyuText= (TextView) findViewById(R.id.tv_diaoyu);
        wuranText= (TextView) findViewById(R.id.tv_wuran);
        guominText= (TextView) findViewById(R.id.tv_guomin);
        feelsLikeText= (TextView) findViewById(R.id.tv_feelslike_c);
        humidityText= (TextView) findViewById(R.id.tv_humidity);
        varyTemperText= (TextView) findViewById(R.id.tv_vary_temper);
        weatherIcon= (ImageView) findViewById(R.id.iv_weather_cur);
        windText= (TextView) findViewById(R.id.tv_wind_cur);
        hourContainer= (LinearLayout) findViewById(R.id.ll_weather_hour24_container);
        nextDayView= (WeatherNextDayView) findViewById(R.id.weather_next_day_view);
        multiDayView= (WeatherMultiDayView) findViewById(R.id.weather_day_view);
        sunRiseView= (SunRiseView) findViewById(R.id.view_sun_rise);
        aqiView= (AqiView) findViewById(R.id.view_aqi);
        pm10Text= (TextView) findViewById(R.id.tv_pm10);
        pm25Text= (TextView) findViewById(R.id.tv_pm25);
        so2Text= (TextView) findViewById(R.id.tv_so2);
        no2Text= (TextView) findViewById(R.id.tv_no2);
        qualityIcon= (ImageView) findViewById(R.id.iv_quality);
        pressureText= (TextView) findViewById(R.id.tv_pressure);
    }

    /**
     * Without a city nothing is fetched, and the title is left unchanged.
     */
    private void loadWeather(){
        if(city!=null){
            cityTitleText.setText(getString(R.string.city_label,city.getName()));
            // The delayed Runnable reads the city field when it runs, so a city set during the 300
            // ms wait is the one requested.
            cityTitleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The base URL comes from the key_weather_url preference, or a built-in
                    // default. The city code and ".json" are appended to it.
                    String url=(String) PreferenceUtil.getPreference("key_weather_url","https://tqapi.mobile.360.cn/v4/")+city.getCode()+".json";
                    HttpLoader httpLoader=new HttpLoader(WeatherActivity.this);
                    httpLoader.load(url, new HttpLoader.Callback() {
                        @Override
                        public void onFailure() {
                            // Every outcome first stops the spinner; a network failure shows a
                            // toast and closes the activity.
                            refreshView.setRefreshing(false);
                            ToastUtil.showShortToast(WeatherActivity.this,getString(R.string.load_weather_failed));
                            finish();
                        }

                        @Override
                        public void onSuccess(String content) {
                            refreshView.setRefreshing(false);
                            try {
                                Gson gson=new GsonBuilder().create();
                                weatherData=gson.fromJson(content,WeatherData.class);
                                // A null parse, as Gson returns for empty content, is handled like
                                // a failure. So is any exception escaping parsing or updateViews.
                                if(weatherData!=null){
                                    updateViews();
                                }else {
                                    ToastUtil.showShortToast(WeatherActivity.this,getString(R.string.load_weather_failed));
                                    finish();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.showShortToast(WeatherActivity.this,getString(R.string.load_weather_failed));
                                finish();
                            }

                        }
                    });
                }
            },300);


        }
    }
    /**
     * Pushes weatherData into every section. The work is split into separate try blocks, so a
     * missing or malformed part skips only its own group and later groups still render. Callers
     * must have run initViews and set weatherData to a non-null value.
     */
    private void updateViews(){
        showHourlyForecast(weatherData);
        nextDayView.setData(weatherData);
        multiDayView.setData(weatherData);
        try {
            temperText.setText(getString(R.string.temperature,weatherData.getRealtime().getWeather().temperature));
            weatherText.setText(weatherData.getRealtime().getWeather().info);
            qualityTodayText.setText(getString(R.string.weather_quality,weatherData.getPm25().getQuality()));
            qualityIcon.setImageResource(AqiUtil.getAqiIcon(weatherData.getPm25().getAqi()));
            feelsLikeText.setText(getString(R.string.feelslike,weatherData.getRealtime().getFeelslike_c()));
            humidityText.setText(getString(R.string.humidity,weatherData.getRealtime().getWeather().humidity)+"%");
            // The daily range uses the weather entry at index 1, reading index 2 of its night and
            // day arrays. A failure here also skips the wind and pressure lines below.
            Weather.Info info=weatherData.getWeather()[1].getInfo();
            String minTemper=info.night[2];
            String maxTemper=info.day[2];
            String varyTemper;
            // The smaller value always comes first. Max "30" and min "20" give "20~30". If the day
            // value is lower, say "18" against "20", the else branch gives "18~20".
            if(Integer.parseInt(maxTemper)>Integer.parseInt(minTemper)){
                varyTemper=minTemper +"~"+maxTemper;
            }else {
                varyTemper=maxTemper+"~"+minTemper;
            }
            varyTemperText.setText(getString(R.string.temperature,varyTemper));
            String windInfo="";
            // Wind text is shown only when power and direction are both non-empty; otherwise the
            // view is set to an empty string.
            if(weatherData.getRealtime()!=null&&weatherData.getRealtime().getWind()!=null&&
                    !TextUtils.isEmpty(weatherData.getRealtime().getWind().power)&&!TextUtils.isEmpty(weatherData.getRealtime().getWind().direct)){
                String power=weatherData.getRealtime().getWind().power;
                if(weatherData.getRealtime().getWind().power!=null){
                    // A power starting with "0" is replaced by a fixed word. Otherwise it is kept
                    // as is, so direction "N" with power "3" gives "N(3)".
                    if(power.startsWith("0")){
                        power="微风";
                    }else {
                        power=weatherData.getRealtime().getWind().power;
                    }
                }else {
                    power="";
                }
                windInfo=weatherData.getRealtime().getWind().direct+"("+power+")";

            }
            windText.setText(windInfo);
            pressureText.setText(getString(R.string.pressure2,weatherData.getRealtime().getPressure()));
        }catch (Exception e){
            e.printStackTrace();
        }


        // Each tile shows element 0 of its array. A null xianxing array shows a fixed placeholder.
        // Any other missing array stops the rest of this block, including the weather icon.
        try {
            chuanyiText.setText(weatherData.getLife().getInfo().chuanyi[0]);
            ganmaoText.setText(weatherData.getLife().getInfo().ganmao[0]);
            yundongText.setText(weatherData.getLife().getInfo().yundong[0]);
            ziwaixianText.setText(weatherData.getLife().getInfo().ziwaixian[0]);
            xicheText.setText(weatherData.getLife().getInfo().xiche[0]);
            diaoyuText.setText(weatherData.getLife().getInfo().diaoyu[0]);
            daishanText.setText(weatherData.getLife().getInfo().daisan[0]);
            xianxingText.setText(weatherData.getLife().getInfo().xianxing==null?"未知":weatherData.getLife().getInfo().xianxing[0]);
            guominText.setText(weatherData.getLife().getInfo().guomin[0]);
            wuranText.setText(weatherData.getLife().getInfo().wuran[0]);
            // The realtime img code must be an integer string before WeatherIconUtil maps it to an
            // icon.
            int img= Integer.parseInt(weatherData.getRealtime().getWeather().img);
            WeatherIconUtil.setWeatherIcon(getApplicationContext(), weatherIcon, img);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            String aqiValue=weatherData.getPm25().getAqi();
            // A non-numeric AQI such as "--" falls back to "0". The wheel colour, progress and
            // level text then all use the same numeric value.
            try {
                Integer.parseInt(aqiValue);
            }catch (Exception e){
                aqiValue="0";
            }
            aqiView.setWheelColorId(AqiUtil.getAqiColor(aqiValue));
            aqiView.setProgressAndLabel(Integer.parseInt(aqiValue),getString(R.string.weather_quality,AqiUtil.getAqiLevelText(this,aqiValue)));
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Sunrise and sunset come from index 5 of the day and night arrays in the same index-1
            // entry used for the range.
            sunRiseView.setSunRiseDownTime(weatherData.getWeather()[1].getInfo().day[5], weatherData.getWeather()[1].getInfo().night[5]);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Each pollutant value is shown with a fixed unit suffix.
            pm25Text.setText(weatherData.getPm25().getPm25()+" μg/m³");
            pm10Text.setText(weatherData.getPm25().getPm10()+" μg/m³");
            so2Text.setText(weatherData.getPm25().getSo2()+" μg/m³");
            no2Text.setText(weatherData.getPm25().getNo2()+" μg/m³");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown before the caller fills it through setContent, and it is reused across
     * taps.
     */
    private void showDetailDialog(){
        if(detailDialog==null){
            detailDialog=new DetailDialog(this);
        }
        detailDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from CityActivity under 10111 with a non-null city reloads.
        // Backing out of the city list changes nothing.
        if(requestCode==10111&&resultCode== Activity.RESULT_OK){
            city=data.getParcelableExtra("city");
            if(city!=null){
                cityTitleText.setText(getString(R.string.city_label,city.getName()));
                // loadWeather does not start the spinner itself, so it is turned on here; its
                // callbacks turn it off.
                refreshView.setRefreshing(true);
                loadWeather();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All branches share one try block. If weatherData or a life array is missing, the
        // exception is logged and only the content update is skipped.
        try {
            int id=v.getId();
            if(id==R.id.iv_back){
                finish();
            }else if(id==R.id.ll_chuanyi){
                showDetailDialog();
                // Element 0 matches the tile text; element 1 is the dialog's extra text.
                detailDialog.setContent(R.mipmap.chuanyi_white,getString(R.string.chuanyi),weatherData.getLife().getInfo().chuanyi[0],weatherData.getLife().getInfo().chuanyi[1]);
            }else if(id==R.id.ll_ganmao){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.ganmao_white,getString(R.string.ganmao),weatherData.getLife().getInfo().ganmao[0],weatherData.getLife().getInfo().ganmao[1]);
            }else if(id==R.id.ll_ziwaixian){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.ziwaixian_white,getString(R.string.ziwaixian),weatherData.getLife().getInfo().ziwaixian[0],weatherData.getLife().getInfo().ziwaixian[1]);
            }else if(id==R.id.ll_yundong){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.yundong_white,getString(R.string.yundong),weatherData.getLife().getInfo().yundong[0],weatherData.getLife().getInfo().yundong[1]);
            }else if(id==R.id.ll_xiche){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.xiche_white,getString(R.string.xiche),weatherData.getLife().getInfo().xiche[0],weatherData.getLife().getInfo().xiche[1]);
            }else if(id==R.id.ll_daishan){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.ic_daisan,getString(R.string.daisan),weatherData.getLife().getInfo().daisan[0],weatherData.getLife().getInfo().daisan[1]);
            }else if(id==R.id.ll_diaoyu){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.ic_diaoyu,getString(R.string.fish),weatherData.getLife().getInfo().diaoyu[0],weatherData.getLife().getInfo().diaoyu[1]);
            }else if(id==R.id.ll_wuran){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.ic_wuran,getString(R.string.wuran),weatherData.getLife().getInfo().wuran[0],weatherData.getLife().getInfo().wuran[1]);
            }else if(id==R.id.ll_guomin){
                showDetailDialog();
                detailDialog.setContent(R.mipmap.ic_guomin,getString(R.string.guomin),weatherData.getLife().getInfo().guomin[0],weatherData.getLife().getInfo().guomin[1]);
            }else if(id==R.id.tv_city_title){
                Intent intent=new Intent(this,CityActivity.class);
                // The chosen city comes back through onActivityResult under the same code 10111.
                startActivityForResult(intent,10111);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.weather), findViewById(R.id.iv_bg));
        initToolbar();
        // Data passed in by the caller renders at once, before any network call.
        weatherData= getIntent().getParcelableExtra("weatherData");
        // Must run before updateViews and loadWeather, since the view fields stay null until
        // bound.
        initViews();
        if(weatherData!=null){
            updateViews();
        }
        // Started before the first load and cleared by its callbacks.
        refreshView.setRefreshing(true);
        // Comes from the CityManager singleton; if it is null, loadWeather skips the fetch and the
        // spinner stays on.
        city= CityManager.getInstance().getCity();
        loadWeather();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if(detailDialog!=null){
            detailDialog.dismiss();
        }
        super.onDestroy();
    }
}
