package app.initialitems.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Size;
import android.widget.ImageView;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.widget.GbaLayerImageView;
import app.editor.callback.FileEntry;
import app.cache.codec.image.LayerImage;
import app.gba.editor.rom.data.ProjectData;
import app.codec.lz77.BackgroundResult;
import app.gba.editor.rom.image.BitmapUtils;
import app.disasm.thumb.ThumbCpu;
import app.disasm.thumb.ThumbDecoder;
import app.about.ui.ActivityPresenter;

public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {

    public ImageView maleView;
    public GbaLayerImageView previewView;
    public ImageView femaleView;
    public ImageView opponentView;
    public String importType;
    public BackgroundResult backgroundResult = null;
    public BackgroundResult doctorResult = null;
    public BackgroundResult stationResult = null;
    public BackgroundResult maleResult = null;
    public BackgroundResult femaleResult = null;
    public BackgroundResult opponentResult = null;

    // Handles "mov"/"ldr*" instructions that write the given register into r0.
    private void handleLoadInstruction(int register, int index, ThumbCpu cpu, ThumbDecoder.Instruction instruction) {
        String mnemonic = instruction.getMnemonic();
        // Only writes into r0 whose source is the given register count. Any other instruction
        // leaves the CPU running.
        if (instruction.getRd() == 0 && instruction.getRn() == register) {
            if (mnemonic.equals("mov")) {
                activity.putImmediate(ProjectData.fromInt(instruction.getImmediate()), index);
                // Stopping after the first match keeps later instructions from overwriting the
                // value stored at this index.
                cpu.stop();
            } else if (mnemonic.startsWith("ldr")) {
                activity.putLoadedValue(ProjectData.fromInt(instruction.getImmediate()), index);
                cpu.stop();
            }
        }
    }

    public static ProjectData activityOf(ExportImagePresenter presenter) {
        return presenter.activity;
    }

    private void setImageFromFile(FileEntry fileEntry) {
        Size size = getImageSize(fileEntry.getPath());
        // The import type picks the target slot. An unknown value does nothing, and a null value
        // throws, because a switch on a String dereferences it. When the size check fails, only an
        // error is shown and the earlier result stays in place.
        switch (importType) {
            case "导入博士图片":
                // FireRed projects take a 64*96 sheet for this slot. Other projects take a single
                // 64*64 image.
                if (activity.getWorkspace().project.isFireRedProject()) {
                    if (size.getWidth() == 64 && size.getHeight() == 96) {
                        BackgroundResult doctorPair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                        // The preview stacks layers in this order: 0 is the background, 1 is the
                        // station, 2 is the doctor.
                        previewView.getLayer(2).bitmap = doctorPair.getBitmap();
                        previewView.postInvalidate();
                        doctorResult = doctorPair;
                    } else showError("只能导出64*96大小的图片");
                } else if (size.getWidth() == 64 && size.getHeight() == 64) {
                    BackgroundResult doctorPair = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    previewView.getLayer(2).bitmap = doctorPair.getBitmap();
                    previewView.postInvalidate();
                    doctorResult = doctorPair;
                } else showError("只能导出64*64大小的图片");
                break;
            case "导入对手图片":
                if (size.getWidth() == 64 && size.getHeight() == 96) {
                    BackgroundResult opponentPair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                    opponentView.setImageBitmap(opponentPair.getDisplayBitmap());
                    opponentResult = opponentPair;
                } else {
                    showError("只能导出64*96大小的图片");
                }
                break;
            case "导入站台图片":
                if ((size.getWidth() == 32 && size.getHeight() == 96) || (size.getWidth() == 96 && size.getHeight() == 32)) {
                    // This local hides the field of the same name, so this branch updates only
                    // stationResult.
                    BackgroundResult backgroundResult = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    Bitmap image = backgroundResult.getBitmap();
                    if (size.getWidth() == 32) {
                        // Lay the three vertical 32*32 frames out side by side
                        Bitmap mergedImage = Bitmap.createBitmap(96, 32, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mergedImage);
                        for (int i = 0; i < 3; i++) {
                            // Frame i moves from rows i*32 to (i+1)*32 into columns i*32 to
                            // (i+1)*32. For example, frame 2 goes from y 64-96 to x 64-96.
                            canvas.drawBitmap(image, new Rect(0, i * 32, 32, (i + 1) * 32), new Rect(i * 32, 0, (i + 1) * 32, 32), null);
                        }
                        image = mergedImage;
                    }
                    previewView.getLayer(1).bitmap = image;
                    previewView.postInvalidate();
                    // The stored result is the decoded source image, not the merged 96*32 preview.
                    stationResult = backgroundResult;
                } else showError("只能导入32*96或96*32大小的图片");
                break;
            case "导入背景图片":
                // Both 240 and 256 pixel widths are accepted, but only with a height of 160.
                if (size.getWidth() == 240 || size.getWidth() == 256) {
                    if (size.getHeight() == 160) {
                        BackgroundResult backgroundResult = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                        // The mutable ARGB copy gives the layer its own bitmap, separate from the
                        // one held in the result.
                        previewView.setLayer(0, new LayerImage("背景", backgroundResult.getDisplayBitmap().copy(Bitmap.Config.ARGB_8888, true)));
                        // The explicit this is needed because the local shadows the field.
                        this.backgroundResult = backgroundResult;
                    } else showError("只能导入240*160或者256*160大小的图片");
                } else showError("只能导入240*160或者256*160大小的图片");
                break;
            case "导入女主角图片":
                if (activity.getWorkspace().project.isFireRedProject()) {
                    if (size.getWidth() == 64 && size.getHeight() == 96) {
                        BackgroundResult pair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                        femaleView.setImageBitmap(pair.getDisplayBitmap());
                        femaleResult = pair;
                    } else showError("只能导出64*96大小的图片");
                } else if (size.getWidth() == 64 && size.getHeight() == 64) {
                    BackgroundResult pair = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    femaleView.setImageBitmap(pair.getDisplayBitmap());
                    femaleResult = pair;
                } else showError("只能导出64*64大小的图片");
                break;
            case "导入男主角图片":
                if (activity.getWorkspace().project.isFireRedProject()) {
                    if (size.getWidth() == 64 && size.getHeight() == 96) {
                        BackgroundResult pair = BitmapUtils.decodeSpriteSheet(fileEntry.getPath(), 256, 32);
                        maleView.setImageBitmap(pair.getDisplayBitmap());
                        maleResult = pair;
                    } else showError("只能导出64*96大小的图片");
                } else if (size.getWidth() == 64 && size.getHeight() == 64) {
                    BackgroundResult pair = BitmapUtils.decodeImage(fileEntry.getPath(), 16);
                    maleView.setImageBitmap(pair.getDisplayBitmap());
                    maleResult = pair;
                } else showError("只能导出64*64大小的图片");
                break;
            default:
                break;
        }
    }
}
