/*
 * Callback with two paths: an int status with a message, or a non-null value.
 */
package app.db.callback;

import androidx.annotation.NonNull;

public interface ValueCallback2<T> {
    void onError(int status, String message);
    void accept(@NonNull T value);
}
