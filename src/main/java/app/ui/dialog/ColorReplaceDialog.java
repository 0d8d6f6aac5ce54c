/*
 * Lets the user mark a region of a source image and recolour it, then rebuilds the image as a
 * 16-colour TileSet. The crop dialog picks the region in units of 8 pixels, and the region may
 * hold at most six colours, none of them the chosen background colour. setSourceBitmap and
 * setSourceColors supply the input, and applyCrop stores the accepted region and fills the target
 * list. buildResult reads both adapters, both spinners, the crop rectangle and replacedBitmap.
 * Confirming therefore works only after a crop has been accepted.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.base.BaseDialog2;
import app.ui.adapter.ColorAdapter;
import app.codec.lz77.PaletteQuantizer;
import app.core.util.codec.lz77.TileSet;
import app.tiles.editor.util.image.ElementConsumer;
import app.cache.codec.gba.color.GbaColor;
import app.util.BitmapUtils;
import app.util.ToastUtil;

public class ColorReplaceDialog extends BaseDialog2 {
    public ColorAdapter sourceAdapter;
    public ImageView sourceView;
    public ColorAdapter targetAdapter;
    public Spinner backgroundSpinner;
    public Spinner targetSpinner;
    public ImageView previewView;
    public TextView hintText;
    public LinearLayout resultLayout;
    /**
     * Full image. It may be set before onCreate, which then shows it once the views exist.
     */
    public Bitmap sourceBitmap;
    /**
     * Region from the last accepted crop. Null means no region is chosen, which blocks confirm and
     * makes openCropDialog show the full source.
     */
    public Bitmap replacedBitmap;
    public ValueCallback<TileSet> callback;
    /**
     * Created on first use and then reused, so buildResult can still read its crop rectangle after
     * it closes.
     */
    public CropDialog cropDialog;

    public ColorReplaceDialog(Context context){
        super(context);
        sourceAdapter = new ColorAdapter(context);
        targetAdapter = new ColorAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(2131427514);
        setWidthRatio(0.9);
        setCanceledOnTouchOutside(false);

        resultLayout = findViewById(2131231773);
        backgroundSpinner = findViewById(2131232159);
        targetSpinner = findViewById(2131232160);
        sourceView = findViewById(2131231596);
        previewView = findViewById(2131231582);
        hintText = findViewById(2131232442);

        backgroundSpinner.setAdapter(sourceAdapter);
        targetSpinner.setAdapter(targetAdapter);
        // Shows any bitmap that was set before the views existed. It also clears replacedBitmap.
        setSourceBitmap(sourceBitmap);
        previewView.setOnClickListener(v -> onPreviewClick(v));
        findViewById(2131232423).setOnClickListener(v -> onCancelClick(v));
        findViewById(2131232591).setOnClickListener(v -> onConfirmClick(v));
    }

    @Override
    public void show(){
        super.show();
        // The result area stays hidden on each show until applyCrop succeeds.
        resultLayout.setVisibility(View.INVISIBLE);
    }



    private void onConfirmClick(View view) {
        if (this.replacedBitmap == null) {
            ToastUtil.showToast("未选择闪烁区域");
            return;
        }

        ValueCallback<TileSet> callback = this.callback;
        // buildResult only runs when a callback is set, but the dialog closes either way.
        if (callback != null) callback.onReceiveValue(this.buildResult());
        this.dismiss();
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    private void onPreviewClick(View view) {
        this.openCropDialog();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.replacedBitmap = null;
        ImageView sourceView = this.sourceView;
        // Before onCreate the views are null, so only the fields are updated.
        if (sourceView != null) {
            sourceView.setImageBitmap(bitmap);
            previewView.setImageDrawable(null);
            hintText.setVisibility(View.VISIBLE);
        }
    }

    public final TileSet buildResult() {
        // The crop rectangle is in 8-pixel units. Scaling by 8 gives the pixel offset where the
        // rebuilt region is drawn.
        Rect replacedRect = BitmapUtils.scaleRect(cropDialog.getCropRect(), 8f);

        List<GbaColor> sourceColors = sourceAdapter.getItems();

        List<GbaColor> targetColors = new ArrayList<>(targetAdapter.getItems());
        // The colour chosen in targetSpinner is taken out and fills every region pixel that
        // matches none of the remaining colours. Each remaining colour gets one generated
        // replacement.
        GbaColor backgroundColor = targetColors.remove(targetSpinner.getSelectedItemPosition());
        List<GbaColor> generateColors = fillPalette(sourceColors,targetColors.size());

        GbaColor backColor = sourceColors.get(backgroundSpinner.getSelectedItemPosition());
        // First spot of the background colour in the full image. It is used later to read which
        // quantized colour the background became.
        Point backPoint = BitmapUtils.findColorPosition(sourceBitmap,backColor.toAndroidARGB());

        Map<Integer,Point> tilePoints = new HashMap<>();
        Map<Integer,Integer> tileIndexMap = new HashMap<>();

        for(int i=0; i< targetColors.size(); i++){
            // Each colour's ARGB maps to its index, which also indexes generateColors and
            // tilePoints. If two colours share an ARGB value, the later index wins.
            tileIndexMap.put(targetColors.get(i).toAndroidARGB(),i);
        }

        Bitmap oBitmap = Bitmap.createBitmap(
                replacedBitmap.getWidth(),
                replacedBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Point backgroundPoint = null;

        for(int y = 0 ; y < oBitmap.getHeight() ; y++){
            for( int x  = 0 ; x < oBitmap.getWidth() ; x ++){
                int color = replacedBitmap.getPixel(x,y);
                Integer tileIndex = tileIndexMap.get(color);
                if(tileIndex != null){
                    oBitmap.setPixel(x,y,generateColors.get(tileIndex).toAndroidARGB());
                    // Records, in full-image coordinates, the first pixel of each replaced colour.
                    // The size check skips the lookup once every index has been seen.
                    if(tilePoints.size() < targetColors.size() && !tilePoints.containsKey(tileIndex)){
                        tilePoints.put(tileIndex,new Point(replacedRect.left + x ,replacedRect.top + y));
                    }
                } else {
                    oBitmap.setPixel(x,y,backgroundColor.toAndroidARGB());
                    // Only the first fill pixel is kept. If it stays null, no fill colour is
                    // forced into slot 15.
                    if(backgroundPoint == null){
                        backgroundPoint = new Point(replacedRect.left + x, replacedRect.top + y);
                    }
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceBitmap,0,0,null);
        // The recoloured region is drawn over the copied source at the crop offset.
        canvas.drawBitmap(oBitmap,
                replacedRect.left,
                replacedRect.top,
                null);

        List<Integer> usedColor = new ArrayList<>();
        Bitmap uBitmap = PaletteQuantizer.quantizeInternal(16,bitmap,null,usedColor,false);
        GbaColor[] palette = new GbaColor[16];

        Integer paletteIndex ;
        // paletteIndex is an Integer, so remove(Object) drops that colour value from usedColor and
        // not the element at that position. The background takes slot 0.
        paletteIndex = BitmapUtils.getColorAt(uBitmap,backPoint);
        usedColor.remove(paletteIndex);
        palette[0] = new GbaColor(paletteIndex);

        if(backgroundPoint != null){
            paletteIndex = BitmapUtils.getColorAt(uBitmap,backgroundPoint);
            palette[15] = new GbaColor(paletteIndex);
            usedColor.remove(paletteIndex);
        }

        // Slots 1 to 5 take the quantized colours of replacements 0 to 4. applyCrop allows six
        // region colours and one becomes the fill, so at most five replacements exist.
        for(int i = 1 ; i < 6 ; i++){
            Point point = tilePoints.get(i-1);

            if(point != null){
                paletteIndex = BitmapUtils.getColorAt(uBitmap,point);
                palette[i] = new GbaColor(paletteIndex);
                usedColor.remove(paletteIndex);
            }
        }

        int j = 0;
        // Colours still unplaced go into slot 6 upward until either the slots or the list run out.
        for(int i = 6 ; i < 16 && j < usedColor.size(); i ++){
            palette[i] = new GbaColor( usedColor.get(j++));
        }

        GbaColor average = null;
        // An empty slot from 1 to 5 gets one average colour, computed once from the palette as it
        // stands at that point. Any other empty slot becomes black.
        for(int i = 0 ; i < 16 ; i++){
            if(palette[i] == null){
                if(i > 0 && i < 6){
                    if(average == null){
                        average =ElementConsumer.averageColor(palette);
                    }
                    palette[i] = average;
                } else {
                    palette[i] = GbaColor.BLACK;
                }
            }
        }

        TileSet result = new TileSet(uBitmap,palette,16);

        // Slots 1 to 5 of this padded copy hold the original source colours found at the recorded
        // points. The palette keeps the quantized replacements.
        GbaColor[] tiles = ElementConsumer.padColors( palette) ;
        for( int outIndex = 1 ; outIndex < (4+1+1) ; outIndex++) {
            Point point = tilePoints.get(outIndex - 1);
            if(point != null) {
                int pixel = BitmapUtils.getColorAt(sourceBitmap, point);
                tiles[outIndex] = new GbaColor(pixel);
            }
        }

        result.setSavedColors(tiles);
        result.setColorArray(palette);
        return result;
    }

    public void setSourceColors(List<GbaColor> colorList) {
        this.sourceAdapter.setItems(colorList);
    }

    public void setCallback(ValueCallback<TileSet> callback) {
        this.callback = callback;
    }

    //生成指定数量的随机色
    public final List<GbaColor> fillPalette(List<GbaColor> sourcePalette, int length) {
        // The copy keeps the source list unchanged. Appending each new colour keeps it out of
        // later picks, so the generated colours differ from each other and from the source.
        List<GbaColor> colorList = new ArrayList<>(sourcePalette);
        List<GbaColor> generateList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            GbaColor color = ElementConsumer.firstUnusedColor(colorList);
            generateList.add(color);
            colorList.add(color);
        }
        return generateList;
    }

    public final void openCropDialog() {
        if (this.cropDialog == null) {
            this.cropDialog = new CropDialog(this.context);
            // applyCrop runs when the crop dialog closes and returns whether the crop was
            // accepted.
            this.cropDialog.setCloseGuard(() -> applyCrop());
        }
        this.cropDialog.show();
        // The full image is passed in only while no region has been accepted.
        if (this.replacedBitmap == null) this.cropDialog.showBitmap(this.sourceBitmap);
    }

    private boolean applyCrop() {
        Rect rect = this.cropDialog.getCropRect();
        // Converts 8-pixel units to pixels, so (2,1,4,3) becomes (16,8,32,24).
        rect = new Rect(
                rect.left * 8,
                rect.top * 8,
                rect.right * 8,
                rect.bottom * 8);

        Bitmap bitmap = BitmapUtils.cropRect(this.sourceBitmap, rect);
        List<GbaColor> target = ElementConsumer.getColors(bitmap, false);
        if (target.size() > 6) {
            ToastUtil.showToast("闪烁区域不能超过6个颜色");
            return false;
        }

        List<Integer> countList = new ArrayList<>();
        for (GbaColor color : target) {
            // Position of this colour in the source list. If it matches the background spinner's
            // position, the crop is rejected.
            int count = sourceAdapter.indexOf(color);
            if (count == backgroundSpinner.getSelectedItemPosition()) {
                ToastUtil.showToast("闪烁区域不能包含全图背景色");
                return false;
            }
            countList.add(count);
        }

        this.replacedBitmap = bitmap;
        this.previewView.setImageBitmap(bitmap);
        this.hintText.setVisibility(View.GONE);

        // If the target list was empty, the selection is reset to 0 before the new items arrive.
        if (!this.targetAdapter.isNotEmpty()) this.targetSpinner.setSelection(0);
        // The colours and their source positions are passed in the same order.
        this.targetAdapter.updateItems(target, countList);
        this.resultLayout.setVisibility(View.VISIBLE);
        return true;
    }
}
