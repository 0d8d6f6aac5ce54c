/*
 * Sends analytics events and pending log files to the server's tracker endpoint, and fetches the
 * extension list. reportEvent writes each event as an encrypted log file in the analytics
 * directory and then posts its JSON. After a successful reply the sent file is deleted and
 * uploadLogFile starts on the first file still in the directory. Each success repeats that step,
 * so pending logs drain one request at a time until the directory is empty or a reply fails, and
 * the remaining files stay on disk. fetchExtensions decrypts the reply body with a key taken from
 * a response header and passes the parsed list, or null, to the caller's callback.
 */
package app.tools.core.crashlog;

import android.webkit.ValueCallback;

import androidx.annotation.NonNull;

import com.bralerex.tools.web.bean.ExtensionBean;
import com.bralerex.tools.web.bean.StringResponse;
import com.bralerex.tools.web.bean.WebResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.analytics.event.AnalyticsEvent;
import app.crashlog.ApiCallbacks;
import app.crashlog.RequestBuilder;
import app.crashlog.ServerConfig;
import app.analytics.event.EventType;
import app.core.tools.settings.AppPaths;
import app.util.JsonUtils;
import app.util.TextCipher;
import app.util.NumberUtils;
import app.assets.io.RomAccessor;

import u1844u10ebufbbue19ue2eubaa.ue20u999u10fcu99au99c_2;
import u1844u10ebufbbue19ue2eubaa.u10e1u1824ubb8u1837uc34u10d9u1828;
import u1844u10ebufbbue19ue2eubaa.u1839u10dduf8auc6auc23uba3;
import u1844u10ebufbbue19ue2eubaa.u183bu986u989u184due1d_2;

/**
 * The client used by every method here is not declared in this class and is reached through
 * ApiCallbacks.
 */
public class GbaColor extends ApiCallbacks {

    public static void reportEvent(@NonNull AnalyticsEvent param) {
        // The file is named after the event timestamp, so two events with the same timeStamp write
        // to the same file.
        final File file = new File(AppPaths.dataAnalyticsDir, param.timeStamp + ".log");
        final AtomicReference<String> contentRef = new AtomicReference<>();
        // Crash events are serialized and written on the calling thread, so their log is on disk
        // before this method returns. Other event types are written inside the disk-IO task
        // instead.
        if (param.eventType == EventType.CRASH) {
            String content = param.toJsonString();
            contentRef.set(content);
            RomAccessor.writeText(file, TextCipher.encryptLog(content));
        }
        // contentRef carries the crash JSON into the lambda so it is not serialized twice.
        TileFormat.executeOnDiskIO(() -> {
            String content = contentRef.get();
            // A null here means the event was not a crash and nothing has been written yet.
            if (content == null) {
                content = param.toJsonString();
                RomAccessor.writeText(file, TextCipher.encryptLog(content));
            }
            final RequestBuilder request = new RequestBuilder(ServerConfig.apiUrl, "tracker");
            // The body carries the JSON as built, while the file keeps the encryptLog form of it.
            request.addBodyParam("e", content);
            request.addCommonParams();
            u1839u10dduf8auc6auc23uba3 httpRequest = request.build();
            client.ตᡢᢗஓৰ(httpRequest).ౚརჭবఎྋᢥ(new ue20u999u10fcu99au99c_2() {
                @Override
                public void ঈტྚᢦᢄᡋᢃస(@NonNull u183bu986u989u184due1d_2 call, @NonNull u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
                    WebResponse resp = JsonUtils.fromJson(response, WebResponse.class);
                    if (resp != null && resp.isSuccess()) {
                        // Drop the sent log and continue with the next pending one.
                        Runnable runnable = () -> {
                            file.delete();
                            File[] files = new File(AppPaths.dataAnalyticsDir).listFiles();
                            if (files != null && files.length > 0) {
                                uploadLogFile(files[0]);
                            }
                        };
                        // When the response arrives on the main thread, the file deletion and
                        // directory listing are moved to the disk-IO executor. Otherwise they run
                        // inline.
                        if (TileFormat.isMainThread()) {
                            TileFormat.executeOnDiskIO(runnable);
                        } else {
                            runnable.run();
                        }
                    }
                }

                @Override
                public void ঠჽᡟႢྛი(@NonNull u183bu986u989u184due1d_2 call, @NonNull IOException e) {

                }
            });
        });
    }

    public static void fetchExtensions(@NonNull ValueCallback<List<ExtensionBean>> callback) {
        RequestBuilder request = new RequestBuilder(ServerConfig.apiUrl, "getExtension");
        request.sign();
        u1839u10dduf8auc6auc23uba3 httpRequest = request.build();
        client.ตᡢᢗஓৰ(httpRequest).ౚརჭবఎྋᢥ(new ue20u999u10fcu99au99c_2() {
            @Override
            public void ঈტྚᢦᢄᡋᢃస(@NonNull u183bu986u989u184due1d_2 call, @NonNull u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
                StringResponse resp = JsonUtils.parseStringResponse(response);
                // Callers get null both here and on IOException, so they must handle a null list.
                if (!resp.isSuccess()) {
                    callback.onReceiveValue(null);
                    return;
                }
                // The TimeStamp header is the key for the payload.
                long key = NumberUtils.parseLong(response.getHeader("TimeStamp"));
                String data = TextCipher.decrypt(resp.getData(), key);
                List<ExtensionBean> list = JsonUtils.fromJsonList(data, ExtensionBean.class);
                // On success the list is handed back on whatever thread runs this callback.
                callback.onReceiveValue(list);
            }

            @Override
            public void ঠჽᡟႢྛი(@NonNull u183bu986u989u184due1d_2 call, @NonNull IOException e) {
                callback.onReceiveValue(null);
            }
        });
    }

    /**
     * Resends one stored log. Each success deletes this file and calls this method again for the
     * next one, so the chain moves through callbacks rather than a loop.
     */
    public static void uploadLogFile(@NonNull final File file) {
        String data = RomAccessor.readText(file);
        // The stored text is passed through encryptText before it is sent.
        data = TextCipher.encryptText(data);
        RequestBuilder request = new RequestBuilder(ServerConfig.apiUrl, "tracker");
        request.addBodyParam("e", data);
        request.addCommonParams();
        u1839u10dduf8auc6auc23uba3 httpRequest = request.build();
        client.ตᡢᢗஓৰ(httpRequest).ౚརჭবఎྋᢥ(new ue20u999u10fcu99au99c_2() {
            @Override
            public void ঈტྚᢦᢄᡋᢃస(@NonNull u183bu986u989u184due1d_2 call, @NonNull u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
                WebResponse resp = JsonUtils.fromJson(response, WebResponse.class);
                // A failed or unparsable reply ends the chain and leaves this file in place.
                if (resp == null || !resp.isSuccess()) {
                    return;
                }
                final Runnable runnable = () -> {
                    file.delete();
                    // listFiles returns null if the directory cannot be read, and its order is not
                    // defined, so files[0] is whichever pending file comes first.
                    File[] files = new File(AppPaths.dataAnalyticsDir).listFiles();
                    if (files != null && files.length > 0) {
                        uploadLogFile(files[0]);
                    }
                };
                if (TileFormat.isMainThread()) {
                    TileFormat.executeOnDiskIO(runnable);
                } else {
                    runnable.run();
                }
            }

            @Override
            public void ঠჽᡟႢྛი(@NonNull u183bu986u989u184due1d_2 call, @NonNull IOException e) {

            }
        });
    }

}
