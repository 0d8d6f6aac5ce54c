package app.initialitems.ui;

import com.bralerex.tools.activity.InitialThingActivity;
import app.cache.codec.image.ImageTile;
import app.about.ui.ActivityPresenter;
import app.cache.PairRecord;
import app.editor.callback.FileEntry;
import app.assets.io.FileUtils2;
import app.rom.editor.core.graphics.TileImage;
import app.rom.editor.core.graphics.Graphic;

public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {

    public PairRecord pair = new PairRecord();

    public Graphic result = null;

    // Builds the two player tiles (64x16) from the tile counts and the origin read from the ROM
    public final void prepareTiles() {
        int male0 = romReader.getRomInfo().getTileCount(false);
        int male1 = romReader.getRomInfo().getTileCount(true);
        int backMaleS = romReader.getRomInfo().getOriginX();
        int backMaleE = romReader.getRomInfo().getOriginY();
        // Each offset is the origin plus eight per tile, so a count of 3 with an X origin of 16
        // gives 16 + 24 = 40. The same count shifts both X and Y.
        TileImage tileM1 = romReader.createTile(romReader.tileOffset(backMaleS + male0 * 8), romReader.tileOffset(male0 * 8 + backMaleE), 64, 16);
        TileImage tileM2 = romReader.createTile(romReader.tileOffset(backMaleS + 8 * male1), romReader.tileOffset(backMaleE + 8 * male1), 64, 16);
        // exportImage reads firstPair for the male export and seventhPair for the female one, so
        // this must run before those exports.
        pair.firstPair = tileM1;
        pair.seventhPair = tileM2;
    }

    /**
     * The name must equal one of the case labels exactly. Any other name leaves savedPath null, so
     * the failure message is shown.
     */
    public final void exportImage(String name) {
        String savedPath = null;
        switch (name) {
            case "导出博士图片": {
                FileEntry file = romReader.newFileEntry();
                file.setPath("/初始博士图片");
                file.setExtension("png");
                savedPath = FileUtils2.saveTo(ImageTile.of(pair.professor.getFirstPair()), file.toString());
                break;
            }
            case "导出对手图片": {
                FileEntry file = romReader.newFileEntry();
                file.setPath("/初始对手图片");
                file.setExtension("png");
                savedPath = FileUtils2.saveTo(ImageTile.of(pair.fourthPair.getFirstPair()), file.toString());
                break;
            }
            case "导出背景图片": {
                FileEntry file = romReader.newFileEntry();
                file.setPath("/初始博士背景图片");
                file.setExtension("png");
                // The background is saved from the path that pair's romReader reports, not from a
                // tile like the other cases.
                savedPath = FileUtils2.saveImageTo(pair.romReader.getPath(), file.toString());
                break;
            }
            case "导出站台图片": {
                FileEntry file = romReader.newFileEntry();
                file.setPath("/初始博士站台图片");
                file.setExtension("png");
                savedPath = FileUtils2.saveTo(ImageTile.of(pair.stage.getFirstPair()), file.toString());
                break;
            }
            case "导出女主角图片": {
                FileEntry file = romReader.newFileEntry();
                // The file name depends on the project type.
                file.setPath(romReader.getProject().isFireRedProject() ? "/初始女主角图片" : "女主角训练师图片");
                file.setExtension("png");
                savedPath = FileUtils2.saveTo(ImageTile.of(pair.seventhPair.getFirstPair()), file.toString());
                break;
            }
            case "导出男主角图片": {
                FileEntry file = romReader.newFileEntry();
                file.setPath(romReader.getProject().isFireRedProject() ? "/初始男主角图片" : "男主角训练师图片");
                file.setExtension("png");
                savedPath = FileUtils2.saveTo(ImageTile.of(pair.firstPair.getFirstPair()), file.toString());
                break;
            }
        }
        if (savedPath == null) {
            showMessage("导出失败");
        } else {
            showMessage("已保存到" + savedPath);
        }

    }

}
