package u1844u10ebufbbue19ue2eubaa;

import okhttp3.Request;

/**
 * Stand-in for the request class of an obfuscated HTTP library that no registry serves; it hands
 * on to an okhttp3 Request. Names are the obfuscated ones the app's callers use.
 */
public class u1839u10dduf8auc6auc23uba3 {
    public final Request request;

    public u1839u10dduf8auc6auc23uba3(Request request) {
        this.request = request;
    }

    /**
     * Builder of a request: url, headers and method.
     */
    public static class u988u10e2uf9au18a6u1884u184bu1883uc38 {
        public final Request.Builder builder = new Request.Builder();

        // url
        public u988u10e2uf9au18a6u1884u184bu1883uc38 ஏห்ྔᠺ(String url) {
            builder.url(url);
            return this;
        }

        // header: sets the header, replacing any value it had
        public u988u10e2uf9au18a6u1884u184bu1883uc38 ঈტྚᢦᢄᡋᢃస(String name, String value) {
            builder.header(name, value);
            return this;
        }

        // addHeader: adds a value beside those the header has
        public u988u10e2uf9au18a6u1884u184bu1883uc38 Ⴟྩᢟ༨ვ৲Ⴖე᠍(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        // get: a GET request, without a body
        public u988u10e2uf9au18a6u1884u184bu1883uc38 იৠཿჩమ() {
            builder.get();
            return this;
        }

        // post: a POST request with the form as its body
        public u988u10e2uf9au18a6u1884u184bu1883uc38 ภঙჼচজ(u10e5u1843ufa9u10feue13 body) {
            builder.post(body.body);
            return this;
        }

        // build
        public u1839u10dduf8auc6auc23uba3 ঠჽᡟႢྛი() {
            return new u1839u10dduf8auc6auc23uba3(builder.build());
        }
    }
}
