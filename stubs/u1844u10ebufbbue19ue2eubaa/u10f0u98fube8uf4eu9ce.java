package u1844u10ebufbbue19ue2eubaa;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Stand-in for the response body class of an obfuscated HTTP library that no registry serves; it
 * hands on to an okhttp3 ResponseBody. Names are the obfuscated ones the app's callers use.
 */
public class u10f0u98fube8uf4eu9ce implements Closeable {
    public final ResponseBody body;

    public u10f0u98fube8uf4eu9ce(ResponseBody body) {
        this.body = body;
    }

    // the whole body as text; closes the body
    public String ᡨణะᢍᠾ() throws IOException {
        return body.string();
    }

    // the body as a stream
    public InputStream ౚརჭবఎྋᢥ() {
        return body.byteStream();
    }

    // the body length in bytes, or -1 when unknown
    public long Ⴜᡫჵྙ_() {
        return body.contentLength();
    }

    @Override
    public void close() {
        body.close();
    }
}
