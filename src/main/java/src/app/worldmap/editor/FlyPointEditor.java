package app.worldmap.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.cache.bitmap.Quint;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.MessageDialog2;
import app.ui.dialog.SearchPickerDialog;
import app.util.NumberUtils;
import app.input.codec.RichTextItem;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.NumberControlView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import com.bralerex.tools.widget.WorldMapImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlyPointEditor extends BaseMapActivity {
    public TextView headerLabel;

    public TextView titleLabel;
    public NumberEditText xEdit;
    public NumberEditText yEdit;
    public NumberEditText widthEdit;
    public NumberEditText heightEdit;
    public NumberEditText offsetEdit;
    public TextView startIndexEdit;

    public Map<Integer, Quint> customQuantityEdit;
    public View actionRow, regionRow, statusLabel;

    public WorldMapImageView mapView;
    public PokeTextSpinner cyclingSpinner;
    public SearchPickerDialog pickerDialog;
    public EditTextDialog nameDialog;
    public TextView imagePtrCheck, regionLabel;
    public ConfirmDialog exportFile;

    public View negativeButton;
    public View pickerRow;
    public View coordinateLabel;
    public View pickerSpinnerRow;

    public NumberControlView durationLayout, intervalLayout;
    public Spinner loading;
    public MessageDialog2 addressDialog;
    public View titleBar;
    public List<RichTextItem> items;

    public TextView dirty;

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // The layout must be set before any findView call, or the lookups have no views to find.
        setContentLayout(R.layout.activity_fly_point_edit);

        cyclingSpinner = (PokeTextSpinner) findView(R.id.cycle_spin);
        headerLabel = (TextView) findView(R.id.text_status);
        titleLabel = (TextView) findView(R.id.text_name);
        actionRow = findView(R.id.title_block);
        xEdit = (NumberEditText) findView(R.id.spin_x);
        widthEdit = (NumberEditText) findView(R.id.spin_width);
        imagePtrCheck = (TextView) findView(R.id.image_ptr);
        regionRow = findView(R.id.spacer_1);
        yEdit = (NumberEditText) findView(R.id.spin_y);
        heightEdit = (NumberEditText) findView(R.id.spin_height);
        offsetEdit = (NumberEditText) findView(R.id.spin_index);
        statusLabel = findView(R.id.spacer_2);
        startIndexEdit = (TextView) findView(R.id.title_data_ptr);
        regionLabel = (TextView) findView(R.id.text_region);
        negativeButton = findView(R.id.button_automatic);
        durationLayout = (NumberControlView) findView(R.id.spin_lang_up);
        intervalLayout = (NumberControlView) findView(R.id.spin_lang_down);
        titleBar = findView(R.id.bar_title);
        pickerRow = findView(R.id.block_region);
        coordinateLabel = findView(R.id.block_name);
        pickerSpinnerRow = findView(R.id.block_pos);
        loading = (Spinner) findView(R.id.spin_color);
        dirty = (TextView) findView(R.id.status_label);

        // Copy the region list so inserting the placeholder below leaves the shared list from
        // appContext unchanged.
        items = new ArrayList<>(appContext.getInstance().getRegionList());
        // Placeholder entry for "none" at the top of the list
        RichTextItem richTextItem = new RichTextItem("无");
        richTextItem.setLabel("[--]");
        // The placeholder sits at index 0, so every real region is one position later here than in
        // the source list, and position 0 means no region.
        items.add(0, richTextItem);

        // The spinner position is the stored value, so the order of these three labels must stay
        // as it is.
        loading.setAdapter(new ArrayAdapter<>(appContext, R.layout.item_array, new String[]{"无", "城镇", "红框"}));

        mapView = (WorldMapImageView) findView(R.id.map_view);
        FlyPointEditor activity = this;
        // The spinner gets the list only after the placeholder is inserted, so its positions match
        // the shifted indices.
        cyclingSpinner.setDataList(items);
        pickerDialog = new SearchPickerDialog(appContext);
        pickerDialog.setOnItemSelected((first, second) -> activity.onPickerSelected(first, second));
        pickerDialog.setOnShowListener(di -> onPickerShow(di));
        nameDialog = new EditTextDialog(appContext, "修改地图名称");
        nameDialog.setShowSoftKeyboard(true);
        nameDialog.setOnShowListener(di -> onNameDialogShow(di));
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(appContext);
        builder.setTitle("提示");
        builder.setMessage("地图数据改变，是否保存？");
        builder.setNegativeText("不保存");
        builder.setPositiveText("保存");
        builder.setCancelable(true);
        // Back still dismisses the save prompt through the cancel handler, but a touch outside it
        // does not.
        builder.setCanceledOnTouchOutside(false);
        builder.setOnPositiveClick(view -> onPositiveClick(view));
        builder.setOnNegativeClick(view -> onNegativeClick(view));
        builder.setOnCancelClick(() -> onCancelClick());

        // Built once here and reused whenever the save prompt is needed.
        exportFile = builder.create();
        // These run last, after the spinner list and all dialogs have been assigned.
        refreshPicker();
        refreshRegionInfo();
    }

    @Override
    public void showMapInfo() {
        // Created once on first use and reused, while the body is rebuilt on every call.
        if (addressDialog == null) {
            addressDialog = new MessageDialog2(appContext);
            addressDialog.setTitle("地址信息");
            addressDialog.setCancelable(true);
        }

        // Read on each call, so the dialog always shows the mapping of the current session.
        RomMapping data = RomSession.current().getMapping();

        // 大地图图片地址
        String gfxLzAddr = NumberUtils.toHexString(data.sRegionMapBg_GfxLZ());
        // 大地图调色板地址
        String palAddr = NumberUtils.toHexString(data.sRegionMapBg_Pal() - 224);

        // 大地图raw地址
        String tilemapAddr = NumberUtils.toHexString(data.sRegionMapBg_TilemapLZ());

        // 城镇缩略图图片地址
        String cityGfxAddr = NumberUtils.toHexString(data.sRegionMapCityZoomTiles_Gfx());
        // 城镇缩略图文字图片地址
        String cityTextGfxAddr = NumberUtils.toHexString(data.gRegionMapCityZoomText_Gfx());
        // 城镇缩略图调色板地址
        String cityPalAddr = NumberUtils.toHexString(data.gRegionMapCityZoomTiles_Pal());

        // 男主角头像图片地址
        String brendanGfxAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_BrendanGfx());
        // 男主角头像调色板地址
        String brendanPalAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_BrendanPal());
        // 女主角头像图片地址
        String mayGfxAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_MayGfx());
        // 女主角头像调色板地址
        String mayPalAddr = NumberUtils.toHexString(data.sRegionMapPlayerIcon_MayPal());

        // The "0x" prefix comes from each literal, and the hex text is appended unchanged. The
        // palette line shows the mapped value minus 224, so it reads lower than the value the
        // mapping returns.
        String body = "大地图图片地址：0x$gfxLzAddr".replace("$gfxLzAddr", gfxLzAddr)
                + "\n大地图调色板地址：0x$palAddr".replace("$palAddr", palAddr)
                + "\n大地图raw地址：0x$tilemapAddr".replace("$tilemapAddr", tilemapAddr)

                + "\n城镇缩略图图片地址：0x$cityGfxAddr".replace("$cityGfxAddr", cityGfxAddr)
                + "\n城镇缩略图文字图片地址：0x$cityTextGfxAddr".replace("$cityTextGfxAddr", cityTextGfxAddr)
                + "\n城镇缩略图调色板地址：0x$cityPalAddr".replace("$cityPalAddr", cityPalAddr)

                + "\n男主角头像图片地址：0x$brendanGfxAddr".replace("$brendanGfxAddr", brendanGfxAddr)
                + "\n男主角头像调色板地址：0x$brendanPalAddr".replace("$brendanPalAddr", brendanPalAddr)
                + "\n女主角头像图片地址：0x$mayGfxAddr".replace("$mayGfxAddr", mayGfxAddr)
                + "\n女主角头像调色板地址：0x$mayPalAddr".replace("$mayPalAddr", mayPalAddr);

        // The body is replaced on each call, so a reused dialog never shows stale addresses.
        addressDialog.setBody(body);
        addressDialog.show();
    }
}
