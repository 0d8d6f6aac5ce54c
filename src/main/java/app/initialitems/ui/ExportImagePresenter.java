/*
 * Drives the editor screen for a ROM's new-game intro scene. It reads the background, platform,
 * professor, player and rival pictures, the intro song number and the shown species from the ROM,
 * lets the user import or export each picture, and writes everything back. setupLayers fills
 * pairRecord with a cursor for each picture and builds a four-layer preview. One shared dialog
 * sends each choice through applyText either to exportImage or to the file browser and
 * setImageFromFile, which keeps the import in a result field. On save, createLayerMap turns the
 * results and inputs into named byte buffers (plus code hooks where a value has no opcode form),
 * and handleResult writes them from a start address, moves pairRecord's cursors and clears the
 * results.
 */
package app.initialitems.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.utils.rom.RomMapping;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.about.ui.ActivityPresenter;

import app.app.core.core.core.util.FileUtils;
import app.tiles.editor.util.image.ElementConsumer;
import app.assets.io.FileUtils2;
import app.cache.PairRecord;
import app.cache.codec.gba.color.GbaColor;
import app.cache.SceneOffsets;
import app.cache.rom.tools.io.ActionListAdapter;
import app.db.callback.Action;

import app.util.TileLibrary;
import app.mapeditor.tileselect.NumberKeyBoardPopup;
import app.cache.codec.image.ByteChunk;
import app.cache.codec.image.ImageTile;
import app.cache.codec.image.LayerImage;
import app.cache.codec.image.LayerMap;
import app.cache.codec.image.OpCode;
import app.cache.io.ByteUtils;
import app.codec.gfx.util.lz77.TileCodec;
import app.codec.lz77.FrameCursor;
import app.codec.lz77.ImageData;
import app.codec.lz77.Lz77Codec;
import app.cache.OptionBuilder;

import app.core.util.codec.lz77.TileSet;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.editor.callback.ActivityDelegate;
import app.editor.callback.FileEntry;

import app.garnelio.editor.menu.MenuItemFactory;
import app.gba.editor.core.rom.RomAccessor;
import app.gba.editor.rom.data.ProjectData;
import app.gba.editor.rom.image.BitmapUtils;
import app.settings.Constants;
import app.settings.MenuAction;
import app.ui.dialog.CardListDialog;

/**
 * Presenter for InitialThingActivity.
 */
public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {
    public View rootView;
    public ImageView imageView;
    public CardListDialog startIndexEdit;
    /**
     * Holds the cursors that setupLayers reads for every intro picture, plus speciesId, songId,
     * lastSpecies and lastSlot. createLayerMap reads it under the name pairs, and handleResult
     * replaces its cursors with the freshly written chunks.
     */
    public PairRecord pairRecord = new PairRecord();
    /**
     * Background picture imported through setImageFromFile. While it is null, createLayerMap
     * builds no background buffers. handleResult sets it back to null after writing.
     */
    public TileSet backgroundResult = null;
    /**
     * Written only through setLoading by the music scan in setupLayers: true when the PlayBGM call
     * was found through bx, false when found through bl.
     */
    public boolean loading = false;

    /**
     * Each static helper of this shape returns the inherited reader field unchanged. setLoading,
     * setBackgroundResult, setPendingResult and setOtherResult store the given value and return
     * that same value.
     */
    public static RomAccessor romImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor romImageOf(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor romImageFor(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static AppCompatActivity activityOf(ExportImagePresenter presenter) {
        return presenter.activity;
    }

    public static int callConvertIndex(ExportImagePresenter presenter, int index) {
        return presenter.convertIndex(index);
    }

    public static RomAccessor romImageFrom(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor romImageIn(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor romImageAt(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static AppCompatActivity hostActivityOf(ExportImagePresenter presenter) {
        return presenter.activity;
    }

    public static RomAccessor romImageOn(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static boolean setLoading(ExportImagePresenter presenter, boolean value) {
        presenter.loading = value;
        return value;
    }

    public static RomAccessor currentRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor loadedRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor activeRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor openRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor sourceRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor targetRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor workingRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static TileSet setBackgroundResult(ExportImagePresenter presenter,
                                                       TileSet result) {
        presenter.backgroundResult = result;
        return result;
    }

    public static RomAccessor sharedRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ImageView imageViewOf(ExportImagePresenter presenter) {
        return presenter.imageView;
    }

    public static RomAccessor boundRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor presenterRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor hostRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static PairRecord pairRecordOf(ExportImagePresenter presenter) {
        return presenter.pairRecord;
    }

    public static RomAccessor ownerRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor editorRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor attachedRomImage(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    /**
     * Relabels the import and export rows of the one shared dialog and then shows it. The label
     * the user picks is what applyText later matches, so these strings must equal the case labels
     * in setImageFromFile and exportImage character for character.
     */
    private void showStationPicMenu(View anchor) {
        startIndexEdit.setOptionLabel(MenuAction.IMPORT_PIC, "导入站台图片");
        startIndexEdit.setOptionLabel(MenuAction.EXPORT_PIC, "导出站台图片");
        startIndexEdit.show();
    }

    /**
     * Same pattern for the background: the two labels set here are the keys of the background
     * cases in setImageFromFile and exportImage.
     */
    private void showBackgroundPicMenu(View anchor) {
        startIndexEdit.setOptionLabel(MenuAction.IMPORT_PIC, "导入背景图片");
        startIndexEdit.setOptionLabel(MenuAction.EXPORT_PIC, "导出背景图片");
        startIndexEdit.show();
    }

    /**
     * This hero menu carries the male labels; the female player gets hers through showPicMenu with
     * a different name.
     */
    private void showHeroPicMenu(View anchor) {
        startIndexEdit.setOptionLabel(MenuAction.IMPORT_PIC, "导入男主角图片");
        startIndexEdit.setOptionLabel(MenuAction.EXPORT_PIC, "导出男主角图片");
        startIndexEdit.show();
    }

    // On "ldr r0, [pointer]" at hookOffset, writes searchValue to the pointed word and steps past it.
    private void handleLdrInstruction(int hookOffset, int searchValue, ThumbCpu cpu,
                                      ThumbDecoder.Instruction instruction) {
        // All three tests must hold: the mnemonic is plain ldr (an ldrb or ldrh is not matched),
        // the destination is r0, and the instruction's address, after clearFlag strips it, equals
        // hookOffset.
        if ("ldr".equals(instruction.getMnemonic()) && instruction.getFirstValue() == 0
                && RomAccessor.clearFlag(instruction.getAddress()) == hookOffset) {
            // Operand 1 is treated as the literal's address. writeIntLE stores searchValue there
            // low byte first, and advancePc steps past this ldr so the emulated run carries on
            // instead of stopping.
            int pointer = RomAccessor.clearFlag(instruction.getValue(1));
            reader.writeIntLE(pointer, searchValue);
            cpu.regs.advancePc();
        }
    }

    /**
     * Listener for the spinner: only a selected row triggers a redraw, and position + 1 turns row
     * 0 into species 1, the same shift convertIndex applies.
     */
    private void refreshIfChecked(int rowIndex, boolean value) {
        if (value) {
            refreshRow(rowIndex + 1);
        }
    }

    /**
     * A delegate built on this presenter. An identical one is created again as the field delegate,
     * and that second one is what openFileBrowser passes on.
     */
    public final ActivityDelegate tileSet = new app.rom.editor.ui.initialitems.TileSet(this);

    /**
     * initViews assigns these as aliases: the three image views are the small male, female and
     * rival previews, and previewView is the layer view.
     */
    public ImageView maleView;
    public GbaLayerImageView previewView;
    public ImageView femaleView;
    public ImageView opponentView;
    public String importType;
    /**
     * Imported pictures waiting for a save, one per menu. Each stays null until setImageFromFile
     * accepts a file of the right size, and handleResult clears them all at its end.
     */
    public TileSet doctorResult = null;
    public TileSet stationResult = null;
    public TileSet maleResult = null;
    public TileSet femaleResult = null;
    public TileSet opponentResult = null;

    // Handles "mov"/"ldr*" instructions that write the given register into r0.
    private void handleLoadInstruction(int register, int index, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
        String mnemonic = instruction.getMnemonic();
        // Only an instruction with r0 as destination and the given register as operand 1 counts. A
        // mov passes its last operand to the activity as an immediate for slot index, while any
        // ldr form passes it as a loaded value; either way the run stops at the first match.
        if (instruction.getFirstValue() == 0 && instruction.getValue(1) == register) {
            if (mnemonic.equals("mov")) {
                activity.putImmediate(ProjectData.fromInt(instruction.lastValue()), index);
                cpu.stop();
            } else if (mnemonic.startsWith("ldr")) {
                activity.putLoadedValue(ProjectData.fromInt(instruction.lastValue()), index);
                cpu.stop();
            }
        }
    }

    private void setImageFromFile(FileEntry fileEntry) {
        // The size is read before decoding, so a file of the wrong size is refused with a toast
        // and never decoded. importType, set by handleImport, selects the case.
        Size size = BitmapUtils.getImageSize(fileEntry.getPath());
        switch (importType) {
            case "导入博士图片":
                // FIRE_RED takes a 64×96 professor sheet through decodeSpriteSheet, and other
                // versions take a 64×64 picture through decodeImage(…, 16). Either result goes to
                // layer 2, the layer setupLayers fills with the professor.
                if (reader.getGameVersion().isFireRedProject()) {
                    if (size.getWidth() == 64 && size.getHeight() == 96) {
                        TileSet doctorPair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                        previewView.getLayer(2).bitmap = doctorPair.getBitmap(true);
                        previewView.postInvalidate();
                        doctorResult = doctorPair;
                    } else showToast("只能导出64*96大小的图片");
                } else if (size.getWidth() == 64 && size.getHeight() == 64) {
                    TileSet doctorPair = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    previewView.getLayer(2).bitmap = doctorPair.getBitmap(true);
                    previewView.postInvalidate();
                    doctorResult = doctorPair;
                } else showToast("只能导出64*64大小的图片");
                break;
            case "导入对手图片":
                // The rival has a single size for every version, 64×96, decoded like the FIRE_RED
                // professor. It is shown only in opponentView, not in the layer preview.
                if (size.getWidth() == 64 && size.getHeight() == 96) {
                    TileSet opponentPair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                    opponentView.setImageBitmap(opponentPair.getBitmap(true));
                    opponentResult = opponentPair;
                } else {
                    showToast("只能导出64*96大小的图片");
                }
                break;
            case "导入站台图片":
                // Both orientations of the three 32×32 platform frames are accepted.
                if ((size.getWidth() == 32 && size.getHeight() == 96) || (size.getWidth() == 96 && size.getHeight() == 32)) {
                    // This local hides the field backgroundResult, so importing a platform leaves
                    // a pending background import untouched; the decoded picture ends up only in
                    // stationResult.
                    TileSet backgroundResult = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    Bitmap image = backgroundResult.getBitmap(true);
                    // With a 96×32 file, the preview keeps the decoded bitmap and only the stored
                    // TileSet is rebuilt at 32×96. With a 32×96 file, the stored TileSet is the
                    // decoded one and only the preview is rearranged. In both cases layer 1 ends
                    // up showing 96×32.
                    if (size.getWidth() == 96) {
                        // Stack the three side-by-side 32*32 frames vertically for storage
                        Bitmap stacked = Bitmap.createBitmap(32, 96, Bitmap.Config.ARGB_8888);
                        Canvas stackCanvas = new Canvas(stacked);
                        for (int i = 0; i < 3; i++) {
                            stackCanvas.drawBitmap(backgroundResult.getBitmap(false), new Rect(i * 32, 0, (i + 1) * 32, 32), new Rect(0, i * 32, 32, (i + 1) * 32), null);
                        }
                        backgroundResult = new TileSet(stacked, 16);
                    }
                    if (size.getWidth() == 32) {
                        // Lay the three vertical 32*32 frames out side by side
                        Bitmap mergedImage = Bitmap.createBitmap(96, 32, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mergedImage);
                        for (int i = 0; i < 3; i++) {
                            canvas.drawBitmap(image, new Rect(0, i * 32, 32, (i + 1) * 32), new Rect(i * 32, 0, (i + 1) * 32, 32), null);
                        }
                        image = mergedImage;
                    }
                    previewView.getLayer(1).bitmap = image;
                    previewView.postInvalidate();
                    // The stored result is the decoded source image, not the merged 96*32 preview.
                    // A 96*32 source has been restacked above into the 32*96 layout the ROM holds.
                    stationResult = backgroundResult;
                } else showToast("只能导入32*96或96*32大小的图片");
                break;
            case "导入背景图片":
                // Width 240 or 256 and height exactly 160; createLayerMap later widens a 240-pixel
                // picture to 256.
                if (size.getWidth() == 240 || size.getWidth() == 256) {
                    if (size.getHeight() == 160) {
                        TileSet backgroundResult = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                        // Layer 0 gets a mutable ARGB_8888 copy, so the preview no longer shares
                        // its bitmap with the TileSet kept in backgroundResult, which
                        // createLayerMap may recycle.
                        previewView.setLayer(0, new LayerImage("背景", backgroundResult.getBitmap(false).copy(Bitmap.Config.ARGB_8888, true), 0, 0));
                        // The this. prefix is required because the local of the same name hides
                        // the field.
                        this.backgroundResult = backgroundResult;
                    } else showToast("只能导入240*160或者256*160大小的图片");
                } else showToast("只能导入240*160或者256*160大小的图片");
                break;
            case "导入女主角图片":
                // Same size rules as the professor, 64×96 for FIRE_RED and 64×64 otherwise. Only
                // femaleView changes, not the layer preview.
                if (reader.getGameVersion().isFireRedProject()) {
                    if (size.getWidth() == 64 && size.getHeight() == 96) {
                        TileSet pair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                        femaleView.setImageBitmap(pair.getBitmap(true));
                        femaleResult = pair;
                    } else showToast("只能导出64*96大小的图片");
                } else if (size.getWidth() == 64 && size.getHeight() == 64) {
                    TileSet pair = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    femaleView.setImageBitmap(pair.getBitmap(true));
                    femaleResult = pair;
                } else showToast("只能导出64*64大小的图片");
                break;
            case "导入男主角图片":
                // The male player follows the same rules as the female and updates only maleView.
                if (reader.getGameVersion().isFireRedProject()) {
                    if (size.getWidth() == 64 && size.getHeight() == 96) {
                        TileSet pair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                        maleView.setImageBitmap(pair.getBitmap(true));
                        maleResult = pair;
                    } else showToast("只能导出64*96大小的图片");
                } else if (size.getWidth() == 64 && size.getHeight() == 64) {
                    TileSet pair = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    maleView.setImageBitmap(pair.getBitmap(true));
                    maleResult = pair;
                } else showToast("只能导出64*64大小的图片");
                break;
            // Any label without a case changes nothing and shows no toast.
            default:
                break;
        }
    }

    public GbaLayerImageView layerView;
    public View stationButton;
    public ImageView imagePtrCheck;
    public View professorButton;
    public View intervalLayout;
    public TileSet pendingResult = null;
    public TileSet otherResult = null;
    public PokeTextSpinner spinner;
    public boolean flag = false;
    /**
     * The label last chosen in the shared dialog, whether an import or an export.
     */
    public String currentText;
    public NumberEditText numberInput;

    public static NumberEditText getNumberInput(ExportImagePresenter presenter) {
        return presenter.numberInput;
    }

    /**
     * An import entry ("导入…图片") remembers which picture it replaces and opens the file
     * browser; setImageFromFile then takes the chosen file by importType.
     */
    private void handleImport(String text) {
        importType = text;
        openFileBrowser(text);
    }

    /** Every other entry is an export ("导出…图片"). */
    private void handleText(String text) {
        exportImage(text);
    }

    private void applyText(int i, OptionBuilder item) {
        // Labels come from whichever show…Menu call last relabelled the dialog. The 导入 (import)
        // prefix is the only thing that separates the two branches, so a relabelled option must
        // keep it.
        String text = item.getLabel();
        currentText = text;
        if (text.startsWith("导入")) {
            handleImport(text);
        } else {
            handleText(text);
        }
    }

    // Static accessors to the ROM reader, one per caller.
    public static RomAccessor getReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor readerOf(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static TileSet setPendingResult(ExportImagePresenter presenter,
            TileSet result) {
        presenter.pendingResult = result;
        return result;
    }

    public static RomAccessor romReaderOf(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    private void clickByLabel(LayerImage layer, int index, int length, int size) {
        // Clicking a preview layer opens the same menu as the matching button: the platform layer
        // opens the station menu and the professor layer opens the professor menu. Any other name,
        // such as the background layer, opens the background menu through intervalLayout, which
        // initViews points at prevButton. setupLayers marks the pokemon layer as not clickable.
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

    public static RomAccessor fetchReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor obtainReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor accessReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor currentReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor readerFor(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor lookupReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor resolveReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor sourceReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor activeReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor boundReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor loadedReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static PokeTextSpinner getSpinner(ExportImagePresenter presenter) {
        return presenter.spinner;
    }

    public static RomAccessor sharedReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor attachedReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static GbaLayerImageView getLayerView(ExportImagePresenter presenter) {
        return presenter.layerView;
    }

    public static RomAccessor romAccess(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static ImageView getImagePtrCheck(ExportImagePresenter presenter) {
        return presenter.imagePtrCheck;
    }

    public static RomAccessor readerRef(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static RomAccessor heldReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static TileSet setOtherResult(ExportImagePresenter presenter,
            TileSet result) {
        presenter.otherResult = result;
        return result;
    }

    public static RomAccessor presenterReader(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    public static void callRefreshPreview(ExportImagePresenter presenter) {
        presenter.refreshPreview();
    }

    public static RomAccessor readerHandle(ExportImagePresenter presenter) {
        return presenter.reader;
    }

    // Maps a front pic address back to its index in the 8-byte entry table,
    // trying the static table as well when it differs; falls back to 1.
    public final int findFrontPicIndex(int p) {
        // Linear search for the i where i * 8 + base == p, which is (p - base) / 8 when p lies on
        // an entry boundary. For example, base 0x2000 and p 0x2028 give i = 5. A p below the base,
        // off an 8-byte boundary or 65535 or more entries away is not matched.
        int size = reader.getActionList().frontPicTableOffset();
        int j = 0;
        for (int i = 0; i < 65535; i++) {
            if (i * 8 + size == p) {
                return i;
            }
        }
        int gMonFrontPicTableStatic = reader.getActionList().getMapping()
                .gMonFrontPicTableStatic();
        // The static table is searched only when it starts at a different address. If neither
        // table matches, species 1 is returned, which puts the spinner on its first row.
        if (gMonFrontPicTableStatic != size) {
            for (; j < 65535; j++) {
                if (j * 8 + gMonFrontPicTableStatic == p) {
                    return j;
                }
            }
        }
        return 1;
    }

    /*
     * 导出图片布局的Presenter
     */
	public GbaLayerImageView layerImageView;
	/**
	 * The edit_number view. initViews also stores it as numberEditText, speciesInput and
	 * offsetEdit, so the song number that undo puts here is the value createLayerMap and
	 * handleResult read back.
	 */
	public NumberEditText numberEdit;
	/**
	 * Whatever their ids suggest, initViews wires these buttons to the background, professor and
	 * platform menus in that order.
	 */
	public View prevButton, resetButton, fireRedButton;
	public ImageView layerPreview, prevImage, nextImage;

	/**
	 * One dialog serves every picture. Each show…Menu call relabels it before showing, so its
	 * labels always belong to the last button or image pressed.
	 */
	public CardListDialog cardListDialog;

	public final ActivityDelegate delegate = new app.rom.editor.ui.initialitems.TileSet(this);

	public final void openFileBrowser(String path) {
		// The menu label is passed on as the path argument, together with type 1 and the delegate.
		FileBrowserActivity.startWithType(activity, path, 1, delegate);
	}

	/**
	 * 绘制瓷砖
	 *
	 * @param index 0 or 1
	 */
	public final void drawTile(int index) {
		// Each table entry is 8 bytes, so index 0 reads the first entry and index 1 the second, in
		// both the picture table and the palette table.
		int tileOffset = reader.getActionList().trainerFrontPicTable();
		int peletteOffset = reader.getActionList().trainerFrontPicPalOffset() + index * 8;
		int tileAddr = reader.readPointer(tileOffset + index * 8);
		int paletteAddr = reader.readPointer(peletteOffset);
		// If either address falls outside the ROM, the other index is drawn instead.
		// When the other index's addresses are invalid too, nothing is drawn.
		if (!reader.areValid(tileAddr, paletteAddr)) {
			// 8 - index * 8 selects the other entry: index 0 tries offset 8, index 1 tries offset
			// 0. The recursive call happens only after that entry's pointers were found valid, so
			// it goes at most one level deep.
			if (reader.areValid(reader.readPointer(tileOffset + 8 - index * 8),
					reader.readPointer(reader.getActionList().trainerFrontPicPalOffset() + 8 - index * 8))) {
				drawTile(index == 0 ? 1 : 0);
			}
			return;
		}
		// Decodes directly from the whole ROM byte array into layer 3 of layerImageView, the layer
		// setupLayers gives to the pokemon.
		Bitmap bitmap = TileCodec.decodeTileSheet(reader.getBytes(), tileAddr, paletteAddr);
		layerImageView.getLayer(3).bitmap = bitmap;
		layerImageView.postInvalidate();
	}

	@Override
	public void initViews(@Nullable Bundle state) {
		// The layout must be inflated before any findView call can find its views.
		inflateView(R.layout.activity_export_image);
		layerImageView = findView(R.id.gba_picture_layout);
		numberEdit = findView(R.id.edit_number);
		spinner = findView(R.id.spinner_pixel);

		prevButton = findView(R.id.prev_button);
		resetButton = findView(R.id.reset_button);
		fireRedButton = findView(R.id.fire_red_button);

		layerPreview = findView(R.id.layer_preview_image);
		prevImage = findView(R.id.prev_image);
		nextImage = findView(R.id.next_image);

		// The listener receives the row position and the item; applyText acts only on the item's
		// label.
		cardListDialog = new CardListDialog(activity, MenuItemFactory.getExportItems());
		cardListDialog.setListener((position, value) -> applyText(position, value));
		// The picture menus relabel and show this same dialog.
		startIndexEdit = cardListDialog;

		//监听按键等事件
		prevButton.setOnClickListener(v -> onPrevButtonClick(v));
		resetButton.setOnClickListener(v -> onResetClick(v));
		// The platform button shows only for FIRE_RED, the only branch of setupLayers that builds
		// a platform layer and reads platformSprite.
		fireRedButton.setVisibility(reader.getActionList().version.isFireRedProject() ? View.VISIBLE : View.GONE);
		fireRedButton.setOnClickListener(v -> onFireRedClick(v));
		layerPreview.setOnClickListener(v -> onLayerPreviewClick(v));
		prevImage.setOnClickListener(v -> onPrevImageClick(v));
		nextImage.setOnClickListener(v -> onNextImageClick(v));
		// Layer clicks go to clickByLabel, which maps a layer name to one of the three buttons.
		layerImageView.setOnLayerClickListener((layer, x, y, z) -> clickByLabel(layer, x, y, z));
		// Each selection redraws the pokemon layer through refreshIfChecked and refreshRow.
		spinner.setOnItemSelectedListener((position, selected) -> refreshIfChecked(position, selected));
		// The rest of this presenter names the same views under these fields: the three images
		// preview the male player, the female player and the rival, the buttons open the
		// background, professor and station menus, and edit_number holds the song number.
		previewView = layerImageView;
		maleView = layerPreview;
		femaleView = prevImage;
		opponentView = nextImage;
		intervalLayout = prevButton;
		professorButton = resetButton;
		stationButton = fireRedButton;
		numberEditText = numberEdit;
		speciesInput = numberEdit;
		offsetEdit = numberEdit;
		slotSpinner = spinner;
		// setupLayers runs last because its task uses previewView, spinner and the three image
		// views, which must already be assigned above.
		setupLayers();
	}

	private void onPrevButtonClick(View v) {
		showBackgroundPicMenu(v);
	}

	private void onResetClick(View v) {
		// showPicMenu builds its labels from the name, giving the same strings the three fixed
		// menus use.
		showPicMenu("博士");
	}

	private void onFireRedClick(View v) {
		showStationPicMenu(v);
	}

	private void onLayerPreviewClick(View v) {
		showHeroPicMenu(v);
	}

	private void onPrevImageClick(View v) {
		showPicMenu("女主角");
	}

	private void onNextImageClick(View v) {
		showPicMenu("对手");
	}

	// Relabels the shared menu for the named picture, as the three menus above do.
	private void showPicMenu(String name) {
		// For example, the name 博士 gives 导入博士图片 and 导出博士图片, exactly the professor case labels in
		// setImageFromFile and exportImage.
		startIndexEdit.setOptionLabel(MenuAction.IMPORT_PIC, "导入" + name + "图片");
		startIndexEdit.setOptionLabel(MenuAction.EXPORT_PIC, "导出" + name + "图片");
		startIndexEdit.show();
	}

	/**
	 * Spinner rows count from 0 and species from 1, so row 0 is species 1.
	 */
	public int convertIndex(int index) {
		return index + 1;
	}

	// Shows the species picked in the spinner (counted from 1) on the preview.
	private void refreshRow(int species) {
		// speciesId drives only the preview and the spinner position; the slot written on save
		// comes from the spinner itself in handleResult.
		pairRecord.speciesId = species;
		refreshPreview();
	}

	/**
	 * Redraws the pokémon layer (layer 3, after background, platform and professor) from the
	 * front pic and palette of pairRecord.speciesId. Nothing is drawn before setupLayers has set
	 * the layers.
	 */
	public void refreshPreview() {
		LayerImage pokemonLayer = previewView.getLayer(3);
		if (pokemonLayer == null) return;
		ActionListAdapter data = reader.getActionList();
		// Both tables hold 8-byte entries indexed by species. For species 25, the pointers are
		// read at base + 0xC8 in each table.
		int frame1Ptr = reader.readPointer(data.frontPicTableOffset() + pairRecord.speciesId * 0x08);
		int targetPtr = reader.readPointer(data.monPalOffset() + pairRecord.speciesId * 0x08);
		FrameCursor sprite = reader.readCompressedImage(frame1Ptr, targetPtr, 0x40, 0x10);
		// As in setupLayers, only the default branch crops the sprite to its first frame.
		Constants version = data.version;
		// FIRE_RED and RUBY show the whole decoded bitmap; the other versions crop it to its first
		// 64-pixel tile, as setupLayers does for its default branch.
		pokemonLayer.bitmap = version.isFireRedProject() || version.isRubyProject()
				? sprite.getTiles().getBitmap(true)
				: app.util.BitmapUtils.cropTile64(sprite.getTiles().getBitmap(true), 0);
		previewView.postInvalidate();
	}

	/**
	 * Run by the stub over the code at the hook site when no opcode can hold the new value: the
	 * "ldr r0" whose literal still holds the previous value gets the new value written over that
	 * literal, and the run stops there.
	 */
	private void applySpeciesChange(int previous, int value, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
		if ("ldr".equals(instruction.getMnemonic()) && instruction.getFirstValue() == 0
				&& instruction.lastValue() == previous) {
			// Operand 1 holds the literal's address. clearFlag strips it before the little-endian
			// write, and stop ends the run so that only the first matching ldr is changed.
			reader.writeIntLE(RomAccessor.clearFlag(instruction.getValue(1)), value);
			cpu.stop();
		}
	}

	// The sprite slot is loaded the same way as the song, so it is replaced the same way.
	private void applySlotChange(int previous, int value, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
		applySpeciesChange(previous, value, cpu, instruction);
	}

    /**
     * Aliases of edit_number and of the species spinner, set in initViews; handleResult reads the
     * song and the slot through them.
     */
    public NumberEditText speciesInput;
    public PokeTextSpinner slotSpinner;
    /**
     * Spare results that handleResult clears along with the imports.
     */
    public TileSet bgResult = null;
    public TileSet spareResult1 = null;
    public TileSet spareResult2 = null;
    public TileSet spareResult3 = null;
    public TileSet spareResult4 = null;
    public TileSet femalePlayerEntry = null;
    /**
     * Set once handleResult writes the jump to the song hook; nothing in this class resets it.
     */
    public boolean bgmHookApplied = false;

    /**
     * Writes the intro images, palettes and hooks into the ROM starting at startAddr
     * and returns the number of bytes written from there.
     */
    @Override
    public int handleResult(int startAddr, LayerMap project) {
        // Each appended block goes to startAddr + totalBytes, so blocks follow one another in a
        // fixed order: background tiles, background map, professor, rival, male player, female
        // player, platform tiles and palette, song hook, sprite hook. Palettes rewritten at their
        // old start do not add to totalBytes.
        ActionListAdapter dataProject = reader.getActionList();
        RomMapping ar = dataProject.getMapping();
        Constants version = dataProject.version;
        int totalBytes = 0;
        int currentOffset = 0;

        // Background Image
        ByteChunk bgImaKey = project.getBuffer("bgImgPicBuffer");
        // A section runs only when the map holds its buffer; createLayerMap adds picture buffers
        // only for pictures imported since the last save.
        if (bgImaKey != null) {
            int bgImgOffset = startAddr + totalBytes;
            // encodeDefault returns the number of bytes it took, and adding it straight away gives
            // the start of the next block.
            totalBytes += bgImaKey.encodeDefault(reader, bgImgOffset, true);

            ByteChunk bgImaValListKey = project.getBuffer("bgTilemapBuffer");
            int tilemapOffset = startAddr + totalBytes;
            totalBytes += bgImaValListKey.encodeDefault(reader, tilemapOffset, true);

            // Write palette
            ByteChunk bgImaPalKey = project.getBuffer("bgImgPalBuffer");
            currentOffset = bgImaPalKey.getStart();
            reader.writeAt(currentOffset, bgImaPalKey.getData());
            // Other versions get the same palette a second time 0x20 bytes further on. That is one
            // 16-colour palette of 2-byte colours, filling the 32 colours setupLayers reads from
            // config.thirdOffset.
            if (version.isFireRedProject()== false) {
                reader.writeAt(currentOffset + 0x20, bgImaPalKey.getData());
            }

            // Update pair record
            pairRecord.firstPair = (FrameCursor) bgImaValListKey.getTag();
            pairRecord.firstPair.setStartIndex(bgImaValListKey.getWritePos());
            pairRecord.secondPair = (FrameCursor) bgImaKey.getTag();
            pairRecord.secondPair.setStartIndex(bgImaKey.getWritePos());
            pairRecord.secondPair.setIndex(currentOffset);
        }

        // Start Birch    Image
        ByteChunk birchImgDataKey = project.getBuffer("birchImgPicDataBuffer");
        if (birchImgDataKey != null) {
            currentOffset = startAddr + totalBytes;
            totalBytes += birchImgDataKey.encodeDefault(reader, currentOffset, true);
            // Write palette
            ByteChunk birchImgPalKey = project.getBuffer("birchImgPalBuffer");
            currentOffset = birchImgPalKey.getStart();
            reader.writeAt(currentOffset, birchImgPalKey.getData());
            pairRecord.fifthPair = (FrameCursor) birchImgDataKey.getTag();
            pairRecord.fifthPair.setStartIndex(birchImgDataKey.getWritePos());
            // The palette stays where it was; createLayerMap adds FireRed's 192 again.
            pairRecord.fifthPair.setIndex(currentOffset - (version.isFireRedProject() ? 192 : 0));
        }

        // Start Rival Image
        ByteChunk rivalImgDataKey = project.getBuffer("rivalPicDataBuffer");
        if (rivalImgDataKey != null) {
            // Write image
            currentOffset = startAddr + totalBytes;
            totalBytes += rivalImgDataKey.encodeDefault(reader, currentOffset, true);
            FrameCursor rivalCursor = (FrameCursor) rivalImgDataKey.getTag();
            rivalCursor.setStartIndex(rivalImgDataKey.getWritePos());
            ByteChunk rivalImgPalKey = project.getBuffer("rivalPalBuffer");
            // hasAdvanced decides here exactly as it did in createLayerMap when choosing whether
            // to compress. True appends the palette as a new block and points the cursor at it;
            // false overwrites the old palette in place.
            if (pairRecord.fourthPair .hasAdvanced()) {
                // Write palette
                currentOffset = startAddr + totalBytes;
                totalBytes += rivalImgPalKey.encodeDefault(reader, currentOffset, true);
                rivalCursor.setIndex(rivalImgPalKey.getWritePos());
            } else {
                // Write palette
                currentOffset = rivalImgPalKey.getStart();
                reader.writeAt(currentOffset, rivalImgPalKey.getData());
                rivalCursor.setIndex(currentOffset);
            }
            // fourthPair is replaced only after the test, so the decision above used the cursor as
            // it was before this save.
            pairRecord.fourthPair  = rivalCursor;
        }

        // Start Male Hero
        ByteChunk maleHeroImgDataKey = project.getBuffer("malePlayerPicDataBuffer");
        if (maleHeroImgDataKey != null) {
            // Write image
            currentOffset = startAddr + totalBytes;
            totalBytes += maleHeroImgDataKey.encodeDefault(reader, currentOffset, true);
            FrameCursor maleHeroCursor = (FrameCursor) maleHeroImgDataKey.getTag();
            maleHeroCursor.setStartIndex(maleHeroImgDataKey.getWritePos());
            ByteChunk maleHeroImgPalKey = project.getBuffer("malePlayerPalBuffer");
            if (pairRecord.maleHeroPair  .hasAdvanced()) {
                // Write palette
                currentOffset = startAddr + totalBytes;
                totalBytes += maleHeroImgPalKey.encodeDefault(reader, currentOffset, true);
                maleHeroCursor.setIndex(maleHeroImgPalKey.getWritePos());
            } else {
                // Write palette
                currentOffset = maleHeroImgPalKey.getStart();
                reader.writeAt(currentOffset, maleHeroImgPalKey.getData());
                maleHeroCursor.setIndex(currentOffset);
            }
            pairRecord.maleHeroPair  = maleHeroCursor;
            // maleHeroPair and sixthPair name one cursor. setupLayers sets them together, and
            // createLayerMap reads sixthPair.
            pairRecord.sixthPair = maleHeroCursor;
        }

        // Start Female Hero
        ByteChunk femaleHeroImgDataKey = project.getBuffer("femalePlayerPicDataBuffer");
        if (femaleHeroImgDataKey != null) {
            // Write image
            currentOffset = startAddr + totalBytes;
            totalBytes += femaleHeroImgDataKey.encodeDefault(reader, currentOffset, true);
            FrameCursor femaleHeroCursor = (FrameCursor) femaleHeroImgDataKey.getTag();
            femaleHeroCursor.setStartIndex(femaleHeroImgDataKey.getWritePos());
            ByteChunk femaleHeroImgPalKey = project.getBuffer("femalePlayerPalBuffer");
            if (pairRecord.femaleHeroPair  .hasAdvanced()) {
                // Write palette
                currentOffset = startAddr + totalBytes;
                totalBytes += femaleHeroImgPalKey.encodeDefault(reader, currentOffset, true);
                femaleHeroCursor.setIndex(femaleHeroImgPalKey.getWritePos());
            } else {
                // Write palette
                currentOffset = femaleHeroImgPalKey.getStart();
                reader.writeAt(currentOffset, femaleHeroImgPalKey.getData());
                femaleHeroCursor.setIndex(currentOffset);
            }
            pairRecord.femaleHeroPair  = femaleHeroCursor;
            // Same for the female player: femaleHeroPair and seventhPair hold one cursor.
            pairRecord.seventhPair = femaleHeroCursor;
        }

        // Platform Image
        ByteChunk platformImgKey = project.getBuffer("platformImgPicBuffer");
        if (platformImgKey != null) {
            int platformImgOffset = startAddr + totalBytes;
            // The platform palette is always appended right after its tiles, unlike the palettes
            // above, and thirdPair's palette index moves with it.
            totalBytes += platformImgKey.encodeDefault(reader, platformImgOffset, true);
            ByteChunk platformImgValListKey = project.getBuffer("platformImgPalBuffer");
            currentOffset = startAddr + totalBytes;
            totalBytes += platformImgValListKey.encodeDefault(reader, currentOffset, true);
            pairRecord.thirdPair = (FrameCursor) platformImgKey.getTag();
            pairRecord.thirdPair.setStartIndex(platformImgKey.getWritePos());
            pairRecord.thirdPair.setIndex(platformImgValListKey.getWritePos());
        }

        // Write intro music number
        byte[] stmt;
        // speciesInput is the edit_number view, so this value is the song number; createLayerMap
        // compared the same value with pairs.extra.
        int soulFormat = speciesInput.getIntValue();
        int previousSpecies = pairRecord.lastSpecies;
        // When the value equals lastSpecies, stored by the previous save, nothing about the song
        // is written.
        if (soulFormat != previousSpecies) {
            ByteChunk bgmHookKey = project.getBuffer("bgmNumHookDataBuffer");
            // createLayerMap builds this hook buffer only when OpCode.get found no form for the
            // song, skipHook was off, and the value differed from pairs.extra.
            if (bgmHookKey != null) {
                // Hook inject music number
                currentOffset = startAddr + totalBytes;
                totalBytes += bgmHookKey.encode(reader, currentOffset, false, false);
                int jumpAddress;
                // The jump is 8 bytes long, with the hook's address plus one stored at offset 4 by
                // writeIntChecked. For example, a hook placed at 0x800000 stores 0x800001.
                stmt = new byte[]{(byte) 0x00, (byte) 0x48, (byte) 0x00, (byte) 0x47, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                jumpAddress = currentOffset + 1;
                ByteUtils.writeIntChecked(stmt, 4, jumpAddress);
                // The jump lands two bytes after the address the direct write below uses (0x78
                // after 0x76, 0xAC after 0xAA, 0xC4 after 0xC2). The stub from createLayerMap
                // returns to the byte right after these 8 bytes, plus one: 0x78 + 8 + 1 = 0x81,
                // and likewise 0xB5 and 0xCD.
                switch (version.getProjectName()) {
                    case FIRE_RED:
                        jumpAddress = ar.Task_OakSpeech_Init() + 0x78;
                        break;
                    case RUBY:
                        jumpAddress = ar.Task_NewGameSpeech1() + 0xAC;
                        break;
                    default:
                        jumpAddress = ar.Task_NewGameBirchSpeech_Init() + 0xC4;
                        break;
                }
                reader.writeAt(jumpAddress, stmt);
                bgmHookApplied = true;
            } else {
                // Write music number directly
                OpCode bgmOpCode = OpCode.get(soulFormat);
                int bgmAddress;
                switch (version.getProjectName()) {
                    case FIRE_RED:
                        bgmAddress = ar.Task_OakSpeech_Init() + 0x76;
                        break;
                    case RUBY:
                        bgmAddress = ar.Task_NewGameSpeech1() + 0xAA;
                        break;
                    default:
                        bgmAddress = ar.Task_NewGameBirchSpeech_Init() + 0xC2;
                        break;
                }
                if (bgmOpCode != null) {
                    stmt = bgmOpCode.encode(0);
                    reader.writeAt( bgmAddress, stmt);
                } else {
                    // Apply patch
                    final int speciesSelected = soulFormat;
                    // With neither a hook nor an opcode, the stub runs from bgmAddress with limit
                    // 0x32, and applySpeciesChange rewrites the ldr r0 literal that still holds
                    // the previous song.
                    reader.getStub().restart(bgmAddress, 0x0032, (cs, patchMeta) -> applySpeciesChange(previousSpecies, speciesSelected, cs, patchMeta));
                }
            }
            // Remembering the value makes the next save skip this block unless the number changes
            // again.
            pairRecord.lastSpecies = soulFormat;
        }

        // Write Sprite table
        int sprite = this.slotSpinner.getSelectedItemPosition() + 1;
        int previousSlot = pairRecord.lastSlot;
        if (sprite != previousSlot) {
            switch (version.getProjectName()) {
                case FIRE_RED:
                    // Fire red Modify Nidoran F
                    int spriteFunc = ar.CreateNidoranFSprite();
                    int paletteAddress = reader.getActionList().monPalOffset() + (sprite * 8);
                    int spriteAddress = dataProject.frontPicTableOffset() + (sprite * 8);
                    // The function's literal pool holds the picture table entry at +0x74 and the
                    // palette table entry at +0x78, where setupLayers reads them.
                    reader.writePointer( spriteFunc + 0x74, spriteAddress);
                    reader.writePointer( spriteFunc + 0x78, paletteAddress);
                    ByteChunk nidoranFSpriteHookKey = project.getBuffer("CreateNidoranFSpriteHookDataBuffer");
                    // The hook buffer exists only for a slot above 0xFF that passed
                    // createLayerMap's check. The 8-byte jump to it is written at +0x20.
                    if (nidoranFSpriteHookKey != null) {
                        // Hook the sprite creation
                        currentOffset = startAddr + totalBytes;
                        totalBytes += nidoranFSpriteHookKey.encode(reader, currentOffset, false, false);
                        int jumpAddress;
                        stmt = new byte[]{(byte) 0x00, (byte) 0x48, (byte) 0x00, (byte) 0x47, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
                        jumpAddress = currentOffset + 1;
                        ByteUtils.writeIntChecked(stmt, 4, jumpAddress);
                        reader.writeAt(spriteFunc + 0x20, stmt);
                    } else {
                        // Without a hook, the stub walks from +0x20 and applySlotChange rewrites
                        // the ldr r0 literal that still holds the previous slot.
                        final int gbaHeader = spriteFunc + 0x20;
                        reader.getStub().restart(gbaHeader, 0x0032, (cs, patchMeta) -> applySlotChange(previousSlot, sprite, cs, patchMeta));
                    }
                    break;
                case RUBY:
                    // Azurill
                    spriteFunc = ar.CreateAzurillSprite();
                    paletteAddress = reader.getActionList().monPalOffset() + (sprite * 8);
                    spriteAddress = dataProject.frontPicTableOffset() + (sprite * 8);
                    // Picture entry at +0x5C, palette entry at +0x68, as setupLayers reads them.
                    reader.writePointer( spriteFunc + 0x5c, spriteAddress);
                    reader.writePointer( spriteFunc + 0x68, paletteAddress);
                    ByteChunk azurillHookKey = project.getBuffer("CreateAzurillSpriteHookDataBuffer");
                    if (azurillHookKey != null) {
                        // Hook the sprite creation
                        currentOffset = startAddr + totalBytes;
                        totalBytes += azurillHookKey.encode(reader, currentOffset, false, false);
                        int jumpAddress;
                        // Here the written sequence is 10 bytes long, covering +0x24 to +0x2D,
                        // with the hook's address plus one again at offset 4.
                        stmt = new byte[]{(byte) 0x00, (byte) 0x4B, (byte) 0x18, (byte) 0x47, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                                (byte) 0x01, (byte) 0x9B};
                        jumpAddress = currentOffset + 1;
                        ByteUtils.writeIntChecked(stmt, 4, jumpAddress);
                        reader.writeAt(spriteFunc + 0x24, stmt);
                    } else {
                        // No hook: write species id for Azurill
                        OpCode speciesOpCode = OpCode.get(sprite);
                        reader.writeAt( spriteFunc + 0x2a, speciesOpCode.encode(4));
                    }
                    break;
                default:
                    // Write species id for Lotad
                    spriteFunc = ar.NewGameBirchSpeech_CreateLotadSprite();
                    reader.writeShortLE( spriteFunc + 0x30, sprite);
                    break;
            }
            // Like lastSpecies, this makes the next save skip the sprite block until the spinner
            // changes.
            pairRecord.lastSlot = sprite;
        }

        // Reset cached results
        this.bgResult = null;
        this.spareResult1 = null;
        this.spareResult2 = null;
        this.spareResult3 = null;
        this.spareResult4 = null;
        this.femalePlayerEntry = null;
        // The imports stand under these names (setImageFromFile): written now, not again.
        backgroundResult = doctorResult = stationResult = null;
        maleResult = femaleResult = opponentResult = null;
        return totalBytes;
    }

    /**
     * A record separate from pairRecord and pairs; in this class, only prepareTiles fills it.
     */
    public PairRecord pair = new PairRecord();

    // Builds the two player tiles (64x16) from the tile counts and the origin read from the ROM
    public final void prepareTiles() {
        // trainerPicId(false) and trainerPicId(true) give two ids, and each indexes 8-byte entries
        // in the picture and palette tables; id 3, for example, reads both at base + 0x18.
        int male0 = reader.getActionList().trainerPicId(false);
        int male1 = reader.getActionList().trainerPicId(true);
        int backMaleS = reader.getActionList().trainerFrontPicTable();
        int backMaleE = reader.getActionList().trainerFrontPicPalOffset();
        FrameCursor tileM1 = reader.readCompressedImage(reader.readPointer(backMaleS + male0 * 8), reader.readPointer(male0 * 8 + backMaleE), 64, 16);
        FrameCursor tileM2 = reader.readCompressedImage(reader.readPointer(backMaleS + 8 * male1), reader.readPointer(backMaleE + 8 * male1), 64, 16);
        pair.firstPair = tileM1;
        pair.seventhPair = tileM2;
    }

    public final void exportImage(String name) {
        // savedPath stays null for a label with no case and when the writer returns null; both
        // lead to the failure toast.
        String savedPath = null;
        switch (name) {
            case "导出博士图片": {
                String file = "/初始博士图片" + ".png";
                // Exports come from the pictures setupLayers read from the ROM, not from a pending
                // import, so an import that has not been saved yet is not what gets exported.
                savedPath = FileUtils2.writeTileTo(ImageTile.fromBackground(pairRecord.professorSprite.getTiles()), file);
                break;
            }
            case "导出对手图片": {
                String file = "/初始对手图片" + ".png";
                savedPath = FileUtils2.writeTileTo(ImageTile.fromBackground(pairRecord.thirdPreview.getTiles()), file);
                break;
            }
            case "导出背景图片": {
                String file = "/初始博士背景图片" + ".png";
                // The background is saved from its drawn bitmap, not from a tile like the other
                // cases.
                savedPath = FileUtils2.saveBitmapAt(pairRecord.background.getBitmap(), file);
                break;
            }
            case "导出站台图片": {
                String file = "/初始博士站台图片" + ".png";
                savedPath = FileUtils2.writeTileTo(ImageTile.fromBackground(pairRecord.platformSprite.getTiles()), file);
                break;
            }
            case "导出女主角图片": {
                String file = (reader.getGameVersion().isFireRedProject() ? "/初始女主角图片" : "女主角训练师图片") + ".png";
                savedPath = FileUtils2.writeTileTo(ImageTile.fromBackground(pairRecord.secondPreview.getTiles()), file);
                break;
            }
            case "导出男主角图片": {
                String file = (reader.getGameVersion().isFireRedProject() ? "/初始男主角图片" : "男主角训练师图片") + ".png";
                savedPath = FileUtils2.writeTileTo(ImageTile.fromBackground(pairRecord.firstPreview.getTiles()), file);
                break;
            }
        }
        if (savedPath == null) {
            showToast("导出失败");
        } else {
            showToast("已保存到" + savedPath);
        }

    }

    public NumberEditText offsetEdit;
    /**
     * Set to pairRecord at the start of createLayerMap; every buffer address there comes from its
     * cursors.
     */
    public PairRecord pairs = new PairRecord();
    /**
     * Working copies of the imports for one createLayerMap run; that method may replace them with
     * requantized copies.
     */
    public TileSet bgLayer = null;
    public TileSet birchLayer = null;
    public TileSet platformLayer = null;
    /**
     * Written to the male player buffers through pairs.sixthPair.
     */
    public TileSet rivalLayer = null;
    public TileSet femaleLayer = null;
    /**
     * Written to the rival buffers through pairs.fourthPair.
     */
    public TileSet statusLabel = null;
    /**
     * While true, createLayerMap builds no song hook, so handleResult writes the song as an opcode
     * or through the stub.
     */
    public boolean skipHook = false;

    @NonNull
    @Override
    public LayerMap createLayerMap() {
        // Each picture section adds a data buffer and a palette buffer under fixed keys that
        // handleResult looks up by the same names. A section whose picture was not imported adds
        // nothing.
        LayerMap delegate = super.createLayerMap();
        // pairs is pairRecord, and the layers are the pictures setImageFromFile imported.
        pairs = pairRecord;
        bgLayer = backgroundResult;
        birchLayer = doctorResult;
        platformLayer = stationResult;
        rivalLayer = maleResult;
        femaleLayer = femaleResult;
        statusLabel = opponentResult;

        final boolean isFireRed = reader.getGameVersion().isFireRedProject();

        if (bgLayer != null) {
            // The background may keep at most 15 colours of its own, because slot 0 is taken by a
            // colour the picture does not use.
            List<GbaColor> flagTile = ElementConsumer.getColors(bgLayer.getBitmap(false), false);

            // With more than 15 colours, the bitmap is rebuilt with a 15-colour limit, the old
            // TileSet's bitmap is recycled, and the list is rebuilt from the first 15 colours of
            // the new palette.
            if (flagTile.size() > 15) {
                TileSet tempBgLayer = new TileSet(bgLayer.getBitmap(false), 15);
                bgLayer.recycleBitmap();
                bgLayer = tempBgLayer;

                GbaColor[] bgPal = tempBgLayer.getColors();
                flagTile = new ArrayList<>();
                for (int i = 0; i < bgPal.length && i < 15; ++i)
                    flagTile.add(bgPal[i]);
            }

            // findUnusedColor picks a colour that is not in the list; it goes first, and
            // padPalette then fills the list out.
            GbaColor bgRep = ElementConsumer.findUnusedColor(flagTile);
            flagTile.add(0, bgRep);

            ElementConsumer.padPalette(flagTile);

            int mode = isFireRed ? 0 : 1;
            int BackgroundFlagTile = isFireRed ? 2 : 0;

            // The canvas is always 256×160, whether the import was 240 or 256 pixels wide.
            Bitmap bg = Bitmap.createBitmap(256, 160, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bg);
            canvas.drawBitmap(bgLayer.getBitmap(false), 0, 0, null);

            // a 240 px wide image is padded to 256 px by repeating its last 8 px column
            if (bgLayer.getWidth() == 240) {
                for (int i = 0; i < 2; ++i)
                    canvas.drawBitmap(bgLayer.getBitmap(false), new Rect(232, 0, 240, 160),
                            new Rect(i * 8 + 240, 0, (i + 1) * 8 + 240, 160), null);
            }

            // 32 × 20 tiles of 8 × 8 pixels cover the 256 × 160 canvas.
            ImageData pair = TileCodec.renderTileSheetFromBitmap(32, 20, bg, mode, bgRep, BackgroundFlagTile);
            // imgData is the 4bpp tile data and tilemapData its compressed form, kept under
            // bgImgPicBuffer at the old tiles' cursor. pair.bytes is the map, compressed into
            // bgPaletteData and kept under bgTilemapBuffer at the map's cursor.
            byte[] imgData = TileCodec.encodeBitmap4bpp(pair.bitmap, FileUtils.ofList(flagTile), false);
            byte[] tilemapData = Lz77Codec.compress(imgData);
            ByteChunk BackgroundImageDataBuffer = new ByteChunk(this.pairs.secondPair.getStartIndex(), tilemapData, this.pairs.secondPair.getConsumed(), true);
            delegate.put("bgImgPicBuffer", BackgroundImageDataBuffer);

            byte[] rawBgPaletteData = pair.bytes;
            byte[] bgPaletteData = Lz77Codec.compress(rawBgPaletteData);
            ByteChunk BackgroundTileMapDataBuffer = new ByteChunk(this.pairs.firstPair.getStartIndex(), bgPaletteData, this.pairs.firstPair.getConsumed(), true);
            BackgroundTileMapDataBuffer.setTag(new FrameCursor(bgLayer, 0, 0, bgPaletteData.length, 0, rawBgPaletteData.length, 0));
            delegate.put("bgTilemapBuffer", BackgroundTileMapDataBuffer);

            byte[] bgPlt = TileCodec.packColors(flagTile);
            // Colour 0 is stored as 0x0000, so the unused colour chosen above does not reach the
            // ROM palette.
            bgPlt[0] = 0;
            bgPlt[1] = 0;
            // The palette stays at the tiles' palette address, where handleResult rewrites it in
            // place.
            ByteChunk BackgroundPaletteDataBuffer = new ByteChunk(this.pairs.secondPair.getIndex(), bgPlt, this.pairs.secondPair.getPosition(), true);
            delegate.put("bgImgPalBuffer", BackgroundPaletteDataBuffer);

            // The tag carries the background sizes into handleResult, which installs it as
            // secondPair.
            BackgroundImageDataBuffer.setTag(new FrameCursor(bgLayer, 0, 0, tilemapData.length, bgPlt.length, imgData.length, bgPlt.length));
        }

        if (this.birchLayer != null) {
            GbaColor[] palette;
            // FIRE_RED stores this picture with a 256-colour palette. The picture is limited to 32
            // colours, every slot is filled with an unused colour, slot 0 takes the picture's
            // first colour, and the 32 colours are copied in from slot 0x60.
            if (isFireRed) {
                TileSet temp = new TileSet(this.birchLayer.getBitmap(false), 32);
                palette = temp.getColors();
                GbaColor[] npal = new GbaColor[256];
                Arrays.fill(npal, ElementConsumer.findUnusedColor(palette));
                npal[0] = palette[0];
                System.arraycopy(palette, 0, npal, 0x60, palette.length);
                TileSet birch = new TileSet(temp.getBitmap(false), npal, 256);
                app.util.BitmapUtils.recycleAllResults(temp);

                this.birchLayer = birch;
            } else {
                palette = this.birchLayer.getColors();
                // Other versions keep a 16-colour palette and requantize to 0x10 colours when the
                // picture has more.
                if (palette.length > 0x10) {
                    TileSet temp = new TileSet(this.birchLayer.getBitmap(false), 0x10);
                    app.util.BitmapUtils.recycleAllResults(this.birchLayer);
                    this.birchLayer = temp;
                    palette = temp.getColors();
                }
            }

            byte[] data;

            // Compression here follows pairs.fifthPair.isNotFullyConsumed(), not the isFireRed flag
            // above, so the two may disagree. The birch palette is never compressed.
            if (pairs.fifthPair.isNotFullyConsumed()) {
                data = Lz77Codec.compress(this.birchLayer.getActivityData());
            } else {
                data = this.birchLayer.getActivityData();
            }

            final ByteChunk BirchImageDataBuffer = new ByteChunk(this.pairs.fifthPair.getStartIndex(), data, this.pairs.fifthPair.getConsumed(), true);
            delegate.put("birchImgPicDataBuffer", BirchImageDataBuffer);

            final byte[] palData = TileCodec.packColorArray(palette);
            // 192 is 0x60 colours × 2 bytes, so only the 32 real colours are written, at the slot
            // the picture uses; setupLayers subtracts the same 0xC0 from the professor's palette
            // pointer.
            ByteChunk BirchPaletteDataBuffer = new ByteChunk(this.pairs.fifthPair.getIndex() + (isFireRed ? 192 : 0), palData, this.pairs.fifthPair.getPosition(), true);
            delegate.put("birchImgPalBuffer", BirchPaletteDataBuffer);

            // The tag holds the sizes handleResult needs when it installs this cursor as
            // fifthPair.
            BirchImageDataBuffer.setTag(new FrameCursor(birchLayer, 0, 0, data.length, palData.length, this.birchLayer.getActivityData().length, palData.length));
        }

        if (this.statusLabel != null) {
            TileSet temp;

            // Unlike the sections around it, no isFireRed branch chooses the layout here: the
            // slot-0x60 layout is always built, and only the 192-byte shift of the palette address
            // depends on the version.
            temp = new TileSet(this.statusLabel.getBitmap(false), 32);
            GbaColor[] palette = temp.getColors();
            GbaColor[] npal = new GbaColor[256];
            Arrays.fill(npal, ElementConsumer.findUnusedColor(palette));
            npal[0] = palette[0];
            System.arraycopy(palette, 0, npal, 0x60, palette.length);
            TileSet rival = new TileSet(temp.getBitmap(false), npal, 256);
            app.util.BitmapUtils.recycleAllResults(temp);

            this.statusLabel = rival;

            final byte[] data = this.statusLabel.getActivityData();
            // The picture data is always compressed. The palette is compressed only when
            // fourthPair.hasAdvanced(), the same test handleResult uses to append it instead of
            // overwriting.
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk RivalImageDataBuffer = new ByteChunk(this.pairs.fourthPair.getStartIndex(), compress, this.pairs.fourthPair.getConsumed(), true);
            delegate.put("rivalPicDataBuffer", RivalImageDataBuffer);

            final byte[] palTemp = TileCodec.packColorArray(palette);
            byte[] palData;
            if (this.pairs.fourthPair.hasAdvanced())
                palData = Lz77Codec.compress(palTemp);
            else
                palData = palTemp;
            ByteChunk RivalPaletteDataBuffer = new ByteChunk(this.pairs.fourthPair.getIndex() + (isFireRed ? 192 : 0), palData, this.pairs.fourthPair.getPosition(), true);
            delegate.put("rivalPalBuffer", RivalPaletteDataBuffer);

            RivalImageDataBuffer.setTag(new FrameCursor(statusLabel, 0, 0, compress.length, palData.length, data.length, palTemp.length));
        }

        // Male player: built like the professor but with its colours from slot 0x40, so the
        // palette goes 0x40 × 2 = 128 bytes in, matching the 0x80 that setupLayers subtracts for
        // the first preview.
        if (this.rivalLayer != null) {
            GbaColor[] palette;
            if (isFireRed) {
                TileSet temp = new TileSet(this.rivalLayer.getBitmap(false), 32);
                palette = temp.getColors();
                GbaColor[] npal = new GbaColor[256];
                Arrays.fill(npal, ElementConsumer.findUnusedColor(palette));
                npal[0] = palette[0];
                System.arraycopy(palette, 0, npal, 0x40, palette.length);
                TileSet rival = new TileSet(temp.getBitmap(false), npal, 256);
                app.util.BitmapUtils.recycleAllResults(temp);

                this.rivalLayer = rival;
            } else {
                palette = this.rivalLayer.getColors();
                if (palette.length > 0x10) {
                    TileSet temp = new TileSet(this.rivalLayer.getBitmap(false), 0x10);
                    app.util.BitmapUtils.recycleAllResults(this.rivalLayer);
                    this.rivalLayer = temp;

                    palette = temp.getColors();
                }
            }

            final byte[] data = this.rivalLayer.getActivityData();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk MalePlayerImageDataBuffer = new ByteChunk(this.pairs.sixthPair.getStartIndex(), compress, this.pairs.sixthPair.getConsumed(), true);
            delegate.put("malePlayerPicDataBuffer", MalePlayerImageDataBuffer);

            final byte[] palTemp = TileCodec.packColorArray(palette);

            byte[] palData;
            if (this.pairs.sixthPair.hasAdvanced())
                palData = Lz77Codec.compress(palTemp);
            else
                palData = palTemp;
            ByteChunk MalePlayerPaletteDataBuffer = new ByteChunk(this.pairs.sixthPair.getIndex() + (isFireRed ? 128 : 0), palData, this.pairs.sixthPair.getPosition(), true);
            delegate.put("malePlayerPalBuffer", MalePlayerPaletteDataBuffer);

            MalePlayerImageDataBuffer.setTag(new FrameCursor(rivalLayer, 0, 0, compress.length, palData.length, data.length, palTemp.length));
        }

        // Female player: the same layout as the male player, through seventhPair.
        if (this.femaleLayer != null) {
            GbaColor[] palette;
            if (isFireRed) {
                TileSet temp = new TileSet(this.femaleLayer.getBitmap(false), 32);
                palette = temp.getColors();
                GbaColor[] npal = new GbaColor[256];
                Arrays.fill(npal, ElementConsumer.findUnusedColor(palette));
                npal[0] = palette[0];
                System.arraycopy(palette, 0, npal, 0x40, palette.length);
                TileSet female = new TileSet(temp.getBitmap(false), npal, 256);
                app.util.BitmapUtils.recycleAllResults(temp);

                this.femaleLayer = female;
            } else {
                palette = this.femaleLayer.getColors();
                if (palette.length > 0x10) {
                    TileSet temp = new TileSet(this.femaleLayer.getBitmap(false), 0x10);
                    app.util.BitmapUtils.recycleAllResults(this.femaleLayer);
                    this.femaleLayer = temp;

                    palette = temp.getColors();
                }
            }

            final byte[] data = this.femaleLayer.getActivityData();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk FemalePlayerImageDataBuffer = new ByteChunk(this.pairs.seventhPair.getStartIndex(), compress, this.pairs.seventhPair.getConsumed(), true);
            delegate.put("femalePlayerPicDataBuffer", FemalePlayerImageDataBuffer);

            final byte[] palTemp = TileCodec.packColorArray(palette);
            byte[] palData;
            if (this.pairs.seventhPair.hasAdvanced())
                palData = Lz77Codec.compress(palTemp);
            else
                palData = palTemp;
            ByteChunk FemalePlayerPaletteDataBuffer = new ByteChunk(this.pairs.seventhPair.getIndex() + (isFireRed ? 128 : 0), palData, this.pairs.seventhPair.getPosition(), true);
            delegate.put("femalePlayerPalBuffer", FemalePlayerPaletteDataBuffer);

            FemalePlayerImageDataBuffer.setTag(new FrameCursor(femaleLayer, 0, 0, compress.length, palData.length, data.length, palTemp.length));
        }

        // The platform keeps the palette it was imported with, uncompressed, and only its tiles
        // are compressed.
        if (this.platformLayer != null) {
            final byte[] data = this.platformLayer.getActivityData();
            byte[] compress = Lz77Codec.compress(data);
            final ByteChunk PlatformImageDataBuffer = new ByteChunk(this.pairs.thirdPair.getStartIndex(), compress, this.pairs.thirdPair.getConsumed(), true);
            delegate.put("platformImgPicBuffer", PlatformImageDataBuffer);

            byte[] palData = TileCodec.packColorArray(this.platformLayer.getColors());
            ByteChunk PlatformPaletteDataBuffer = new ByteChunk(this.pairs.thirdPair.getIndex(), palData, this.pairs.thirdPair.getPosition(), true);
            delegate.put("platformImgPalBuffer", PlatformPaletteDataBuffer);

            PlatformImageDataBuffer.setTag(new FrameCursor(platformLayer, 0, 0, compress.length, palData.length, data.length, palData.length));
        }


        ActionListAdapter pokemonData = reader.getActionList();

        RomMapping mapping = pokemonData.getMapping();

        // offsetEdit is edit_number, the song number. It is compared here with pairs.extra, while
        // handleResult compares it with lastSpecies.
        final int offset = offsetEdit.getIntValue();
        final int mapOffset = this.pairs.extra;

        if (mapOffset != offset && !skipHook) {
            // A stub is built only when OpCode has no form for the number.
            if (OpCode.get(offset) == null) {
                // Thumb stub; the call target, song number and return address are patched in below
                final byte[] hookData = {
                        0x05, 0x48, 0x03, 0x49, 0x00, (byte) 0xF0, 0x02, (byte) 0xF8,
                        0x00, 0x20, 0x02, 0x49, 0x08, 0x47, (byte) 0xC0, 0x46,
                        0x79, 0x37, 0x0A, 0x08, 0x7D, 0x08, 0x03, 0x08,
                        0x17, 0x01, 0x00, 0x00
                };
                // Offsets 0x10, 0x14 and 0x18 of the stub receive PlayBGM plus one, the version's
                // return address and the song as a 16-bit value.
                ByteUtils.writeIntChecked(hookData, 0x10, mapping.PlayBGM() + 0x01);
                ByteUtils.writeShort(hookData, 0x18, offset);
                switch (pokemonData.version.getProjectName()) {
                    case FIRE_RED:
                        hookData[8] = 0x01;
                        ByteUtils.writeIntChecked(hookData, 0x14, mapping.Task_OakSpeech_Init() + 0x81);
                        break;
                    case RUBY:
                        hookData[8] = 0x01;
                        hookData[9] = (byte) 0xB0;
                        ByteUtils.writeIntChecked(hookData, 0x14, mapping.Task_NewGameSpeech1() + 0xB5);
                        break;
                    default:
                        ByteUtils.writeIntChecked(hookData, 0x14, mapping.Task_NewGameBirchSpeech_Init() + 0xCD);
                        break;
                }
                delegate.put("bgmNumHookDataBuffer", new ByteChunk(0x0, hookData, 0x0, true));
            }
        }

        final int count = this.spinner.getSelectedItemPosition() + 1;

        // A sprite hook is built only for slots above 0xFF. The default version has no case here,
        // because handleResult writes its slot as a 16-bit value.
        if (count != this.pairs.count && count > 0xFF) {
            switch (pokemonData.version.getProjectName()) {
                case FIRE_RED: {
                    int method = mapping.CreateNidoranFSprite();
                    final int validate = reader.readInt(method + 0x24);
                    // only hook when the expected original code is found there
                    if (validate == (int) 0xFC40F70E) {
                        final byte[] hookData = {
                                0x03, 0x48, 0x00, 0x21, 0x03, 0x4B, 0x00, (byte) 0xF0,
                                0x01, (byte) 0xF8, 0x03, 0x4B, 0x18, 0x47, (byte) 0xC0, 0x46,
                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                0x00, 0x00, 0x00, 0x00
                        };
                        // Offsets 0x10, 0x14 and 0x18 receive the slot,
                        // SetMultiuseSpriteTemplateToPokemon plus one, and +0x28 plus one, which
                        // is the first byte after the 8-byte jump handleResult writes at +0x20.
                        ByteUtils.writeShort(hookData, 0x10, count);
                        ByteUtils.writeIntChecked(hookData, 0x14, mapping.SetMultiuseSpriteTemplateToPokemon() + 0x1);
                        ByteUtils.writeIntChecked(hookData, 0x18, method + 0x28 + 0x1);
                        delegate.put("CreateNidoranFSpriteHookDataBuffer", new ByteChunk(0x0, hookData, 0x0, true));
                    }
                }
                break;
                case RUBY: {
                    // RUBY builds its hook only when the slot also has no opcode form; otherwise
                    // handleResult writes the opcode at +0x2A.
                    if (OpCode.get(count) == null) {
                        final byte[] hookData = {
                                0x64, 0x68, 0x00, (byte) 0x94, 0x23, 0x68, 0x01, (byte) 0x93,
                                0x01, 0x4C, 0x02, 0x4B, 0x18, 0x47, (byte) 0xC0, 0x46,
                                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                0x00
                        };
                        ByteUtils.writeShort(hookData, 0x10, count);
                        // The return address is +0x2C plus one; handleResult's 10-byte sequence at
                        // +0x24 runs through +0x2D.
                        ByteUtils.writeIntChecked(hookData, 0x14, mapping.CreateAzurillSprite() + 0x2c + 0x1);
                        delegate.put("CreateAzurillSpriteHookDataBuffer", new ByteChunk((int) 0x0, hookData, 0x0, true));
                    }
                }
                break;
            }
        }

        return delegate;
    }

    @Override
    public String getTitle() {
        return "博士介绍";
    }

    /**
     * importType must already be set by handleImport, because setImageFromFile switches on it.
     */
    public void onFileSelected(FileEntry entry) {
        setImageFromFile(entry);
    }

    public PokeTextSpinner pokeTextSpinner;
    public NumberEditText numberEditText;
    public View dividerView;
    public View exportDialog;
    public boolean loadingFlag = false;

    public final void setupLayers() {
        // perform reads the ROM into pairRecord and installs the four preview layers. undo fills
        // the spinner, the number field and the three small views from the speciesId, songId and
        // previews that perform stores.
        Action action = new Action() {
            // Matches the PlayBGM call, either a direct bl or a bx through a register holding its address
            private void findMusicCallRuby(int address, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
                String opcode = instruction.getMnemonic();
                int target = instruction.getFirstValue();
                boolean invert = "bl".equals(opcode);
                // A bl matches when its target is PlayBGM; a bx matches when the register it jumps
                // through holds PlayBGM with bit 0 set. r0 at that moment is taken as the song.
                if ((invert && target == address) || ("bx".equals(opcode) && cpu.readRegister(target) == (address | 0x01))) {
                    ExportImagePresenter.setLoading(ExportImagePresenter.this, !invert);
                    pairRecord.songId = cpu.readRegister(0);
                    cpu.stop();
                }
            }

            // Matches the PlayBGM call, either a direct bl or a bx through a register holding its address
            private void findMusicCallDefault(int address, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
                // Identical to findMusicCallRuby; the three versions differ only in the start
                // address that perform passes to restart.
                String opcode = instruction.getMnemonic();
                int target = instruction.getFirstValue();
                boolean invert = "bl".equals(opcode);
                if ((invert && target == address) || ("bx".equals(opcode) && cpu.readRegister(target) == (address | 0x01))) {
                    ExportImagePresenter.setLoading(ExportImagePresenter.this, !invert);
                    pairRecord.songId = cpu.readRegister(0);
                    cpu.stop();
                }
            }

            // Matches the PlayBGM call, either a direct bl or a bx through a register holding its address
            private void findMusicCallFireRed(int address, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
                String opcode = instruction.getMnemonic();
                int target = instruction.getFirstValue();
                boolean invert = "bl".equals(opcode);
                if ((invert && target == address) || ("bx".equals(opcode) && cpu.readRegister(target) == (address | 0x01))) {
                    ExportImagePresenter.setLoading(ExportImagePresenter.this, !invert);
                    pairRecord.songId = cpu.readRegister(0);
                    cpu.stop();
                }
            }

            @Override
            public void undo() {
                activity.hideKeyboardPanel();
                dismissLoading();
                NumberKeyBoardPopup.hideInstance();
                spinner.setDataList(activity.getSecondItems());
                // speciesId - 1 reverses the +1 of refreshIfChecked, so species 1 selects row 0.
                spinner.setSelection(pairRecord.speciesId - 0x01);
                // songId is the r0 value found at the PlayBGM call during perform.
                numberEditText.setValue(pairRecord.songId);
                // In the shown branches only FIRE_RED assigns the three previews. Elsewhere their
                // views are hidden, so their picture menus (whose exports read the previews) are
                // not offered. INVISIBLE keeps the views' space, so the layout does not shift.
                if (pairRecord.thirdPreview != null) {
                    maleView.setImageBitmap(pairRecord.firstPreview.getBitmap());
                    femaleView.setImageBitmap(pairRecord.secondPreview.getBitmap());
                    opponentView.setImageBitmap(pairRecord.thirdPreview.getBitmap());
                } else {
                    maleView.setVisibility(View.INVISIBLE);
                    femaleView.setVisibility(View.INVISIBLE);
                    opponentView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void perform() {
                ActionListAdapter data = reader.getActionList();
                RomMapping mapping = data.getMapping();
                SceneOffsets config = activity.getSceneOffsets();
                LayerImage professorLayer;
                LayerImage pokemonLayer;
                LayerImage platformLayer;
                switch (data.version.getProjectName()) {
                    case FIRE_RED: {
                        int startAddress = mapping.Task_OakSpeech_Init();
                        int loadBgTileAddress = mapping.LoadTrainerPic();
                        int loadPokemonSpriteAddress = mapping.CreatePikachuOrPlatformSprites();
                        // The tiles and the map share config.thirdOffset as their palette.
                        FrameCursor backgroundTiles = reader.readCompressedImage(config.firstOffset, config.thirdOffset,
                                8, 16);
                        FrameCursor backgroundMap = reader.readCompressedImage(config.secondOffset, config.thirdOffset,
                                8, 16);
                        pairRecord.backgroundTiles = backgroundTiles;
                        pairRecord.backgroundMap = backgroundMap;
                        //向创建图块集方法传递必需参数
                        GbaColor[] colorPalette = backgroundTiles.getTiles().getColors();
                        // Drawn at 256 × 160, the same size createLayerMap rebuilds the background
                        // at.
                        pairRecord.background = TileLibrary.drawTileBytes(backgroundTiles.getTiles(),
                                backgroundMap.getTiles().getActivityData(), colorPalette, 256, 160, 16, 16);
                        int musicAddress = mapping.PlayBGM() | 0x08000000;
                        // PlayBGM is compared in the 0x08000000 cartridge address space. The scan
                        // starts at +118 (0x76), the address where handleResult writes a direct
                        // song opcode.
                        reader.getStub().restart(startAddress + 118, 50,
                                (cpu, instruction) -> this.findMusicCallFireRed(musicAddress, cpu, instruction));
                        int professorTiles = reader.readPointer(loadBgTileAddress + 0x110);
                        // The pointer at +0x10C aims 0xC0 bytes into a 256-colour palette;
                        // subtracting gives the palette start, and createLayerMap adds the same
                        // 192 back when writing.
                        int professorPalette = reader.readPointer(loadBgTileAddress + 0x10C) - 0xC0;
                        FrameCursor professorSprite = reader.readCompressedImage(professorTiles, professorPalette, 0x40, 0x100);
                        TileSet professorImage = professorSprite.getTiles();
                        GbaColor[] baseColors = professorImage.getColors();
                        // The low 0x30 colours of each 256-colour sprite palette are replaced by
                        // those at config.thirdOffset, so the preview shows the scene's shared
                        // colours beneath each picture's own.
                        GbaColor[] paletteColors = reader.readPalette(config.thirdOffset, 0x30, false);
                        System.arraycopy(paletteColors, 0x00, baseColors, 0, paletteColors.length);
                        professorImage.setColorArray(baseColors);
                        pairRecord.professorSprite = professorSprite;
                        professorLayer = new LayerImage("博士", professorImage.getBitmap(true), 88, 16);
                        int firstTiles = reader.readPointer(loadBgTileAddress + 0x38);
                        int firstPalette = reader.readPointer(loadBgTileAddress + 0x34);
                        // Both players subtract 0x80 and the rival subtracts 0xC0, matching slots
                        // 0x40 and 0x60, where createLayerMap places their colours.
                        FrameCursor firstSprite = reader.readCompressedImage(firstTiles, firstPalette - 0x80, 0x40, 0x100);
                        TileSet firstImage = firstSprite.getTiles();
                        GbaColor[] firstColors = firstImage.getColors();
                        System.arraycopy(paletteColors, 0x00, firstColors, 0, paletteColors.length);
                        firstImage.setColorArray(firstColors);
                        pairRecord.firstPreview = firstSprite;
                        int secondTiles = reader.readPointer(loadBgTileAddress + 0x50);
                        int secondPalette = reader.readPointer(loadBgTileAddress + 0x4C);
                        FrameCursor secondSprite = reader.readCompressedImage(secondTiles, secondPalette - 0x80, 0x40, 0x100);
                        TileSet secondImage = secondSprite.getTiles();
                        GbaColor[] secondColors = secondImage.getColors();
                        System.arraycopy(paletteColors, 0, secondColors, 0, paletteColors.length);
                        secondImage.setColorArray(secondColors);
                        pairRecord.secondPreview = secondSprite;
                        int thirdTiles = reader.readPointer(loadBgTileAddress + 0x70);
                        int thirdPalette = reader.readPointer(loadBgTileAddress + 0x6C);
                        FrameCursor thirdSprite = reader.readCompressedImage(thirdTiles, thirdPalette - 0xC0, 0x40, 0x100);
                        TileSet thirdImage = thirdSprite.getTiles();
                        GbaColor[] thirdColors = thirdImage.getColors();
                        System.arraycopy(paletteColors, 0, thirdColors, 0, paletteColors.length);
                        thirdImage.setColorArray(thirdColors);
                        pairRecord.thirdPreview = thirdSprite;
                        // Two pointer reads: +0x180 gives the address of a pointer, and that
                        // pointer gives the tiles. The palette behind +0x184 is reached the same
                        // way.
                        int platformTilesEntry = reader.readPointer(loadPokemonSpriteAddress + 0x180);
                        int platformTiles = reader.readPointer(platformTilesEntry);
                        int platformPaletteEntry = reader.readPointer(loadPokemonSpriteAddress + 0x184);
                        int platformPalette = reader.readPointer(platformPaletteEntry);
                        FrameCursor platformSprite = reader.readCompressedImage(platformTiles, platformPalette, 32, 16);
                        pairRecord.platformSprite = platformSprite;
                        Bitmap frames = platformSprite.getTiles().getBitmap(true);
                        Bitmap strip = Bitmap.createBitmap(96, 32, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(strip);
                        // lay the three stacked 32x32 frames out side by side
                        int frame = 0;
                        do {
                            Rect source = new Rect(0, frame * 32, 32, (frame + 1) * 32);
                            Rect destination = new Rect(frame * 32, 0, (frame + 1) * 32, 32);
                            canvas.drawBitmap(frames, source, destination, null);
                            ++frame;
                        }
                        while (frame < 0x03);
                        platformLayer = new LayerImage("站台", strip, 72, 95);
                        int nidoranCreator = mapping.CreateNidoranFSprite();
                        // Both words are table entry addresses, not data, and findFrontPicIndex
                        // turns the picture entry back into a species number.
                        int picEntry = reader.readPointer(nidoranCreator + 0x74);
                        int paletteEntry = reader.readPointer(nidoranCreator + 0x78);
                        pairRecord.speciesId = findFrontPicIndex(picEntry);
                        int picData = reader.readPointer(picEntry);
                        int paletteData = reader.readPointer(paletteEntry);
                        // invalid pointers fall back to the species' entries in the picture and palette tables
                        int picAddress;
                        if (picData <= 0 || !reader.areValid(picData)) {
                            picAddress = reader.readPointer(reader.getActionList().frontPicTableOffset()
                                    + pairRecord.speciesId * 0x08);
                        } else {
                            picAddress = picData;
                        }
                        int paletteAddress;
                        if (paletteData <= 0 || !reader.areValid(paletteData)) {
                            paletteAddress = reader.readPointer(data.monPalOffset()
                                    + pairRecord.speciesId * 0x08);
                        } else {
                            paletteAddress = paletteData;
                        }
                        FrameCursor pokemonSprite = reader.readCompressedImage(picAddress, paletteAddress, 0x40, 0x10);
                        pokemonLayer = new LayerImage("宝可梦", pokemonSprite.getTiles().getBitmap(true), 66, 64);
                        pokemonLayer.setClickable(false);
                        break;
                    }

                    case RUBY: {
                        int loadBritImageAddress = mapping.Task_NewGameSpeech1();
                        int createStarterAnimAddress = mapping.CreateBirchSprite();
                        FrameCursor backgroundTiles = reader.readCompressedImage(config.firstOffset, config.thirdOffset, 8, 16);
                        FrameCursor backgroundMap = reader.readCompressedImage(config.secondOffset, config.thirdOffset, 8, 16);
                        pairRecord.backgroundTiles = backgroundTiles;
                        pairRecord.backgroundMap = backgroundMap;
                        GbaColor[] buffer = reader.readPalette(config.thirdOffset, 32, false);
                        System.arraycopy(backgroundTiles.getTiles().getColors(), 0, buffer, 0, 16);
                        System.arraycopy(backgroundMap.getTiles().getColors(), 0, buffer, 16, 16);
                        pairRecord.background = TileLibrary.drawTileBytes(
                                backgroundTiles.getTiles(), backgroundMap.getTiles().getActivityData(),
                                buffer, 256, 160, 16, 16);
                        int playBgmAddress = mapping.PlayBGM();
                        int musicAddress = playBgmAddress | 0x08000000;
                        reader.getStub().restart(loadBritImageAddress + 170, 50,
                                (cpu, instruction) -> this.findMusicCallRuby(musicAddress, cpu, instruction));
                        // The template at +0x3C leads through +0x0C to a frame list whose first
                        // pointer is the tiles. The palette is reached through the pointer at
                        // +0x38.
                        int birchTemplate = reader.readPointer(createStarterAnimAddress + 0x3C);
                        int birchFrames = reader.readPointer(birchTemplate + 0x0C);
                        int birchTiles = reader.readPointer(birchFrames);
                        int birchPaletteEntry = reader.readPointer(createStarterAnimAddress + 0x38);
                        int birchPalette = reader.readPointer(birchPaletteEntry);
                        TileSet birchImage = reader.readImage(birchTiles, birchPalette, 0x40, 0x40, 0x10);
                        // Read uncompressed: 0x800 is 64 × 64 pixels at 4 bits each, and 32 is 16
                        // colours of 2 bytes; these are the sizes the cursor records for the
                        // professor.
                        pairRecord.professorSprite = new FrameCursor(birchImage,
                                birchTiles, birchPalette, 0x800, 32, 0x800, 32);
                        professorLayer = new LayerImage("博士", birchImage.getBitmap(true), 104, 28);
                        dismissLoading();
                        int azurillAnimAddress = mapping.CreateAzurillSprite();
                        int picEntry = reader.readPointer(azurillAnimAddress + 0x5C);
                        int paletteEntry = reader.readPointer(azurillAnimAddress + 0x68);
                        pairRecord.speciesId = findFrontPicIndex(picEntry);
                        int picData = reader.readPointer(picEntry);
                        int paletteData = reader.readPointer(paletteEntry);
                        // invalid pointers fall back to the species' entries in the picture and palette tables
                        int picAddress;
                        if (picData <= 0 || !reader.areValid(picData)) {
                            picAddress = reader.readPointer(reader.getActionList().frontPicTableOffset()
                                    + pairRecord.speciesId * 0x08);
                        } else {
                            picAddress = picData;
                        }
                        int paletteAddress;
                        if (paletteData <= 0 || !reader.areValid(paletteData)) {
                            paletteAddress = reader.readPointer(data.monPalOffset()
                                    + pairRecord.speciesId * 0x08);
                        } else {
                            paletteAddress = paletteData;
                        }
                        FrameCursor sprite = reader.readCompressedImage(picAddress, paletteAddress, 0x40, 0x10);
                        pokemonLayer = new LayerImage("宝可梦", sprite.getTiles().getBitmap(true), 72, 40);
                        pokemonLayer.setClickable(false);
                        pokemonLayer.setClickable(false);
                        platformLayer = null;
                        break;
                    }

                    default: {
                        int taskStartAddress = mapping.Task_NewGameBirchSpeech_Init();
                        int splashAnimAddress = mapping.AddNewGameBirchObject();
                        FrameCursor backgroundTiles = reader.readCompressedImage(config.firstOffset, config.thirdOffset, 8, 16);
                        FrameCursor backgroundMap = reader.readCompressedImage(config.secondOffset, config.thirdOffset, 8, 16);
                        pairRecord.backgroundTiles = backgroundTiles;
                        pairRecord.backgroundMap = backgroundMap;
                        GbaColor[] buffer = reader.readPalette(config.thirdOffset, 32, false);
                        System.arraycopy(backgroundTiles.getTiles().getColors(), 0, buffer, 0, 16);
                        System.arraycopy(backgroundMap.getTiles().getColors(), 0, buffer, 16, 16);
                        pairRecord.background = TileLibrary.drawTileBytes(
                                backgroundTiles.getTiles(), backgroundMap.getTiles().getActivityData(),
                                buffer, 256, 160, 16, 16);
                        int playBgmAddress = mapping.PlayBGM();
                        int musicAddress = playBgmAddress | 0x08000000;
                        reader.getStub().restart(taskStartAddress + 194, 50,
                                (cpu, instruction) -> this.findMusicCallDefault(musicAddress, cpu, instruction));
                        int birchTemplate = reader.readPointer(splashAnimAddress + 0x3C);
                        int birchFrames = reader.readPointer(birchTemplate + 0x0C);
                        int birchTiles = reader.readPointer(birchFrames);
                        int birchPalette = reader.readPointer(
                                reader.readPointer(splashAnimAddress + 0x38));
                        TileSet birchImage = reader.readImage(birchTiles, birchPalette, 0x40, 0x40, 0x10);
                        pairRecord.professorSprite = new FrameCursor(birchImage,
                                birchTiles, birchPalette, 0x800, 32, 0x800, 32);
                        professorLayer = new LayerImage("博士", birchImage.getBitmap(true), 104, 28);
                        dismissLoading();
                        int lotadAnimAddress = mapping.NewGameBirchSpeech_CreateLotadSprite();
                        // The default version keeps the species as a 16-bit value at +0x30, the
                        // spot handleResult writes the slot to.
                        pairRecord.speciesId = reader.readShort(lotadAnimAddress + 0x30);
                        int frame1Ptr = reader.readPointer(reader.getActionList().frontPicTableOffset()
                                + pairRecord.speciesId * 0x08);
                        int targetPtr = reader.readPointer(data.monPalOffset()
                                + pairRecord.speciesId * 0x08);
                        FrameCursor sprite = reader.readCompressedImage(frame1Ptr, targetPtr, 0x40, 0x10);
                        pokemonLayer = new LayerImage("宝可梦", app.util.BitmapUtils.cropTile64(sprite.getTiles().getBitmap(true), 0), 68, 43);
                        pokemonLayer.setClickable(false);
                        platformLayer = null;
                        break;
                    }
                }
                // The save (createLayerMap, handleResult) starts from the cursors just read.
                pairRecord.firstPair = pairRecord.backgroundMap;
                pairRecord.secondPair = pairRecord.backgroundTiles;
                pairRecord.thirdPair = pairRecord.platformSprite;
                pairRecord.fourthPair = pairRecord.thirdPreview;
                pairRecord.fifthPair = pairRecord.professorSprite;
                pairRecord.sixthPair = pairRecord.maleHeroPair = pairRecord.firstPreview;
                pairRecord.seventhPair = pairRecord.femaleHeroPair = pairRecord.secondPreview;
                // The layer order fixes the indices used elsewhere: 0 is the background, 1 the
                // platform, 2 the professor and 3 the pokemon that refreshPreview redraws. For
                // RUBY and the default branch, layer 1 is null.
                previewView.setLayers(new LayerImage("背景",
                        pairRecord.background.getBitmap(), 0, 0), platformLayer, professorLayer,
                        pokemonLayer);
            }
        };
        // runTask takes the action with both its perform and undo parts.
        runTask(action);
    }
}
