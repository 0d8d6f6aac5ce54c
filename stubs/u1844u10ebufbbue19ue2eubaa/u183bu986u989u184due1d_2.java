package u1844u10ebufbbue19ue2eubaa;

import okhttp3.Call;

/**
 * Stand-in for the call class of an obfuscated HTTP library that no registry serves; it hands on
 * to an okhttp3 Call. Names are the obfuscated ones the app's callers use.
 */
public class u183bu986u989u184due1d_2 {
    public final Call call;

    public u183bu986u989u184due1d_2(Call call) {
        this.call = call;
    }

    /**
     * Sends the request on okhttp3's dispatcher threads and reports to the callback (okhttp3
     * enqueue).
     */
    public void ౚརჭবఎྋᢥ(ue20u999u10fcu99au99c_2 callback) {
        call.enqueue(callback);
    }
}
