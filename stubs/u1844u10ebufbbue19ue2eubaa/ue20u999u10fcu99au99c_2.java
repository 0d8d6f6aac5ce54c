package u1844u10ebufbbue19ue2eubaa;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for the callback interface of an obfuscated HTTP library that no registry serves; it
 * hands on to okhttp3: it is an okhttp3 Callback whose onResponse and onFailure pass the call and
 * response on, wrapped, to the two obfuscated methods the app's callers implement.
 */
public interface ue20u999u10fcu99au99c_2 extends Callback {

    // onResponse
    void ঈტྚᢦᢄᡋᢃస(@NonNull u183bu986u989u184due1d_2 call, @NonNull u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException;

    // onFailure
    void ঠჽᡟႢྛი(@NonNull u183bu986u989u184due1d_2 call, @NonNull IOException e);

    @Override
    default void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        ঈტྚᢦᢄᡋᢃస(new u183bu986u989u184due1d_2(call), new u10e1u1824ubb8u1837uc34u10d9u1828(response));
    }

    @Override
    default void onFailure(@NonNull Call call, @NonNull IOException e) {
        ঠჽᡟႢྛი(new u183bu986u989u184due1d_2(call), e);
    }
}
