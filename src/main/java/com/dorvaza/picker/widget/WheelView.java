/*
 * Draws a vertical wheel by rebuilding all of its rows on each change. showItems fills
 * visibleItems equal-height rows centred on currentItem, with blank views where the index runs off
 * either end. setCurrentItem is the one path that changes the item and tells change listeners.
 * onTouchEvent turns vertical drags into whole-row steps through it, bracketing each drag with
 * scroll start and finish calls.
 */
package com.dorvaza.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvaza.picker.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows visibleItems rows of its adapter, centred on the current item. A
 * vertical drag moves the current item by one for each row height dragged.
 */
public class WheelView extends LinearLayout {

    private int visibleItems = 3;
    private int currentItem;
    private AbstractWheelTextAdapter viewAdapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private float lastTouchY;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        showItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the adapter's items leaves the current item as it is. */
    public void setCurrentItem(int index) {
        // No adapter, an out-of-range index or the same index returns without redrawing or
        // notifying listeners.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // With 3 visible and current 0, rows -1, 0 and 1 are built; row -1 becomes an empty View
        // so item 0 stays in the middle. An even count puts one more row above the current item
        // than below it.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View row = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this) : new View(getContext());
            // Height 0 with weight 1 gives every row an equal share of the wheel's height.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // At least 1, so the division below still works while the height is 0 before
                // layout.
                int rowHeight = Math.max(1, getHeight() / visibleItems);
                // Truncates toward zero, so only whole rows count. With height 300 and 3 rows,
                // rowHeight is 100; dragging up from y 500 to y 270 gives 2 rows, lastTouchY
                // becomes 300, and the leftover 30 pixels carry into the next move. Dragging up
                // moves to later items.
                int rows = (int) ((lastTouchY - event.getY()) / rowHeight);
                if (rows != 0) {
                    lastTouchY -= rows * rowHeight;
                    // Clamped so a long drag stops at the first or last item instead of being
                    // ignored by setCurrentItem.
                    setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + rows)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Finish is reported only for a drag that moved.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Consuming ACTION_DOWN is what keeps the following move events coming to this view.
        return true;
    }
}
