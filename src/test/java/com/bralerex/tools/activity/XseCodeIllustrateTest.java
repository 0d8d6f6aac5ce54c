package com.bralerex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.bralerex.tools.R;
import com.bralerex.tools.TestRom;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The script analysis viewer: shows the analysis it is given and reports whether the user applies
 * it. The script editor's 代码解释 starts it (XseToolsTest); here the test sends the intent that
 * caller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class XseCodeIllustrateTest {
    private static XseCodeIllustrateActivity open() {
        TestRom.freshProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XseCodeIllustrateActivity.class)
            .putExtra("analyzeResult", "lock\nrelease\nend");
        return TestRom.start(XseCodeIllustrateActivity.class, intent);
    }

    @Test
    public void showsTheAnalysisAndReportsApply() {
        XseCodeIllustrateActivity screen = open();
        assertEquals("lock\nrelease\nend", screen.codeEditor.getText().toString());
        screen.findViewById(R.id.apply_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isApply", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelReportsNothing() {
        XseCodeIllustrateActivity screen = open();
        screen.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
