// Stands in for com.wheelview.OnWheelChangedListener: told when a wheel's current item changes.
package com.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
