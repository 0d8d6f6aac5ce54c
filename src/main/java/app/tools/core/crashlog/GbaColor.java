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

import app.app.core.core.core.app.TileFormat;
import app.analytics.event.AnalyticsEvent;
import app.analytics.event.EventType;
import app.settings.PathConfig;
import app.util.JsonUtils;
import app.util.TextCipher;
import app.util.NumberUtils;
import app.assets.io.FileUtils2;

import WordMatcher.Callback;
import WordMatcher.CoverTitleEditor;
import WordMatcher.ChineseFontInjector;
import WordMatcher.HttpCall;

public class GbaColor extends MapInfo {

    public static void reportEvent(@NonNull AnalyticsEvent param) {
        final File file = new File(PathConfig.dataAnalyticsDir, param.fileName + ".log");
        final AtomicReference<String> contentRef = new AtomicReference<>();
        if (param.eventType == EventType.CRASH) {
            String content = param.toLogString();
            contentRef.set(content);
            FileUtils2.writeFile(file, TextCipher.encryptLog(content));
        }
        TileFormat.file(() -> {
            String content = contentRef.get();
            if (content == null) {
                content = param.toLogString();
                FileUtils2.writeFile(file, TextCipher.encryptLog(content));
            }
            final RequestBuilder request = new RequestBuilder(ElementConsumer.SERVICE, "tracker");
            request.addBodyParam("e", content);
            request.addCommonParams();
            ChineseFontInjector httpRequest = request.build();
            client.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onSuccess(@NonNull HttpCall call, @NonNull CoverTitleEditor response) throws IOException {
                    WebResponse resp = JsonUtils.fromJson(response, WebResponse.class);
                    if (resp != null && resp.isSuccess()) {
                        // Drop the sent log and continue with the next pending one.
                        Runnable runnable = () -> {
                            file.delete();
                            File[] files = new File(PathConfig.dataAnalyticsDir).listFiles();
                            if (files != null && files.length > 0) {
                                uploadLogFile(files[0]);
                            }
                        };
                        if (TileFormat.isMainThread()) {
                            TileFormat.file(runnable);
                        } else {
                            runnable.run();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {

                }
            });
        });
    }

    public static void fetchExtensions(@NonNull ValueCallback<List<ExtensionBean>> callback) {
        RequestBuilder request = new RequestBuilder(ElementConsumer.SERVICE, "getExtension");
        request.sign();
        ChineseFontInjector httpRequest = request.build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onSuccess(@NonNull HttpCall call, @NonNull CoverTitleEditor response) throws IOException {
                StringResponse resp = JsonUtils.parseStringResponse(response);
                if (!resp.isSuccess()) {
                    callback.onReceiveValue(null);
                    return;
                }
                // The TimeStamp header is the key for the payload.
                long key = NumberUtils.parseLong(response.getHeader("TimeStamp"));
                String data = TextCipher.decrypt(resp.getData(), key);
                List<ExtensionBean> list = JsonUtils.fromJsonList(data, ExtensionBean.class);
                callback.onReceiveValue(list);
            }

            @Override
            public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {
                callback.onReceiveValue(null);
            }
        });
    }

    public static void uploadLogFile(@NonNull final File file) {
        String data = FileUtils2.readFile(file);
        data = TextCipher.encryptText(data);
        RequestBuilder request = new RequestBuilder(ElementConsumer.SERVICE, "tracker");
        request.addBodyParam("e", data);
        request.addCommonParams();
        ChineseFontInjector httpRequest = request.build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onSuccess(@NonNull HttpCall call, @NonNull CoverTitleEditor response) throws IOException {
                final Runnable runnable = () -> {
                    file.delete();
                    File[] files = new File(PathConfig.dataAnalyticsDir).listFiles();
                    if (files != null && files.length > 0) {
                        uploadLogFile(files[0]);
                    }
                };
                if (TileFormat.isMainThread()) {
                    TileFormat.file(runnable);
                } else {
                    runnable.run();
                }
            }

            @Override
            public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {

            }
        });
    }

}
