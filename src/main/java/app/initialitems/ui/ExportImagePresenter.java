package app.initialitems.ui;

import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.bralerex.tools.activity.InitialThingActivity;
import app.about.ui.ActivityPresenter;
import app.ui.dialog.CardListDialog;
import app.settings.Journal.MenuAction;
import app.cache.AiProviders.PairRecord;
import app.util.FileUtils.PaletteData.BackgroundResult;
import app.util.FileUtils.RomData.RomImage;
import app.util.FileUtils.Resources2.ThumbCpu;
import app.util.FileUtils.Resources2.ThumbDecoder;
import app.editor.callback.PaletteSlot.ActivityDelegate;

/**
 * Presenter for InitialThingActivity.
 */
public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {

    public View rootView;
    public ImageView imageView;
    public CardListDialog startIndexEdit;
    public PairRecord pairRecord = new PairRecord();
    public BackgroundResult backgroundResult = null;
    public boolean loading = false;

    /**
     * These static accessors all return the same delegate, so a change through any of them is seen
     * through every other.
     */
    public static RomImage romImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage romImageOf(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage romImageFor(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static AppCompatActivity activityOf(ExportImagePresenter presenter) {
        return presenter.activity;
    }

    public static int callConvertIndex(ExportImagePresenter presenter, int index) {
        return presenter.convertIndex(index);
    }

    public static RomImage romImageFrom(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage romImageIn(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage romImageAt(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static AppCompatActivity hostActivityOf(ExportImagePresenter presenter) {
        return presenter.activity;
    }

    public static RomImage romImageOn(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    /**
     * Returns the value passed in, so it can be used inside an expression.
     */
    public static boolean setLoading(ExportImagePresenter presenter, boolean value) {
        presenter.loading = value;
        return value;
    }

    public static RomImage currentRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage loadedRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage activeRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage openRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage sourceRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage targetRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage workingRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    /**
     * Returns the result passed in, which may be null, as backgroundResult is until first set.
     */
    public static BackgroundResult setBackgroundResult(ExportImagePresenter presenter,
                                                       BackgroundResult result) {
        presenter.backgroundResult = result;
        return result;
    }

    public static RomImage sharedRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static ImageView imageViewOf(ExportImagePresenter presenter) {
        return presenter.imageView;
    }

    public static RomImage boundRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage presenterRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage hostRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static PairRecord pairRecordOf(ExportImagePresenter presenter) {
        return presenter.pairRecord;
    }

    public static RomImage ownerRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage editorRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    public static RomImage attachedRomImage(ExportImagePresenter presenter) {
        return presenter.delegate;
    }

    /**
     * All three menus share startIndexEdit, which must be set before any of them is called.
     */
    private void showStationPicMenu(View anchor) {
        startIndexEdit.addAction(MenuAction.IMPORT_PIC, "导入站台图片");
        startIndexEdit.addAction(MenuAction.EXPORT_PIC, "导出站台图片");
        startIndexEdit.show();
    }

    private void showBackgroundPicMenu(View anchor) {
        startIndexEdit.addAction(MenuAction.IMPORT_PIC, "导入背景图片");
        startIndexEdit.addAction(MenuAction.EXPORT_PIC, "导出背景图片");
        startIndexEdit.show();
    }

    private void showHeroPicMenu(View anchor) {
        startIndexEdit.addAction(MenuAction.IMPORT_PIC, "导入男主角图片");
        startIndexEdit.addAction(MenuAction.EXPORT_PIC, "导出男主角图片");
        startIndexEdit.show();
    }

    // On "ldr r0, [pointer]" at hookOffset, writes searchValue to the pointed word and steps past it.
    private void handleLdrInstruction(int hookOffset, int searchValue, ThumbCpu cpu,
                                      ThumbDecoder.Instruction instruction) {
        // Only an "ldr" into r0 whose offset equals hookOffset is handled; any other instruction
        // is left untouched and the pc is not moved here.
        if ("ldr".equals(instruction.getMnemonic()) && instruction.getRegister() == 0
                && instruction.getOffset() == hookOffset) {
            // Operand 1 holds the literal address, so searchValue replaces the word the load would
            // read.
            int pointer = RomImage.parsePointer(instruction.getOperand(1));
            delegate.writeWord(pointer, searchValue);
            cpu.advancePc();
        }
    }

    private void refreshIfChecked(int rowIndex, boolean value) {
        if (value) {
            // The refreshed row is one past rowIndex, so rowIndex 0 refreshes row 1; a false value
            // refreshes nothing.
            refreshRow(rowIndex + 1);
        }
    }

    /**
     * Field initializers run in textual order, so pairRecord and the other fields are already set
     * when TileSet receives this, though the constructor body has not yet run.
     */
    public final ActivityDelegate tileSet = new TileSet(this);
}
