/*
 * Base for web responses: an integer code plus a message, where only code 1000 counts as success.
 * The mask constructor swaps in defaults bit by bit, so mask 3 gives (0, ""), which is what the
 * no-argument constructor uses.
 */
package com.bralerex.tools.web.bean;

import app.core.tools.settings.StringUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class WebResponse extends StringUtils {

    private int code;
    private String message;

    // Bit 1 of mask selects the default code, bit 2 the default (empty) message
    public WebResponse(int code, String message, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : code, (mask & 2) != 0 ? "" : message);
    }

    public WebResponse() {
        this(0, null, 3, null);
    }

    public WebResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final boolean isSuccess() {
        // A default-built response has code 0 and reports false until the code is set to 1000.
        return code == 1000;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
