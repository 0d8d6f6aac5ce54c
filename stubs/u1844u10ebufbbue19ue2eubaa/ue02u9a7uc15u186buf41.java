package u1844u10ebufbbue19ue2eubaa;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the client class of an obfuscated HTTP library that no registry serves; it hands
 * on to okhttp3. It is an okhttp3 OkHttpClient itself, so callers may also use okhttp3's own
 * newCall with an okhttp3 Request. Names are the obfuscated ones the app's callers use.
 */
public class ue02u9a7uc15u186buf41 extends OkHttpClient {

    public ue02u9a7uc15u186buf41(OkHttpClient.Builder builder) {
        super(builder);
    }

    /**
     * Prepares the request for sending (okhttp3 newCall).
     */
    public u183bu986u989u184due1d_2 ตᡢᢗஓৰ(u1839u10dduf8auc6auc23uba3 request) {
        return new u183bu986u989u184due1d_2(newCall(request.request));
    }

    /**
     * Builder of the client with its connect, read and write timeouts.
     */
    public static class u988u10e2uf9au18a6u1884u184bu1883uc38 {
        public final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // connect timeout
        public u988u10e2uf9au18a6u1884u184bu1883uc38 იৠཿჩమ(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        // read timeout
        public u988u10e2uf9au18a6u1884u184bu1883uc38 Ⴤதᠨᡩྟ(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        // write timeout
        public u988u10e2uf9au18a6u1884u184bu1883uc38 ჰএ௨ཎৎ(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        // build
        public ue02u9a7uc15u186buf41 ঈტྚᢦᢄᡋᢃస() {
            return new ue02u9a7uc15u186buf41(builder);
        }
    }
}
