package app.cover.export;

import android.widget.ImageView;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.List;
import app.color.picker.WhereClause;
import app.codec.lz77.PaletteColor;
import app.cache.io.RomReader;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;

public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
    /**
     * Entry 0 is blank, so the five named sections sit at indices 1 to 5.
     */
    public static final String[] SECTION_NAMES = {"", "背景", "主标题", "副标题", "按键提示", "版权声明"};

    public ImageView previewImage;

    public RomOffsetInfoView offsetInfoView;

    public int coordinateLabel;
    /**
     * Starts at 16, the same as ImportOptions.limit, but the two are separate fields; setPageSize
     * changes only this one.
     */
    public int pageSize = 16;
    public LayerImage[] customQuantityEdit;
    public int dirty;
    public boolean flags = false;

    
    public int scrollY = 0;

    public WhereClause placeholderNav;
    public List<PaletteColor> titleOffsets;
    public List<PaletteColor> groupMap;
    public List<PaletteColor> footerList;

    /**
     * Every field starts at zero except limit, which starts at 16.
     */
    public static class ImportOptions {
        public int offset = 0;
        public int start = 0;
        public int end = 0;
        public int count = 0;
        public int total = 0;
        public int limit = 16;

        public ImportOptions() {}
    }
    /**
     * One instance per editor, and getImportOptions hands out this same object, so callers change
     * the editor's own options rather than a copy.
     */
    public ImportOptions importOptions = new ImportOptions();

    /**
     * Both start null; only selectedColor has a static setter here.
     */
    public PaletteColor pendingColor = null;
    public PaletteColor selectedColor = null;

    /**
     * Every static method below that returns a RomReader returns the same inherited reader field,
     * whatever its name, so they are interchangeable.
     */
    public static RomReader getHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getLoadingHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getDetail(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getNav(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static boolean checkReady(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.isReady();
    }

    public static RomReader getCoverHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static ImportOptions getImportOptions(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.importOptions;
    }

    public static ImageView getPreviewImage(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.previewImage;
    }

    public static RomReader getBody(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getFooterHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getDetailHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getNavHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Returns the value just assigned, so the call can sit inside an expression.
     */
    public static List setTitleOffsets(CoverTitleEditor coverTitleEditor, List list) {
        return coverTitleEditor.titleOffsets = list;
    }

    /**
     * Despite the name, this assigns groupMap; titleOffsets is left unchanged.
     */
    public static List setSubtitleOffsets(CoverTitleEditor coverTitleEditor, List list) {
        return coverTitleEditor.groupMap = list;
    }

    public static PaletteColor setSelectedColor(CoverTitleEditor coverTitleEditor, PaletteColor paletteColor) {
        return coverTitleEditor.selectedColor = paletteColor;
    }

    public static RomReader getOwnerView(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Delegates to getLayerCount(), not to any field of this class.
     */
    public static int getCount(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.getLayerCount();
    }

    /**
     * Returns getPreviewHeight(), not an index field.
     */
    public static int getIndex(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.getPreviewHeight();
    }

    public static RomReader getActivityHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getItemHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getTitleHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static List getFooterItems(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.footerList;
    }

    public static RomOffsetInfoView getOffsetInfoView(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.offsetInfoView;
    }

    public static int getPageSize(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.pageSize;
    }

    public static RomReader getQuantityHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getSlotHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getLayerHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getPendingHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Writes only pageSize; importOptions.limit keeps its own value.
     */
    public static int setPageSize(CoverTitleEditor coverTitleEditor, int i) {
        return coverTitleEditor.pageSize = i;
    }

    public static RomReader getSizeHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getTitleBarHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    public static RomReader getBarHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

    /**
     * Runs updateViews() on the given editor.
     */
    public static void refresh(CoverTitleEditor coverTitleEditor) {
        coverTitleEditor.updateViews();
    }

    public static RomReader getEndHost(CoverTitleEditor coverTitleEditor) {
        return coverTitleEditor.reader;
    }

}
