/*
 * Concrete chat-completions translator that only supplies the endpoint and maps HTTP status codes
 * to user-facing messages, while TileFormat builds, sends and parses the request.
 */
package ai.translate.dashscope;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.db.callback.ValueCallback2;
import app.cache.Language;

public class DeepSeekTranslator extends TileFormat {

    /**
     * Status codes missing from this map make errorMessage return null, so TileFormat falls back
     * to the response's own HTTP reason text.
     */
    public static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {
        {
            put(400, "请求体格式错误");
            put(401, "API key 错误，认证失败");
            put(402, "账号余额不足");
            put(422, "请求体参数错误");
            put(429, "请求速率达到上限");
            put(500, "服务器内部故障");
            put(503, "服务器繁忙");
        }
    };

    @Override
    public String errorMessage(int code) {
        return ERROR_MESSAGES.get(code);
    }

    public void translateText(Language from, Language to, String term, String src, @NonNull ValueCallback2<String> callback) {
        translate(from, to, term, src, callback);
    }

    @Override
    public String getEndpoint() {
        return "https://api.deepseek.com/chat/completions";
    }
}
