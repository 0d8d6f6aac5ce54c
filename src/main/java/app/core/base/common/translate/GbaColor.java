/*
 * Translates single strings through one of five remote engines picked by a saved setting, and
 * keeps the results in a per-engine disk cache so repeated requests skip the network. translate
 * first asks cacheLookup for an MD5 key built from the languages, the text and the active engine's
 * credentials, model and prompt. On a miss it sends the text to the engine, and a wrapping
 * callback trims, escapes and stores the reply under that same key before passing it on. Engine,
 * languages and credentials live in one preferences store, and every setter commits at once.
 * setupSpinners binds two spinners to the source and target language, and the test methods send a
 * fixed sample to check credentials.
 */
package app.core.base.common.translate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.activity.AppContext;
import app.activity.FileScanTask;
import app.app.core.core.core.util.StringUtils;
import ai.translate.dashscope.ApiKeyTranslator;
import ai.translate.dashscope.DashScopeTranslator;
import ai.translate.dashscope.DeepSeekTranslator;
import app.crashlog.BaseListAdapter;
import app.db.callback.ValueCallback2;
import app.util.PrefsHelper;
import app.util.ToastUtil;
import app.assets.io.FileUtils2;
import app.assets.io.FileDeleter;
import app.assets.io.RomAccessor;
import app.ui.dialog.GameLoader;
import app.cache.Language;
import app.cache.DiffAdapter;
import kotlin.Pair;

public class GbaColor {
    /**
     * Single store for every setting below; the constructor reads engine and languages back from
     * it, and each setter writes and commits immediately.
     */
    public PrefsHelper prefs = PrefsHelper.create("TextTranslator");
    /**
     * These defaults only apply when nothing is saved yet, because the constructor replaces them
     * using prefs.getEnum with these values as fallbacks.
     */
    public DiffAdapter transEngine = DiffAdapter.GOOGLE;
    public GameLoader loadingDialog;

    public Language sourceLanguage = Language.ENGLISH;
    public Language targetLanguage = Language.CHINESE_SIMPLIFIED;
    /**
     * Maps each shown language to its spinner position; rebuilt by setupSpinners, so until then
     * every lookup through indexOfLanguage yields 0.
     */
    public HashMap<Language, Integer> languageIndex = new HashMap<>();

    /**
     * Translators are created on first use by translate or a test method and then reused, with key
     * and model set again before every request.
     */
    public DeepSeekTranslator deepSeekTranslator;
    public DashScopeTranslator dashScopeTranslator;
    public ApiKeyTranslator apiKeyTranslator;

    /**
     * Cache with one in-memory map and one append-only text file per engine, under translateCache
     * in the app's external files dir; every file is read in full when the set is built.
     */
    public static class TileSet {
        public File dir;
        public Map<DiffAdapter, Map<String, String>> maps = new HashMap<>();

        public TileSet() {
            dir = new File(AppContext.getContext().getExternalFilesDir(""), "translateCache");
            FileUtils2.ensureDir(dir);

            // Every DiffAdapter gets a map here, even one with no file, so get, put and clear
            // can call maps.get(temp) without a null check.
            for (DiffAdapter temp : DiffAdapter.values()) {
                Map<String, String> map = new HashMap<>();
                // Each line is key=value, split at the first '=', so a value may itself contain
                // '=': "k=a=b" gives key "k", value "a=b". Lines without '=' are skipped, and a
                // later line with the same key replaces an earlier one.
                for (String line : RomAccessor.readLines(fileFor(temp))) {
                    int index = line.indexOf('=');
                    if (index < 0) {
                        continue;
                    }
                    map.put(line.substring(0, index), line.substring(index + 1));
                }

                maps.put(temp, map);
            }
        }
        /**
         * Joins the parts with no separator, enums by name() and others by their string form, then
         * hashes to MD5 hex; the fixed-length hex key holds no '=' or newline, which the file
         * format needs.
         */
        public String buildKey(Object... temps) {
            StringBuilder sb = new StringBuilder();
            for (Object temp : temps) {
                if (temp instanceof Enum) {
                    sb.append(((Enum<?>) temp).name());
                } else {
                    sb.append(temp);
                }
            }

            return FileScanTask.md5Hex(sb.toString());
        }
        /**
         * Clears both copies: the map for this engine is emptied and its file deleted, so nothing
         * comes back on the next load.
         */
        public void clear(DiffAdapter temp) {
            maps.get(temp).clear();
            FileDeleter.delete(fileFor(temp));
        }
        public long fileSize(DiffAdapter temp) {
            File file = fileFor(temp);
            // A missing file, e.g. right after clear, reports 0.
            return file.exists() ? file.length() : 0;
        }
        public File fileFor(DiffAdapter temp) {
            // The file name is the lowercased enum name, e.g. DEEP_SEEK becomes deep_seek.txt.
            return new File(dir, temp.name().toLowerCase() + ".txt");
        }
        public String get(String key, DiffAdapter temp) {
            return maps.get(temp).get(key);
        }
        public void put(String key, String value, DiffAdapter temp) {
            // Empty keys or values are never stored, so a cached empty translation cannot occur.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }

            maps.get(temp).put(key, value);
            // Appends rather than rewrites, so a repeated key leaves several lines and loading
            // keeps the last; the value must hold no newline, which translate ensures by escaping
            // it first.
            RomAccessor.appendLine(fileFor(temp), key + "=" + value);
        }
    }

    /**
     * Built lazily by the first cache-related call, which loads every engine's file from disk.
     */
    public TileSet cache = null;

    public GbaColor() {
        transEngine = prefs.getEnum("transEngine", transEngine);
        sourceLanguage = prefs.getEnum("sourceLanguage", sourceLanguage);
        targetLanguage = prefs.getEnum("targetLanguage", targetLanguage);
    }

    public DiffAdapter getTransEngine() {
        return transEngine;
    }

    public Language getSourceLanguage() {
        return sourceLanguage;
    }

    @Nullable
    public final Pair<String, String> cacheLookup(String text) {
        if (!isCacheEnabled()) {
            return null;
        }

        if (cache == null) {
            cache = new TileSet();
        }

        // Credentials, model and prompt are part of the key, so changing any of them leaves older
        // entries unreachable instead of reusing them. For GOOGLE the hashed string is e.g.
        // "ENGLISH" + "CHINESE_SIMPLIFIED" + text.
        String key = "";
        switch (transEngine) {
            case GOOGLE: {
                key = cache.buildKey(sourceLanguage, targetLanguage, text);
                break;
            }
            case BAIDU: {
                key = cache.buildKey(sourceLanguage, targetLanguage, text, getBaiduTransAppId(), getBaiduTransAppKey());
                break;
            }
            case DEEP_SEEK: {
                key = cache.buildKey(sourceLanguage, targetLanguage, text, getDeepSeekApiKey(), getDeepSeekModelName(), getDeepSeekPrompt());
                break;
            }
            case BAI_LIAN: {
                key = cache.buildKey(sourceLanguage, targetLanguage, text, getBailianApiKey(), getBailianAppId(), getBailianModelName(), getBailianPrompt());
                break;
            }
            case OPEN_AI: {
                key = cache.buildKey(sourceLanguage, targetLanguage, text, getOpenAiApiUrl(), getOpenAiApiKey(), getOpenAiModelName(), getOpenAiPrompt());
                break;
            }
        }

        String result = cache.get(key, transEngine);
        return new Pair<>(key, result);
    }

    /**
     * The callback is always reached through TileFormat.postShared, both for cached and fresh
     * results and for errors.
     */
    public void translate(String sourceStr, @NonNull ValueCallback2<String> callback) {
        if (StringUtils.isEmpty(sourceStr)) {
            // A null input is answered with "", any other empty input with itself, and no request
            // is made.
            TileFormat.postShared(() -> callback.accept(sourceStr == null ? "" : sourceStr));
            return;
        }

        // get cache, and return
        Pair<String, String> cached = cacheLookup(sourceStr);
        // An empty or null cached value counts as a miss and falls through to a network request.
        if (cached != null && !TextUtils.isEmpty(cached.getSecond())) {
            TileFormat.postShared(() -> callback.accept(cached.getSecond()));
            return;
        }

        // request translation, and cache
        ValueCallback2<String> requestCb = new ValueCallback2<String>() {
            @Override
            public void accept(@NonNull String value) {
                // A reply that is blank after trimming becomes error -1000 and is not cached.
                value = value.trim();
                if (value.isEmpty()) {
                    TileFormat.postShared(() -> callback.onError(-1000, "翻译失败"));
                    return;
                }

                // escape line breaks before caching and returning the result
                value = value.replace("\n", "\\n");

                // cached is null only when caching is disabled, and then nothing is stored.
                if (cached != null) {
                    putCache(cached.getFirst(), value);
                }

                // Pads each Baidu request to at least the configured limit (default 1500 ms)
                // counted from requestStartTime: a reply after 400 ms sleeps 1100 ms before being
                // posted. The sleep runs on whatever thread calls accept.
                if (DiffAdapter.BAIDU.equals(transEngine)) {
                    long time = System.currentTimeMillis() - requestStartTime;
                    long delay = getBaiduTransLimitTime() - time;
                    if (delay > 0) {
                        TileFormat.sleepQuietly(delay);
                    }
                }

                // Google requests get the same padding with a fixed 800 ms floor.
                if (DiffAdapter.GOOGLE.equals(transEngine)) {
                    long time = System.currentTimeMillis() - requestStartTime;
                    long delay = 800 - time;
                    if (delay > 0) {
                        TileFormat.sleepQuietly(delay);
                    }
                }

                // Copied into a new local because value was reassigned and the lambda needs an
                // effectively final variable.
                String _value = value;
                TileFormat.postShared(() -> callback.accept(_value));
            }

            @Override
            public void onError(int code, String msg) {
                TileFormat.postShared(() -> callback.onError(code, msg));
            }
        };
        // Taken just before dispatch so the padding above measures the whole round trip.
        requestStartTime = System.currentTimeMillis();
        switch (transEngine) {
            case GOOGLE: {
                BaseListAdapter.googleTranslate(sourceLanguage, targetLanguage, sourceStr, requestCb);
                break;
            }
            case BAIDU: {
                BaseListAdapter.baiduTranslate(sourceLanguage, targetLanguage, sourceStr, getBaiduTransAppId(), getBaiduTransAppKey(), requestCb);
                break;
            }
            case DEEP_SEEK: {
                // Settings are reapplied on every request, so saved changes take effect on the
                // next call even with a reused translator.
                if (deepSeekTranslator == null) {
                    deepSeekTranslator = new DeepSeekTranslator();
                }
                deepSeekTranslator.setApiKey(getDeepSeekApiKey());
                deepSeekTranslator.setModel(getDeepSeekModelName());
                deepSeekTranslator.translate(sourceLanguage, targetLanguage, getDeepSeekPrompt(), sourceStr, requestCb);
                break;
            }
            case BAI_LIAN: {
                if (dashScopeTranslator == null) {
                    dashScopeTranslator = new DashScopeTranslator();
                }
                dashScopeTranslator.setApiKey(getBailianApiKey());
                dashScopeTranslator.setAppId(getBailianAppId());
                dashScopeTranslator.setModel(getBailianModelName());
                dashScopeTranslator.translate(sourceLanguage, targetLanguage, getBailianPrompt(), sourceStr, requestCb);
                break;
            }
            case OPEN_AI: {
                if (apiKeyTranslator == null) {
                    apiKeyTranslator = new ApiKeyTranslator();
                }
                apiKeyTranslator.setUrl(getOpenAiApiUrl());
                apiKeyTranslator.setApiKey(getOpenAiApiKey());
                apiKeyTranslator.setModel(getOpenAiModelName());
                apiKeyTranslator.translate(sourceLanguage, targetLanguage, getOpenAiPrompt(), sourceStr, requestCb);
                break;
            }
        }
    }

    /**
     * Stores into the map of the engine selected at the moment of this call, not at the moment of
     * the lookup.
     */
    public final void putCache(String key, String value) {
        if (cache == null) {
            cache = new TileSet();
        }

        cache.put(key, value, transEngine);
    }

    /**
     * Building the cache here loads every engine's file even when only one size is read.
     */
    public long cacheSize(DiffAdapter temp) {
        if (cache == null) {
            cache = new TileSet();
        }

        return cache.fileSize(temp);
    }

    public void clearCache(DiffAdapter temp) {
        if (cache == null) {
            cache = new TileSet();
        }

        cache.clear(temp);
    }

    public void setLoadingDialog(GameLoader d) {
        this.loadingDialog = d;
    }

    public void setTransEngine(DiffAdapter type) {
        transEngine = type;
        prefs.putEnum("transEngine", type);
        prefs.commit();
    }

    public void setSourceLanguage(Language language) {
        sourceLanguage = language;
        prefs.putEnum("sourceLanguage", language);
        prefs.commit();
    }

    public void setTargetLanguage(Language language) {
        targetLanguage = language;
        prefs.putEnum("targetLanguage", language);
        prefs.commit();
    }

    public Language getTargetLanguage() {
        return targetLanguage;
    }

    public boolean isCacheEnabled() {
        // Caching is on unless it was explicitly turned off.
        return prefs.getBoolean("cacheEnable", true);
    }

    public void setCacheEnabled(boolean enabled) {
        prefs.putBoolean("cacheEnable", enabled);
        prefs.commit();
    }

    public String getBaiduTransAppId() {
        return prefs.getString("BaiduTransAppId");
    }

    public void setBaiduTransAppId(String text) {
        prefs.putString("BaiduTransAppId", text);
        prefs.commit();
    }

    /**
     * API keys for Baidu, Bailian, DeepSeek and OpenAI use the encrypted get/secure put pair; all
     * other values are stored plainly.
     */
    public String getBaiduTransAppKey() {
        return prefs.getEncryptedString("BaiduTransAppKey");
    }

    public void setBaiduTransAppKey(String text) {
        prefs.putSecureString("BaiduTransAppKey", text);
        prefs.commit();
    }

    public long getBaiduTransLimitTime() {
        // Default 1500 ms, the minimum Baidu request duration enforced in translate.
        return prefs.getLong("BaiduTransLimitTime", 1500);
    }

    public void setBaiduTransLimitTime(long text) {
        prefs.putLong("BaiduTransLimitTime", text);
        prefs.commit();
    }

    public String getBailianAppId() {
        return prefs.getString("BailianAppId");
    }

    public void setBailianAppId(String text) {
        prefs.putString("BailianAppId", text);
        prefs.commit();
    }

    public String getBailianModelName() {
        return prefs.getString("BailianModelName");
    }

    public void setBailianModelName(String text) {
        prefs.putString("BailianModelName", text);
        prefs.commit();
    }

    public String getBailianApiKey() {
        return prefs.getEncryptedString("BailianApiKey");
    }

    public void setBailianApiKey(String text) {
        prefs.putSecureString("BailianApiKey", text);
        prefs.commit();
    }

    public String getBailianPrompt() {
        return prefs.getString("BailianPrompt");
    }

    public void setBailianPrompt(String text) {
        prefs.putString("BailianPrompt", text);
        prefs.commit();
    }

    public String getDeepSeekApiKey() {
        return prefs.getEncryptedString("DeepSeekApiKey");
    }

    public void setDeepSeekApiKey(String text) {
        prefs.putSecureString("DeepSeekApiKey", text);
        prefs.commit();
    }

    public String getDeepSeekModelName() {
        // Falls back to "deepseek-chat" when no model name is saved.
        return prefs.getString("DeepSeekModelName", "deepseek-chat");
    }

    public void setDeepSeekModelName(String text) {
        prefs.putString("DeepSeekModelName", text);
        prefs.commit();
    }

    public String getDeepSeekPrompt() {
        return prefs.getString("DeepSeekPrompt");
    }

    public void setDeepSeekPrompt(String text) {
        prefs.putString("DeepSeekPrompt", text);
        prefs.commit();
    }

    public String getOpenAiApiUrl() {
        return prefs.getString("OpenAiApiUrl");
    }

    public void setOpenAiApiUrl(String text) {
        prefs.putString("OpenAiApiUrl", text);
        prefs.commit();
    }

    public String getOpenAiApiKey() {
        return prefs.getEncryptedString("OpenAiApiKey");
    }

    public void setOpenAiApiKey(String text) {
        prefs.putSecureString("OpenAiApiKey", text);
        prefs.commit();
    }

    public String getOpenAiModelName() {
        return prefs.getString("OpenAiModelName");
    }

    public void setOpenAiModelName(String text) {
        prefs.putString("OpenAiModelName", text);
        prefs.commit();
    }

    public String getOpenAiPrompt() {
        return prefs.getString("OpenAiPrompt");
    }

    public void setOpenAiPrompt(String text) {
        prefs.putString("OpenAiPrompt", text);
        prefs.commit();
    }

    public int indexOfLanguage(Language language) {
        Integer index = languageIndex.get(language);
        // Languages not in the current list, such as CHINESE_CLASSICAL while Google is selected,
        // map to position 0.
        return index == null ? 0 : index;
    }

    public void setupSpinners(Spinner spinnerLeft, Spinner spinnerRight) {
        Context ctx = spinnerLeft.getContext();
        List<Language> languages = new ArrayList<>(Arrays.asList(Language.values()));
        boolean isGoogle = DiffAdapter.GOOGLE.equals(transEngine);
        if (isGoogle) {
            // Google's list omits CHINESE_CLASSICAL, shifting later positions, so languageIndex is
            // rebuilt from this filtered list to match the adapters.
            languages.remove(Language.CHINESE_CLASSICAL);
        }

        languageIndex.clear();
        for (int i = 0; i < languages.size(); i++) {
            languageIndex.put(languages.get(i), i);
        }

        spinnerLeft.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, languages));
        spinnerRight.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, languages));

        // Saves the pick as source; if it equals the target, the right spinner moves to the old
        // source, swapping the pair. E.g. source ENGLISH, target CHINESE_SIMPLIFIED, pick
        // CHINESE_SIMPLIFIED on the left: source becomes CHINESE_SIMPLIFIED and the right shows
        // ENGLISH, which its listener saves as target.
        spinnerLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Language srcLang = getSourceLanguage();
                Language newLang = (Language) spinnerLeft.getSelectedItem();
                setSourceLanguage(newLang);
                if (newLang.equals(getTargetLanguage())) {
                    spinnerRight.setSelection(indexOfLanguage(srcLang));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Mirror of the left listener: the new target is saved, and if it equals the source the
        // left spinner takes the old target.
        spinnerRight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Language tgtLang = getTargetLanguage();
                Language newLang = (Language) spinnerRight.getSelectedItem();
                setTargetLanguage(newLang);
                if (newLang.equals(getSourceLanguage())) {
                    spinnerLeft.setSelection(indexOfLanguage(tgtLang));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With Google, a saved CHINESE_CLASSICAL cannot be shown, so traditional Chinese is shown
        // instead, or simplified when traditional is already the other side. Only the selection
        // changes here; the listeners save the shown value once they run.
        Language srcLang = getSourceLanguage();
        Language tgtLang = getTargetLanguage();
        if (isGoogle) {
            if (Language.CHINESE_CLASSICAL.equals(sourceLanguage)) {
                srcLang = Language.CHINESE_TRADITIONAL;
                if (srcLang.equals(targetLanguage)) {
                    srcLang = Language.CHINESE_SIMPLIFIED;
                }
            }
            if (Language.CHINESE_CLASSICAL.equals(targetLanguage)) {
                tgtLang = Language.CHINESE_TRADITIONAL;
                if (tgtLang.equals(sourceLanguage)) {
                    tgtLang = Language.CHINESE_SIMPLIFIED;
                }
            }
        }
        spinnerLeft.setSelection(indexOfLanguage(srcLang));
        spinnerRight.setSelection(indexOfLanguage(tgtLang));
    }

    public void showLoading(String msg) {
        // Does nothing until a dialog is set through setLoadingDialog.
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.setMessage(msg);
        loadingDialog.show2();
    }

    public void hideLoading() {
        if (loadingDialog == null) {
            return;
        }

        loadingDialog.dismiss();
    }

    public void showTestingDialog() {
        showLoading("正在测试...");
    }

    /**
     * Test methods use the credentials passed in rather than saved ones, send a fixed sample with
     * an empty prompt, and report through testCallback; nothing is cached. They also overwrite
     * settings on the shared translators, which translate sets again before its next request.
     */
    public void testBaidu(String appId, String appKey) {
        showTestingDialog();
        BaseListAdapter.baiduTranslate(Language.CHINESE_SIMPLIFIED, Language.ENGLISH, "你好", appId, appKey, testCallback);
    }

    public void testDeepSeek(String appKey) {
        showTestingDialog();

        if (deepSeekTranslator == null) {
            deepSeekTranslator = new DeepSeekTranslator();
        }
        deepSeekTranslator.setApiKey(appKey);
        deepSeekTranslator.setModel(getDeepSeekModelName());
        deepSeekTranslator.translate(Language.CHINESE_SIMPLIFIED, Language.ENGLISH, "", "你好", testCallback);
    }

    public void testBailian(String appKey, String appId, String model) {
        showTestingDialog();

        if (dashScopeTranslator == null) {
            dashScopeTranslator = new DashScopeTranslator();
        }
        dashScopeTranslator.setApiKey(appKey);
        dashScopeTranslator.setAppId(appId);
        dashScopeTranslator.setModel(model);
        dashScopeTranslator.translate(Language.CHINESE_SIMPLIFIED, Language.ENGLISH, "", "你好", testCallback);
    }

    public void testOpenAi(String url, String token, String model) {
        showTestingDialog();

        if (apiKeyTranslator == null) {
            apiKeyTranslator = new ApiKeyTranslator();
        }
        apiKeyTranslator.setUrl(url);
        apiKeyTranslator.setApiKey(token);
        apiKeyTranslator.setModel(model);
        apiKeyTranslator.translate(Language.CHINESE_SIMPLIFIED, Language.ENGLISH, "", "你好", testCallback);
    }

    /**
     * Any non-empty reply counts as success and any error as failure; both paths dismiss the
     * loading dialog.
     */
    public final ValueCallback2<String> testCallback = new ValueCallback2<String>() {
        @Override
        public void accept(@NonNull String value) {
            ToastUtil.showToast(value.isEmpty() ? "测试失败" : "测试成功", 1);
            hideLoading();
        }

        @Override
        public void onError(int code, String msg) {
            ToastUtil.showToast("测试失败", 1);
            hideLoading();
        }
    };

    /**
     * One value per instance, set just before each request is sent and read in the reply callback
     * to compute the padding.
     */
    public long requestStartTime = 0;
}
