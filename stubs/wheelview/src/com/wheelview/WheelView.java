// Stands in for com.wheelview.WheelView: a vertical wheel picker showing an ArrayWheelAdapter's
// items around the current one, turned by dragging it up or down row by row.
package com.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    public int TEXT_SIZE = 24;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private float mLastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int oldValue = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int rowHeight() {
        return Math.max(1, TEXT_SIZE * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ROWS * rowHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        int row = rowHeight();
        float centerY = getHeight() / 2f;
        mPaint.setColor(0x1A000000);
        canvas.drawRect(0, centerY - row / 2f, getWidth(), centerY + row / 2f, mPaint);
        mPaint.setTextSize(TEXT_SIZE);
        float baseline = centerY - (mPaint.ascent() + mPaint.descent()) / 2;
        int first = Math.max(0, mCurrentItem - VISIBLE_ROWS / 2);
        int last = Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + VISIBLE_ROWS / 2);
        for (int i = first; i <= last; i++) {
            mPaint.setColor(i == mCurrentItem ? 0xFF000000 : 0xFF999999);
            canvas.drawText(mAdapter.getItem(i), getWidth() / 2f, baseline + (i - mCurrentItem) * row, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mAdapter != null) {
            // A finger moving down brings the earlier items into the middle.
            int rows = (int) ((event.getY() - mLastY) / rowHeight());
            // The wheel moves only in whole rows while the finger drags and stops as soon as it
            // lifts, unlike the library's wheel, which scrolls smoothly and keeps turning after a
            // fling.
            if (rows != 0) {
                mLastY += rows * rowHeight();
                setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem - rows)));
            }
        }
        return true;
    }
}
