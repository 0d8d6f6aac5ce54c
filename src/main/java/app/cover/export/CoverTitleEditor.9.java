package app.cover.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Size;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import java.util.HashMap;
import java.util.Map;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.assets.io.FileUtils2;
import app.core.main.util.BitmapUtils;
import app.cache.QualifiedName;
import app.cache.codec.image.ImageTile;
import app.editor.callback.FileEntry;
import app.core.main.list.ListEntry;

public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle>{

    public GbaLayerImageView layerImage;
    public BtnTextView btnText;
    public final Map<Integer, BackgroundResult> backgroundResults = new HashMap<>();

    public PaletteColor lastColor = null, firstColor = null;

    /**
     * Saves the selected layer as a PNG whose name follows the layer. Position -1 means no layer
     * is selected, and nothing is written.
     */
    public final void exportImage(){
        int position = layerImage.getSelectedLayerPosition();
        int type = -1;
        if(position == -1){
            showToast("请先选择要导出的图片");
            return;
        }
        // layers 3 and 4 share the same background
        BackgroundResult background = backgroundResults.get(position == 4 ? 3 : position).getBackground();
        QualifiedName qname = tileFactory.newQualifiedName();
        qname.append("/封面_");
        qname.setExtension("png");
        switch (position){
            case 0:
                qname.append("背景");
                break;
            case 1:
                qname.append("主标题");
                type = 0;
                break;
            case 2:
                qname.append("副标题");
                type = 0;
                break;
            case 3:
                qname.append("按键提示");
                type = 0;
                break;
            case 4:
                qname.append("版权声明");
                type = 0;
                break;
            default:
                type = 0;
                break;
        }
        Bitmap bmp = null;
        PaletteColor[] palette = null;
        boolean change = false;
        switch (position){
            case 0: case 1:
                palette = background.getColors();
                if(firstColor != null){
                    change = true;
                    palette[0] = firstColor;
                }
                // Only palettes with more than 17 entries take the last color, at index length -
                // 17. A 256-entry palette puts it at index 239.
                if(lastColor != null && palette.length > 17){
                    change = true;
                    palette[palette.length - 17] = lastColor;
                }
                if(change) background.applyPalette(palette);
                // Cleared so the tile below is built from the background itself rather than from a
                // bitmap and palette.
                palette = null;
                break;
            case 2:
                Bitmap orig = background.getBitmap();
                // Layer 2 is stored as 64x64. Its top 64x32 half goes on the left and its bottom
                // half on the right, giving the 128x32 strip that validateImage also accepts.
                bmp = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(Bitmap.createBitmap(orig, 0, 0, 64, 32), 0, 0, null);
                canvas.drawBitmap(Bitmap.createBitmap(orig, 0, 32, 64, 32), 64, 0, null);
                palette = background.getColors();
                break;
            case 3:
                // Layers 3 and 4 are two 160x8 strips of one background, starting at x 8 and x
                // 168. The background must therefore be at least 328 pixels wide.
                bmp = Bitmap.createBitmap(background.getBitmap(), 8, 0, 160, 8);
                palette = background.getColors();
                break;
            case 4:
                bmp = Bitmap.createBitmap(background.getBitmap(), 168, 0, 160, 8);
                palette = background.getColors();
                break;
        }
        ImageTile tile = (bmp != null) ? ImageTile.fromBitmap(bmp, palette)
                : ImageTile.fromBackground(background);
        // Only the background layer keeps type -1; every other position gets 0.
        tile.setType(type);
        String path = FileUtils2.saveImage(tile, qname.toString());
        // Recycled only after saving, because the tile was built from this background.
        background.recycle();
        showToast("已保存到" + path);
    }

    /**
     * Sizes are checked per selected layer; any other position, including -1, passes.
     */
    public final boolean validateImage(FileEntry entry){
        Size size = BitmapUtils.getImageSize(entry.getFile());
        int width = size.getWidth(), height = size.getHeight();
        String message = null;
        switch (layerImage.getSelectedLayerPosition()){
            case 0:
                if(width != 240 || height != 160) message = "只能导入240*160大小的图片";
                break;
            case 1:
                if(width != 256 || height != 64) message = "只能导入256*64大小的图片";
                break;
            case 2:
                if((width != 64 || height != 64) && (width != 128 || height != 32))
                    message = "只能导入64*64或128*32大小的图片";
                break;
            case 3: case 4:
                if(width != 160 || height != 8) message = "只能导入160*8大小的图片";
                break;
        }
        if(message != null){
            showToast(message);
            return false;
        }
        return true;
    }

    public static void invokeImportFile(CoverTitleEditor editor, FileEntry entry){
        editor.importFile(entry);
    }

    public void onEntryClick(ListEntry entry, int position){
        handleEntryClick(entry, position);
    }

    public final int getCoverColor(){
        return 0xdde258;
    }

    public static class ImportOptions{
        public int mode = 0, offsetX = 0, offsetY = 0, index = 0, count = 0, limit = 16;

        public ImportOptions(){}
    }
}
