package app.assets.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.activity.AppContext;
import app.core.tools.settings.AppPaths;
import app.storage.PathChecker;

// 通过已持久化的 SAF 目录授权，把本地路径映射为 DocumentFile
public class ElementConsumer {
    /**
     * Null means not yet loaded; getRoots fills it and reset clears it.
     */
    public static List<RootEntry> roots = null;

    public static void reset(String oldPath) {
        roots = null;
    }

    public static String findRootPath(String path) {
        RootEntry entry = findRoot(path);
        if (entry != null) {
            // A matched root whose path PathChecker excludes counts as no root, so hasRoot is
            // false for it too.
            return !PathChecker.isExcluded(entry.path) ? entry.path : null;
        }
        return null;
    }

    public static boolean hasRoot(String path) {
        return findRootPath(path) != null;
    }

    public static Uri toDocumentUri(String path) {
        // The document id is "primary:" plus the path relative to the storage dir; e.g. with the
        // dir at /storage/emulated/0, /storage/emulated/0/Download/a.txt gives
        // primary:Download/a.txt.
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + path.replaceFirst(AppPaths.externalStorageDir + File.separator, ""));
    }

    public static RootEntry findRoot(String path) {
        for (RootEntry entry : getRoots()) {
            if (path.indexOf(entry.path) == 0) {
                return entry;
            }
        }
        return null;
    }

    public static synchronized List<RootEntry> getRoots() {
        if (roots == null) {
            roots = new ArrayList<>();
            ContentResolver resolver = AppContext.getContext().getContentResolver();
            for (UriPermission perm : resolver.getPersistedUriPermissions()) {
                Uri uri = perm.getUri();
                String path = uri.getPath();
                path = path.replace("/tree/primary:", "");
                if (path.length() == 0 || path.equals("/")) {
                    continue;
                }
                path = AppPaths.externalStorageDir + "/" + path;
                roots.add(new RootEntry(path, uri));
            }
            Collections.sort(roots, (lhs, rhs) -> ((lhs.path.length() > rhs.path.length()) ? 1 : 0));
        }
        return roots;
    }

    public static DocumentFile getDocumentFile(String localPath) {
        RootEntry entry = findRoot(localPath);
        if (entry == null) {
            return null;
        }
        Uri uriDoc = toDocumentUri(localPath);
        String sUri = entry.uri.toString();
        // Drops the authority so the document part is appended to the tree URI, giving a URI that
        // names this document inside the granted tree.
        String sUriDoc = uriDoc.toString().replaceFirst("content://com.android.externalstorage.documents", "");
        Uri newRequestedUri = Uri.parse(sUri + sUriDoc);
        Context context = AppContext.getContext();
        DocumentFile temp = DocumentFile.fromSingleUri(context, newRequestedUri);
        if (temp == null) {
            return null;
        }
        DocumentFile data = DocumentFile.fromTreeUri(context, newRequestedUri);
        return data;
    }

    public static class RootEntry {
        public String path;
        public Uri uri;

        public RootEntry(String path, Uri uri) {
            this.path = path;
            this.uri = uri;
        }
    }
}
