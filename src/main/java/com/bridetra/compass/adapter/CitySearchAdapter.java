/*
 * Lists City search results as name and province rows. A click goes to the shared
 * OnItemClickListener with this adapter and the row's position, and the listener reads the City
 * back through getItem.
 */
package com.bridetra.compass.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.db.model.City;

/**
 * 城市搜索结果列表适配器
 */
public class CitySearchAdapter extends BaseListAdapter<City> {
    public Activity activity;

    public CitySearchAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes the holder came from this adapter's onCreateViewHolder.
        CityViewHolder viewHolder = (CityViewHolder) holder;
        City city = items.get(position);

        viewHolder.cityName.setText(city.getName());
        viewHolder.provinceName.setText(city.getProvince());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attach set to false gives the row its parent's layout params without
        // adding it to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_search, parent, false);
        return new CityViewHolder(view);
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        TextView cityName;
        TextView provinceName;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.tv_city);
            provinceName = (TextView) itemView.findViewById(R.id.tv_city_parent);

            // Set once per holder. The position is read at click time with getAdapterPosition,
            // which returns NO_POSITION (-1) while the list is being laid out again. The listener
            // is also checked at click time, so it can be set after the rows are created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(CitySearchAdapter.this, getAdapterPosition());
                    }
                }
            });
        }
    }
}
