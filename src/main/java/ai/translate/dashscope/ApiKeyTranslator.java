/*
 * Runs the inherited translate call only once a caller-supplied endpoint address is set.
 * getEndpoint returns that same address, and errorMessage supplies no custom text for any code.
 */
package ai.translate.dashscope;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.db.callback.ValueCallback2;
import app.cache.Language;

public class ApiKeyTranslator extends TileFormat {
    public String apiUrl = null;

    public void translateIfUrlSet(Language fromLang, Language toLang, String instruction, String originalText, @NonNull ValueCallback2<String> callback) {
        // A null or empty address stops here with code -1002 before any request is made.
        if (TextUtils.isEmpty(apiUrl)) {
            callback.onError(-1002, "API接口地址不能为空");
            return;
        }
        translate(fromLang, toLang, instruction, originalText, callback);
    }

    public void setUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override
    public String getEndpoint() {
        return apiUrl;
    }

    @Override
    public String errorMessage(int code) {
        return null;
    }
}
