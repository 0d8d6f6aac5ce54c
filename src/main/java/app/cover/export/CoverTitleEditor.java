package app.cover.export;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.cache.codec.image.LayerImage;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.util.ToastUtils;
import app.rom.editor.callback.RomAccessor;
import app.rom.editor.view.CompoundView;

public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
    public GbaLayerImageView equationEditor;
    public Spinner paletteSpinner;
    public CompoundView loading;
    public RomOffsetInfoView offsetInfo;
    public static final String[] sectionNames = new String[]{"", "背景", "主标题", "副标题", "按键提示", "版权声明"};
    public final Map<Integer, BackgroundResult> resultCache = new HashMap<>();
    public final Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    public static class ImportOptions {
        public int toastType;
        public int bitmap, limit;
        public int maxColors, scaleX, scaleY;

        public ImportOptions() {
            toastType = 0;
            maxColors = scaleX = scaleY = bitmap = 0;
            limit = 16;
        }
    }

    public ImportOptions importOptions = new ImportOptions();
    // 被替换成新颜色的像素点
    public List<Point> changedPixels = null;
    public byte[] imagePtrCheck;
    public boolean suppressSelect = true;
    //调色板颜色数（16 或 256）
    public int paletteSize = 16;
    public boolean modified = false;
    //当前编辑目标：0 背景色，1 前景色
    public int dirty = 0;
    public boolean isBackgroundMode = false;
    public boolean hasLayerTile = false;
    public ImageView fgColorView, bgColorView;
    public LinearLayout statusLabel, footerHost, startIndexEdit;
    public PaletteColor colorA = null, colorB = null,
            colorC = null, colorD = null;
    public int slotIndex, offset, coordinateLabel, counter, cursorX;
    public LayerImage[] customQuantityEdit;
    public List<PaletteColor> palettes;
    public PaletteColor[] colorArray;
    public List<PaletteColor> paletteList, groupMap;
    public TextView intervalLayout;
    public BtnTextView previewButton, btnRight;
    public CheckBox flagCheck;
    public Spinner secondSpinner;
    public final RomAccessor accessor = new TitleViewUpdater(this);

    // 作用: 前景色块点击处理，把当前编辑目标切到前景（dirty=1）并把对应颜色推入 loading。
    private void onFgSwatchClick(View toggleView) {
        dirty = 1;//切换到前景色的标记
        // The tag must be a boxed Integer colour; unboxing throws when the tag is missing.
        int clr = (Integer) toggleView.getTag();
        loading.setPosition(clr);
        loading.setValue(clr);
        loading.apply();
    }

    // 作用: 把用户选中的颜色写回当前图层，并同步到 Bitmap 和 ImageView 刷新显示
    private void applyColor(CompoundView view, int pos) {
        // Background edits only repaint the swatch. Palette and bitmap changes happen only for the
        // foreground outside background mode.
        if (dirty == 0) {
            bgColorView.setImageDrawable(new ColorDrawable(pos));//这行代码是将背景色的方块更新
            bgColorView.setTag(pos);
        } else {
            fgColorView.setImageDrawable(new ColorDrawable(pos));//这行代码是将前景色的方块更新
            fgColorView.setTag(pos);
            if (!isBackgroundMode) {
                //把安卓颜色转换成调色板颜色
                PaletteColor lu = PaletteColor.valueOfAndroid(pos);
                if (paletteList == null) paletteList = Arrays.asList(colorArray);
                // The picked slot is four from the end of the list. With a 256-entry palette that
                // is 256 - 17 = 239, the same slot the 256-colour branch swaps into, and 224 + 15
                // in 16-colour mode. Arrays.asList writes through to colorArray and is fixed-size,
                // so only set() works on it.
                paletteList.set(paletteList.size() - 17, lu);//更新调色板里面选择的颜色

                //已有被替换的像素点时，直接把这些点改成新颜色
                if (changedPixels != null) {
                    Bitmap map = customQuantityEdit[0].bitmap;
                    for (Point p : changedPixels) {
                        map.setPixel(p.x, p.y, pos);
                    }
                } else {
                    //更新缓存结果
                    if (paletteSize == 256) {
                        resultCache.get(0).setColor(239, lu);
                    } else {
                        resultCache.get(0).setColor(15, lu);
                    }
                    customQuantityEdit[0].bitmap = resultCache.get(0).getBitmap();
                }

                equationEditor.postInvalidate();
            }
        }
    }

    private void onLayerToggle(CompoundButton v, boolean isChecked) {
        LayerImage layer = equationEditor.getSelectedLayer();
        if (layer == null) return;
        layer.setClickable(isChecked);
        equationEditor.postInvalidate();
    }

    //点击调色板颜色：把选中颜色与调色板最后一个颜色互换位置，再把位图中该颜色的像素改成前景色，最后触发重绘
    private void onPaletteGroupPick(List spinners, View viewSelect) {
        // The tag holds the group index in [0] and a flag in [1]; a flag above zero means a layer
        // tile.
        int[] sel = (int[]) viewSelect.getTag();
        int index = sel[0];

        //拿到标志位
        hasLayerTile = sel[1] > 0;

        //创建集合，用来存储被替换颜色的像素点
        changedPixels = new ArrayList<>();

        // Index 0 is the background, which has no swap and no recolouring.
        if (index == 0) {
            //选择了背景
            isBackgroundMode = true;
        } else {
            isBackgroundMode = false;
            PaletteColor swap = (PaletteColor) spinners.get(index);

            // The picked colour is moved into the last slot and the old last colour takes its
            // place. Both branches keep that slot as the one being edited.
            if (paletteSize == 16) {
                //与第 15 个颜色互换位置
                spinners.set(index, (PaletteColor) spinners.get(15));
                //更新交换后的结果
                spinners.set(15, swap);

                //把这组颜色同步写入 paletteList 从 224 开始的位置
                int dest = 224;
                // Copying the group to 224 onward puts the swapped-in colour at 224 + 15 = 239.
                // This is the slot applyColor later overwrites.
                for (int i = 0; i < spinners.size(); i++) {
                    paletteList.set(dest++, (PaletteColor) spinners.get(i));
                }
            } else {
                //与第 239 个颜色互换位置
                spinners.set(index, (PaletteColor) spinners.get(239));
                //更新交换后的结果
                spinners.set(239, swap);
            }

            //以android风格来对比颜色
            int pRGBA = swap.toAndroidARGB();//转换成安卓颜色值

            //读取当前Bitmap
            Bitmap bmp = bitmapCache.get(0);

            //把位图中所有等于该颜色的像素改成前景色，并记录这些点
            int newColor = (Integer) fgColorView.getTag();
            for (int y = 0; y < bmp.getHeight(); y++) {
                for (int x = 0; x < bmp.getWidth(); x++) {
                    //逐个像素匹配，不匹配跳过
                    if (bmp.getPixel(x, y) != pRGBA) continue;

                    //保存需要修改成新颜色的点
                    changedPixels.add(new Point(x, y));
                    // The point is recorded before repainting, so applyColor can recolour the same
                    // pixels again after the colour is replaced.
                    bmp.setPixel(x, y, newColor);//修改成新颜色
                }
            }
            customQuantityEdit[0].bitmap = bmp;
            equationEditor.postInvalidate();
        }
    }

    //背景模式替换
    private void onBackgroundPick(View tile) {
        isBackgroundMode = true;
    }

    // 作用: 响应图层在画布上被点中，把它变成当前选中图层：刷新视图、让图层下拉同步到选中图层。
    private void onLayerSelected(LayerImage layer, int action, int x, int y) {
        equationEditor.setSelectedLayer(action);

        updateViews();

        int cur = paletteSpinner.getSelectedItemPosition();
        // Spinner positions are one ahead of the layer index. suppressSelect is raised only when
        // the position actually changes.
        if (cur != (action + 1)) {
            suppressSelect = true;
            paletteSpinner.setSelection(action + 1);
        }
    }

    // 作用: 按钮点击处理，委托给 clearLayers()。
    private void onClearClick(View btn) {
        clearLayers();
    }

    // 作用: 按钮点击处理，委托给 initPaletteSpinner()。
    private void onInitClick(View btn) {
        initPaletteSpinner();
    }

    // 作用: 按钮点击处理：画布上没有选中图层时 Toast 提醒用户，否则调用 pickImage()。
    private void onEditClick(View btn) {
        // -1 means no layer is selected on the canvas.
        if (equationEditor.getSelectedLayerPosition() == -1) {
            ToastUtils.showToast(activity, "请先选择要修改的图片");
            return;
        }
        pickImage();
    }

    // 作用: 背景色块点击处理，把当前编辑目标切到背景（dirty=0）并把对应颜色推入 loading，准备改背景色。
    private void onBgSwatchClick(View toggleView) {
        dirty = 0;//切换到背景色的标记位
        int clr = (Integer) toggleView.getTag();
        loading.setPosition(clr);
        loading.setValue(clr);
        loading.apply();
    }

}
