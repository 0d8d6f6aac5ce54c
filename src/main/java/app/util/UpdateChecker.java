/*
 * Wraps file downloads so that listener callbacks are handed to MainThread.runOnMain, and runs
 * multi-part downloads where each URL in a list is fetched into its own offset of one shared file.
 * Single downloads go through FileDownloader with a CallbackForwarder; checkUpdate fetches two
 * files into the configs directory, and download fetches a plug-in into a uniquely named file and
 * registers it. downloadSegments starts threadCount DownloadWorker runnables, and each finished
 * part starts the next part that has no worker yet, while a shared AtomicLong totals bytes for
 * progress. Workers report to one shared listener that serializes the part bookkeeping and posts
 * results to the caller through ListenerPoster.
 */
package app.util;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import app.db.callback.DownloadListener;
import app.db.callback.TransferListener;
import app.db.callback.WhereHelpersKt;
import app.crashlog.ApiCallbacks;
import app.crashlog.FileDownloader;
import app.crashlog.ServerConfig;
import app.tools.core.settings.AppContext;
import app.core.tools.settings.AppPaths;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;
import app.assets.io.FileUtils2;
import lib.io.IoUtils;
import app.ui.base.MainThread;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateChecker {

    /**
     * Passes each DownloadListener callback to the wrapped listener by posting it through
     * MainThread.runOnMain; with a null wrapped listener every callback is dropped, and the null
     * test happens on the reporting thread before anything is posted.
     */
    public static class CallbackForwarder implements DownloadListener {
        public final DownloadListener listener;

        public CallbackForwarder(DownloadListener downloadListener) {
            this.listener = downloadListener;
        }

        /**
         * The deliver helpers dereference listener without a check because they are only reached
         * from the public callbacks after the null test.
         */
        private void deliverCompleted(String path, String fileSize) {
            this.listener.onCompleted(path, fileSize);
        }

        private void deliverProgress(String path, long downloadedBytes, long totalBytes) {
            this.listener.onProgress(path, downloadedBytes, totalBytes);
        }

        private void deliverFailure(String path, String errorMessage) {
            this.listener.onFailure(path, errorMessage);
        }

        @Override
        public void onProgress(final String path, final long downloadedBytes, final long totalBytes) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> deliverProgress(path, downloadedBytes, totalBytes));
            }
        }

        @Override
        public void onFailure(final String path, final String errorMessage) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> deliverFailure(path, errorMessage));
            }
        }

        @Override
        public void onCompleted(final String path, final String fileSize) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> deliverCompleted(path, fileSize));
            }
        }
    }

    /**
     * Every result of FileDownloader.download reaches the caller through a CallbackForwarder, so a
     * null listener simply means no callbacks.
     */
    public static void downloadToFile(String urlStr, File file, DownloadListener downloadListener) {
        String message = "开始下载文件：" + urlStr;
        FileDownloader.download(urlStr, file, new CallbackForwarder(downloadListener));
    }

    public static void downloadToPath(String urlStr, String path, DownloadListener downloadListener) {
        downloadToFile(urlStr, new File(path), downloadListener);
    }

    /**
     * Starts two independent downloads into AppPaths.configsDir at once: AppUpdate.json, whose
     * outcome is reported to the caller, and LanZouAnalysis.js, whose outcome is not.
     */
    public static void checkUpdate(Application application, DownloadListener downloadListener) {
        String path = AppPaths.configsDir;
        downloadToPath(FileDownloader.UPDATE_CONFIG_URL, path + "/AppUpdate.json", new DownloadListener() {
            @Override
            public void onProgress(String str, long j, long j2) {
                // The progress of the small update file is not reported.
            }

            @Override
            public void onFailure(String str, String str2) {
                DownloadListener downloadListener2 = downloadListener;
                if (downloadListener2 != null) {
                    downloadListener2.onCompleted(str, null);
                }
            }

            @Override
            public void onCompleted(String str, String str2) {
                // The update info is refreshed before the caller's onCompleted runs, so the caller
                // sees it already updated.
                AppContext.getInstance().initUpdateInfo();
                DownloadListener downloadListener2 = downloadListener;
                if (downloadListener2 != null) {
                    downloadListener2.onCompleted(str, str2);
                }
            }
        });
        // With a null listener the CallbackForwarder drops every callback, so success or failure
        // of this file is never reported.
        downloadToPath(FileDownloader.LANZOU_SCRIPT_URL, path + "/LanZouAnalysis.js", null);
    }

    /**
     * The part count is urls.size(), and worker i fetches urls.get(i), so threadCount must not
     * exceed urls.size(). With 5 URLs and threadCount 2, parts 0 and 1 start; each completion
     * starts the lowest unstarted part (2, then 3, then 4), keeping at most two parts in flight.
     */
    public static void downloadSegments(List<String> urls, final long chunkSize, final long totalSize, final File targetFile, final ExecutorService threadPool, final int threadCount, TransferListener transferListener) {
        // workerMap and completedParts are plain collections; they are only touched while holding
        // the workerListener monitor, which the callbacks below lock as this.
        final Map<Integer, DownloadWorker> workerMap = new HashMap<>();
        final Set<Integer> completedParts = new HashSet<>();
        // Shared by all workers, each of which adds the bytes it writes, so progress reflects
        // every part combined.
        final AtomicLong downloadedBytes = new AtomicLong(0L);
        System.currentTimeMillis();
        final AtomicBoolean isCancelled = new AtomicBoolean(false);
        // Ensures onStart reaches the caller at most once, since both the last onPartComplete and
        // a worker's byte-total check can raise it.
        final AtomicBoolean isFinished = new AtomicBoolean(false);
        final ListenerPoster poster = new ListenerPoster(transferListener);
        TransferListener workerListener = new TransferListener() {
            @Override
            public void onStart() {
                if (isFinished.compareAndSet(false, true)) {
                    poster.onStart();
                }
            }

            @Override
            public void onProgress(long readBytes, long totalBytes) {
                poster.onProgress(readBytes, totalBytes);
            }

            @Override
            public void onPartStart(int partIndex) {
                // Once a failure has set isCancelled, the onPartStart calls that stopped workers
                // make on leaving are dropped here.
                if (isCancelled.get()) {
                    return;
                }
                poster.onPartStart(partIndex);
            }

            @Override
            public void onPartComplete(int partIndex, int totalParts) {
                synchronized (this) {
                    completedParts.add(partIndex);
                    // While some parts still have no worker, a completion schedules one more; once
                    // all parts have workers, the completion that makes completedParts full raises
                    // onStart instead.
                    if (workerMap.size() != totalParts) {
                        // start the first part that has no worker yet
                        for (int i = 0; i < totalParts; i++) {
                            if (!workerMap.containsKey(i)) {
                                DownloadWorker worker = new DownloadWorker(i, urls, targetFile, downloadedBytes, chunkSize, totalSize, this);
                                workerMap.put(i, worker);
                                threadPool.execute(worker);
                                break;
                            }
                        }
                    } else if (completedParts.size() == totalParts) {
                        onStart();
                    }
                    // Forwarded after scheduling, and still under the lock, so part-complete
                    // notices are posted in the order they were processed.
                    poster.onPartComplete(partIndex, totalParts);
                }
            }

            @Override
            public void onFailure(int partIndex, String errorMessage) {
                synchronized (this) {
                    // Set before cancelling the others, so the onPartStart each stopped worker
                    // sends is suppressed; the failing part itself is skipped because its request
                    // has already ended.
                    isCancelled.set(true);
                    for (Map.Entry<Integer, DownloadWorker> entry : workerMap.entrySet()) {
                        if (entry.getKey().intValue() != partIndex) {
                            entry.getValue().cancel();
                        }
                    }
                    poster.onFailure(partIndex, errorMessage);
                }
            }
        };
        // Holding the listener's monitor while starting the first workers makes any early
        // onPartComplete or onFailure wait until every initial worker is in workerMap.
        synchronized (workerListener) {
            for (int i = 0; i < threadCount; i++) {
                DownloadWorker worker = new DownloadWorker(i, urls, targetFile, downloadedBytes, chunkSize, totalSize, workerListener);
                workerMap.put(Integer.valueOf(i), worker);
                threadPool.execute(worker);
            }
        }
    }

    /**
     * Fetches urls.get(index) asynchronously and writes the body at byte index * chunkSize of the
     * shared file; for the parts to join without gaps, every part before the last must be exactly
     * chunkSize bytes.
     */
    public static class DownloadWorker implements Runnable {
        public Call call = null;
        public boolean cancelled = false;
        public final int index;
        public final List<String> urls;
        public final File file;
        public final AtomicLong totalDownloaded;
        public final long chunkSize;
        public final long totalSize;
        public final TransferListener listener;

        public DownloadWorker(int partIndex, List<String> urls, File targetFile,
                              AtomicLong totalDownloaded, long chunkSize, long totalSize,
                              TransferListener listener) {
            this.index = partIndex;
            this.urls = urls;
            this.file = targetFile;
            this.totalDownloaded = totalDownloaded;
            this.chunkSize = chunkSize;
            this.totalSize = totalSize;
            this.listener = listener;
        }

        /**
         * Sets the flag checked in the read loop and, if the request has been created, cancels it
         * so a blocked read ends.
         */
        public void cancel() {
            this.cancelled = true;
            Call call = this.call;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            // Asking for identity encoding keeps the body uncompressed, so byte counts line up
            // with chunkSize offsets and totalSize.
            Request request = new Request.Builder()
                    .url(this.urls.get(this.index))
                    .addHeader("Accept-Encoding", "identity")
                    .get()
                    .build();
            // Stored before enqueue so that cancel() from another thread can abort this request.
            this.call = ApiCallbacks.client().newCall(request);
            Callback callback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx status is reported as, for example, "HTTP 404", which through
                    // workerListener cancels every other part.
                    if (!response.isSuccessful()) {
                        response.close();
                        DownloadWorker.this.listener.onFailure(DownloadWorker.this.index, "HTTP " + response.code());
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        DownloadWorker.this.listener.onFailure(DownloadWorker.this.index, "response body is null");
                        return;
                    }
                    InputStream stream = body.byteStream();
                    RandomAccessFile output = null;
                    try {
                        // Parent directories are created first because createNewFile fails when
                        // they are missing.
                        if (!DownloadWorker.this.file.exists()) {
                            FileUtils2.ensureParentDir(DownloadWorker.this.file);
                            DownloadWorker.this.file.createNewFile();
                        }
                        // Each worker opens its own RandomAccessFile, so file pointers are not
                        // shared; part 3 with a chunkSize of 1048576 starts writing at byte
                        // 3145728.
                        output = new RandomAccessFile(DownloadWorker.this.file, "rw");
                        // each part writes at its own offset in the shared file
                        output.seek(DownloadWorker.this.index * DownloadWorker.this.chunkSize);
                        // A 1 MiB buffer; read returns -1 at end of stream, which ends the loop.
                        byte[] buffer = new byte[1048576];
                        while (true) {
                            int read = stream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            // Checked after a read but before writing, so the bytes of that read
                            // are discarded; the finally block still closes both streams.
                            if (DownloadWorker.this.cancelled) {
                                DownloadWorker.this.listener.onPartStart(DownloadWorker.this.index);
                                return;
                            }
                            output.write(buffer, 0, read);
                            // The value reported is the combined total across all parts, and may
                            // already include bytes other workers added between addAndGet and get.
                            DownloadWorker.this.totalDownloaded.addAndGet(read);
                            DownloadWorker.this.listener.onProgress(DownloadWorker.this.totalDownloaded.get(),
                                    DownloadWorker.this.totalSize);
                        }
                    } catch (IOException e) {
                        // The return skips the completion reports below; the finally block closes
                        // the streams first.
                        DownloadWorker.this.listener.onFailure(DownloadWorker.this.index, e.getMessage());
                        return;
                    } finally {
                        IoUtils.closeQuietly(output, stream);
                    }
                    // urls.size() is passed as the total part count that workerListener uses to
                    // schedule parts and detect the end.
                    if (!DownloadWorker.this.cancelled) {
                        DownloadWorker.this.listener.onPartComplete(DownloadWorker.this.index,
                                DownloadWorker.this.urls.size());
                    }
                    // Whichever worker brings the shared total to totalSize also raises onStart;
                    // isFinished in workerListener keeps this from duplicating the one from
                    // onPartComplete.
                    if (DownloadWorker.this.totalSize == DownloadWorker.this.totalDownloaded.get()) {
                        DownloadWorker.this.listener.onStart();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors and cancelled calls both arrive here and are reported as a
                    // failure of this part.
                    DownloadWorker.this.listener.onFailure(DownloadWorker.this.index, e.getMessage());
                }
            };
            // enqueue hands the request to OkHttp's dispatcher, so run() returns at once and the
            // reading happens on OkHttp threads rather than the pool thread.
            this.call.enqueue(callback);
        }
    }

    /**
     * The TransferListener counterpart of CallbackForwarder: each callback is posted through
     * MainThread.runOnMain, and a null wrapped listener drops them all.
     */
    public static class ListenerPoster implements TransferListener {
        public final TransferListener listener;

        public ListenerPoster(TransferListener transferListener) {
            this.listener = transferListener;
        }

        private void postProgress(long currentSize, long finishSize) {
            this.listener.onProgress(currentSize, finishSize);
        }

        private void postFailure(int index, String errorMessage) {
            this.listener.onFailure(index, errorMessage);
        }

        private void postPartStart(int index) {
            this.listener.onPartStart(index);
        }

        private void postPartComplete(int index, int count) {
            this.listener.onPartComplete(index, count);
        }

        @Override
        public void onStart() {
            TransferListener listener = this.listener;
            if (listener != null) {
                MainThread.runOnMain(listener::onStart);
            }
        }

        @Override
        public void onProgress(long currentSize, long finishSize) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> postProgress(currentSize, finishSize));
            }
        }

        @Override
        public void onPartStart(int index) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> postPartStart(index));
            }
        }

        @Override
        public void onFailure(int partIndex, String errorMessage) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> postFailure(partIndex, errorMessage));
            }
        }

        @Override
        public void onPartComplete(int index, int count) {
            if (this.listener != null) {
                MainThread.runOnMain(() -> postPartComplete(index, count));
            }
        }
    }

    /**
     * Builds the request from ServerConfig.apiUrl with the item's file name and type=prx, and
     * writes into AppPaths.pluginsDir under a name that includes the plug-in name, version, size
     * and current time.
     */
    public static void download(DownloadItem item, DownloadListener downloadListener) {
        final CallbackForwarder listener = new CallbackForwarder(downloadListener);
        String urlStr = ServerConfig.apiUrl + "download?filename=" + item.getFileName() + "&type=prx";
        StringBuilder tempFileName = new StringBuilder();
        PluginInfo info = item.getInfo();
        tempFileName.append(info.getName()).append("_").append(info.getVersion()).append("_").append(item.getSize());
        // Gives names like "name_1.0_2048_1a2b.prx" (plug-in name, version, size, millis). The
        // hex time suffix keeps repeated downloads of the same part from reusing a name.
        tempFileName.append("_").append(Long.toHexString(System.currentTimeMillis())).append(".prx");
        final File tempFile = new File(AppPaths.pluginsDir + "/" + tempFileName);
        FileDownloader.download(urlStr, tempFile, new DownloadListener() {
            @Override
            public void onProgress(String str, long j, long j2) {
                listener.onProgress(str, j, j2);
            }

            @Override
            public void onFailure(String str, String str2) {
                listener.onFailure(str, str2);
            }

            @Override
            public void onCompleted(String str, String str2) {
                // The new file is registered as a DownloadItem on the reporting thread before the
                // caller's onCompleted is posted, so the item already exists when the caller hears
                // of it.
                AppContext.getInstance().addDownloadItem(new DownloadItem(tempFile));
                listener.onCompleted(str, str2);
            }
        });
    }
}
