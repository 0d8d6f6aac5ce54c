/*
 * Builds one analytics record and serializes it as JSON. The constructor snapshots device, OS,
 * screen, network and game details from the two AppContext sources and leaves every per-event
 * field at a default. The static factories set the event type, element type and title-like fields.
 * toJsonString flattens it all into one object string. The per-event fields are public and
 * mutable, so a caller can set userId, userName, appStore or data after a factory returns and
 * before serializing.
 */
package app.analytics.event;

import android.os.Build;

import com.bralerex.tools.R;
import com.google.gson.JsonObject;

import LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub.EmptyHolder;
import app.activity.AppContext;
import app.app.core.core.core.activity.DensityUtils;
import app.settings.Constants;
import app.util.AppHelper;

public class AnalyticsEvent {
    // 公共字段
    public final long timeStamp;
    public final String appName;
    public final String osName;
    public final String osVersion;
    public final String deviceId;
    public final String deviceManufacturer;
    public final String deviceModel;
    public final String deviceBrand;
    public final int screenWidth;
    public final int screenHeight;
    public final String screenOrientation;
    public final String networkType;
    public final String gameFile;
    public final Constants gameVersion;

    /**
     * The constructor sets CLICK and NONE here, and each factory overwrites both with its own
     * pair.
     */
    public EventType eventType;
    public ElementType elementType;
    public String title;
    public String name;
    public String subitem;
    public String module;
    public String userId;
    public String userName;
    public String appStore;
    public String data;
    /**
     * Reads AppContext and the AppProfile (app.tools.core.settings.AppContext), so both must be ready before any event is
     * built. String fields start empty so unset ones serialize as "" rather than JSON null.
     */
    public AnalyticsEvent() {
        this.timeStamp = System.currentTimeMillis();
        this.appName = AppContext.getContext().getString(R.string.app_name);
        this.osName = (AppHelper.isHarmonyOs()) ? "HarmonyOS" : "Android";
        // On HarmonyOS the cached channel value from AppHelper is stored in place of
        // Build.VERSION.RELEASE; isHarmonyOs is called again here rather than reused from the line
        // above.
        this.osVersion = (AppHelper.isHarmonyOs()) ? AppHelper.getCachedChannel() : Build.VERSION.RELEASE;
        this.deviceId = app.tools.core.settings.AppContext.getInstance().getDeviceId();
        this.deviceManufacturer = Build.MANUFACTURER;
        this.deviceModel = Build.MODEL;
        this.deviceBrand = Build.BRAND;
        this.screenWidth = DensityUtils.getRealScreenWidth(AppContext.getApplicationContext());
        this.screenHeight = DensityUtils.getRealScreenHeight(AppContext.getApplicationContext());
        // Stores the orientation enum's name in lowercase, the same style used for event and type
        // in the JSON.
        this.screenOrientation = DensityUtils.getOrientation(AppContext.getApplicationContext()).name().toLowerCase();
        EmptyHolder netType = EmptyHolder.fromContext(AppContext.getApplicationContext());
        // When fromContext reports ERROR, a fixed no-connection text is stored instead of a
        // network name.
        this.networkType = netType == EmptyHolder.ERROR ? "无网络连接" : netType.getNetName();
        this.gameFile = app.tools.core.settings.AppContext.getInstance().getGameFileName();
        this.gameVersion = app.tools.core.settings.AppContext.getInstance().getGameVersion();
        this.eventType = EventType.CLICK;
        this.elementType = ElementType.NONE;
        this.title = "";
        this.name = "";
        this.subitem = "";
        this.module = "";
        this.userId = "";
        this.userName = "";
        this.appStore = "";
        this.data = "";
    }



    /**
     * The element type is always BUTTON; userId, userName, appStore and data keep their empty
     * defaults unless set afterwards.
     */
    public static AnalyticsEvent click(String title, String name, String subitem, String module) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = EventType.CLICK;
        event.elementType = ElementType.BUTTON;
        event.title = title;
        event.subitem = subitem;
        event.name = name;
        event.module = module;
        return event;
    }

    /**
     * name, subitem and module stay empty, and the crash detail travels only in data.
     */
    public static AnalyticsEvent crash(String title, String data) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = EventType.CRASH;
        event.elementType = ElementType.NONE;
        event.title = title;
        event.data = data;
        return event;
    }

    public static AnalyticsEvent launch() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = EventType.LAUNCH;
        event.elementType = ElementType.NONE;
        // launch and install take no arguments and set fixed titles, so only the event type tells
        // them apart in the output.
        event.title = "app启动";
        return event;
    }
    public static AnalyticsEvent install() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = EventType.INSTALL;
        event.elementType = ElementType.NONE;
        event.title = "app安装";
        return event;
    }
    public static AnalyticsEvent view(String title) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = EventType.VIEW;
        // Only view marks the element as PAGE.
        event.elementType = ElementType.PAGE;
        event.title = title;
        return event;
    }

    /**
     * Keys are snake_case, and enum values become lowercased names; for example, CRASH becomes
     * "crash". gameVersion must be non-null, because name() is called on it for game_code.
     */
    public String toJsonString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event", eventType.name().toLowerCase());
        jsonObject.addProperty("type", elementType.name().toLowerCase());
        // The package name, version name, version code and creation timestamp below are literals,
        // not fields, so every event carries the same values.
        jsonObject.addProperty("app_package_name", "com.bralerex.tools.beta");
        jsonObject.addProperty("app_version_name", "2.0.3.7.beta");
        jsonObject.addProperty("app_version_code", 2037);
        jsonObject.addProperty("app_name", appName);
        jsonObject.addProperty("time_stamp", timeStamp);
        jsonObject.addProperty("app_create_time_stamp", 1762942016209L);
        jsonObject.addProperty("os", osName);
        jsonObject.addProperty("os_version", osVersion);
        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("device_manufacturer", deviceManufacturer);
        jsonObject.addProperty("device_model", deviceModel);
        jsonObject.addProperty("device_brand", deviceBrand);
        jsonObject.addProperty("screen_width", screenWidth);
        jsonObject.addProperty("screen_height", screenHeight);
        jsonObject.addProperty("screen_orientation", screenOrientation);
        jsonObject.addProperty("network_type", networkType);
        jsonObject.addProperty("title", title);
        jsonObject.addProperty("name", name);
        jsonObject.addProperty("subitem", subitem);
        jsonObject.addProperty("module", module);
        jsonObject.addProperty("user_id", userId);
        jsonObject.addProperty("user_name", userName);
        jsonObject.addProperty("app_store", appStore);
        jsonObject.addProperty("game_file", gameFile);
        jsonObject.addProperty("game_code", gameVersion.name());
        jsonObject.addProperty("data", data);
        return jsonObject.toString();
    }
}
