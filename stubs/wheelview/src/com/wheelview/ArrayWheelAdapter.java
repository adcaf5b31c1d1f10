// Stands in for com.wheelview.ArrayWheelAdapter: a list of items shown by a WheelView, each as its
// text cut to a maximum length.
package com.wheelview;

import java.util.List;

public class ArrayWheelAdapter<T> {
    private final List<T> mItems;
    private final int mMaximumLength;

    public ArrayWheelAdapter(List<T> items) {
        this(items, Integer.MAX_VALUE);
    }

    public ArrayWheelAdapter(List<T> items, int maximumLength) {
        mItems = items;
        mMaximumLength = maximumLength;
    }

    public int getItemsCount() {
        return mItems.size();
    }

    public String getItem(int index) {
        String text = String.valueOf(mItems.get(index));
        return text.length() > mMaximumLength ? text.substring(0, mMaximumLength) : text;
    }
}
