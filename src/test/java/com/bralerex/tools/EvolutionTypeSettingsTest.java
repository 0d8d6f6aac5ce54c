package com.bralerex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.bralerex.tools.activity.ActivitySpeciesData;
import com.bralerex.tools.activity.EvolutionTypeSettingsActivity;
import com.bralerex.tools.bean.EvolutionType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import app.core.editor.rom.evolution.custom.MapInfo;

/**
 * Evolution types (进化类型, the species screen's menu on its evolution page): the menu opens
 * only when the ROM has methods past the built-in ones, and a type renamed there is kept in the
 * custom type table and shown by the species screen when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EvolutionTypeSettingsTest {
    @After
    public void dropCustomTypes() {
        SpeciesScreenTest.customTypes().delete();
    }

    /** Species 2 evolves by method 0x20, which no built-in type has. */
    private static ActivitySpeciesData openWithUnknownMethod() throws Exception {
        return SpeciesScreenTest.open(r -> {
            r[TestRom.EVOLUTIONS + 80] = 0x20;
            r[TestRom.EVOLUTIONS + 82] = 32;
            r[TestRom.EVOLUTIONS + 84] = 3;
        });
    }

    /** Shows the evolution page and opens the more-menu; returns the row of 进化类型. */
    private static View typesRow(ActivitySpeciesData screen) {
        screen.viewPager.setCurrentItem(2);
        TestRom.idle();
        com.bralerex.tools.widget.MyActionBar bar = screen.getOrCreateActionBar();
        bar.showMoreMenu();
        TestRom.idle();
        View row = TestRom.find(bar.popup.getContentView(), "进化类型");
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static EditText field(Dialog dialog, String hint) {
        return (EditText) find(dialog.getWindow().getDecorView(), hint);
    }

    private static View find(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRenamedTypeIsKeptAndShownBackOnTheSpeciesScreen() throws Exception {
        ActivitySpeciesData species = openWithUnknownMethod();
        View row = typesRow(species);
        assertTrue(row.isEnabled());
        row.performClick();
        TestRom.idle();
        Intent intent = shadowOf(species).getNextStartedActivity();
        EvolutionTypeSettingsActivity settings =
            TestRom.start(EvolutionTypeSettingsActivity.class, intent);
        int position = settings.types.size() - 1;
        assertEquals("20 未知", settings.adapter.getItem(position).toString());

        settings.listView.performItemClick(null, position, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        field(dialog, "名称").setText("MEGA");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestRom.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        EvolutionType kept = MapInfo.loadByGroups(MapInfo.colorSpinner(species.rom)).get(0x20);
        assertEquals("MEGA", kept.label);

        settings.finish();
        shadowOf(species).receiveResult(intent, Activity.RESULT_OK, null);
        TestRom.await(() -> "20 MEGA".equals(
            species.evolutionTypes.get(species.evolutionTypes.size() - 1).toString()),
            "the species screen's evolution types");
    }

    @Test
    public void withOnlyBuiltInMethodsTheTypesMenuStaysClosed() throws Exception {
        ActivitySpeciesData species = SpeciesScreenTest.open(null);
        assertFalse(typesRow(species).isEnabled());
    }
}
