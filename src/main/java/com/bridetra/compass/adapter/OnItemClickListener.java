/*
 * Callback that receives the clicked adapter and the row position.
 */
package com.bridetra.compass.adapter;

/**
 * 列表Item点击事件监听
 */
public interface OnItemClickListener {
    void onItemClick(BaseListAdapter adapter, int position);
}
