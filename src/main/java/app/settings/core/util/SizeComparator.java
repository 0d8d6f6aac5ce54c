/*
 * Checks that the running app is the expected one. initialize compares the package name with a
 * fixed literal. It then compares three values with one expected string from text: the signing
 * data for the installed package, the signing data for its archive file, and a certificate read
 * from an entry inside that archive. The helpers reach these values through PokemonData calls
 * whose names and field names all come from text. The first failed check throws, and the catch in
 * initialize stores and logs the message, then calls markFailed, which clears the state and sets a
 * flag on AppActivityManager.
 */
package app.settings.core.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.app.core.core.core.util.ByteUtil;
import app.app.core.core.core.util.ContextHolder;
import app.app.core.core.core.util.IoUtil;
import app.app.core.core.core.util.PokemonData;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SizeComparator {

    /**
     * sInitializing is true while initialize runs its checks, and sInitDone is set only after all
     * of them pass; either one makes later calls to initialize return without checking.
     */
    public static final AtomicBoolean sInitializing = new AtomicBoolean(false);
    public static final AtomicBoolean sInitDone = new AtomicBoolean(false);
    /**
     * Holds the message of the last failure until clearState runs; markFailed calls clearState
     * right after it is set.
     */
    public static String initError = null;

    // Reads the first archive entry whose name contains both parts and converts the certificate it holds to a string.
    public static String readCertificate(String apkPath, String firstPart, String secondPart) {
        // Stays null when no entry name contains both parts, so the caller gets null in that case
        // as well as when anything throws.
        String certificate = null;
        ZipFile zipFile = null;
        InputStream inputStream = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                String entryName = entry.getName();
                if (entryName.contains(firstPart) && entryName.contains(secondPart)) {
                    inputStream = zipFile.getInputStream(entry);
                    Object generateCertificate = generateCertificate(createCertificateFactory(), inputStream);
                    certificate = ByteUtil.fromBytes(toByteArray(generateCertificate));
                    // Stopping at the first match means at most one entry stream is opened, and
                    // the finally block closes it along with the archive.
                    break;
                }
            }
            return certificate;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.closeQuietly(zipFile, inputStream);
        }
    }

    // Checks the package name and the signing data of the installed package and of its archive.
    public static void initialize() {
        // Returns at once if a run is in progress or has already succeeded.
        if (!sInitializing.get() && !sInitDone.get()) {
            sInitializing.set(true);
            Context context = ContextHolder.getContext();
            String packageName = context.getPackageName();
            try {
                checkInitError();
                checkPackageName(packageName);
                // This one expected string is compared with all three values read below.
                String text = text("");
                // The value read from the context is the target of both the installed-package
                // lookup and the archive lookup.
                Object contextValue = getContextValue(context);
                verify(text, readSignature(getPackageInfo(contextValue, packageName)));
                String packageResourcePath = context.getPackageResourcePath();
                verify(text, readSignature(getPackageArchiveInfo(contextValue, packageResourcePath)));
                verify(text, readCertificate(packageResourcePath, text(""), text("")));
                sInitDone.set(true);
            } catch (Exception e) {
                initError = "" + e.getMessage();
                Log.e(packageName, initError);
                markFailed();
            }
            // Runs on both paths, because the catch block does not rethrow.
            sInitializing.set(false);
        }
    }

    public static String readSignature(Object info) throws ClassNotFoundException {
        Object nestedValue;
        PokemonData pokemonData = new PokemonData(text(""));
        Object[] values = null;
        // On SDK 28 or later, the nested field is read first; when that field is null or yields no
        // array, the code falls back to reading an array directly from info.
        if (Build.VERSION.SDK_INT >= 28 && (nestedValue = pokemonData.getField(info, text(""))) != null) {
            values = (Object[]) pokemonData.getFieldValue(nestedValue, text(""));
        }
        if (values == null) {
            values = (Object[]) pokemonData.getField(info, text(""));
        }
        // Only the first element of the array is converted to a string.
        return ByteUtil.fromBytes((byte[]) new PokemonData(text("")).getFieldValue(values[0], text("")));
    }

    public static Object getPackageArchiveInfo(Object target, String archivePath) throws ClassNotFoundException {
        PokemonData pokemonData = new PokemonData(text(""));
        Class intType = Integer.TYPE;
        // The same call shape as getPackageInfo, but with the archive path in place of a package
        // name; 64 is passed as the int argument.
        return pokemonData.invokeMethod(target, text(""), new Class[]{String.class, intType}, new Object[]{archivePath, 64});
    }

    public static void clearState() {
        sInitDone.set(false);
        initError = null;
    }

    public static Object generateCertificate(Object factory, InputStream inputStream) throws ClassNotFoundException {
        return new PokemonData(text("")).invokeMethod(factory, text(""), new Class[]{InputStream.class}, new Object[]{inputStream});
    }

    /**
     * Every method, field and message name in this class passes through AppActivityManager.resolve
     * in this package before use.
     */
    public static String text(String value) {
        return AppActivityManager.resolve(value);
    }

    public static Object createCertificateFactory() throws ClassNotFoundException {
        return new PokemonData(text("")).invokeStatic(text(""), new Class[]{String.class}, new Object[]{text("")});
    }

    public static void checkInitError() {
        if (initError != null) {
            throw new RuntimeException(initError);
        }
    }

    public static byte[] toByteArray(Object certificate) throws ClassNotFoundException {
        return (byte[]) new PokemonData(text("")).getFieldValue(certificate, text(""));
    }

    public static void checkPackageName(String packageName) {
        // Any package name other than this literal, null included, throws.
        if (!"com.bralerex.tools.beta".equals(packageName)) {
            throw new RuntimeException(text(""));
        }
    }

    public static void verify(String expected, String actual) {
        // The comparison ignores case, and a null actual value, such as the null that
        // readCertificate returns, never matches, so it throws.
        if (!expected.equalsIgnoreCase(actual)) {
            throw new RuntimeException(text(""));
        }
    }

    public static void markFailed() {
        // Resets sInitDone and initError before raising the flag, so a failed run leaves nothing
        // recorded as passed.
        clearState();
        app.app.core.core.core.util.AppActivityManager.getInstance().setFlag(true);
    }

    public static Object getPackageInfo(Object target, String packageName) throws ClassNotFoundException {
        PokemonData pokemonData = new PokemonData(text(""));
        Class intType = Integer.TYPE;
        return pokemonData.invokeMethod(target, text(""), new Class[]{String.class, intType}, new Object[]{packageName, 64});
    }

    public static Object getContextValue(Context context) {
        return new PokemonData(Context.class).getFieldValue(context, text(""));
    }
}
