package app.util;

import androidx.annotation.Nullable;

import com.bralerex.tools.web.bean.StringResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import u1844u10ebufbbue19ue2eubaa.u10e1u1824ubb8u1837uc34u10d9u1828;
import u1844u10ebufbbue19ue2eubaa.u10f0u98fube8uf4eu9ce;

/**
 * JSON helpers on Gson for the server's replies and request values.
 */
public class JsonUtils {
    public static final Gson GSON = new Gson();

    /**
     * A value as request text: a String as it is, anything else as JSON.
     */
    public static String toJson(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return GSON.toJson(value);
    }

    /**
     * Null for null, empty or unreadable JSON.
     */
    @Nullable
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The response body read as JSON of clazz; null when there is no body or it is unreadable.
     */
    @Nullable
    public static <T> T fromJson(u10e1u1824ubb8u1837uc34u10d9u1828 response, Class<T> clazz) throws IOException {
        return fromJson(bodyText(response), clazz);
    }

    /**
     * A JSON array of clazz items; null for null, empty or unreadable JSON.
     */
    @Nullable
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The server's reply (code, message, data) read from the body. Never null: an unsuccessful
     * HTTP status, a missing or unreadable body gives a reply with the HTTP code and message,
     * which isSuccess() rejects.
     */
    public static StringResponse parseStringResponse(u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
        StringResponse result = null;
        if (response.ქᡃྩჾณ()) {
            result = fromJson(bodyText(response), StringResponse.class);
        }
        if (result == null) {
            result = new StringResponse(null, response.ཀᡋফᠽ౯());
            result.setCode(response.ႣᡈூᠠᢎடႺฤএஐพᢉ());
        }
        return result;
    }

    /**
     * As parseStringResponse, with the decrypt key taken from the reply's TimeStamp header.
     */
    public static StringResponse parseResponse(u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
        StringResponse result = parseStringResponse(response);
        result.setDecryptKey(NumberUtils.parseLong(response.getHeader("TimeStamp")));
        return result;
    }

    @Nullable
    public static String bodyText(u10e1u1824ubb8u1837uc34u10d9u1828 response) throws IOException {
        u10f0u98fube8uf4eu9ce body = response.ౚརჭবఎྋᢥ();
        return body == null ? null : body.ᡨణะᢍᠾ();
    }
}
