package com.dorvaza.picker.widget;

/** Hears when a drag of a wheel starts and when it ends. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
