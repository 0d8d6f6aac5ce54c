package u1844u10ebufbbue19ue2eubaa;

import okhttp3.FormBody;

/**
 * Stand-in for the form body class of an obfuscated HTTP library that no registry serves; it
 * hands on to an okhttp3 FormBody. Names are the obfuscated ones the app's callers use.
 */
public class u10e5u1843ufa9u10feue13 {
    public final FormBody body;

    public u10e5u1843ufa9u10feue13(FormBody body) {
        this.body = body;
    }

    // number of fields
    public int ஏห்ྔᠺ() {
        return body.size();
    }

    // name of field i
    public String ภঙჼচজ(int index) {
        return body.name(index);
    }

    // value of field i
    public String མᡜྦ১ோ(int index) {
        return body.value(index);
    }

    /**
     * Builder of a form body of name/value fields, in the order added.
     */
    public static class u988u10e2uf9au18a6u1884u184bu1883uc38 {
        public final FormBody.Builder builder = new FormBody.Builder();

        // add
        public u988u10e2uf9au18a6u1884u184bu1883uc38 ঈტྚᢦᢄᡋᢃస(String name, String value) {
            builder.add(name, value);
            return this;
        }

        // build
        public u10e5u1843ufa9u10feue13 ঠჽᡟႢྛი() {
            return new u10e5u1843ufa9u10feue13(builder.build());
        }
    }
}
