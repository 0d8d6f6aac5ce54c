/*
 * Declares a static read method taking a PluginSdk, with an empty body.
 */
package app.bundle.io;

public final class MapInfo {

    public static void read(PluginSdk scriptSDK){
    }
}
