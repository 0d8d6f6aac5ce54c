package u1844u10ebufbbue19ue2eubaa;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the response class of an obfuscated HTTP library that no registry serves; it hands
 * on to an okhttp3 Response. Names are the obfuscated ones the app's callers use, and getHeader.
 */
public class u10e1u1824ubb8u1837uc34u10d9u1828 {
    public final Response response;

    public u10e1u1824ubb8u1837uc34u10d9u1828(Response response) {
        this.response = response;
    }

    // isSuccessful: status 200 to 299
    public boolean ქᡃྩჾณ() {
        return response.isSuccessful();
    }

    // body, null when the response has none
    @Nullable
    public u10f0u98fube8uf4eu9ce ౚརჭবఎྋᢥ() {
        ResponseBody body = response.body();
        return body == null ? null : new u10f0u98fube8uf4eu9ce(body);
    }

    // HTTP status code
    public int ႣᡈூᠠᢎடႺฤএஐพᢉ() {
        return response.code();
    }

    // HTTP status message
    public String ཀᡋফᠽ౯() {
        return response.message();
    }

    /**
     * The last value of the named header, or null when the response has none.
     */
    @Nullable
    public String getHeader(String name) {
        return response.header(name);
    }
}
