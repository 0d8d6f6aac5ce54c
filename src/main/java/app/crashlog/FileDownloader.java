/*
 * Downloads a URL to a local file through the client inherited from ApiCallbacks and reports
 * progress, completion or failure to an optional DownloadListener. download builds a request and
 * hands it to a handler that streams the body to disk in 1 MiB chunks. The URL constants are built
 * from ServerConfig values when this class loads.
 */
package app.crashlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import app.db.callback.DownloadListener;
import app.assets.io.FileUtils2;
import lib.io.IoUtils;

import u1844u10ebufbbue19ue2eubaa.u10e1u1824ubb8u1837uc34u10d9u1828;
import u1844u10ebufbbue19ue2eubaa.u10f0u98fube8uf4eu9ce;
import u1844u10ebufbbue19ue2eubaa.u1839u10dduf8auc6auc23uba3;
import u1844u10ebufbbue19ue2eubaa.u183bu986u989u184due1d_2;
import u1844u10ebufbbue19ue2eubaa.ue20u999u10fcu99au99c_2;

public class FileDownloader extends ApiCallbacks {

    // 应用使用的地址
    public static final String UPDATE_CONFIG_URL = ServerConfig.filesUrl + "configs/" + ServerConfig.appName + "/AppUpdateV3.json";
    /**
     * Ends in a slash so a file name can be appended directly.
     */
    public static final String APK_BASE_URL = ServerConfig.filesUrl + "apk/" + ServerConfig.appName + "/";
    public static final String LANZOU_SCRIPT_URL = ServerConfig.filesUrl + "configs/lanzou/LanZouAnalysis.js";

    // 文件下载
    /**
     * 下载文件到指定路径，支持进度和失败回调
     *
     * @param url      文件下载地址
     * @param file     保存到的本地文件
     * @param listener 回调监听器，包含 onCompleted、onProgress、onFailure
     */
    public static void download(@NonNull String url, @NonNull File file, @Nullable DownloadListener listener) {
        u1839u10dduf8auc6auc23uba3.u988u10e2uf9au18a6u1884u184bu1883uc38 build = new u1839u10dduf8auc6auc23uba3.u988u10e2uf9au18a6u1884u184bu1883uc38();
        build.ஏห்ྔᠺ(url);
        // Asks the server for unencoded bytes, so what is written matches the file and the running
        // total is comparable with the reported length.
        build.ঈტྚᢦᢄᡋᢃస("Accept-Encoding", "identity");
        build.იৠཿჩమ();
        u1839u10dduf8auc6auc23uba3 request = build.ঠჽᡟႢྛი();
        client.ตᡢᢗஓৰ(request).ౚརჭবఎྋᢥ(new ue20u999u10fcu99au99c_2() {
            @Override
            public void ঠჽᡟႢྛი(@NonNull u183bu986u989u184due1d_2 request, @NonNull IOException e) {
                if (listener != null) {
                    listener.onFailure(url, e.getMessage());
                }
            }

            @Override
            public void ঈტྚᢦᢄᡋᢃస(@NonNull u183bu986u989u184due1d_2 request, @NonNull u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
                u10f0u98fube8uf4eu9ce body = response.ౚརჭবఎྋᢥ();
                // Checked before the status, so a missing body is reported with this message
                // rather than an HTTP code.
                if (body == null) {
                    if (listener != null) {
                        listener.onFailure(url, "response body is null");
                    }
                    return;
                }
                // An error status (404, 500) brings an error page, not the file.
                if (!response.ქᡃྩჾณ()) {
                    // Closed here because this early return skips the finally block below.
                    body.close();
                    if (listener != null) {
                        listener.onFailure(url, "HTTP " + response.ႣᡈூᠠᢎடႺฤএஐพᢉ());
                    }
                    return;
                }

                FileOutputStream out = null;
                InputStream in = body.ౚརჭবఎྋᢥ();
                // Passed unchanged to every onProgress call as the total; it is not checked here.
                long contentLength = body.Ⴜᡫჵྙ_();
                AtomicLong downloadedBytes = new AtomicLong(0);

                try {
                    // 删除旧文件
                    FileUtils2.deleteFile(file);
                    FileUtils2.ensureParentDir(file);

                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // The total is cumulative: reads of 1048576 and then 524288 bytes give
                        // onProgress totals of 1048576 and 1572864.
                        downloadedBytes.addAndGet(len);
                        if (listener != null) {
                            listener.onProgress(url, downloadedBytes.get(), contentLength);
                        }
                    }
                    if (listener != null) {
                        listener.onCompleted(url, file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(url, e.getMessage());
                    }
                } finally {
                    // Closes file, stream and body whatever the outcome; out is still null if the
                    // file could not be opened.
                    IoUtils.closeQuietly(out, in, body);
                }
            }
        });
    }
}
