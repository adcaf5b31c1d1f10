package com.bravario.aircarowner.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows; subclasses build the row views with context.
 */
public abstract class ListViewBaseAdapter<T> extends BaseAdapter {

    protected Context context;

    private List<T> mItems = new ArrayList<T>();

    public ListViewBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all rows with a copy of items and refreshes the list.
     */
    public void setItems(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
