package app.settings;

import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.activity.AppContext;

public class AppConfig {
    public static final boolean IS_STABLE = true;
    public static final boolean IS_DEBUG = !AppConfig.IS_STABLE && false;
    public static final boolean IS_TEST = !AppConfig.IS_STABLE && !AppConfig.IS_DEBUG;

    static {
        new StringBuilder().append("").append("beta").toString();
    }

    public static final String BUILD_DATE = new SimpleDateFormat(
                                                                        "yyyy-MM-dd").format(new Date(1762942016209L));
    public static String INIT_SETTING_KEY = "initSettingV2";
    public static String DEFAULT_KEY = "";
    // Whether the auto switch of the default directory settings starts on
    public static final boolean defaultAuto = false;
    public static final int STATUS_BAR_COLOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                       ? 0xfff5f5f5
                                                       : 0xff303b50;
    public static final InputFilter NEWLINE_FILTER = (source, start, end, dest, dstart,
                                                      dend) -> (source.equals("\n")) ? "" : null;
    public static final Typeface MONO_FONT = Typeface.createFromAsset(AppContext.getContext()
                                                                              .getAssets(), "droid_sans_mono.ttf"),
            UI_FONT = Typeface.createFromAsset(AppContext.getContext()
                                                       .getAssets(), "mi_sans_regular_lite.ttf");


    public static Map<String, byte[]> asmBytes = null;

    /**
     * Drops the cached tables so the next getAsmBytes reads them again; the first call also loads
     * this class's fonts on the calling thread.
     */
    public static synchronized void notifyChanged() {
        asmBytes = null;
    }

    public static synchronized byte[] getAsmBytes(String isa) {
        if (asmBytes == null) {
            asmBytes = loadAsmBytes();
        }
        byte[] asmBytes = AppConfig.asmBytes.get(isa);
        if (asmBytes == null) {
            throw new RuntimeException("asm not found");
        }
        return asmBytes;
    }
    public static Map<String, byte[]> loadAsmBytes() {
        return new HashMap<String, byte[]>() {
            {
                // Thumb, little-endian: nop is mov r8, r8 (0x46C0), ldr rd, [pc] is 0x4800 | rd << 8,
                // bx rm is 0x4700 | rm << 3.
                put("nop\nldr r0,[pc]\nbx r0", new byte[] {(byte) 0xC0, 0x46, 0x00, 0x48, 0x00, 0x47});
                put("ldr r0,[pc]\nbx r0\nnop\nnop\nnop", new byte[] {0x00, 0x48, 0x00, 0x47, (byte) 0xC0, 0x46, (byte) 0xC0, 0x46, (byte) 0xC0, 0x46});
                put("nop\nldr r1,[pc]\nbx r1", new byte[] {(byte) 0xC0, 0x46, 0x00, 0x49, 0x08, 0x47});
            }
        };
    }

    /**
     * Address of the Google translate API host, looked up through DNS; null when it cannot be
     * resolved. The translator sends its requests to this address with the Host header set to
     * the host name. Does network work: call it off the main thread.
     */
    public static String getTranslateHost() {
        try {
            return InetAddress.getByName("translate.googleapis.com").getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
