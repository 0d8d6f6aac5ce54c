/*
 * Reports app analytics through GbaColor.reportEvent: install and launch events, view events that
 * skip a title equal to the last one, and click events filtered by a shared throttle. Each track
 * method also builds an EventBuilder description. That description carries the given fields plus
 * fixed app name, package and version entries. State lives in the static fields lastTitle and
 * clickThrottle, which every caller shares.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.analytics.event.AnalyticsEvent;
import app.activity.AppContext;
import app.tools.core.crashlog.GbaColor;

public class TitleUtil {

    /**
     * Read once when the class is initialised, so AppContext must already hold the application
     * context before TitleUtil is first used.
     */
    public static final String APP_NAME = AppContext.getApplicationContext().getString(R.string.app_name);

    public static final ClickThrottle clickThrottle = new ClickThrottle();
    public static String lastTitle = null;
    public static void report(String title, String subitem) {
        GbaColor.reportEvent(AnalyticsEvent.crash(title, subitem));
    }

    /**
     * 参数相同的点击在600毫秒内只统计一次
     */
    public static class ClickThrottle {
        public long lastTime = 0;
        public String[] lastArgs = new String[0];
        /**
         * A different argument count is always allowed. Same-length arguments that differ are
         * always allowed. Identical arguments are blocked within 600 ms of the last allowed call
         * and allowed after that. For example, the same click at 1000 and 1500 passes once, but at
         * 1000 and 1700 it passes twice.
         */
        public boolean allow(long now, String... args) {
            boolean allowed = true;

            if (args.length == lastArgs.length) {
                boolean changed = false;
                for (int i = 0; i < args.length; i++) {
                    if (!args[i].equals(lastArgs[i])) {
                        changed = true;
                        break;
                    }
                }
                if (changed || now - lastTime <= 600) {
                    allowed = changed;
                }
            }

            if (allowed) {
                lastTime = now;
                // Only allowed calls move lastTime and lastArgs, so blocked repeats do not extend
                // the 600 ms window.
                lastArgs = args;
            }

            return allowed;
        }
    }

    public static class EventBuilder {

        public final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public static EventBuilder create() {
            return new EventBuilder();
        }

        public EventBuilder put(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            // These fixed fields are written into params on every call, overwriting any caller
            // values under the same keys.
            this.params.put("app_name", TitleUtil.getAppName());
            this.params.put("app_package_name", "com.bralerex.tools.beta");
            this.params.put("app_version", "2.0.3.7.beta");

            StringBuilder sb = new StringBuilder();
            sb.append("{ ");

            boolean isFirst = true;
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                String value = entry.getValue();
                // Entries with null or empty values are skipped, because TextUtils.isEmpty treats
                // both as empty.
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                if (!isFirst) {
                    sb.append(", ");
                }
                sb.append(entry.getKey());
                sb.append(":");
                sb.append(value);
                isFirst = false;
            }
            sb.append(" }");
            return sb.toString();
        }

        public void build(String eventName) {
            String eventDesc = eventName + "： " + toString();
        }
    }

    public static void trackFirstLaunch() {
        EventBuilder.create()
                .put("title", "app安装后首次打开")
                .build("激活事件");
        GbaColor.reportEvent(AnalyticsEvent.install());
    }

    public static void trackAppLaunch() {
        EventBuilder.create()
                .put("title", "app启动")
                .build("启动事件");
        GbaColor.reportEvent(AnalyticsEvent.launch());
    }

    public static String trackView(String title) {
        // This local copy holds the previous title, so the method returns the title seen before
        // this call: trackView(B) after A returns A. Null or empty input leaves the stored title
        // unchanged.
        String lastTitle = TitleUtil.lastTitle;
        if (title == null || title.isEmpty()) {
            return lastTitle;
        }
        if (title.equals(lastTitle)) { // 不重复上报
            return lastTitle;
        }
        EventBuilder.create()
                .put("title", title)
                .build("视图事件");
        TitleUtil.lastTitle = title;
        GbaColor.reportEvent(AnalyticsEvent.view(title));
        return lastTitle;
    }

    public static void trackClick(String title, String subitem) {
        trackClick(title, subitem, "", "");
    }

    public static void trackClick(String title, String subitem, String commodity, String module) {
        // A throttled click returns here, before either the report or the description is built.
        if (!clickThrottle.allow(System.currentTimeMillis(), title, subitem, commodity, module)) {
            return;
        }
        GbaColor.reportEvent(AnalyticsEvent.click(title, subitem, commodity, module));
        EventBuilder.create()
                .put("title", title)
                .put("name", subitem)
                .put("subitem", commodity)
                .put("module", module)
                .build("点击事件");
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static String getLastTitle() {
        return lastTitle;
    }

}
