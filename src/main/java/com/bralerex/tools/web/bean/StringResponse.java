/*
 * Web response holding a string payload and a long decryptKey that stays 0 until set. The
 * two-argument constructor passes mask 1 up, so the parent stores code 0 and keeps the given
 * message; for example ("x", "ok") gives code 0 and message "ok".
 */
package com.bralerex.tools.web.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StringResponse extends WebResponse {
    private String data;
    private long decryptKey;

    // Bit 2 of mask selects the default (null) message
    public StringResponse(String data, String message, int mask, DefaultConstructorMarker marker) {
        this(data, (mask & 2) != 0 ? null : message);
    }

    public final String getData() {
        return data;
    }

    public final long getDecryptKey() {
        return decryptKey;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setDecryptKey(long decryptKey) {
        this.decryptKey = decryptKey;
    }

    public StringResponse(String data, String message) {
        super(0, message, 1, null);
        this.data = data;
    }
}
