/*
 * Classifies the device's current network connection into a fixed set of kinds, each carrying a
 * display name. fromContext reads the active network from the Android connectivity service and
 * maps Wi-Fi and mobile subtypes to a constant. Any connection it does not map goes through
 * createOther, which writes the system's name into the one shared OTHER constant before returning
 * it.
 */
package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.EmptyStub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络连接类型
 *
 */
public enum  EmptyHolder {
    ERROR("网络异常"),
    WIFI("WIFI"),MOBILE_2G("2G"),
    MOBILE_3G("3G"),
    MOBILE_4G("4G"),
    OTHER("其他");

    /**
     * Not final, because createOther overwrites it on OTHER; enum constants are singletons, so the
     * new name is seen through every reference to OTHER.
     */
    private String netName;

    EmptyHolder(String netName) {
        this.netName = netName;
    }

    /**
     * Returns OTHER itself, not a new value: after createOther("A") and then createOther("B"), a
     * caller still holding the first result also reads "B".
     */
    public static EmptyHolder createOther(String netName ) {
        EmptyHolder TaskEvent = OTHER;
        TaskEvent.netName = netName;
        return TaskEvent;
    }


    public String getNetName() {
        return netName;
    }

    /**
     * The type of the active connection. No connection, or no right to read it, gives ERROR; a
     * mobile or other type this enum does not name gives OTHER carrying the system's name for it.
     */
    public static EmptyHolder fromContext(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service is treated like having no network instead of throwing.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return ERROR;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtype codes are grouped by generation; IWLAN is counted with LTE as 4G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return MOBILE_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return MOBILE_4G;
                    default:
                        // Any mobile subtype not listed above keeps the subtype name the system
                        // reports.
                        return createOther(info.getSubtypeName());
                }
            }
            // Any type that is neither Wi-Fi nor mobile, for example Ethernet, is named by its
            // type name.
            return createOther(info.getTypeName());
        } catch (Exception e) {
            // The catch is broad, so any runtime exception during the lookup ends in ERROR, not
            // only a missing permission.
            return ERROR;
        }
    }
}
