package app.cover.export;

import android.widget.CheckBox;
import android.widget.TextView;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.diy_view.BtnTextView;
import com.bralerex.tools.widget.RomOffsetInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.editor.callback.ActivityDelegate;
import app.rom.tools.codec.BitmapUtils;
import app.rom.tools.codec.HexFormat;
import app.rom.tools.codec.asm.RomData;
import app.rom.tools.codec.asm.Thumb;
import app.cache.io.RomReader;
import app.cover.export.RomStream;
import app.codec.lz77.PaletteColor;
import app.rom.tools.codec.lz77.TileCodec;
import app.rom.tools.codec.lz77.TileSet;
import app.cover.export.BaseCoverTask;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.LayerMap;

/**
 * Background task that writes the pending title-screen edits into the ROM and records the
 * resulting addresses.
 */
public class BackgroundLoader extends BaseCoverTask<ActivityCoverTitle>
{
	public static final String[] LABELS = new String[]{"", "背景横幅", "按键提示&版权声明", "背景", "标题","标志"};
	public TextView startIndexEdit;
	public CheckBox checkBox;
	public List<PaletteColor> paletteList;
	public BtnTextView glossYBtn;
	/**
	 * Tile sets waiting to be written, keyed 0 to 4 as the switch in applyBackground expects.
	 * Other keys are ignored. The map is emptied after each write.
	 */
	public final Map<Integer,TileSet> tileSets = new HashMap<>();
	public final ActivityDelegate romStream = new LayerListenerAdapter(this);
	public List<PaletteColor> imagePtrCheck;
	/**
	 * Writes coordinates, palettes and every pending tile set, packing the chunks from baseOffset
	 * onward, then drops all pending editor state.
	 */
	public final void applyBackground(int baseOffset, LayerMap layerMap)
	{
		execute(new ByteChunk.BeginFinishAction(){
				@Override
				public void onBegin()
				{
					// Settings are saved before any ROM bytes change.
					getSettings(BackgroundLoader.this).save();
					StringBuilder log = new StringBuilder();
					// Only changed values reach the ROM. The stored value is the coordinate plus
					// 32, so 10 is written as 42.
					if (glossX(BackgroundLoader.this) != glossY(BackgroundLoader.this)) 
					{                                            
						log.append("修改光泽纵坐标为：");
						log.append(glossY(BackgroundLoader.this));
						getEditor(BackgroundLoader.this).setText(getPalette(BackgroundLoader.this).getCore().getGlossYAddress(), 32 + glossY(BackgroundLoader.this));
					}
																	 
					// This coordinate is stored with a bias of 16, so 5 is written as 21.
					if (markerX(BackgroundLoader.this) != glossYBtnValue(BackgroundLoader.this)) {       
						log.append("修改标志横坐标为：\n");
						log.append(glossYBtnValue(BackgroundLoader.this));
						getMarkerEditor(BackgroundLoader.this).setText(getMarkerPalette(BackgroundLoader.this).getCore().getMarkerXAddress(), 16 + glossYBtnValue(BackgroundLoader.this));
					}
																		
					// As with the gloss coordinate, 32 is added before writing.
					if (markerY(BackgroundLoader.this) != pendingSection(BackgroundLoader.this)) {       
						log.append("修改标志纵坐标为：\n");
						log.append(pendingSection(BackgroundLoader.this));
						getSectionEditor(BackgroundLoader.this).setText(getSectionPalette(BackgroundLoader.this).getCore().getMarkerYAddress(), 32 + pendingSection(BackgroundLoader.this));
					}
					ByteChunk bgPalettes = layerMap.getAsset("gGraphics_TitleScreen_BackgroundPals");
					final int len;
					// chunks are laid out one after another, offset is relative to baseOffset
					int offset;
					// Without a palette chunk, or when it encodes to zero bytes, tile chunks start
					// at baseOffset and both code patches are skipped.
					if ((bgPalettes != null) && (len = bgPalettes.encodeDefault(getBgColors(BackgroundLoader.this), baseOffset, true)) > 0) 
					{
						offset = len;
						// The patch address sits at a fixed distance past the CB2_InitTitleScreen
						// symbol: 300 + 0x28 = 340 bytes.
						int x2 = getCoverState(BackgroundLoader.this).getCore().getSymbols().CB2_InitTitleScreen() + 300 + 0x28;
						getRomStream(BackgroundLoader.this).writeBytes(x2, Thumb.encodeImmediate(RomData.R2, 0x20));
						getTitleEditor(BackgroundLoader.this).writeBytes(x2 + 0x4, Thumb.encodeRegisters(RomData.R0, RomData.R2, RomData.R5));
						int[] palettes = getPalettes(BackgroundLoader.this);
						RomOffsetInfoView infoView = infoView(BackgroundLoader.this);
						infoView.setInfo("按键提示&版权声明调色板", palettes[0]);
						infoView.setInfo("背景横幅调色板", palettes[1]);
						int blinkAddress = getBlinkX(BackgroundLoader.this).getCore().getSymbols().Task_TitleScreen_BlinkPressStart();
						RomStream stream2 = getPressStream(BackgroundLoader.this);
						// Only the halfword at +0x90 is checked, but both +0x90 and +0x94 are
						// written. A second run finds the value already there and writes nothing.
						if (stream2.readShort(blinkAddress + 0x90) != 0x8BE0) {
							getWriter(BackgroundLoader.this).writeShort(blinkAddress + 0x90, 0x8BE0);
							getWriterStream(BackgroundLoader.this).writeShort(blinkAddress + 0x94, 0x8BE0);
						}
					}
					else
					{
						offset = 0;
					}

					// Each case moves offset past what it wrote, so the iteration order decides
					// where every chunk lands. HashMap does not promise any key order.
					for(Map.Entry<Integer,TileSet> entry:getTileSets(BackgroundLoader.this).entrySet()){
						final ByteChunk entryBytes;
						switch(entry.getKey()){
							case 0:
								entryBytes = layerMap.getAsset("SE_BANNER");
								// The raw chunk starts right after the image chunk. With offset
								// 0x40 and a 0x200-byte image, raw goes at baseOffset + 0x240.
								int bannerEnd = offset + entryBytes.encodeDefault(getBannerSlot(BackgroundLoader.this), baseOffset + offset, true);
								ByteChunk bannerRaw = layerMap.getAsset("BANNER_RAW");
								offset = bannerEnd + bannerRaw.encodeDefault(getBannerRawSlot(BackgroundLoader.this), baseOffset + bannerEnd, true);
								getDefaultState(BackgroundLoader.this).backgroundImage = entryBytes.getOffset();
								getDefaultState(BackgroundLoader.this).brightness = bannerRaw.getOffset();
								log.append("修改背景横幅： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getRawOffset()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(bannerRaw.getRawOffset()));
								RomOffsetInfoView infoView2 = infoView(BackgroundLoader.this);
								infoView2.setInfo("标题图片", entryBytes.getRawOffset());
								infoView2.setInfo("标题raw", bannerRaw.getRawOffset());
								break;
							case 1:
								entryBytes = layerMap.getAsset("SE_START");
								int startEnd = offset + entryBytes.encodeDefault(getStartSlot(BackgroundLoader.this), baseOffset + offset, true);
								ByteChunk startRaw = layerMap.getAsset("START_RAW");
								offset = startEnd + startRaw.encodeDefault(getStartRawSlot(BackgroundLoader.this), baseOffset + startEnd, true);
								getDefaultState(BackgroundLoader.this).startOffset = entryBytes.getOffset();
								getDefaultState(BackgroundLoader.this).pressOffset = startRaw.getOffset();
								log.append("修改按键提示&版权声明： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getRawOffset()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(startRaw.getRawOffset()));
								RomOffsetInfoView infoView4 = infoView(BackgroundLoader.this);
								infoView4.setInfo("按键提示&版权声明图片", entryBytes.getRawOffset());
								infoView4.setInfo("按键提示&版权声明raw", startRaw.getRawOffset());
								break;
							case 2:
								entryBytes = layerMap.getAsset("SE_BG");
								int bgEnd = offset + entryBytes.encodeDefault(getBgSlot(BackgroundLoader.this), baseOffset + offset, true);
								ByteChunk bgRaw = layerMap.getAsset("BG_RAW");
								offset = bgEnd + bgRaw.encodeDefault(getBgRawSlot(BackgroundLoader.this), baseOffset + bgEnd, true);
								getDefaultState(BackgroundLoader.this).backgroundImage = entryBytes.getOffset();
								getDefaultState(BackgroundLoader.this).brightness = bgRaw.getOffset();
								log.append("修改背景： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getRawOffset()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(bgRaw.getRawOffset()));
								RomOffsetInfoView infoView3 = infoView(BackgroundLoader.this);
								infoView3.setInfo("背景图片", entryBytes.getRawOffset());
								infoView3.setInfo("背景raw", bgRaw.getRawOffset());
								// The list is copied so imagePtrCheck stays unchanged when slot 0
								// is replaced. An empty list makes set(0, …) throw.
								List<PaletteColor> paletteColors = new ArrayList<>(getImagePtrCheck(BackgroundLoader.this));
								if(getPaletteList(BackgroundLoader.this)!=null){
									paletteColors.set(0, getPaletteList(BackgroundLoader.this));
								}
								byte[] bytes = TileCodec.encode(paletteColors, false);
								getBgStream(BackgroundLoader.this).writeBytes(getBgRom(BackgroundLoader.this), bytes);
								break;
							case 3:
								entryBytes = layerMap.getAsset("SE_TITLE");
								int titleEnd = offset + entryBytes.encodeDefault(getTitleSlot(BackgroundLoader.this), baseOffset + offset, true);
								ByteChunk titleRaw = layerMap.getAsset("TITLE_RAW");
								offset = titleEnd + titleRaw.encodeDefault(getTitleRawSlot(BackgroundLoader.this), baseOffset + titleEnd, true);
								getDefaultState(BackgroundLoader.this).imageOffset = entryBytes.getOffset();
								getDefaultState(BackgroundLoader.this).rawOffset = titleRaw.getOffset();
								log.append("修改标题： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getRawOffset()));
								log.append("，raw地址：");
								log.append(HexFormat.toHex(titleRaw.getRawOffset()));
								RomOffsetInfoView infoView5 = infoView(BackgroundLoader.this);
								infoView5.setInfo("标题图片", entryBytes.getRawOffset());
								infoView5.setInfo("标题raw", titleRaw.getRawOffset());
								byte[] titleBytes = TileCodec.encode(getTitleTiles(BackgroundLoader.this), false);
								getTitleStream(BackgroundLoader.this).writeBytes(getTitleRom(BackgroundLoader.this), titleBytes);
								break;
							case 4:
								entryBytes = layerMap.getAsset("SE_ICON");
								// The icon has no raw chunk, so only one encode moves offset.
								offset += entryBytes.encodeDefault(getIconBytes(BackgroundLoader.this), baseOffset + offset, true);
								byte[] iconBytes = TileCodec.encode(getIconTiles(BackgroundLoader.this), false);
								getIconStream(BackgroundLoader.this).writeBytes(getIconRom(BackgroundLoader.this), iconBytes);
								getDefaultState(BackgroundLoader.this).checkBox = entryBytes.getOffset();
								log.append("修改标志： 图片地址：\n");
								log.append(HexFormat.toHex(entryBytes.getRawOffset()));

								RomOffsetInfoView infoView6 = infoView(BackgroundLoader.this);
								infoView6.setInfo("标志图片", entryBytes.getRawOffset());

						}
					}
					// Pending state is cleared so the next call starts with no tile sets, layer
					// map, palette or image.
					getPreview(BackgroundLoader.this).reset();
					getTileSets(BackgroundLoader.this).clear();
					setLayerMap(BackgroundLoader.this,null);
					setPalette(BackgroundLoader.this,null);
					setImage(BackgroundLoader.this,null);
					setBitmap(BackgroundLoader.this,null);
					BitmapUtils.setImage(getActivity(BackgroundLoader.this));

					setDelegate(BackgroundLoader.this,null);
					// The log text built above is stored under the title key, labelled by which
					// game the ROM is.
					getCache(BackgroundLoader.this).putResult(RomReader.TITLE, "修改" + (getVersion(BackgroundLoader.this).getGame().isFireRed() ? "火红": "叶绿") + "封面", log.toString());


				}
				@Override
				public void onSuccess()
				{
					// Addresses recorded with setInfo during onBegin are saved only once the task
					// succeeds.
					infoView(BackgroundLoader.this).save();
					activity(BackgroundLoader.this,"保存成功");        
				}

			});
	}

}
