/*
 * Assembles one HTTP request around a URL joined from a base and a path, stamped with its creation
 * time as a TimeStamp header. Parameters collect in one store that get() writes into the query
 * string and post() turns into the request body, body values first passing through
 * TextCipher.buildSignature. build() works only after get() or post() has set the method.
 */
package app.crashlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.activity.AppContext;

import app.util.JsonUtils;
import app.util.TextCipher;

import u1844u10ebufbbue19ue2eubaa.u10e5u1843ufa9u10feue13;
import u1844u10ebufbbue19ue2eubaa.u1839u10dduf8auc6auc23uba3;

public class RequestBuilder {
    public final String url;
    /**
     * Passed with every body value to buildSignature; the two-argument constructor sets it to 2.
     */
    public final int retryCount;
    /**
     * Shared by query and body parameters; get() or post() decides which one they become.
     */
    public u10e5u1843ufa9u10feue13.u988u10e2uf9au18a6u1884u184bu1883uc38 params;
    /**
     * Set once at construction; sent as the TimeStamp header, used in every body signature and
     * added as a parameter by addCommonParams.
     */
    public long timestamp;
    /**
     * Stays null until get() or post() runs, and build() rejects a null method.
     */
    public String method;
    public u1839u10dduf8auc6auc23uba3.u988u10e2uf9au18a6u1884u184bu1883uc38 activity;

    public RequestBuilder(@NonNull String baseUrl, @NonNull String url) {
        this(baseUrl, url, 2);
    }
    public RequestBuilder(@NonNull String baseUrl, @NonNull String url, int retryCount) {
        timestamp = System.currentTimeMillis();
        method = null;
        params = new u10e5u1843ufa9u10feue13.u988u10e2uf9au18a6u1884u184bu1883uc38();
        activity = new u1839u10dduf8auc6auc23uba3.u988u10e2uf9au18a6u1884u184bu1883uc38();
        this.retryCount = retryCount;
        String path1 = baseUrl.replaceFirst("/$", "");
        String path2 = url.replaceFirst("^/", "");
        this.url = path1 + "/" + path2; // 拼接完整 URL
        activity.ஏห்ྔᠺ(this.url);
        activity.ঈტྚᢦᢄᡋᢃస("TimeStamp", String.valueOf(timestamp));
    }

    // 构建最终请求
    public u1839u10dduf8auc6auc23uba3 build() {
        if (this.method == null) {
            throw new IllegalArgumentException("Request method is null");
        }
        return activity.ঠჽᡟႢྛი();
    }

    // 设置 GET 请求
    public RequestBuilder get() {
        activity.იৠཿჩమ(); // 确保 GET 请求没有请求体
        u10e5u1843ufa9u10feue13 paramBase = params.ঠჽᡟႢྛი();
        // With no parameters the URL set in the constructor is kept as it is.
        if (paramBase.ஏห்ྔᠺ() > 0) {
            // Starts from the url field, not the current request URL, so calling get() again
            // rebuilds the query instead of appending a second copy.
            StringBuilder queryBuilder = new StringBuilder(url);
            if (!url.contains("?")) {
                queryBuilder.append("?");
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                queryBuilder.append("&");
            }

            for (int i = 0; i < paramBase.ஏห்ྔᠺ(); i++) {
                if (i > 0) {
                    queryBuilder.append("&");
                }
                // Pairs are written as name=value in index order, with & between them.
                queryBuilder.append(paramBase.ภঙჼচজ(i));
                queryBuilder.append("=");
                queryBuilder.append(paramBase.མᡜྦ১ோ(i));
            }
            activity.ஏห்ྔᠺ(queryBuilder.toString());
        }
        this.method = "GET";
        return this;
    }

    // 添加查询参数
    public RequestBuilder addQueryParam(@NonNull String name, @Nullable Object value) {
        // Only null and the empty String are skipped; other values are stored as their JSON text.
        if (value == null || "".equals(value)) {
            return this;
        }
        params.ঈტྚᢦᢄᡋᢃస(name, JsonUtils.toJson(value));
        return this;
    }

    public RequestBuilder addHeader(@NonNull String key, @NonNull String value) {
        activity.Ⴟྩᢟ༨ვ৲Ⴖე᠍(key, value);
        return this;
    }

    // 设置 POST 请求
    public RequestBuilder post() {
        // Sets the body from the parameters present now; addCommonParams and sign call this again
        // after adding theirs.
        activity.ภঙჼচজ(params.ঠჽᡟႢྛი());
        this.method = "POST";
        return this;
    }

    // 添加请求体参数
    public RequestBuilder addBodyParam(@NonNull String key, @Nullable Object value) {
        if (value == null || "".equals(value)) {
            return this;
        }
        String valueJson = JsonUtils.toJson(value);
        // The stored value is the buildSignature result for the JSON text, this builder's
        // timestamp and retryCount, not the JSON itself.
        params.ঈტྚᢦᢄᡋᢃస(key, TextCipher.buildSignature(valueJson, timestamp, retryCount));
        return this;
    }

    // 添加公共参数（应用、版本、时间戳）并设置 POST 请求
    public RequestBuilder addCommonParams() {
        addBodyParam("app", ServerConfig.appName);
        try {
            Context context = AppContext.getApplicationContext();
            // If the package lookup fails, versionName and versionCode are left out and the other
            // common parameters are still added.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            addBodyParam("versionName", info.versionName);
            addBodyParam("versionCode", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addBodyParam("timestamp", timestamp);
        return post();
    }

    // 签名：以请求地址作为签名参数（经 addBodyParam 的 buildSignature 加上时间戳和重试次数）并设置 POST 请求
    public RequestBuilder sign() {
        addBodyParam("sign", url);
        return post();
    }
}
