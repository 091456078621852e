/*
 * Lays out hot-city chips at a quarter of the usable screen width each. A chip whose code is
 * "-Locate*-1" also shows a location icon. A click goes to its own OnHotCityClickListener with the
 * CityHot object, not to the base OnItemClickListener.
 */
package com.bridetra.compass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.model.CityHot;
import com.bridetra.compass.util.DisplayUtils;

/**
 * 热门城市列表适配器
 */
public class HotCityAdapter extends BaseListAdapter<CityHot> {
    private OnHotCityClickListener hotCityListener;
    public Context context;
    private int itemWidth;

    public interface OnHotCityClickListener {
        void onHotCityClick(CityHot hotCity);
    }

    public HotCityAdapter(Context context) {
        this.context = context;
        int[] screenSize = DisplayUtils.getScreenSize(context);
        int horizontalMargin = DisplayUtils.dp2px(context, 75.0F);
        // For example, a 1080 px screen at density 3 loses 225 px for 75dp, so each chip is (1080
        // − 225) / 4 = 213 px after integer division.
        itemWidth = (screenSize[0] - horizontalMargin) / 4;

    }

    public void setOnHotCityClickListener(OnHotCityClickListener listener) {
        this.hotCityListener = listener;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HotCityViewHolder viewHolder = (HotCityViewHolder) holder;
        CityHot city = items.get(position);

        // equals is called on the literal, so a null code simply counts as not matching.
        if ("-Locate*-1".equals(city.getCode())) {
            viewHolder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.locationIcon.setVisibility(View.GONE);
        }

        // Sets only the width; the height stays as the item layout defines it.
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        lp.width = itemWidth;
        viewHolder.itemView.setLayoutParams(lp);
        viewHolder.cityName.setText(city.getName());
        viewHolder.contentLayout.setBackgroundResource(R.drawable.shape_hot_city_item);

        // Binds a new listener each time, holding the CityHot bound at this moment, so a recycled
        // row reports its current city.
        viewHolder.itemView.setOnClickListener(new HotCityClickListener(city));
    }

    class HotCityClickListener implements View.OnClickListener {

        private CityHot hotCity;

        public HotCityClickListener(CityHot hotCity) {
            this.hotCity = hotCity;
        }

        @Override
        public void onClick(View v) {
            // Checked at click time, so a listener set after binding still gets clicks.
            if (hotCityListener != null) {
                hotCityListener.onHotCityClick(hotCity);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_hot, parent, false);
        return new HotCityViewHolder(view);
    }

    public class HotCityViewHolder extends RecyclerView.ViewHolder {
        ImageView locationIcon;
        TextView cityName;
        LinearLayout contentLayout;

        public HotCityViewHolder(View itemView) {
            super(itemView);
            locationIcon = (ImageView) itemView.findViewById(R.id.iv_location);
            cityName = (TextView) itemView.findViewById(R.id.tv_city_hot);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
        }
    }
}
