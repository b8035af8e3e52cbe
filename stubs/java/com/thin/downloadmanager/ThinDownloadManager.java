/*
 * Stand-in for ThinDownloadManager (not served by any registry here): downloads each request for
 * real through OkHttp on a pool of threads, retrying as its policy allows, and reports progress,
 * completion and failure to the request's listener on the main thread.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThinDownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_STARTED = 1 << 1;
    public static final int STATUS_CONNECTING = 1 << 2;
    public static final int STATUS_RUNNING = 1 << 3;
    public static final int STATUS_SUCCESSFUL = 1 << 4;
    public static final int STATUS_FAILED = 1 << 5;
    public static final int STATUS_NOT_FOUND = 1 << 6;
    public static final int STATUS_RETRYING = 1 << 7;

    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> states = new ConcurrentHashMap<>();
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public int add(final DownloadRequest request) {
        final int id = ids.incrementAndGet();
        request.setDownloadId(id);
        requests.put(id, request);
        states.put(id, STATUS_PENDING);
        tasks.put(id, executor.submit(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }));
        return id;
    }

    /**
     * A finished download keeps its last state here, so query still answers STATUS_SUCCESSFUL or
     * STATUS_FAILED after the end, while ThinDownloadManager drops finished requests and answers
     * STATUS_NOT_FOUND.
     */
    public int query(int downloadId) {
        Integer state = states.get(downloadId);
        return state == null ? STATUS_NOT_FOUND : state;
    }

    public int cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request == null) {
            return 0;
        }
        request.cancelled = true;
        states.remove(downloadId);
        Future<?> task = tasks.remove(downloadId);
        if (task != null) {
            task.cancel(true);
        }
        return 1;
    }

    public void cancelAll() {
        for (Integer id : requests.keySet()) {
            cancel(id);
        }
    }

    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        int id = request.getDownloadId();
        File destination = new File(request.getDestinationURI().getPath());
        states.put(id, STATUS_STARTED);
        while (!request.cancelled) {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            states.put(id, STATUS_CONNECTING);
            try (Response response = client.newCall(new Request.Builder().url(request.getUri().toString()).build()).execute()) {
                if (!response.isSuccessful()) {
                    fail(request, destination, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response: " + response.code());
                    return;
                }
                states.put(id, STATUS_RUNNING);
                copy(request, response.body(), destination);
                if (request.cancelled) {
                    break;
                }
                states.put(id, STATUS_SUCCESSFUL);
                requests.remove(id);
                tasks.remove(id);
                post(request, new Report() {
                    @Override
                    public void to(DownloadStatusListenerV1 listener, DownloadRequest r) {
                        listener.onDownloadComplete(r);
                    }
                });
                return;
            } catch (IOException e) {
                if (request.cancelled) {
                    break;
                }
                if (!request.getRetryPolicy().retry()) {
                    fail(request, destination, ERROR_HTTP_DATA_ERROR, String.valueOf(e.getMessage()));
                    return;
                }
                states.put(id, STATUS_RETRYING);
            }
        }
        if (request.getDeleteDestinationFileOnFailure()) {
            destination.delete();
        }
    }

    private void copy(final DownloadRequest request, ResponseBody body, File destination) throws IOException {
        final long total = body.contentLength();
        File parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastProgress = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destination)) {
            int read;
            while (!request.cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    final long downloaded = done;
                    post(request, new Report() {
                        @Override
                        public void to(DownloadStatusListenerV1 listener, DownloadRequest r) {
                            listener.onProgress(r, total, downloaded, progress);
                        }
                    });
                }
            }
        }
    }

    private void fail(DownloadRequest request, File destination, final int code, final String message) {
        states.put(request.getDownloadId(), STATUS_FAILED);
        requests.remove(request.getDownloadId());
        tasks.remove(request.getDownloadId());
        if (request.getDeleteDestinationFileOnFailure()) {
            destination.delete();
        }
        post(request, new Report() {
            @Override
            public void to(DownloadStatusListenerV1 listener, DownloadRequest r) {
                listener.onDownloadFailed(r, code, message);
            }
        });
    }

    private interface Report {
        void to(DownloadStatusListenerV1 listener, DownloadRequest request);
    }

    private void post(final DownloadRequest request, final Report report) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled) {
                    report.to(listener, request);
                }
            }
        });
    }
}
