package com.bralerex.tools.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {
    @Test
    public void tapTogglesAsUserAndSetCheckedReportsNotFromUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchButton button = new SwitchButton(activity, null);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        button.measure(spec, spec);
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        List<String> changes = new ArrayList<>();
        button.setOnCheckedChangeListener((checked, fromUser) -> changes.add(checked + "/" + fromUser));

        long now = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(button.checked);

        button.setSetChecked(false);
        assertFalse(button.checked);
        button.setSetChecked(false);
        assertEquals(List.of("true/true", "false/false"), changes);
    }
}
