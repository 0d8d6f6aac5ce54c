/*
 * Exposes ROM reading, writing, searching, LZ77 and image conversion to JavaScript in a WebView
 * through @JavascriptInterface methods, all backed by one RomAccessor that setRom can swap. ROM
 * tiles go through loadPalette and loadPic into a PNG in the cache folder, and a URL to that PNG
 * is returned. Imported or downloaded images go the other way: _ImageToData turns them into JSON
 * byte arrays. Script callbacks arrive as JavaScript function names. Some are stored in fields and
 * turned into runnable script by the getters. Others are run at once through toTempFun and
 * ScriptRunner.
 */
package com.bralerex.tools.web.jsinterface;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.extension.ActivityExtensionRun;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.assets.io.FileUtils2;
import app.crash.CrashHandler.CrashTester;
import app.tiles.editor.util.image.ElementConsumer;
import app.gba.editor.model.BytePattern;
import app.cache.ExtensionFragment;
import app.cache.JsonList;
import app.editor.callback.FileEntry;
import app.core.tools.settings.AppPaths;
import app.settings.AppPreferences;
import app.rom.core.gba.BitUtils;
import app.util.BitmapUtils;
import app.util.ToastUtil;
import app.util.ScriptRunner;
import app.assets.io.FileDeleter;
import app.input.codec.RichTextItem;
import java.util.ArrayList;
import app.codec.lz77.PixelFormat;
import app.cache.codec.gba.color.GbaColor;
import app.codec.lz77.Lz77Codec;
import app.codec.gfx.util.lz77.TileCodec;
import app.core.util.codec.lz77.TileSet;
import app.cache.io.ByteUtils;
import app.gba.editor.core.rom.RomAccessor;

/**
 * 扩展插件注入到 js 的 api
 */
public class PluginApi {

    private final ActivityExtensionRun activity;
    private RomAccessor rom;
    private int sdkVersion;
    /**
     * Each of these fields holds a JavaScript function name supplied by the script, or null until
     * set. Most getters below wrap the name into a call expression. The loading-dialog pair is
     * handed back as the raw name.
     */
    private String onPauseJsFun = null;
    private String onRestartJsFun = null;
    private String onStopJsFun = null;
    private String onBackPressedJsFun = null;
    private String reLoadGbaFileCallbackJsfun = null;
    private String loadingDialogExecuteJsFun = null;
    private String loadingDialogFinishJsFun = null;
    private String yesNoDialogYesJsFun = null;
    private String yesNoDialogNoJsFun = null;

    /**
     * The RomAccessor given here is used by every ROM method until setRom replaces it.
     */
    public PluginApi(ActivityExtensionRun activity, RomAccessor rom, int sdkVersion) {
        this.activity = activity;
        this.rom = rom;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Converts an image file into a JSON object for script. On success it carries width, height, a
     * cache imgUrl, and unsigned imgData and palData arrays. On failure it carries only a message.
     * The bpp value is a colour count: 2, 16 or 256.
     */
    private ExtensionFragment _ImageToData(File imageFile, int bpp) {

        ExtensionFragment data = new ExtensionFragment();

        if (imageFile == null) {
            data.put("message", "图片加载失败");
            return data;
        }

        // Tiles are 8x8, so any other size is rejected and only a message is returned.
        if (BitmapUtils.isMultipleOf8File(imageFile)) {

            // 256 is the palette size passed to decodeImage. A bpp of 16 limits it to 16 colours;
            // every other bpp, including 2, decodes with 256 and relies on the resize below.
            int tileLength = 256;
            if (bpp == 16) {
                tileLength = 16;
            }

            TileSet tileSet = app.gba.editor.rom.image.BitmapUtils.decodeImage(imageFile.getPath(), tileLength);

            // 2 色模式下调色板颜色超过 2 个时重新量化
            if (bpp == 2 && tileSet.getColors().length > 2) {
                tileSet = tileSet.resize(2, tileLength);
            }

            // For bpp 2, packBits runs on the raw pixel bytes before they are sent. Other bpp
            // values send the pixel data unchanged.
            byte[] imageBytes = tileSet.getPixelData();
            GbaColor[] colors;

            if (bpp == 2) {
                imageBytes = ElementConsumer.packBits(imageBytes);
                colors = tileSet.getColors();
            } else {
                colors = tileSet.getColors();
            }

            byte[] paletteBytes = TileCodec.serializeColorArray(colors, false);

            data.put("width", tileSet.getWidth());
            data.put("height", tileSet.getHeight());
            String imgUrl = toImgUrl(tileSet, FileUtils2.baseName(imageFile.getName()) + ".png", false);
            data.put("imgUrl", imgUrl);

            // Bytes are widened to unsigned ints so JavaScript sees values 0 to 255 instead of
            // negative Java bytes.
            data.put("imgData", JsonList.of(BitUtils.toUnsignedInts(imageBytes)));
            data.put("palData", JsonList.of(BitUtils.toUnsignedInts(paletteBytes)));


            // The bitmap is released only after toImgUrl has written the PNG, since the PNG is
            // written from this tile set.
            tileSet.recycleBitmap();

        } else {
            data.put("message", "图片宽高必须是8的倍数");
            return data;
        }

        return data;
    }

    /**
     * Produces a JSON array text such as "[0,255,16]" from raw bytes. If JSONArray construction
     * throws, the result falls back to "[]", which is the same as for empty input.
     */
    private static String bytesToArrayString(byte[] data) {
        int[] array = BitUtils.toUnsignedInts(data);
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray == null) {
            return "[]";
        } else {
            return jsonArray.toString();
        }
    }

    /**
     * 下载制定网络图片到本地
     *
     * @param url              图片接口地址
     * @param filePathCallback 下载结果回调
     */
    private void downLoadFile(String url, ValueCallback<File> filePathCallback) {
        //获取请求结果
        WebResourceResponse response = activity.getPluginServerInstance().interceptRequest(url);
        // A non-null response means the plugin server can serve the URL itself. Its stream is then
        // copied into a temp file registered with FileDeleter, and the callback runs
        // synchronously.
        if (response != null) {
            //如果请求结果不是null，那么直接把数据写到磁盘并返回路径
            File file = FileUtils2.createTempFile(FileUtils2.baseName(new File(url).getName()), null);
            FileDeleter.track(file);
            FileUtils2.copyStream(response.getData(), file);
            filePathCallback.onReceiveValue(file);
        } else {
            //如果是请求结果是null的文件，那么就使用图片加载框架下载
            Glide.with(activity)
                    .asFile()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(url)
                    .into(new CustomTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            // Glide hands over its cached file directly, so no temp copy is made
                            // on this path.
                            filePathCallback.onReceiveValue(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Both failure and clearing report null, so the callback must accept a
                            // null file.
                            filePathCallback.onReceiveValue(null);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            filePathCallback.onReceiveValue(null);
                        }
                    });
        }
    }

    /**
     * The PNG is named after the ROM offset in hex, so offset 0x1A2B becomes "1a2b.png". Loading
     * the same offset again overwrites the earlier file.
     */
    private String getPic0(int offset, int paletteOffset, int width, int height, int bpp, boolean alpha) {
        TileSet tileSet = loadPic(offset, paletteOffset, width, height, bpp);

        String fileName = Integer.toHexString(offset) + ".png";

        return toImgUrl(tileSet, fileName, alpha);
    }

    /**
     * If toTempFun returns null because no usable function name was given, that null script is
     * what gets passed to ScriptRunner.
     */
    private void gotoTempFun(String type, String functionName, String[] jsonArray) {
        String js = toTempFun(type, functionName, jsonArray);
        ScriptRunner.evaluate(activity.getWebViewRef(), js);
    }

    /**
     * 加载调色版数据
     *
     * @param paletteIndex  调色板偏移地址
     * @param bitsPerPixel  颜色数量，读取的字节数为其 2 倍
     * @return 加载好的调色板
     */
    private GbaColor[] loadPalette(int paletteIndex, int bitsPerPixel) {

        byte[] paletteBytes;

        // 如果调色板被压缩了
        if (rom.isCompressedAt(paletteIndex, bitsPerPixel)) {
            paletteBytes = Lz77Codec.decompress(rom, paletteIndex);
        } else {
            // 否则就直接把前 n 个字节数据进行解析
            paletteBytes = new byte[bitsPerPixel * 2];
            System.arraycopy(rom.getBytes(), paletteIndex, paletteBytes, 0, paletteBytes.length);
        }

        return TileCodec.unpackColors(paletteBytes);
    }

    /**
     * 加载图片数据
     *
     * @param offset        偏移
     * @param paletteOffset 调色板偏移地址
     * @param width         宽
     * @param height        高
     * @param bitsPerPixel  颜色数量，2 为 1bpp，256 为 8bpp，其余按 4bpp 处理
     * @return 解析好的图片数据
     */
    private TileSet loadPic(int offset, int paletteOffset, int width, int height, int bitsPerPixel) {

        GbaColor[] colors;
        PixelFormat tileFormat;

        // The 2-colour mode ignores paletteOffset and always uses a white and black palette.
        if (bitsPerPixel == 2) {
            colors = new GbaColor[]{GbaColor.WHITE, GbaColor.BLACK};
            tileFormat = PixelFormat.NDS_1BPP;
        } else {
            colors = loadPalette(paletteOffset, bitsPerPixel);
            if (bitsPerPixel == 256) {
                tileFormat = PixelFormat.GBA_8BPP;
            } else {
                tileFormat = PixelFormat.GBA_4BPP;
            }

        }


        return ElementConsumer.readTileSet(
                rom, offset,
                width,
                height, colors, tileFormat);
    }

    /**
     * Writes the tile set as a PNG into the cache folder under the app root, creating that folder
     * first. It returns a URL under the plugin host's cache path with the same file name.
     */
    private String toImgUrl(TileSet picData, String fileName, boolean alpha) {

        String workFolder = AppPaths.rootDir + "/cache/";
        File file = new File(workFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        //透明色设置
        int transparentIndex = alpha ? 0 : -1;

        ElementConsumer.writeTileSet(picData, new File(workFolder + fileName), transparentIndex);

        return "http://plugin.host.example/cache/" + fileName;
    }

    /**
     * Builds a one-shot call script. Type "DataCallback", function "onData" and values {"{...}"}
     * give "var sdkTempDataCallback = onData;sdkTempDataCallback({...});". Values are inserted
     * verbatim as JavaScript source, so strings must already be quoted. An empty name or the text
     * "undefined" yields null.
     */
    private String toTempFun(String type, String functionName, String[] values) {

        if (TextUtils.isEmpty(functionName) || "undefined".equals(functionName)) {
            return null;
        }

        String temp = "sdkTemp" + type;

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("var ").append(temp).append(" = ").append(functionName).append(";").append(temp).append("(");

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i != 0) {
                    stringBuilder.append(',');
                }
                stringBuilder.append(values[i]);
            }
        }

        return stringBuilder.append(");").toString();
    }

    /**
     * The image file is deleted after the callback script has been evaluated, whether or not
     * conversion succeeded.
     */
    private void sendImageData(int bpp, String DataCallback, File imageFile) {
        ExtensionFragment jsonObject = _ImageToData(imageFile, bpp);

        String[] values = {jsonObject.toString()};

        gotoTempFun("DataCallback", DataCallback, values);

        // 删除文件
        FileDeleter.delete(imageFile);
    }

    /**
     * 导入图片到缓存目录并且加载
     *
     * @param bpp       颜色数量
     * @param jsFunName 回调的 js 函数
     */
    private void importPicFile(int bpp, String jsFunName, FileEntry entry) {
        String workFolder = AppPaths.rootDir + "/cache/";
        File file = new File(workFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        File imageFile = new File(workFolder, entry.getName());
        // An entry name that resolves outside the cache folder, such as "../x.png", makes the
        // import stop here. No file is copied and no callback runs.
        if (!isInsideFolder(file, imageFile)) {
            return;
        }
        FileDeleter.track(imageFile);

        FileUtils2.copyStream(entry.openStream(), imageFile);

        gotoTempFun("ImportPicFileCallback", jsFunName, new String[]{_ImageToData(imageFile, bpp).toString()});
    }

    /**
     * The separator is appended so that a sibling folder sharing the prefix, such as
     * ".../cache2/a.png" against ".../cache", does not count as inside. A failure to resolve a
     * canonical path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File child) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean CheckText(int offset, int byteLength) {
        // Checks text validity across the whole ROM, from 0 up to rom.size().
        return rom.isValidText(offset, byteLength, 0, rom.size(), -1);
    }

    @JavascriptInterface
    public void ConsoleClear() {
        activity.clearConsole();
    }

    @JavascriptInterface
    public void CrashTest() {
        CrashTester testCrash = new CrashTester();
        testCrash.crashOnMainThread();
    }

    @JavascriptInterface
    public int FindBytes(int[] bytes, int minOffset) {
        // Passing -1 as the upper bound makes FindBytes2 search to the end of the ROM.
        return FindBytes2(bytes, minOffset, -1);
    }

    @JavascriptInterface
    public int FindBytes2(int[] bytes, int minOffset, int maxOffset) {

        // A negative minOffset is clamped to 0. A negative maxOffset means the full ROM size.
        if (minOffset < 0) {
            minOffset = 0;
        }

        if (maxOffset < 0) {
            maxOffset = rom.size();
        }

        byte[] data = new byte[bytes.length];

        // The cast keeps only the low 8 bits, so 255 and -1 both become byte 0xFF, and 300 becomes
        // 44.
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }

        return rom.indexOfElement(
                new BytePattern(data),
                minOffset, maxOffset
        );
    }

    @JavascriptInterface
    public int FindData(String str, int minOffset) {
        return rom.findFrom(str, minOffset);
    }

    @JavascriptInterface
    public int FindData2(String str, int minOffset, int maxOffset) {
        return rom.findString(str, minOffset, maxOffset);
    }

    /**
     * This and the next three free-space searches swallow exceptions. They return 0 both when
     * nothing is found and when space is found at offset 0.
     */
    @JavascriptInterface
    public int FindFree(int n) {
        int res = -1;
        try {
            res = rom.searchSecond(n, 0, 0xFF);
        } catch (Exception ignored) {
        }
        return Math.max(res, 0);
    }

    @JavascriptInterface
    public int FindFree2(int n) {
        int res = -1;
        try {
            res = rom.findRun(n, 0);
        } catch (Exception ignored) {
        }
        return Math.max(res, 0);
    }

    @JavascriptInterface
    public int FindFree3(int n, int minOffset, int maxOffset) {
        int res = -1;
        try {
            res = rom.searchFreeSpace(n, minOffset, maxOffset, 0xFF);
        } catch (Exception ignored) {
        }
        return Math.max(res, 0);
    }

    @JavascriptInterface
    public int FindFree4(int n, int alignment, int minOffset, int maxOffset) {

        if (minOffset < 0) {
            minOffset = 0;
        }

        if (maxOffset < 0) {
            maxOffset = rom.size();
        }

        int res = -1;
        try {
            res = rom.searchFreeSpace(n, minOffset, maxOffset, 0xFF);
        } catch (Exception ignored) {
        }
        return Math.max(res, 0);
    }

    /**
     * Passes the offset through RomAccessor.setFlag and returns whatever that static call gives
     * back.
     */
    @JavascriptInterface
    public int GetAddress(int offset) {
        return RomAccessor.setFlag(offset);
    }

    @JavascriptInterface
    public String GetName() {
        return rom.getQualifiedName().toString();
    }

    @JavascriptInterface
    public String GetPic(int offset, int paletteOffset, int width, int height) {
        // Wraps the URL as a CSS url('...') value and fixes the colour count at 16. GetPic2 does
        // the same with 256 colours. GetPic3 and GetPic4 return the bare URL.
        return "url('" + getPic0(offset, paletteOffset, width, height, 16, false) + "')";
    }

    @JavascriptInterface
    public String GetPic2(int offset, int paletteOffset, int width, int height) {
        return "url('" + getPic0(offset, paletteOffset, width, height, 256, false) + "')";
    }

    @JavascriptInterface
    public String GetPic3(int offset, int paletteOffset, int width, int height, int bpp) {
        return getPic0(offset, paletteOffset, width, height, bpp, false);
    }

    @JavascriptInterface
    public String GetPic4(int offset, int paletteOffset, int width, int height, int bpp, boolean alpha) {
        return getPic0(offset, paletteOffset, width, height, bpp, alpha);
    }

    @JavascriptInterface
    public String GetVersion() {
        return rom.getGameVersion().getDesc();
    }

    @JavascriptInterface
    public String GetVersionCode() {
        return rom.getGameVersion().name();
    }

    @JavascriptInterface
    public void ImageToData(String imgUrl, int bpp, String DataCallback) {
        // The result reaches script asynchronously through the DataCallback function once the file
        // is available, or with a null file on failure.
        downLoadFile(imgUrl, imageFile -> {
            sendImageData(bpp, DataCallback, imageFile);
        });
    }

    @JavascriptInterface
    public void ImportPicFile(String hint, int bpp, String jsFunName) {
        if (TextUtils.isEmpty(hint)) {
            hint = "选择图片文件";
        }
        FileBrowserActivity.startWithType(
                activity,
                hint,
                1,
                entry -> importPicEntry(bpp, jsFunName, entry)
        );
    }

    @JavascriptInterface
    public boolean IsCoverMode() {
        return AppPreferences.isFugai();
    }

    @JavascriptInterface
    public String LZ77CompressData(String bytesHex) {
        byte[] data = ByteUtils.hexToBytes(bytesHex);
        return bytesToArrayString(Lz77Codec.compress(data));
    }

    @JavascriptInterface
    public String LZ77UnCompData(String bytesHex) {
        byte[] data = ByteUtils.hexToBytes(bytesHex);
        // Data without an LZ77 header at position 0 yields "[]" instead of an error.
        if (Lz77Codec.isLz77Header(data, 0)) {
            return bytesToArrayString(Lz77Codec.decodeSection(data, 0).getBytes());
        } else {
            return "[]";
        }
    }

    @JavascriptInterface
    public String LZ77UnCompRom(int offset) {
        // Returns "[]" when the ROM holds no compressed block at this offset.
        if (rom.isCompressedAt(offset, 0)) {
            return bytesToArrayString(
                    Lz77Codec.decompress(rom, offset)
            );
        } else {
            return "[]";
        }
    }

    @JavascriptInterface
    public void LoadGbaFile(String jsfun) {
        // The function name is stored before the picker opens, so getReLoadGbaFileCallbackJsfun
        // can build the callback once a game is loaded.
        reLoadGbaFileCallbackJsfun = jsfun;
        activity.pickGameFile();
    }

    @JavascriptInterface
    public void LoadingDialog(String message, String executeJsFun, String finishJsFun) {
        loadingDialogExecuteJsFun = executeJsFun;
        loadingDialogFinishJsFun = finishJsFun;
        activity.showLoadingMessage(message);
    }

    /**
     * 原生读取数据
     *
     * @return 数据的 JSON 数组字符串
     */
    @JavascriptInterface
    public String ReadData(int offset, int length) {

        // Negative offsets are clamped to 0. A read running to or past the end is shortened. With
        // a ROM size of 0x1000, offset 0xFF0 and length 0x20, the length becomes 0x10.
        if (offset < 0) {
            offset = 0;
        }

        int limit = rom.size();
        if (offset + length >= limit) {
            length = limit - offset;
        }

        return bytesToArrayString(rom.readBytes(offset, length));
    }

    @JavascriptInterface
    public String ReadString(int offset) {
        return new RichTextItem(rom, offset).getText();
    }

    @JavascriptInterface
    public int ReadU16(int offset) {
        return rom.readShortValue(offset);
    }

    @JavascriptInterface
    public int ReadU32(int offset) {
        return rom.readInt(offset);
    }

    @JavascriptInterface
    public int ReadU8(int offset) {
        return rom.readUnsignedByte(offset);
    }

    @JavascriptInterface
    public int RomSize() {
        return rom.size();
    }

    @JavascriptInterface
    public void Save() {
        rom.save();
    }

    @JavascriptInterface
    public void Save2(boolean checkText) {
        rom.save();
    }

    @JavascriptInterface
    public void SetOnBackPressed(String s) {
        onBackPressedJsFun = s;
    }

    @JavascriptInterface
    public void SetOnPause(String s) {
        onPauseJsFun = s;
    }

    @JavascriptInterface
    public void SetOnRestart(String s) {
        onRestartJsFun = s;
    }

    @JavascriptInterface
    public void SetOnStop(String s) {
        onStopJsFun = s;
    }

    @JavascriptInterface
    public void SetTitle(String title) {
        activity.setTitle(title);
    }

    @JavascriptInterface
    public String TextToData(String text) {

        ExtensionFragment response = new ExtensionFragment();

        List<String> errors = new ArrayList<>();

        // encode collects problems into errors instead of throwing, so a partly bad text still
        // returns its bytes along with the messages.
        byte[] bytes = RichTextItem.encode(text, errors);

        JsonList dataArr = new JsonList();

        // Masking with 0xff turns byte -1 into 255, so the data array holds 0 to 255.
        for (byte b : bytes) {
            dataArr.put(b & 0xff);
        }

        response.put("data", dataArr);

        JsonList errorArr = new JsonList();

        for (String error : errors) {
            errorArr.put(error);
        }

        response.put("error", errorArr);

        return response.toString();
    }

    @JavascriptInterface
    public void Toast(String text) {
        ToastUtil.makeToast(activity, text);
    }

    @JavascriptInterface
    public void WritBytes(int offset, int[] input) {
        // Each int is cut to its low 8 bits before writing, as in FindBytes2.
        byte[] newData = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            newData[i] = (byte) input[i];
        }

        rom.writeAt(offset, newData);
    }

    @JavascriptInterface
    public void WriteData(int offset, String hexString) {
        rom.writeHex(offset, hexString);
    }

    @JavascriptInterface
    public void WritePointer(int pOffset, int pDst) {
        rom.writePointer(pOffset, pDst);
    }

    @JavascriptInterface
    public void WriteString(int offset, String str) {
        rom.writeText(offset, new RichTextItem(str));
    }

    @JavascriptInterface
    public void WriteU16(int offset, int n) {
        rom.writeShortLE(offset, n);
    }

    @JavascriptInterface
    public void WriteU32(int offset, int n) {
        rom.writeIntLE(offset, n);
    }

    @JavascriptInterface
    public void WriteU8(int offset, int n) {
        rom.writeByte(offset, n);
    }

    @JavascriptInterface
    public void YesNoDialog(String title, String message, String js1, String js2) {
        // The Yes and No function names are kept until the dialog's result is read back through
        // the two YesNo getters.
        yesNoDialogYesJsFun = js1;
        yesNoDialogNoJsFun = js2;
        activity.showYesNoPrompt(title, message);
    }

    /**
     * This and getLoadingDialogFinishJsFun return the raw stored name without building a call
     * script, unlike the other getters.
     */
    public String getLoadingDialogExecuteJsFun() {
        return loadingDialogExecuteJsFun;
    }

    public String getLoadingDialogFinishJsFun() {
        return loadingDialogFinishJsFun;
    }

    public String getOnBackPressedJsFun() {
        return toTempFun("OnBackPressedJsFun", onBackPressedJsFun, null);
    }

    public String getOnPauseJsFun() {
        return toTempFun("OnPauseJsFun", onPauseJsFun, null);
    }

    public String getOnRestartJsFun() {
        return toTempFun("OnRestartJsFun", onRestartJsFun, null);
    }

    public String getOnStopJsFun() {
        return toTempFun("OnDestroyViewJsFun", onStopJsFun, null);
    }

    public String getReLoadGbaFileCallbackJsfun() {
        // Builds a JavaScript object literal with name and version. It is passed as the single
        // argument of the stored callback.
        String gbaInfo = "{name:\"" + rom.getQualifiedName() + "\",version:\"" + rom.getGameVersion() + "\"}";
        return toTempFun("ReLoadGbaFileCallbackJsfun", reLoadGbaFileCallbackJsfun, new String[]{gbaInfo});
    }

    public String getYesNoDialogNoJsFun() {
        return toTempFun("YesNoDialogNoJsFun", yesNoDialogNoJsFun, null);
    }

    public String getYesNoDialogYesJsFun() {
        return toTempFun("YesNoDialogYesJsFun", yesNoDialogYesJsFun, null);
    }

    /**
     * Every later script call acts on the new accessor. Stored callback names are kept.
     */
    public void setRom(RomAccessor rom) {
        this.rom = rom;
    }

    @JavascriptInterface
    public String GetAppPackageName() {
        return "com.bralerex.tools.beta";
    }

    @JavascriptInterface
    public int GetAppVersionCode() {
        return 2037;
    }

    @JavascriptInterface
    public String GetAppVersionName() {
        return "2.0.3.7.beta";
    }

    /**
     * Public entry point used by the file browser callback in ImportPicFile, delegating to the
     * private import routine.
     */
    public void importPicEntry(int bpp, String jsFunName, FileEntry entry) {
        importPicFile(bpp, jsFunName, entry);
    }
}
