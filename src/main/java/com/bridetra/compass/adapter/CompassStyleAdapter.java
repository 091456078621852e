/*
 * Feeds a grid of six compass face drawables. Each cell is a square sized from the screen width,
 * and a check icon marks the selected style. The starting selection is read from the
 * "key_compass_style" preference. setSelectedStyle moves the check mark and redraws the grid.
 */
package com.bridetra.compass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bridetra.compass.R;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.PreferenceUtil;

/**
 * 指南针-样式列表适配器
 */
public class CompassStyleAdapter extends BaseAdapter {
    private Context context;
    /**
     * The array index is the style number stored in the preference and compared with
     * selectedStyle.
     */
    private int[] styleDrawables = {
            R.mipmap.ic_compass,
            R.mipmap.ic_compass1,
            R.mipmap.ic_compass2,
            R.mipmap.ic_compass3,
            R.mipmap.ic_compass4,
            R.mipmap.ic_compass5
    };

    private int selectedStyle = 0;

    private int itemSize;

    public CompassStyleAdapter(Context context) {
        this.context = context;
        // Falls back to style 0 when the preference has never been saved.
        selectedStyle = (int) PreferenceUtil.getPreference("key_compass_style", 0);

        int screenWidth = DisplayUtils.getScreenWidth(context);
        int edgeInset = DisplayUtils.dp2px(context, 60.0F);
        // Two columns. For example, a 1080 px screen at density 3 loses 180 px for 60dp, giving
        // (1080 − 180) / 2 = 450 px squares.
        itemSize = (screenWidth - edgeInset) / 2;
    }

    /**
     * Only changes the display and does not write the preference.
     */
    public void setSelectedStyle(int style) {
        selectedStyle = style;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return styleDrawables.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, which is also the style number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StyleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_style, null);
            holder = new StyleViewHolder();
            holder.styleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_style);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (StyleViewHolder) convertView.getTag();
        }

        // The cast requires rl_style's parent in item_style to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.styleLayout.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.styleLayout.setLayoutParams(params);

        holder.styleLayout.setBackgroundResource(styleDrawables[position]);
        // Exactly one cell shows the check icon, unless the stored style is outside 0 to 5.
        if (selectedStyle == position) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class StyleViewHolder {
        ImageView selectIcon;
        RelativeLayout styleLayout;
    }
}
