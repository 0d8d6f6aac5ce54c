/*
 * Runs user scripts in a WebView that exposes the ROM to JavaScript as RomApi, and reduces each
 * result to an Integer. queryValue registers the interface once, runs the RomApi init script, and
 * runs the user script only in that script's callback. The user script is rewritten to return its
 * last statement and wrapped in a function, and its string result is parsed.
 */
package app.dornelor;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;

import com.bralerex.tools.activity.RomBaseActivity;

import java.util.regex.Pattern;

import app.app.core.core.core.util.StringUtils;
import app.rom.bridge.RomApiInterface;
import app.gba.editor.core.rom.RomAccessor;
import app.util.FormatTemplate;

public class MapInfo extends WebViewHolder {
    /**
     * Any run of leading minus signs is accepted, so "--5" passes here and is then turned into
     * MAX_VALUE by the parse fallback.
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("^(-)*[0-9]+$");
    public final RomAccessor romReader;
    public final FormatTemplate template;
    public boolean injected;

    public MapInfo(RomBaseActivity activity) {
        super(activity);
        this.injected = false;
        // The function wrapper lets the generated return statement run at top level.
        this.template = new FormatTemplate("(function(){%s}());");
        this.romReader = activity.getDataSource();
    }

    private void runWithToken(final String script, final ValueCallback<Integer> callback, final String token) {
        final FormatTemplate template = this.template;
        template.withArgs(toReturnStatement(script));
        evaluate(template.toString(), value -> {
            if (TextUtils.isEmpty(value) || !NUMBER_PATTERN.matcher(value).matches()) {
                callback.onReceiveValue(null);
                return;
            }
            // Results too long for an int are clamped.
            if (value.length() > 10) {
                // Negative overflows such as -3000000000 also give MAX_VALUE.
                callback.onReceiveValue(Integer.MAX_VALUE);
                return;
            }
            // A ten-character value can still overflow, e.g. "9999999999", which parseInt rejects.
            try {
                callback.onReceiveValue(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                callback.onReceiveValue(Integer.MAX_VALUE);
            }
        });
    }

    // Joins the statements with ';' and makes the last one the return value.
    public static String toReturnStatement(final String statement) {
        if (statement == null || statement.trim().isEmpty()) {
            return "return null;";
        }
        // The whole script is lowercased, string literals included, and split on newlines,
        // carriage returns, semicolons or a literal backslash-n; "x=1\ny" becomes "x=1;return y;".
        String[] codeLines = StringUtils.unescape(statement).toLowerCase().split("([\\n\\r;]|(\\\\n))+");
        StringBuilder code = new StringBuilder();
        String line;
        for (int i = 0; i < codeLines.length; i++) {
            line = codeLines[i].trim();
            // If the last piece is blank it is skipped, so no return is added.
            if (line.isEmpty()) continue;
            if (i == codeLines.length - 1) {
                code.append("return ").append(line).append(";");
            }
            else {
                code.append(line).append(";");
            }
        }
        return code.toString();
    }

    public void queryValue(@NonNull final String script, @NonNull final ValueCallback<Integer> callback) {
        ensureInjected();
        // The init script must finish before the user script runs, because the user script is
        // started only from its callback.
        evaluate(RomApiInterface.getInitScript(), token -> runWithToken(script, callback, token));
    }

    public final void ensureInjected() {
        if (injected) return;
        // The flag is set before registering, so the interface is added at most once per instance.
        injected = true;
        getWebView().addJavascriptInterface(new RomApiInterface(romReader), "RomApi");
        // An added object reaches scripts only from the next page load on, so a blank page is loaded.
        getWebView().loadUrl("about:blank");
    }
}
