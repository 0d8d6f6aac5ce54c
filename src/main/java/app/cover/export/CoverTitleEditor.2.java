package app.cover.export;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter holding editor state for ActivityCoverTitle. Every field is public and mutable, so
 * anything holding this presenter can change it.
 */
public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
    public GbaLayerImageView layerImage;
    public BtnTextView titleButton;
    public int pageIndex;
    public List<PaletteColor> paletteColors;
    public ImageView overlayImage;
    public TextView coordinateLabel;
    public ImageView previewImage;
    public List<PaletteColor> colorList;
    public Spinner paletteSpinner;
    public int pendingCount;
    public int nextId;
    public int tileIndex;
    /**
     * Both maps are final, so the references never change, but their entries can still be added or
     * removed.
     */
    public final Map<Integer, BackgroundResult> backgroundResults = new HashMap<>();
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    public boolean paletteApplied = false;
    /**
     * Starts null, so code reading it must handle the case where nothing has been assigned.
     */
    public PaletteColor selectedColor = null;
}
