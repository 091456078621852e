/*
 * Holds a list of items and a click listener for subclasses. The base onCreateViewHolder returns
 * null and onBindViewHolder does nothing, so subclasses override both.
 */
package com.bridetra.compass.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 RecyclerView 适配器
 */
public class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items = new ArrayList<>();

    protected OnItemClickListener listener;

    public T getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, and null clears it. Neither this method nor
     * clear calls notifyDataSetChanged, so callers must.
     */
    public void setItems(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Guards against a subclass setting items to null.
        if (items == null) {
            return 0;
        }
        return items.size();
    }
}
