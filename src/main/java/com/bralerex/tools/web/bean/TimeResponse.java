/*
 * Web response with a timestamp and its text form. Mask 3 makes the parent store code 0 and an
 * empty message, so isSuccess is false until setCode(1000); a null time_str makes the constructor
 * or the setter throw.
 */
package com.bralerex.tools.web.bean;

import kotlin.jvm.internal.Intrinsics;

public final class TimeResponse extends WebResponse {
    private long time_stamp;
    private String time_str;

    public TimeResponse(long time_stamp, String time_str) {
        super(0, null, 3, null);
        Intrinsics.checkNotNullParameter(time_str, "time_str");
        this.time_stamp = time_stamp;
        this.time_str = time_str;
    }

    public final long getTime_stamp() {
        return time_stamp;
    }

    public final String getTime_str() {
        return time_str;
    }

    public final void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public final void setTime_str(String time_str) {
        Intrinsics.checkNotNullParameter(time_str, "<set-?>");
        this.time_str = time_str;
    }
}
