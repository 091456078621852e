/*
 * Lets the user pick a city, either from a fixed grid of popular cities or by typing a query that
 * is matched against the local city store. The chosen City goes back to the caller as the "city"
 * extra with RESULT_OK, and then the activity finishes. onCreate runs initViews before
 * loadHotCities because loadHotCities fills hotCityAdapter, which initViews creates. Typing swaps
 * the hot-city section for the search list. Both click paths look the city up again by its code in
 * DataStore before returning it.
 */
package com.bridetra.compass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridetra.compass.R;
import com.bridetra.compass.adapter.BaseListAdapter;
import com.bridetra.compass.adapter.CitySearchAdapter;
import com.bridetra.compass.adapter.HotCityAdapter;
import com.bridetra.compass.adapter.OnItemClickListener;
import com.bridetra.compass.db.DataStore;
import com.bridetra.compass.db.model.City;
import com.bridetra.compass.model.CityHot;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener,
        HotCityAdapter.OnHotCityClickListener,
        OnItemClickListener {
    private RecyclerView hotCityList;
    private EditText searchInput;
    private ImageView clearButton;
    /**
     * Holds the hot-city section. It is shown while the trimmed query is empty and is swapped with
     * searchResultView otherwise.
     */
    private View cityContainer;
    private RecyclerView searchResultView;
    private HotCityAdapter hotCityAdapter;
    private CitySearchAdapter searchAdapter;

    /**
     * Replaces the search list's items with the store's matches for the query and refreshes the
     * whole list. The text watcher only calls it with a trimmed, non-empty query.
     */
    private void loadSearchResults(String query) {
        List<City> cities = DataStore.getInstance().getCityQueries().searchCities(query);
        searchAdapter.setItems(cities);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fixed list of 41 entries, each a code paired with a display name. The order of the
     * adds is the order in the four-column grid, so the first four entries form the top row.
     */
    private void loadHotCities() {
        List<CityHot> hotCities = new ArrayList<>();

        hotCities.add(new CityHot("101010100", "北京"));
        hotCities.add(new CityHot("101020100", "上海"));
        hotCities.add(new CityHot("101280101", "广州"));
        hotCities.add(new CityHot("101280601", "深圳"));
        hotCities.add(new CityHot("101030100", "天津"));
        hotCities.add(new CityHot("101040100", "重庆"));
        hotCities.add(new CityHot("101110101", "西安"));
        hotCities.add(new CityHot("101270101", "成都"));
        hotCities.add(new CityHot("101210101", "杭州"));
        hotCities.add(new CityHot("101190101", "南京"));
        hotCities.add(new CityHot("101190401", "苏州"));
        hotCities.add(new CityHot("101200101", "武汉"));
        hotCities.add(new CityHot("101281601", "东莞"));
        hotCities.add(new CityHot("101210401", "宁波"));
        hotCities.add(new CityHot("101230201", "厦门"));
        hotCities.add(new CityHot("101230101", "福州"));
        hotCities.add(new CityHot("101290101", "昆明"));
        hotCities.add(new CityHot("101070101", "沈阳"));
        hotCities.add(new CityHot("101060101", "长春"));
        hotCities.add(new CityHot("101070201", "大连"));
        hotCities.add(new CityHot("101120101", "济南"));
        hotCities.add(new CityHot("101180101", "郑州"));
        hotCities.add(new CityHot("101250101", "长沙"));
        hotCities.add(new CityHot("101220101", "合肥"));
        hotCities.add(new CityHot("101050101", "哈尔滨"));
        hotCities.add(new CityHot("101090101", "石家庄"));
        hotCities.add(new CityHot("101240101", "南昌"));
        hotCities.add(new CityHot("101280800", "佛山"));
        hotCities.add(new CityHot("101280701", "珠海"));
        hotCities.add(new CityHot("101190201", "无锡"));
        hotCities.add(new CityHot("101120201", "青岛"));
        hotCities.add(new CityHot("101080101", "呼和浩特"));
        hotCities.add(new CityHot("101130101", "乌鲁木齐"));
        hotCities.add(new CityHot("101320101", "香港"));
        hotCities.add(new CityHot("101330101", "澳门"));
        hotCities.add(new CityHot("101340101", "台北"));
        // These last five entries use a letter-prefixed code form instead of the numeric one
        // above. On a tap they are passed to getCityByCode just like the rest.
        hotCities.add(new CityHot("USNY0996", "纽约"));
        hotCities.add(new CityHot("FRQH0076", "巴黎"));
        hotCities.add(new CityHot("JAQH0085", "东京"));
        hotCities.add(new CityHot("KSQH0037", "首尔"));
        hotCities.add(new CityHot("SNQH0006", "新加坡"));

        hotCityAdapter.setItems(hotCities);
        hotCityAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        // The click listener is attached through a separate lookup of the same view that
        // clearButton is assigned on the next line.
        findViewById(R.id.iv_clear).setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_clear);

        searchInput = (EditText) findViewById(R.id.et_search);
        // The watcher uses searchResultView, cityContainer and searchAdapter, which are assigned
        // further down in this method. It fires on edits made after setup.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "  " trims to "" and brings back the
                // hot grid. The old results are also cleared rather than left in the hidden list,
                // and INVISIBLE keeps each view's layout space.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchResultView.setVisibility(View.INVISIBLE);
                    cityContainer.setVisibility(View.VISIBLE);
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchResultView.setVisibility(View.VISIBLE);
                    cityContainer.setVisibility(View.INVISIBLE);
                    // The query is trimmed here too, so " abc " searches for "abc".
                    loadSearchResults(s.toString().trim());
                }
                // The clear button shows only while there is non-blank text. Tapping it sets the
                // text to "", which re-enters this callback and restores the hot grid.
                clearButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.INVISIBLE : View.VISIBLE);
            }
        });

        hotCityList = (RecyclerView) findViewById(R.id.rv_hot_city);

        cityContainer = findViewById(R.id.ll_city);
        searchResultView = (RecyclerView) findViewById(R.id.rv_search_city);

        searchResultView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new CitySearchAdapter(this);
        searchResultView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(this);

        // Hot cities are laid out four per row. The decoration gets 15dp converted to pixels for
        // this screen's density in its second and fourth arguments, and zero in the other two.
        hotCityList.setLayoutManager(new GridLayoutManager(this, 4));
        int spacing = DisplayUtils.dp2px(this, 15.0F);
        SpacingItemDecoration decoration = new SpacingItemDecoration(0, spacing, 0, spacing);
        hotCityList.addItemDecoration(decoration);

        hotCityAdapter = new HotCityAdapter(this);
        hotCityAdapter.setOnHotCityClickListener(this);
        hotCityList.setAdapter(hotCityAdapter);
    }

    /**
     * Handles taps in the search list. The item is cast to City and then fetched again by its
     * code. The result rides on the intent that launched this activity, so any extras the caller
     * put there come back as well.
     */
    @Override
    public void onItemClick(BaseListAdapter adapter, int position) {
        City city = (City) adapter.getItem(position);
        City pickedCity = DataStore.getInstance().getCityQueries().getCityByCode(city.getCode());

        Intent intent = getIntent();
        intent.putExtra("city", pickedCity);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onHotCityClick(CityHot city) {
        // Does nothing, and leaves the activity open, for a null entry or one whose code is the
        // literal "-Locate*-1". Any other code is looked up and returned the same way as a search
        // result.
        if (city != null && !"-Locate*-1".equals(city.getCode())) {
            City pickedCity = DataStore.getInstance().getCityQueries().getCityByCode(city.getCode());

            Intent intent = getIntent();
            intent.putExtra("city", pickedCity);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must come before initToolbar and initViews, since both find views in the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        initToolbar();
        setTitle(R.string.city_select);
        initViews();
        loadHotCities();
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is handled. Any other view id falls through without effect.
        switch (v.getId()) {
            case R.id.iv_clear:
                searchInput.setText("");
                break;
            default:
                break;
        }
    }
}
