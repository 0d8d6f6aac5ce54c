/*
 * Translates text through DashScope by one of two routes, chosen on each call. With an app ID set,
 * it builds an app-completion request by hand and posts it asynchronously through the shared
 * ApiCallbacks client. Otherwise it defers to the inherited translate call, and getEndpoint names
 * the compatible-mode chat endpoint. The app route reports through the caller's ValueCallback2,
 * either accept with the output text or onError with a code and message. setAppId must be called
 * before requestTranslation for the app route to be taken.
 */
package ai.translate.dashscope;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.app.core.core.core.util.StringUtils;
import app.db.callback.ValueCallback2;
import app.cache.Language;
import app.cache.ExtensionFragment;
import app.cache.JsonList;
import app.crashlog.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DashScopeTranslator extends TileFormat {
    /**
     * Null or empty means requestTranslation takes the inherited route.
     */
    public String appId = null;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    // 通过应用 ID 调用 DashScope 应用补全接口
    public final void translateByApp(Language fromLang, Language toLang, String instruction, String originalText, ValueCallback2<String> callback) {
        // apiKey is inherited; without it no request is built and the callback receives -1002
        // synchronously on the caller's thread.
        if (StringUtils.isEmpty(apiKey)) {
            callback.onError(-1002, "API key 不能为空");
            return;
        }
        // A non-empty instruction is wrapped in backticks between newlines and placed ahead of the
        // prompt's language line; null or empty adds nothing.
        String instructionSection = StringUtils.isNotEmpty(instruction) ? ("\n`" + instruction + "`\n") : (""); // 指令插入
        // The system prompt fills in the source and target language names, then uses each
        // language's howAreYou text as a one-shot example pair.
        ExtensionFragment systemMessage = new ExtensionFragment()
                .put("role", "system")
                .put("content", String.format("你是一个翻译器(专注于宝可梦相关文本翻译)\n%s用户输入%s，你转换成%s，仅输出对应内容即可，不要解释\n例如：\n用户：%s\n你：%s", instructionSection, fromLang.name, toLang.name, fromLang.howAreYou, toLang.howAreYou));

        ExtensionFragment userMessage = new ExtensionFragment()
                .put("role", "user")
                .put("content", originalText);
        JsonList messages = new JsonList();
        messages.put(systemMessage);
        messages.put(userMessage);
        ExtensionFragment input = new ExtensionFragment()
                .put("messages", messages);
        // The body nests the two messages under input.messages, alongside empty parameters and
        // debug objects.
        ExtensionFragment jsonBody = new ExtensionFragment()
                .put("input", input)
                .put("parameters", new ExtensionFragment())
                .put("debug", new ExtensionFragment());

        // 构建请求
        Request request = new Request.Builder()
                .url(String.format("https://dashscope.aliyuncs.com/api/v1/apps/%s/completion", appId))
                .header("Authorization", "Bearer " + apiKey)
                .header("Content-Type", "application/json")
                .post(RequestBody.create(jsonBody.toString(), MediaType.parse("application/json")))
                .build();

        // 发起请求
        ApiCallbacks.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Any transport failure collapses to code -1000; the exception detail is not
                // passed on.
                callback.onError(-1000, "网络错误");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read only on a 2xx status with a body present, so a non-success or
                // empty reply falls into the error branch below.
                final String responseJson = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                if (responseJson == null || responseJson.isEmpty()) {
                    int code = response.code();
                    // errorMessage returns null here for every code, so callers see the HTTP
                    // reason phrase from response.message().
                    String errorMessage = errorMessage(code);
                    if (errorMessage == null) {
                        errorMessage = response.message();
                    }
                    response.close();
                    callback.onError(code, errorMessage);
                    return;
                }
                ExtensionFragment jsonMap = new ExtensionFragment(responseJson);
                // The expected reply shape is {"output":{"text":...}}; a missing output or empty
                // text yields -1001 with an empty message.
                ExtensionFragment output = jsonMap.getSafeJSONObject("output");
                String content = output != null ? output.getString("text") : null;
                if (content == null || content.isEmpty()) {
                    callback.onError(-1001, "");
                    return;
                }

                // 调回
                callback.accept(content);
            }
        });
    }

    /**
     * For example, appId null or "" goes through translate, and any other value goes through
     * translateByApp.
     */
    public void requestTranslation(Language fromLang, Language toLang, String instruction, String originalText, ValueCallback2<String> callback) {
        if (TextUtils.isEmpty(appId)) {
            translate(fromLang, toLang, instruction, originalText, callback);
        } else {
            translateByApp(fromLang, toLang, instruction, originalText, callback);
        }
    }

    @Override
    public String errorMessage(int code) {
        return null;
    }

    @Override
    public String getEndpoint() {
        // Only the inherited route uses this address; the app route builds its own URL from appId
        // instead.
        return "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions";
    }
}
