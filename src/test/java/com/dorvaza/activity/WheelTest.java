package com.dorvaza.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvaza.R;
import com.dorvaza.picker.adapters.AbstractWheelTextAdapter;
import com.dorvaza.picker.widget.OnWheelScrollListener;
import com.dorvaza.picker.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {

    private final List<String> heard = new ArrayList<>();

    private WheelView wheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity, null);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(activity, R.layout.freqmajor_layout, R.id.freqmajor_name) {
            public int getItemsCount() {
                return 10;
            }

            protected CharSequence getItemText(int index) {
                return "item" + index;
            }
        });
        wheel.addChangingListener((w, from, to) -> heard.add(from + ">" + to));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                heard.add("start");
            }

            public void onScrollingFinished(WheelView w) {
                heard.add("end@" + w.getCurrentItem());
            }
        });
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 120);
        return wheel;
    }

    @Test
    public void anIndexOutsideTheItemsIsIgnored() {
        WheelView wheel = wheel();
        wheel.setCurrentItem(4);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(10);
        assertEquals(4, wheel.getCurrentItem());
        assertEquals(List.of("0>4"), heard);
        assertEquals("item3", ((TextView) wheel.getChildAt(0)).getText().toString());
        assertEquals("item4", ((TextView) wheel.getChildAt(1)).getText().toString());
    }

    private static void touch(WheelView wheel, int action, float y) {
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    @Test
    public void aDragMovesOneItemPerRowAndStopsAtTheEnds() {
        WheelView wheel = wheel();
        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 100 - 85);
        touch(wheel, MotionEvent.ACTION_UP, 100 - 85);
        assertEquals(List.of("start", "0>2", "end@2"), heard);
        heard.clear();
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        touch(wheel, MotionEvent.ACTION_MOVE, 400);
        touch(wheel, MotionEvent.ACTION_UP, 400);
        assertEquals(List.of("start", "2>0", "end@0"), heard);
    }
}
