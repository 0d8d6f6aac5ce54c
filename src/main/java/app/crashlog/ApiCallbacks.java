/*
 * Keeps one shared client, built once with fixed durations, and turns its asynchronous responses
 * into typed results for a ValueCallback2. createCallback returns a handler that either unwraps a
 * StringResponse envelope and decrypts its data, or reads the raw body, then parses the JSON into
 * the requested class. Outcomes reach the callback as accept with the parsed object or as onError
 * with a code and message.
 */
package app.crashlog;

import androidx.annotation.NonNull;

import com.bralerex.tools.web.bean.StringResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.db.callback.ValueCallback2;
import app.util.JsonUtils;
import app.util.TextCipher;

import u1844u10ebufbbue19ue2eubaa.u10e1u1824ubb8u1837uc34u10d9u1828;
import u1844u10ebufbbue19ue2eubaa.u10f0u98fube8uf4eu9ce;
import u1844u10ebufbbue19ue2eubaa.u183bu986u989u184due1d_2;
import u1844u10ebufbbue19ue2eubaa.ue02u9a7uc15u186buf41;
import u1844u10ebufbbue19ue2eubaa.ue20u999u10fcu99au99c_2;

public class ApiCallbacks {

    /**
     * Used by every request made through this class and its subclass FileDownloader; assigned once
     * in the static block below.
     */
    public static final ue02u9a7uc15u186buf41 client;

    static {
        // The three builder calls take 10, 10 and 30 seconds; the client is built only after all
        // three are set.
        ue02u9a7uc15u186buf41.u988u10e2uf9au18a6u1884u184bu1883uc38 builder = new ue02u9a7uc15u186buf41.u988u10e2uf9au18a6u1884u184bu1883uc38();
        builder.იৠཿჩమ(10, TimeUnit.SECONDS);
        builder.Ⴤதᠨᡩྟ(10, TimeUnit.SECONDS);
        builder.ჰএ௨ཎৎ(30, TimeUnit.SECONDS);
        client = builder.ঈტྚᢦᢄᡋᢃస();
    }

    public static ue02u9a7uc15u186buf41 client() {
        return client;
    }

    public static <T> ue20u999u10fcu99au99c_2 createCallback(Class<T> clazz, boolean isWrapped, ValueCallback2<T> callback) {
        return new ue20u999u10fcu99au99c_2() {
            @Override
            public void ঈტྚᢦᢄᡋᢃస(@NonNull u183bu986u989u184due1d_2 request, @NonNull u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
                // json stays null, code 0 and message empty unless a branch below sets them; a
                // wrapped success whose decrypted text is empty therefore reaches onError with
                // code 0 and an empty message.
                String json = null;
                int code = 0;
                String message = "";

                // isWrapped selects the envelope format, where code and message come from the
                // parsed StringResponse instead of from the response itself.
                if (isWrapped) {
                    StringResponse r = JsonUtils.parseResponse(response);
                    if (r.isSuccess()) {
                        json = TextCipher.decrypt(r.getData(), r.getDecryptKey());
                    } else {
                        code = r.getCode();
                        message = r.getMessage();
                    }
                } else {
                    if (response.ქᡃྩჾณ()) {
                        u10f0u98fube8uf4eu9ce body = response.ౚརჭবఎྋᢥ();
                        if (body != null) {
                            json = body.ᡨణะᢍᠾ();
                        }
                    } else {
                        code = response.ႣᡈூᠠᢎடႺฤএஐพᢉ();
                        message = response.ཀᡋফᠽ౯();
                        // The error body is read and its text discarded; an IOException while
                        // reading it is ignored, so the response's code and message still reach
                        // onError.
                        u10f0u98fube8uf4eu9ce errorBody = response.ౚརჭবఎྋᢥ();
                        if (errorBody != null) {
                            try {
                                errorBody.ᡨణะᢍᠾ();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }

                if (json == null || json.isEmpty()) {
                    callback.onError(code, message);
                } else {
                    // A non-empty body that JsonUtils cannot map to clazz is reported as code
                    // -1001 with an empty message.
                    T t = JsonUtils.fromJson(json, clazz);
                    if (t == null) {
                        callback.onError(-1001, "");
                    } else {
                        callback.accept(t);
                    }
                }
            }

            @Override
            public void ঠჽᡟႢྛი(@NonNull u183bu986u989u184due1d_2 request, @NonNull IOException e) {
                // Failures with no response use the fixed code -1000, distinct from the -1001
                // parse failure.
                callback.onError(-1000, "网络错误");
            }
        };
    }
}
