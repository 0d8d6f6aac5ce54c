package app.cover.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.tools.activity.ActivityCoverTitle;
import com.bralerex.tools.widget.RomOffsetInfoView;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import app.editor.rom.task.LoadTask;
import app.about.ui.ActivityPresenter;
import app.codec.lz77.BackgroundResult;
import app.codec.lz77.PaletteColor;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.editor.callback.ActivityDelegate;

// Presenter of the title screen editor: loads the title screen layers with
// their images and palettes and fills the offset view and the colour previews.
public class CoverTitleEditor extends ActivityPresenter<ActivityCoverTitle> {
	public static final String[] LAYER_NAMES = { "", //$NON-NLS-1$
			"\u80cc\u666f", "\u4e3b\u6807\u9898", "\u526f\u6807\u9898",
			"\u6309\u952e\u63d0\u793a", "\u7248\u6743\u58f0\u660e" };
	public List<PaletteColor> paletteColors;
	public ElementConsumer elementConsumer = new ElementConsumer(null);
	public ImageView coverImage;
	public PaletteColor tertiaryColor = null;
	public RomOffsetInfoView offsetInfoView;
	public ImageView previewImage;
	public TextView coordinateLabel;
	public PaletteColor primaryColor = null;
	public PaletteColor secondaryColor = null;
	public final ActivityDelegate activityDelegate = new CoverTitleDelegate(this);

	public final void loadTitleScreen() {
		startLoad(new LoadTask.Callback() {
			@Override
			public void onOpen() {
				CoverTitleEditor editor = CoverTitleEditor.this;
				bindImage(editor, coverImageOf(editor));
				final BackgroundResult titlePicture = loadBackground(editor);
				// Result keys match layer indices 0 to 3; layer 4 is cut from the same result as
				// layer 3, so it has no key of its own.
				layerResultsOf(editor).put(0, titlePicture);
				layersOf(editor)[0].bitmap = titlePicture.getBackgroundBitmap();
				final int titleScreenImage = titleImageOffsetOf(editor);

				final AtomicInteger testTitleScreenCgb = new AtomicInteger();
				offsetViewOf(editor).colorSpinner("\u4e3b\u6807\u9898\u56fe\u7247", titleScreenImage);
				final BackgroundResult titleScreenTitlePicture = decodeImage(editor,
						titleScreenImage, titlePaletteOf(editor), testTitleScreenCgb);
				layerResultsOf(editor).put(1, titleScreenTitlePicture);
				layersOf(editor)[1].bitmap = titleScreenTitlePicture.getBitmap();
				// The counter is filled by decodeImage, so read it only after that call returns.
				configOf(editor).titleLength = testTitleScreenCgb.get();
				setTitleTileCount(editor, titleScreenTitlePicture.intervalLayout().length);

				setTitleOffset(editor, titleOffsetOf(editor));
				layersOf(editor)[1].x = titleXOf(editor);
				final int subPic = subtitleImageOffsetOf(editor);
				final int subPal = subtitlePaletteOffsetOf(editor);
				final AtomicInteger testTitleScreenCgb1 = new AtomicInteger();
				final int loadPaletteAddr = paletteSourceOf(editor).getRom()
						.getSymbols().LoadPalette();
				romToolsOf(editor).getThumbDecoder()
						.trace(698666, 50, (cpuv, instructionV) -> onInstruction(loadPaletteAddr,
								cpuv, instructionV));
				RomOffsetInfoView subtitleView = offsetViewOf(editor);
				subtitleView.colorSpinner("\u526f\u6807\u9898\u56fe\u7247", subPic);
				subtitleView.colorSpinner("\u526f\u6807\u9898\u8c03\u8272\u677f", subPal);
				final PaletteColor[] subSubPalette = subtitlePaletteReaderOf(editor).readColors(subPal,
						configOf(editor).activity);
				// Entry 0 of the palette read above sets the sub-title back colour.
				setSubtitleBackColor(editor, subSubPalette[0]);
				final BackgroundResult subSub = decodeImage(editor, subPic, subSubPalette,
						testTitleScreenCgb1);
				layerResultsOf(editor).put(2, subSub);
				final Bitmap temp = subSub.getBitmap();
				// The two 64x32 halves of the decoded image are placed side by side.
				final Bitmap copy32 = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
				Canvas temp2 = new Canvas(copy32);
				// The decoded image must be at least 64x64, or createBitmap throws.
				temp2.drawBitmap(Bitmap.createBitmap(temp, 0, 0, 64, 32), 0, 0, null);
				temp2.drawBitmap(Bitmap.createBitmap(temp, 0, 32, 64, 32), 64, 0, null);
				layersOf(editor)[2].bitmap = copy32;
				configOf(editor).subtitleLength = testTitleScreenCgb1.get();
				setSubtitleOffsetX(editor, subtitleOffsetXOf(editor));
				setSubtitleOffsetY(editor, subtitleOffsetYOf(editor));
				layersOf(editor)[2].x = subtitleXOf(editor);
				layersOf(editor)[2].y = subtitleYOf(editor);

				final int intro2_pal = promptPaletteOffsetOf(editor);
				final int intro2_pic = promptImageOffsetOf(editor);
				final AtomicInteger testTitleScreenCgb2 = new AtomicInteger();
				RomOffsetInfoView promptView = offsetViewOf(editor);
				promptView.colorSpinner("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u56fe\u7247", intro2_pic);
				promptView.colorSpinner("\u6309\u952e\u63d0\u793a&\u7248\u6743\u58f0\u660e\u8c03\u8272\u677f", intro2_pal);
				final PaletteColor[] paletteIntro2 = promptPaletteReaderOf(editor)
						.readColors(intro2_pal, 0x10);
				setPromptBackColor(editor, paletteIntro2[0]);
				final BackgroundResult intro2Data = decodeTiles(editor, 0, 8, intro2_pic, paletteIntro2,
						testTitleScreenCgb2);
				layerResultsOf(editor).put(3, intro2Data);
				configOf(editor).promptLength = testTitleScreenCgb2.get();
				final Bitmap intro2 = intro2Data.getBitmap();
				// The decoded strip must be at least 328 pixels wide: columns 8 to 167 form layer
				// 3 and columns 168 to 327 form layer 4.
				layersOf(editor)[3].bitmap = Bitmap.createBitmap(intro2, 8, 0, 160, 8);
				layersOf(editor)[4].bitmap = Bitmap.createBitmap(intro2, 168, 0, 160, 8);
				// Both layers start at x 0x30 (48); y 0x68 (104) and 0x90 (144) put layer 4 40
				// pixels below layer 3.
				layersOf(editor)[3].x = 0x30;
				layersOf(editor)[3].y = 0x68;
				layersOf(editor)[4].x = 0x30;
				layersOf(editor)[4].y = 0x90;

				RomOffsetInfoView extraView = offsetViewOf(editor);
				extraView.colorSpinner("\u4e3b\u6807\u9898\u5149\u6cfd\u56fe\u7247",
						shineSourceOf(editor).getRom().getTitleShineGfx());
				extraView.colorSpinner("\u4e3b\u6807\u9898\u5149\u6cfd\u8c03\u8272\u677f",
						shinePaletteSourceOf(editor).getRom()
						.getSymbols().gTitleScreenPressStartPal());
				extraView.colorSpinner("\u4e91\u96fe\u56fe\u7247",
						cloudSourceOf(editor).getRom().getSymbols().sTitleScreenCloudsGfx());
			}

			@Override
			public void refresh() {
				CoverTitleEditor editor = CoverTitleEditor.this;
				previewOf(editor).invalidate();
				offsetViewOf(editor).refreshOffsets();
				// A palette size of 0x10 selects entry 0; any other size selects entry 1.
				modeSpinnerOf(editor).setSelection(paletteSizeOf(editor) == 0x10 ? 0 : 1);
				if (useBlackBackgroundOf(editor)) {
					firstColorViewOf(editor).setImageDrawable(new ColorDrawable(0xff000000));
					// The tag holds the same ARGB value as the drawable so the shown colour can be
					// read back.
					firstColorViewOf(editor).setTag(0xff000000);
					secondColorViewOf(editor).setImageDrawable(new ColorDrawable(0xff000000));
					secondColorViewOf(editor).setTag(0xff000000);
					// Returning here means the background colours are not read in black mode.
					return;
				}
				// At least two colours are needed here.
				final PaletteColor[] colors = backgroundColorsOf(editor);
				firstColorViewOf(editor).setImageDrawable(new ColorDrawable(colors[0].getValue()));
				firstColorViewOf(editor).setTag(colors[0].getValue());
				secondColorViewOf(editor).setImageDrawable(new ColorDrawable(colors[1].getValue()));
				secondColorViewOf(editor).setTag(colors[1].getValue());
			}

			// Stops the trace at the bl into LoadPalette and keeps r2 halved as the
			// size used for the sub-title palette.
			private void onInstruction(final int i, ThumbCpu cpuv,
					ThumbDecoder.Instruction instructionV) {
				if ("bl".equals(instructionV.getMnemonic()) //$NON-NLS-1$
						&& (0xf7ffffff & instructionV.getTarget()) == i) {
					final int r0value = cpuv.getRegister(0x2);
					// r2 halved becomes the size passed to readColors for the sub-title palette,
					// e.g. r2 = 0x20 gives 0x10. The trace above must finish before that read, or
					// it sees the old value.
					configOf(CoverTitleEditor.this).activity = r0value >> 0x1;
					// Stopping at the first match keeps a later call from overwriting the stored
					// size.
					cpuv.stop();
				}
			}
		});
	}

}
