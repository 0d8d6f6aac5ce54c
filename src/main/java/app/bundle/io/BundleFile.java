package app.bundle.io;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Dispatches map files by format; formats other than 1 and 2 are ignored: empty description, no
 * write, null info.
 */
public class BundleFile {
    // 文件头幻数
    public static final byte[] MAGIC = new byte[]{'P','R','S'};

    /**
     * 获取地图简介
     * @param  pluginInfo 地图信息
     * @return 简介
     */
    public static String readDescription(PluginInfo pluginInfo) {
        switch (pluginInfo.getSdkVersion()) {
            case 1:
                return BaseListAdapter.readDescription(pluginInfo);
            case 2:
                return BundleIO.readContent(pluginInfo);
        }
        return "";
    }

    /**
     * 获取版本号
     * @param file 文件
     * @return 不支持 -1 支持 返回支持的版本
     */
    public static int readVersion(File file) {
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            byte[] magic = new byte[3];
            f.read(magic);
            // A mismatch in the first three bytes reports -1, the same as an I/O error.
            for (int i = 0; i < 3; ++i) {
                if (MAGIC[i] != magic[i]) {
                    f.close();
                    return -1;
                }
            }

            // The version is the byte at offset 3; read() also yields -1 if the file ends there.
            int version = f.read();
            f.close();
            return version;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return -1;
    }

    /**
     * 写入地图文件
     *
     * @param file        写入文件
     * @param pluginInfo  地图数据
     * @param content     地图内容
     * @param name        名称
     * @param password    密码
     * @param version     版本
     */
    public static void write(
            File file,
            PluginInfo pluginInfo,
            String content,
            String name,
            String password,
            String version) {
        switch (pluginInfo.getSdkVersion()) {
            case 1:
                BaseListAdapter.write(file, pluginInfo, content);
                break;
            case 2:
                BundleIO.writeBundle(file, pluginInfo, content, name, password, version);
                break;
        }
    }

    /**
     * 读取信息
     * @param file 文件
     * @return 地图信息
     */
    public static PluginInfo readPlugin(File file) {
        // Reading chooses the format from the file's version byte, while the other methods use the
        // type stored in the info.
        int v = readVersion(file);
        if (v == -1) {
            return null;
        }
        switch (v) {
            case 1:
                return BaseListAdapter.readPlugin(file);
            case 2:
                return BundleIO.readPluginInfo(file);
        }
        return null;
    }

    /**
     * 地图使用完成后的处理
     * @param info 文件信息
     */
    public static void finish(PluginInfo info) {
        // Only format 2 needs handling after use.
        switch (info.getSdkVersion()) {
            case 1:
                break;
            case 2:
                BundleIO.extractFiles(info);
                break;
        }
    }
}
