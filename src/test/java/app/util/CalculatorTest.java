package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.annotation.NonNull;
import app.cache.IntegerType;
import java.math.BigDecimal;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hex calculator's evaluation: operators, wrapping into the chosen type, and errors. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private static Object run(String expression, IntegerType type, int radix) throws Exception {
        Object[] outcome = new Object[1];
        Calculator.calculate(expression, type, radix, new Calculator.ResultCallback() {
            public void onResult(@NonNull BigDecimal value) { outcome[0] = value; }
            public void onError(@NonNull Exception e) { outcome[0] = e; }
            public void setBusy(boolean busy) { }
        });
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void evaluatesBitwiseOperatorsOnIntegers() throws Exception {
        assertEquals(0, new BigDecimal(80).compareTo((BigDecimal) run("5 << 4", IntegerType.U32, 10)));
        assertEquals(0, new BigDecimal(3).compareTo((BigDecimal) run("7 & 3 | 1", IntegerType.U32, 10)));
    }

    @Test
    public void decimalWrapsBySignAndOtherRadixesWrapUnsigned() throws Exception {
        assertEquals(0, new BigDecimal(-56).compareTo((BigDecimal) run("100 + 100", IntegerType.S8, 10)));
        assertEquals(0, new BigDecimal(255).compareTo((BigDecimal) run("0 - 1", IntegerType.S8, 16)));
    }

    @Test
    public void divisionByZeroAndBadInputReachOnError() throws Exception {
        assertTrue(run("1 / 0", IntegerType.U32, 10) instanceof Exception);
        assertTrue(run("1 +", IntegerType.U32, 10) instanceof Exception);
    }
}
