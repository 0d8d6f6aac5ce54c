/*
 * Translates text through one of two web services and reports the outcome to a ValueCallback2,
 * either accept with the translated string or onError with a numeric code and message.
 * googleTranslate checks the text first, then builds and runs a blocking GET inside the task
 * handed to MainThread.runInBackground, joining the sentences of the JSON reply. baiduTranslate
 * signs a POST with the caller's credentials and enqueues it; createCallback parses the reply, and
 * error codes are turned into messages through ERROR_MESSAGES. Both use the inherited client and
 * build requests with RequestBuilder.
 */
package app.crashlog;

import androidx.annotation.NonNull;

import com.bralerex.tools.web.bean.BaiduTrans;
import com.bralerex.tools.web.bean.BaiduTranslation;
import com.bralerex.tools.web.bean.GoogleTranslateResponse;
import com.bralerex.tools.web.bean.TranslateSentence;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.base.MainThread;
import lib.io.IoUtils;
import app.activity.FileScanTask;
import app.app.core.core.core.util.StringUtils;
import app.db.callback.ValueCallback2;
import app.cache.Language;
import app.util.JsonUtils;
import app.cache.codec.image.TkKt;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds only static members; client and createCallback come from ApiCallbacks.
 */
public class BaseListAdapter extends ApiCallbacks {
    // Baidu translate API error codes and their messages
    public static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {{
        put(52001, "网络请求超时");
        put(52002, "系统错误");
        put(52003, "账号无效");
        put(54000, "缺少必需参数");
        put(54001, "签名无效");
        put(54003, "访问频率受限");
        put(54005, "访问频率受限");
        put(54004, "账户已没有余额");
        put(58000, "当前设备IP没有服务访问权限");
        put(58001, "不支持的语言");
        put(58002, "服务已关闭，请前往管理控制台开通服务");
        put(90107, "认证未通过或未生效");
    }};

    public static void googleTranslate(Language from, Language to, String text, ValueCallback2<String> callback) {

        // Empty text is rejected before any background work, so this error reaches the callback on
        // the caller's thread.
        if (StringUtils.isEmpty(text)) {
            callback.onError(-1004, "输入文本不能为空");
            return;
        }

        MainThread.runInBackground(() -> {

            String translateHost = app.settings.AppConfig.getTranslateHost();
            // The host is read again on every call; a missing host is reported with the same code
            // as a failed connection.
            if (translateHost == null || translateHost.isEmpty()) {
                callback.onError(-1004, "服务器连接失败");
                return;
            }

            // The request travels over plain http to the configured host, while the Host header
            // below names translate.googleapis.com.
            final String baseUrl = "http://" + translateHost;
            final String endpoint = "translate_a/single";
            RequestBuilder tileSet = new RequestBuilder(baseUrl, endpoint);
            tileSet.addQueryParam("client", "gtx");
            tileSet.addQueryParam("dt", "t");
            tileSet.addQueryParam("dj", "1");
            tileSet.addQueryParam("hl", "zh");
            tileSet.addQueryParam("ie", "UTF-8");
            tileSet.addQueryParam("oe", "UTF-8");
            tileSet.addQueryParam("q", text);
            // The token is computed from the same string sent as q, so the two must stay in step.
            String tk = TkKt.computeToken(text);
            tileSet.addQueryParam("tk", tk);
            tileSet.addQueryParam("sl", from.googleCode);
            tileSet.addQueryParam("tl", to.googleCode);


            tileSet.addHeader("Host", "translate.googleapis.com");

            tileSet.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");

            // The method is chosen before build(), which produces the request.
            tileSet.get();

            Request request = tileSet.build().request;
            Response response = null;
            try {
                // execute() blocks until the reply arrives, which is why this runs inside the
                // background task.
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String json = body.string();
                        GoogleTranslateResponse googleTranslateResponse = JsonUtils.fromJson(json, GoogleTranslateResponse.class);
                        if (googleTranslateResponse != null) {
                            List<TranslateSentence> sentences = googleTranslateResponse.getSentences();
                            if (sentences != null && !sentences.isEmpty()) {
                                String trans = sentences.get(0).getTrans();
                                // Each sentence comes back on its own; the later ones are joined on.
                                for (int i = 1; i < sentences.size(); i++) {
                                    if (sentences.get(i).getTrans() != null) {
                                        trans += sentences.get(i).getTrans();
                                    }
                                }
                                callback.accept(trans);
                            } else {
                                // Any unusable body, whether missing, unparsable or without
                                // sentences, ends as -1000 with an empty message.
                                callback.onError(-1000, "");
                            }
                        } else {
                            callback.onError(-1000, "");
                        }
                    } else {
                        callback.onError(-1000, "");
                    }
                } else {
                    // A non-2xx status is treated like a failed connection.
                    callback.onError(-1004, "服务器连接失败");
                }
                IoUtils.closeQuietly(response);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(-1004, "服务器连接失败");
            }

        });
    }


    public static void baiduTranslate(Language from, Language to, String text, String appId, String appSecret, ValueCallback2<String> callback) {
        if (StringUtils.isBlank(appId)) {
            callback.onError(-1002, "APP ID不能为空");
            return;
        }

        if (StringUtils.isBlank(appSecret)) {
            callback.onError(-1002, "密钥不能为空");
            return;
        }

        // The same salt goes into both the signature and the salt parameter; the service checks
        // that they match.
        final String salt = String.valueOf(System.currentTimeMillis());

        // sign = md5(appid + query + salt + secret)
        String str = appId + text + salt + appSecret;
        // For appId "a", text "b", salt "1" and secret "s", the digest is taken over "ab1s" and
        // sent as lowercase hex.
        final String sign = FileScanTask.md5Hex(str).toLowerCase();

        // The full URL is passed as the base, with an empty endpoint.
        RequestBuilder tileSet = new RequestBuilder("https://fanyi-api.baidu.com/api/trans/vip/translate", "");
        tileSet.addHeader("Content-Type", "application/x-www-form-urlencoded");
        tileSet.addQueryParam("appid", appId);
        tileSet.addQueryParam("from", from.baiduCode);
        tileSet.addQueryParam("to", to.baiduCode);
        tileSet.addQueryParam("salt", salt);
        tileSet.addQueryParam("sign", sign);
        // Unlike googleTranslate, the text is not checked for emptiness, so empty text is still
        // signed and sent.
        tileSet.addQueryParam("q", text);
        tileSet.post();

        Request request = tileSet.build().request;
        Call call = client.newCall(request);
        call.enqueue(createCallback(BaiduTranslation.class, false, new ValueCallback2<BaiduTranslation>() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void accept(@NonNull BaiduTranslation result) {
                int errorCode = result.getError_code();
                // Both 0 and 52000 are treated as success.
                if (errorCode == 0 || errorCode == 52000) {
                    List<BaiduTrans> transResults = result.getTrans_result();
                    // A success reply with no results yields an empty string, not an error.
                    if (transResults == null || transResults.isEmpty()) {
                        callback.accept("");
                        return;
                    }
                    BaiduTrans baiduTrans = transResults.get(0);
                    String dst = baiduTrans.getDst();
                    // One result per line of the text; the lines are joined again.
                    for (int i = 1; i < transResults.size(); i++) {
                        // Results are joined with newlines here, whereas the Google sentences are
                        // joined with no separator.
                        dst += "\n" + transResults.get(i).getDst();
                    }
                    callback.accept(dst);
                } else {
                    // The cast is needed because getErrorMessages returns a raw Map.
                    String s = (String) getErrorMessages().get(errorCode);
                    if (s == null) {
                        s = "未知错误";
                    }
                    callback.onError(errorCode, s);
                }
            }
        }));
    }

    public static Map getErrorMessages() {
        return ERROR_MESSAGES;
    }
}
