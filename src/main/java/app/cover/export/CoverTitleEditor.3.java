package app.cover.export;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.List;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.PaletteColor;

/**
 * Presenter bound to ActivityCoverTitle; all state is public fields with no accessors.
 */
public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {

    public com.bralerex.tools.widget.RomOffsetInfoView romInfoView;
    public com.bralerex.tools.diy_view.BtnTextView titleView;


    /**
     * Starts enabled, while the preview and loaded flags start false.
     */
    public boolean enabled=true;
    public boolean showPreview = false;

    public boolean loaded=false;

    public int pageIndex;
    public int paletteIndex;
    public int colorCount;
    public int completedCount;
    public int remaining;


    public PaletteColor pendingColor=null;
    public PaletteColor selectedColor =null;
    /**
     * This array and the three lists start null until something assigns them.
     */
    public PaletteColor [] tileArray;
    public List<PaletteColor> colorList;
    public List<PaletteColor> groupList;
    public List<PaletteColor> frameTiles;

}
