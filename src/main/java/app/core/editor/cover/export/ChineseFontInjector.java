package app.core.editor.cover.export;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.editor.Layer;
import app.db.callback.BeginFinishAction;
import app.core.editor.app.Config;
import app.about.ui.ActivityPresenter;
import app.editor.callback.ActivityDelegate;
import app.cache.codec.image.ByteChunk;
import app.core.editor.util.HexFormat;
import app.util.ToastUtils;
import app.core.editor.util.color.GbaColor;
import app.core.editor.util.color.TileCodec;
import app.cache.codec.image.LayerMap;
import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.GbaLayerImageView;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChineseFontInjector extends ActivityPresenter<ActivityCoverTitle> {

    /**
     * Index 0 is left empty, and the labels occupy indices 1 to 5.
     */
    public static final String[] PANEL_LABELS = {"", "背景", "主标题", "副标题", "按键提示", "版权声明"};
    public GbaLayerImageView layerView;
    public int coordinateLabel;
    public ImageView previewImage;
    public byte[] imagePtrCheck;
    public TextView colorPreview;
    public ImageView colorImage;
    public Spinner spinner;
    public List<GbaColor> dialogColors;
    public LinearLayout container;
    public List<GbaColor> savedColors;
    public int offsetX;
    public GbaColor[] colorArray;
    public int offsetY;
    public Config config;
    public LinearLayout colorContainer;
    public int position;
    public Layer[] customQuantityEdit;
    public int mode;
    public boolean dirtyFlagValue = false;
    public int dirty = 0;
    public boolean hasBgRaw = false;
    public boolean modified = false;
    public GbaColor markingEnd = null;
    public GbaColor defaultPaintColor = null;

    /**
     * This queues a config change. onBegin applies every pending title, subtitle, background, key
     * hint and palette edit and builds a summary. onFinish finishes the panel map and shows a
     * success toast.
     */
    public final void saveTitle(int writeMode, ActivityDelegate delegate) {
        onConfigChange(new BeginFinishAction() {

            @Override
            public void onFinish() {
                ChineseFontInjector.getPanelMap(ChineseFontInjector.this).onFinish();
                ToastUtils.showToast(ChineseFontInjector.getOriginalColors(ChineseFontInjector.this), "保存成功");
            }

            @Override
            public void onBegin() {
                ChineseFontInjector.getPresenter(ChineseFontInjector.this).singleRow();
                StringBuilder sb = new StringBuilder();
                // Each position is written only when it differs from the value it was loaded with.
                // The summary lists only what changed.
                if (ChineseFontInjector.getTitleX(ChineseFontInjector.this) != ChineseFontInjector.getMainOffset(ChineseFontInjector.this)) {
                    sb.append("修改主标题横坐标为：").append(ChineseFontInjector.getMainOffset(ChineseFontInjector.this));
                    // A zero offset restores one fixed set of values, including 240 at the same
                    // address the nonzero path computes into.
                    if (ChineseFontInjector.getMainOffset(ChineseFontInjector.this) == 0) {
                        ChineseFontInjector.getTitleBox(ChineseFontInjector.this).writeInt(699686, 0xC);
                        ChineseFontInjector.getTitleBoxB(ChineseFontInjector.this).writeInt(699696, 0x28);
                        ChineseFontInjector.getTitleBoxC(ChineseFontInjector.this).writeInt(699704, 0x2A);
                        ChineseFontInjector.getTitleBoxD(ChineseFontInjector.this).writeHexPatch(699712, "DEF30AFC");
                        ChineseFontInjector.getTitleBoxE(ChineseFontInjector.this).writeHexPatch(699952, "DEF3AEFB");
                        ChineseFontInjector.getTitleBoxF(ChineseFontInjector.this).writeInt(698914, 240);
                    } else {
                        // The nonzero path rewrites the shared addresses only when the title flag
                        // is set. The offset byte below is written either way.
                        if (ChineseFontInjector.isTitleFlagged(ChineseFontInjector.this)) {
                            ChineseFontInjector.getTitleBoxG(ChineseFontInjector.this).writeInt(699686, 0xE);
                            ChineseFontInjector.getTitleBoxH(ChineseFontInjector.this).writeInt(699696, 0x2C);
                            ChineseFontInjector.getTitleBoxI(ChineseFontInjector.this).writeInt(699704, 0x2E);
                            ChineseFontInjector.getTitleBoxJ(ChineseFontInjector.this).writeHexPatch(699712, "0F206082");
                            ChineseFontInjector.getTitleBoxK(ChineseFontInjector.this).writeHexPatch(699952, "2C200021");
                        }
                        // For a nonzero offset this stores the low byte of the negated offset; the
                        // multiply by 256 and shift by 8 cancel. For example, an offset of 16
                        // gives -16 & 0xFF = 240, then 240 * 256 = 61440, then 61440 >> 8 = 240.
                        // An offset of 0 never reaches here, because the zero case writes 240 in
                        // its own branch.
                        ChineseFontInjector.getTitleBoxL(ChineseFontInjector.this).writeInt(698914, ((-ChineseFontInjector.getMainOffset(ChineseFontInjector.this) & 0X00FF) * 256) >> 8);
                    }
                }
                if (ChineseFontInjector.getSubTitleX(ChineseFontInjector.this) != ChineseFontInjector.getSubOffset(ChineseFontInjector.this)) {
                    sb.append("修改副标题横坐标为：\n").append(ChineseFontInjector.getSubOffset(ChineseFontInjector.this));
                    // Both writes derive from the subtitle offset. For example, an offset of 8
                    // writes 40 and 104.
                    ChineseFontInjector.getSubTitleA(ChineseFontInjector.this).writeInt(699378, ChineseFontInjector.getSubOffset(ChineseFontInjector.this) + 32);
                    ChineseFontInjector.getSubTitleB(ChineseFontInjector.this).writeInt(699410, ChineseFontInjector.getSubOffset(ChineseFontInjector.this) + 32 + 64);
                }
                if (ChineseFontInjector.getIndex(ChineseFontInjector.this) != ChineseFontInjector.getSubVerticalOffset(ChineseFontInjector.this)) {
                    sb.append("修改副标题纵坐标为：\n").append(ChineseFontInjector.getSubVerticalOffset(ChineseFontInjector.this));
                    // The same value goes to all four addresses. For example, a vertical offset of
                    // 10 writes 26 to each.
                    int vpos = ChineseFontInjector.getSubVerticalOffset(ChineseFontInjector.this) + 16;
                    ChineseFontInjector.getSubVerticalA(ChineseFontInjector.this).writeInt(697392, vpos);
                    ChineseFontInjector.getSubVerticalB(ChineseFontInjector.this).writeInt(697410, vpos);
                    ChineseFontInjector.getSubVerticalC(ChineseFontInjector.this).writeInt(697496, vpos);
                    ChineseFontInjector.getSubVerticalD(ChineseFontInjector.this).writeInt(697510, vpos);
                }

                // This is the running count of bytes written so far. Each chunk is encoded at
                // writeMode + offset and then advances it, so chunks are laid out back to back in
                // the order the offset items are iterated. Reordering the encode calls moves every
                // later address.
                int offset = 0;
                // the key hint and copyright picture share one image, so it is written only once
                boolean hasPatch = false;
                for (Map.Entry<Integer, ?> entry : ChineseFontInjector.getOffsetItems(ChineseFontInjector.this).entrySet()) {
                    switch (entry.getKey()) {
                        case 0: {
                            if (ChineseFontInjector.getBgMode(ChineseFontInjector.this) == 16) {
                                // 编码背景图
                                ByteChunk chunk = delegate.getImageData("bgPicData");
                                offset += chunk.encodeDefault(ChineseFontInjector.getBgView(ChineseFontInjector.this), writeMode + offset, true);
                                ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("背景图片", chunk.getAddress());

                                // 编码背景图raw数据
                                ByteChunk rawChunk = delegate.getImageData("bgRawData");
                                offset += rawChunk.encodeDefault(ChineseFontInjector.getBgRawView(ChineseFontInjector.this), writeMode + offset, true);
                                ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("背景raw", rawChunk.getAddress());

                                // Both palette offsets are stored only after both chunks are
                                // encoded.
                                ChineseFontInjector.getPanelState(ChineseFontInjector.this).bgPalette = chunk.getOffset();
                                ChineseFontInjector.getPanelState(ChineseFontInjector.this).bgRawPalette = rawChunk.getOffset();

                                sb.append("修改16色背景： 图片地址：\n").append(HexFormat.formatAddress(chunk.getAddress()));
                                sb.append("，raw地址：").append(HexFormat.formatAddress(rawChunk.getAddress()));
                                // The flag chooses between two write sets. Only the first is
                                // reported in the summary as removing the mist.
                                if (ChineseFontInjector.isDirtyFlag(ChineseFontInjector.this)) {
                                    ChineseFontInjector.getBgWriterA(ChineseFontInjector.this).writeInt(698610, 6);
                                    ChineseFontInjector.getBgWriterB(ChineseFontInjector.this).writeInt(698611, 224);
                                    ChineseFontInjector.getBgWriterC(ChineseFontInjector.this).dirty(698612, 14);
                                    ChineseFontInjector.getBgWriterD(ChineseFontInjector.this).writeWide(699100, 6912);
                                    sb.append("，去掉云雾");
                                } else {
                                    ChineseFontInjector.getBgHexWriter(ChineseFontInjector.this).writeHexPatch(698610, "1E481E493CF2C9FB1E481E493CF2C5FB");
                                    ChineseFontInjector.getBgWriterE(ChineseFontInjector.this).writeWide(699100, 6926);
                                }
                            } else {
                                // The 256-colour path always applies these writes before encoding,
                                // and its summary always reports removing the mist.
                                ChineseFontInjector.getBgWriterF(ChineseFontInjector.this).writeInt(698584, 128);
                                ChineseFontInjector.getBgWriterG(ChineseFontInjector.this).writeInt(698586, 146);
                                ChineseFontInjector.getBgWriterH(ChineseFontInjector.this).writeInt(698610, 6);
                                ChineseFontInjector.getBgWriterI(ChineseFontInjector.this).writeInt(698611, 224);
                                ChineseFontInjector.getBgWriterJ(ChineseFontInjector.this).dirty(698612, 14);
                                ChineseFontInjector.getBgWriterK(ChineseFontInjector.this).writeInt(698709, 240);
                                ChineseFontInjector.getBgWriterL(ChineseFontInjector.this).writeInt(698721, 64);
                                ChineseFontInjector.getBgWriterM(ChineseFontInjector.this).writeInt(698729, 248);
                                ChineseFontInjector.getBgWriterN(ChineseFontInjector.this).dirty(698732, 16);
                                ChineseFontInjector.getBgWriterO(ChineseFontInjector.this).writeWide(699096, 8071);
                                ChineseFontInjector.getBgWriterP(ChineseFontInjector.this).writeWide(699100, 6912);
                                ChineseFontInjector.getBgWriterQ(ChineseFontInjector.this).writeWide(699104, 24193);

                                // 编码背景图
                                ByteChunk chunk = delegate.getImageData("bgPicData");
                                offset += chunk.encodeDefault(ChineseFontInjector.getBgWriterR(ChineseFontInjector.this), writeMode + offset, true);
                                ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("背景图片", chunk.getAddress());

                                ChineseFontInjector.getPanelState(ChineseFontInjector.this).bgPalette = chunk.getOffset();

                                ByteChunk rawChunk = delegate.getImageData("bgRawData");
                                // Only this 256-colour path accepts a missing raw chunk. The
                                // address and raw palette are then left as they were, and the
                                // summary omits the raw address.
                                if (rawChunk != null) {
                                    offset += rawChunk.encodeDefault(ChineseFontInjector.getBgRawWriter(ChineseFontInjector.this), writeMode + offset, true);
                                    ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("背景raw", rawChunk.getAddress());

                                    ChineseFontInjector.getPanelState(ChineseFontInjector.this).bgRawPalette = rawChunk.getOffset();
                                }

                                sb.append("修改256色背景： 图片地址：\n").append(HexFormat.formatAddress(chunk.getAddress()));
                                if (rawChunk != null) {
                                    sb.append("，raw地址：").append(HexFormat.formatAddress(rawChunk.getAddress()));
                                }
                                sb.append("，去掉云雾");
                            }
                            break;
                        }
                        case 1: {
                            // 编码主标题
                            ByteChunk chunk = delegate.getImageData("t1PicData");
                            offset += chunk.encodeDefault(ChineseFontInjector.getTitleView(ChineseFontInjector.this), writeMode + offset, true);
                            ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("主标题图片", chunk.getAddress());
                            ChineseFontInjector.getPanelState(ChineseFontInjector.this).titlePalette = chunk.getOffset();

                            // 显示地址信息
                            sb.append("修改主标题： 图片地址：\n").append(HexFormat.formatAddress(chunk.getAddress()));
                            break;
                        }
                        case 2: {
                            // 编码副标题
                            ByteChunk chunk = delegate.getImageData("t2PicData");
                            offset += chunk.encodeDefault(ChineseFontInjector.getSubTitleView(ChineseFontInjector.this), writeMode + offset, true);
                            ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("副标题图片", chunk.getAddress());

                            // 显示地址信息
                            sb.append("修改副标题： 图片地址：\n").append(HexFormat.formatAddress(chunk.getAddress()));

                            ByteChunk footerPalette = delegate.getImageData("t2PalData");
                            // The palette is encoded right after the subtitle image. Its length is
                            // added only after subPaletteAddr takes the image chunk's offset.
                            int len = footerPalette.encodeDefault(ChineseFontInjector.getFooterPalView(ChineseFontInjector.this), writeMode + offset, true);
                            ChineseFontInjector.getPanelState(ChineseFontInjector.this).subPaletteAddr = chunk.getOffset();
                            offset += len;
                            if (len > 0) {
                                // The stored value is half the palette offset. For example, an
                                // offset of 0x40 stores 0x20. It and the following patch are set
                                // only when the palette encoder wrote bytes.
                                ChineseFontInjector.getPanelState(ChineseFontInjector.this).subPalette = footerPalette.getOffset() >> 1;
                                ChineseFontInjector.getSubWriter(ChineseFontInjector.this).writeWide(698672, 0x1C0A);
                            }
                            break;
                        }
                        case 3:
                        case 4: {
                            // Key 3 and key 4 encode the same image, so whichever comes second is
                            // skipped.
                            if (hasPatch)
                                break;
                            // 编码按键提示和版权声明
                            ByteChunk chunk = delegate.getImageData("t3PicData");
                            offset += chunk.encodeDefault(ChineseFontInjector.getParentView(ChineseFontInjector.this), writeMode + offset, true);
                            ChineseFontInjector.getPanelMap(ChineseFontInjector.this).put("按键提示&版权声明图片", chunk.getAddress());
                            ChineseFontInjector.getPanelState(ChineseFontInjector.this).keyAddress = chunk.getOffset();

                            // 显示地址信息
                            sb.append("修改按键提示/版权声明： 图片地址：\n").append(HexFormat.formatAddress(chunk.getAddress()));
                            hasPatch = true;
                            break;
                        }
                    }
                }
                // 修改调色板，根据实际调色板判断
                boolean change = false;
                // The same list is edited in place below. With the array fallback, Arrays.asList
                // allows set() but not add() or remove().
                List<GbaColor> paletteColors = ChineseFontInjector.getDefaultPaletteList(ChineseFontInjector.this) != null ? ChineseFontInjector.getDefaultPaletteList(ChineseFontInjector.this) : Arrays.asList(ChineseFontInjector.getDefaultPalette(ChineseFontInjector.this));
                if (!ChineseFontInjector.hasMarking(ChineseFontInjector.this)) {
                    GbaColor color = GbaColor.valueOfAndroid((int) ChineseFontInjector.getColorTag(ChineseFontInjector.this).getTag());
                    // The slot at size - 17 needs a list of at least 17 entries. For example, a
                    // 32-entry palette puts it at index 15. The slot is written up to three times
                    // in this method, and the last write wins.
                    paletteColors.set(paletteColors.size() - 17, color);
                }
                if (ChineseFontInjector.getSelectedOriginal(ChineseFontInjector.this) != null) {
                    paletteColors.set(paletteColors.size() - 17, ChineseFontInjector.getSelectedOriginal(ChineseFontInjector.this));
                }
                if (ChineseFontInjector.hasMarking(ChineseFontInjector.this)) {
                    sb.append("取消闪烁颜色\n");
                    ChineseFontInjector.getMarkingView(ChineseFontInjector.this).writeWide(ChineseFontInjector.getSelectedItem(ChineseFontInjector.this).getTable().getPointer(), 18288);
                } else {
                    ChineseFontInjector.getMarkingWriter(ChineseFontInjector.this).writeWide(ChineseFontInjector.getColorPreview(ChineseFontInjector.this).getTable().getPointer(), 46336);
                    GbaColor sc = new GbaColor((int) ChineseFontInjector.getColorTag(ChineseFontInjector.this).getTag());
                    GbaColor ec = new GbaColor((int) ChineseFontInjector.getEndColorTag(ChineseFontInjector.this).getTag());
                    // When marking is off, this start colour replaces any value set above,
                    // including the selected original.
                    paletteColors.set(paletteColors.size() - 17, sc);
                    ByteChunk palette = delegate.getImageData("markingPalData");
                    if (palette != null) {
                        sb.append("修改闪烁颜色： \n");
                        // Masking with 0xFFFFFF keeps only the low 24 bits, printed as six hex
                        // digits.
                        sb.append("开始颜色：").append("#").append(HexFormat.toHexPadded(sc.getValue() & 0XFFFFFF, 6));
                        sb.append("，结束颜色：").append("#").append(HexFormat.toHexPadded(ec.getValue() & 0XFFFFFF, 6));
                        // A positive int at this address makes the marking palette go right after
                        // the encoded images, at writeMode + offset. Otherwise it goes to the
                        // preset position. offset is not advanced for this write.
                        if (ChineseFontInjector.getRenderer(ChineseFontInjector.this).getIntAt(700276) > 0) {
                            int target = writeMode + offset;
                            ChineseFontInjector.getCoordinateLabel(ChineseFontInjector.this).writeBytes(target, palette.getSize());
                            palette.getOffset();
                            ChineseFontInjector.getHasMarkingWriter(ChineseFontInjector.this).writeHexPatch(700248, "480002494018018816E0");
                            ChineseFontInjector.getLoadingWriter(ChineseFontInjector.this).dirty(700258, 30);
                            ChineseFontInjector.getDirtyWriter(ChineseFontInjector.this).writeByte(700260, target);
                        } else {
                            int patch = ChineseFontInjector.getPresetCount(ChineseFontInjector.this);
                            // A preset count of zero or less means there is no destination, so the
                            // palette is not written.
                            if (patch > 0) {
                                ChineseFontInjector.getMarkingBytes(ChineseFontInjector.this).writeBytes(patch, palette.getSize());
                            }
                        }
                    }
                }
                // 检查是否要写回调色板
                for (int i = 0; i < ChineseFontInjector.getDefaultPalette(ChineseFontInjector.this).length; i++) {
                    if (!ChineseFontInjector.getDefaultPalette(ChineseFontInjector.this)[i].equal(paletteColors.get(i))) {
                        change = true;
                        break;
                    }
                }
                if (change) {
                    // Entry 0 is replaced only when the palette is actually written back. The
                    // comparison above has already run by then.
                    if (ChineseFontInjector.getOriginalColor(ChineseFontInjector.this) != null) {
                        paletteColors.set(0, ChineseFontInjector.getOriginalColor(ChineseFontInjector.this));
                    }
                    byte[] palette = TileCodec.encode(paletteColors, false);
                    ChineseFontInjector.getCustomQuantity(ChineseFontInjector.this).writeBytes(ChineseFontInjector.getLayerView(ChineseFontInjector.this), palette);
                }
                if (ChineseFontInjector.getCustomArray(ChineseFontInjector.this) != null) {
                    int addr = ChineseFontInjector.getSubVerticalOffsetB(ChineseFontInjector.this);
                    byte[] originalData = TileCodec.encode(ChineseFontInjector.getCustomArray(ChineseFontInjector.this), false);
                    ChineseFontInjector.getCustomArrayWriter(ChineseFontInjector.this).writeBytes(addr, originalData);
                }
                if (ChineseFontInjector.getFooterOriginal(ChineseFontInjector.this) != null) {
                    int addr = ChineseFontInjector.getSubOffsetB(ChineseFontInjector.this);
                    byte[] originalData = TileCodec.encode(ChineseFontInjector.getFooterOriginal(ChineseFontInjector.this), false);
                    ChineseFontInjector.getFooterWriter(ChineseFontInjector.this).writeBytes(addr, originalData);
                }

                // 重置数据
                ChineseFontInjector.getRendererView(ChineseFontInjector.this).reset();
                // Clearing the pending edits lets the next save compare against fresh state.
                ChineseFontInjector.setTitleOffsets(ChineseFontInjector.this, null);
                ChineseFontInjector.setPalette(ChineseFontInjector.this, null);
                ChineseFontInjector.setSubtitleOffsets(ChineseFontInjector.this, null);
                // Emptying the queue stops the next save from re-encoding these images at new
                // offsets.
                ChineseFontInjector.getOffsetItems(ChineseFontInjector.this).clear();
                // The dialog shows every change collected in sb during this save.
                ChineseFontInjector.getDialogHelper(ChineseFontInjector.this).showDialog(LayerMap.TITLE, "修改绿宝石封面", sb.toString());
            }
        });
    }

}
