package com.bralerex.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.bralerex.tools.activity.ContainerActivity;
import com.bralerex.tools.fragment.keyboard.SpecialTextKeyBoard1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** The container screen shows the fragment whose class its intent names. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    private static ContainerActivity open(String fragment) {
        TestRom.freshProcess();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerActivity.start(caller, fragment);
        return TestRom.start(ContainerActivity.class,
            shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void showsTheNamedFragment() {
        ContainerActivity screen = open(SpecialTextKeyBoard1.class.getName());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.activist_content)
            instanceof SpecialTextKeyBoard1);
        assertNotNull(TestRom.find(screen.getWindow().getDecorView(), "♂"));
    }

    /** The about page's test entry names a class that the app does not hold. */
    @Test
    public void aClassTheAppLacksClosesTheScreen() {
        assertTrue(open("com.bralerex.tools.activity.ActivityTest").isFinishing());
    }
}
