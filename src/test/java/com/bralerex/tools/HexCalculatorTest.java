package com.bralerex.tools;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;
import app.tools.core.settings.AppContext;
import com.bralerex.tools.activity.HexCalculatorActivity;
import com.bralerex.tools.activity.MainActivity;
import com.bralerex.tools.widget.keyboard.CustomKeyBoardView.KeyCode;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The hex calculator, opened from the extension page's tool list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HexCalculatorTest {
    private HexCalculatorActivity open() {
        TestRom.freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestRom.idle();
        return TestRom.start(HexCalculatorActivity.class, TestRom.clickOnPage(main, 1, "十六进制计算器"));
    }

    private static void keys(HexCalculatorActivity screen, KeyCode... keys) {
        for (KeyCode key : keys) {
            screen.onKeyInput(key);
        }
        TestRom.idle();
        // Enter evaluates on a worker thread and posts the outcome back to the main thread.
        for (int i = 0; i < 100 && !screen.calculator.resultShown; i++) {
            sleep();
            TestRom.idle();
        }
    }

    /** Picks a data type from the type button's list, as a user does. */
    private static void pickType(HexCalculatorActivity screen, String type) {
        screen.typeButton.performClick();
        TestRom.idle();
        ListView list = screen.typePopup.findViewById(R.id.list_template);
        int position = Arrays.asList(HexCalculatorActivity.DataTypePopup.TYPE_NAMES).indexOf(type);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestRom.idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void evaluatesAHexExpressionAndKeepsItInTheHistory() {
        HexCalculatorActivity screen = open();
        keys(screen, KeyCode.KEY_1, KeyCode.KEY_A, KeyCode.KEY_ADD, KeyCode.KEY_6, KeyCode.KEY_ENTRY);
        assertEquals("20", screen.displayText.getText().toString());
        assertEquals("32", screen.decimalText.getText().toString());
        assertEquals("HEX#1A + 6 = 20", AppContext.getInstance().getCalculatorHistory().get(0));
    }

    @Test
    public void divisionByZeroSaysSo() {
        HexCalculatorActivity screen = open();
        keys(screen, KeyCode.KEY_8, KeyCode.KEY_DIV, KeyCode.KEY_0, KeyCode.KEY_ENTRY);
        assertEquals("除数不能为零", screen.displayText.getText().toString());
    }

    @Test
    public void bracketsGoFirstAndAnOpenOperandRepeatsTheDisplay() {
        HexCalculatorActivity screen = open();
        // 2 x (3 + ) = 2 x (3 + 3) = C
        keys(screen, KeyCode.KEY_2, KeyCode.KEY_MUL, KeyCode.KEY_LEFT_BRACKET, KeyCode.KEY_3, KeyCode.KEY_ADD,
            KeyCode.KEY_RIGHT_BRACKET, KeyCode.KEY_ENTRY);
        assertEquals("2 × (3 + 3) = ", screen.expressionText.getText().toString());
        assertEquals("C", screen.displayText.getText().toString());
    }

    @Test
    public void aU64NumberEndingInEightZerosTakesTheNextDigit() {
        HexCalculatorActivity screen = open();
        pickType(screen, "U64");
        keys(screen, KeyCode.KEY_1, KeyCode.KEY_0, KeyCode.KEY_0, KeyCode.KEY_0, KeyCode.KEY_0, KeyCode.KEY_0,
            KeyCode.KEY_0, KeyCode.KEY_0, KeyCode.KEY_0, KeyCode.KEY_5);
        assertEquals("10 0000 0005", screen.displayText.getText().toString());
    }

    @Test
    public void aNotNumberKeepsItsValueWhenTheTypeChanges() {
        HexCalculatorActivity screen = open();
        pickType(screen, "S32");
        keys(screen, KeyCode.KEY_5, KeyCode.KEY_NOT);
        pickType(screen, "U32");
        assertEquals("FFFF FFFA", screen.displayText.getText().toString());
    }

    @Test
    public void aClosingBraceRepeatsANotOperand() {
        HexCalculatorActivity screen = open();
        pickType(screen, "S32");
        keys(screen, KeyCode.KEY_LEFT_BRACKET, KeyCode.KEY_5, KeyCode.KEY_NOT, KeyCode.KEY_MUL,
            KeyCode.KEY_RIGHT_BRACKET);
        assertEquals("(Not(5) × FFFF FFFA)", screen.expressionText.getText().toString());
    }

    /** On a 360×760 dp screen the tabs 键盘 and 历史 show their whole label, on one line. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsShowTheirWholeLabel() {
        HexCalculatorActivity screen = open();
        assertEquals(1, ((TextView) screen.keyboardTab).getLineCount());
        assertEquals(1, ((TextView) screen.historyTab).getLineCount());
    }
}
