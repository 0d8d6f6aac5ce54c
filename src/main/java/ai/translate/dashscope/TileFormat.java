/*
 * Translates text by posting a two-message chat-completions request to the endpoint a subclass
 * supplies, then hands the reply content to the callback. The first message is a system prompt
 * naming the source and target languages, and the second is the user's text. apiKey and model must
 * be set through their setters before translate runs, or it fails at once with code -1002. The
 * request is enqueued on the inherited client, so results and network or HTTP errors reach the
 * callback from the OkHttp Callback rather than from translate itself. Subclasses turn HTTP status
 * codes into messages through errorMessage.
 */
package ai.translate.dashscope;

import androidx.annotation.NonNull;

import com.bralerex.tools.web.bean.ChatChoice;
import com.bralerex.tools.web.bean.ChatCompletion;
import com.bralerex.tools.web.bean.ChatMessage;

import java.io.IOException;

import app.app.core.core.core.util.StringUtils;
import app.db.callback.ValueCallback2;
import app.cache.Language;
import app.cache.ExtensionFragment;
import app.cache.JsonList;
import app.util.JsonUtils;
import app.crashlog.ApiCallbacks;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * 基于 chat completions 接口的翻译基类
 */
public abstract class TileFormat extends ApiCallbacks {
    public String apiKey;
    public String model;

    public abstract String getEndpoint();

    public abstract String errorMessage(int code);

    public void setModel(String model) {
        this.model = model;
    }

    public void translate(Language from, Language to, String term, String src, ValueCallback2<String> callback) {
        if (StringUtils.isEmpty(this.apiKey)) {
            callback.onError(-1002, "API key 不能为空");
            return;
        }
        if (StringUtils.isEmpty(this.model)) {
            callback.onError(-1002, "模型名称不能为空");
            return;
        }

        // An optional glossary goes into the system prompt wrapped in backticks on its own line; a
        // null or empty term inserts nothing.
        String terminologySection = StringUtils.isNotEmpty(term) ? "\n`" + term + "`\n" : "";

        // The prompt's example pair uses each language's howAreYou text, so the model sees one
        // sample of a source phrase next to its target equivalent.
        ExtensionFragment systemMsg = new ExtensionFragment()
                .put("role", "system")
                .put("content", String.format(
                        "你是一个翻译器(专注于宝可梦相关文本翻译)\n%s用户输入%s，你转换成%s，仅输出对应内容即可，不要解释\n例如：\n用户：%s\n你：%s",
                        terminologySection,
                        from.name, to.name,
                        from.howAreYou, to.howAreYou
                ));

        ExtensionFragment userMsg = new ExtensionFragment()
                .put("role", "user")
                .put("content", src);

        JsonList messages = new JsonList();
        messages.put(systemMsg);
        messages.put(userMsg);

        ExtensionFragment request = new ExtensionFragment()
                .put("model", this.model)
                .put("messages", messages)
                .put("temperature", 0.2);

        Request.Builder rb = new Request.Builder();
        rb.url(getEndpoint());
        rb.addHeader("Authorization", "Bearer " + this.apiKey);
        rb.addHeader("Content-Type", "application/json");
        rb.post(RequestBody.create(request.toString(), MediaType.parse("application/json")));
        Request req = rb.build();
        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onError(-1000, "网络错误");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = null;
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseBody = body.string();
                    }
                }
                // A non-2xx status ends up here, and so does a 2xx reply with a missing or empty
                // body. In that second case the code is a success code that errorMessage usually
                // has no entry for, so response.message() is reported instead.
                if (responseBody == null || responseBody.isEmpty()) {
                    response.close();
                    int responseCode = response.code();
                    String message = errorMessage(responseCode);
                    if (message == null) {
                        message = response.message();
                    }
                    callback.onError(responseCode, message);
                    return;
                }

                ChatCompletion chatCompletion = JsonUtils.fromJson(responseBody, ChatCompletion.class);
                String content = null;
                if (chatCompletion != null) {
                    ChatChoice chatChoice = chatCompletion.lastChatChoice();
                    if (chatChoice != null) {
                        ChatMessage message = chatChoice.getMessage();
                        if (message != null) {
                            content = message.getContent();
                        }
                    }
                }
                // A reply whose parsed last choice has no non-empty message content is reported as
                // -1001 with an empty message.
                if (content != null && !content.isEmpty()) {
                    callback.accept(content);
                } else {
                    callback.onError(-1001, "");
                }
            }
        });
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

}
