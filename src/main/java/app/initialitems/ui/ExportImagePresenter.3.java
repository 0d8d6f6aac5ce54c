package app.initialitems.ui;
import android.view.View;
import android.widget.ImageView;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import app.app.editor.editor.editor.util.StringUtils;
import app.core.editor.data.ByteSource;
import app.util.PaletteData;
import app.core.editor.list.TextItem;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;

public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {

    public GbaLayerImageView layerView;
    public View stationButton;
    public ImageView imagePtrCheck;
    public View professorButton;
    public View intervalLayout;
    public PaletteData.BackgroundResult pendingResult = null;
    public PaletteData.BackgroundResult otherResult = null;
    public PokeTextSpinner spinner;
    public boolean flag = false;
    public String currentText;
    public NumberEditText numberInput;

    public static NumberEditText getNumberInput(ExportImagePresenter presenter) {
        return presenter.numberInput;
    }

    private void applyText(int i, TextItem item) {
        String text = item.getText();
        currentText = text;
        // Only items whose first two characters are "导入" take the import path; every other item
        // goes to handleText, and currentText is updated either way.
        if ("导入".equals(StringUtils.substring(text, 0, 2))) {
            handleImport(text);
        } else {
            handleText(text);
        }
    }

    // Static accessors to the ROM reader, one per caller.
    public static ByteSource.RomReader getReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader readerOf(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    /**
     * Returns the value just stored so the assignment can be used inside an expression.
     */
    public static PaletteData.BackgroundResult setPendingResult(ExportImagePresenter presenter,
            PaletteData.BackgroundResult result) {
        presenter.pendingResult = result;
        return result;
    }

    public static ByteSource.RomReader romReaderOf(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    private void clickByLabel(LayerImage layer, int index, int length, int size) {
        // A switch on a String throws NullPointerException if getName() returns null. Any name
        // other than the two labels clicks intervalLayout.
        switch (layer.getName()) {
            case "站台":
                stationButton.performClick();
                break;
            case "博士":
                professorButton.performClick();
                break;
            default:
                intervalLayout.performClick();
                break;
        }
    }

    public static ByteSource.RomReader fetchReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader obtainReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader accessReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader currentReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader readerFor(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader lookupReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader resolveReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader sourceReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader activeReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader boundReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader loadedReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static PokeTextSpinner getSpinner(ExportImagePresenter presenter) {
        return presenter.spinner;
    }

    public static ByteSource.RomReader sharedReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader attachedReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static GbaLayerImageView getLayerView(ExportImagePresenter presenter) {
        return presenter.layerView;
    }

    public static ByteSource.RomReader romAccess(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ImageView getImagePtrCheck(ExportImagePresenter presenter) {
        return presenter.imagePtrCheck;
    }

    public static ByteSource.RomReader readerRef(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ByteSource.RomReader heldReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    /**
     * Returns the value just stored so the assignment can be used inside an expression.
     */
    public static PaletteData.BackgroundResult setOtherResult(ExportImagePresenter presenter,
            PaletteData.BackgroundResult result) {
        presenter.otherResult = result;
        return result;
    }

    public static ByteSource.RomReader presenterReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static void callRefreshPreview(ExportImagePresenter presenter) {
        presenter.refreshPreview();
    }

    public static ByteSource.RomReader readerHandle(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    // Maps a front pic address back to its index in the 8-byte entry table,
    // trying the static table as well when it differs; falls back to 1.
    public final int findFrontPicIndex(int p) {
        // Despite its name, this holds the table's base offset, not a length.
        int size = reader.getRomInfo().getBaseOffset();
        int j = 0;
        // Only indices 0 to 65534 are tried, so an address past entry 65534 never matches here.
        for (int i = 0; i < 65535; i++) {
            // Entries are 8 bytes apart, so only exact entry starts match. For example, with a
            // base of 0x100, address 0x118 gives index 3, while 0x11C matches nothing.
            if (i * 8 + size == p) {
                return i;
            }
        }
        int gMonFrontPicTableStatic = reader.getRomInfo().getTables()
                .gMonFrontPicTableStatic();
        // When the static table starts at the same offset, a second scan would repeat the first,
        // so it is skipped.
        if (gMonFrontPicTableStatic != size) {
            for (; j < 65535; j++) {
                if (j * 8 + gMonFrontPicTableStatic == p) {
                    return j;
                }
            }
        }
        // Returned when neither table has an entry starting at p.
        return 1;
    }
}
