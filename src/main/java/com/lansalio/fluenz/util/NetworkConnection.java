/*
 * Wraps one shared OkHttp client that serves the app's HTTP calls: a blocking GET, an asynchronous
 * download into a file with progress reports, and an asynchronous form POST. The client is built
 * once in the static initializer, with an interceptor that sets the User-Agent header on every
 * request and, in debug builds, a Chucker inspector after it. Every call goes through the Firebase
 * Performance wrapper so that it is timed. The asynchronous methods return at once and report back
 * through the two callback interfaces, which OkHttp invokes on its own background threads, not on
 * the caller's.
 */
package com.lansalio.fluenz.util;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkConnection {
    /**
     * Read once when the class loads; the interceptor below calls getUserAgent() afresh for each
     * request and does not use this constant.
     */
    public static final String USER_AGENT = DApplication.getUserAgent();
    private static final String LOG_TAG = NetworkConnection.class.getName();
    /**
     * The one client that every method uses, so connections and thread pools are shared; it is
     * assigned only in the static block.
     */
    private static OkHttpClient okClient;

    /**
     * Callbacks for downloadFile: onProgress carries cumulative bytes written and the
     * Content-Length, and a download ends with onSuccess or onFailure.
     */
    public interface FileDownloadCallback {
        void onSuccess(File file);
        void onProgress(int downloaded, int total);
        void onFailure(Throwable t);
    }

    /**
     * Callbacks for post: onSuccess receives the whole response body as a string, and any non-2xx
     * status arrives as onFailure.
     */
    public interface PostCallback {
        void onSuccess(String response);
        void onFailure(Throwable t);
    }

    static {
        // Interceptors run in the order they are added, so the header rewrite happens before
        // anything registered after it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // header() replaces any User-Agent the caller already set instead of
                        // adding a second one; the method and body are carried over unchanged.
                        Request request = original.newBuilder()
                                .header("User-Agent", DApplication.getUserAgent())
                                .method(original.method(), original.body())
                                .build();

                        return chain.proceed(request);
                    }
                });

        // The ChuckerInterceptor interceptor is added only in the debug variant, after the User-Agent one, so it
        // sees the rewritten request.
        if (DApplication.isDebugVariant()) {
            builder.addInterceptor(new ChuckerInterceptor(DApplication.getInstance()));
        }

        okClient = builder.build();
    }

    /**
     * Private because the class has only static members and is never instantiated.
     */
    private NetworkConnection() {
        // No se usa
    }

    // Carga la info de una url en un response
    public static Response load(String url) throws IOException {
        DLog.d(LOG_TAG, "Network request url: " + url);

        // Blocks the calling thread until the response headers arrive, so it cannot run on
        // Android's main thread. A non-2xx status is returned rather than thrown; only transport
        // errors raise IOException. The caller owns the returned Response and must close it.
        Request request = new Request.Builder().url(url).build();
        return FirebasePerfOkHttpClient.execute(okClient.newCall(request));
    }

    /**
     * Download a file from a URL to a local file with progress and completion callbacks
     * @param url URL to download
     * @param destinationFile Destination file
     * @param callback Callback for progress and completion
     */
    public static void downloadFile(String url, final File destinationFile, final FileDownloadCallback callback) {
        DLog.d(LOG_TAG, "Network request url: " + url);
        DLog.d("DOWNLOAD_TRACK", "NetworkConnection.downloadFile called - URL: " + url + ", destination: " + destinationFile.getAbsolutePath());

        // The call is enqueued, so this method returns before any byte is downloaded; all results
        // arrive through the callback.
        Request request = new Request.Builder().url(url).build();

        DLog.d("DOWNLOAD_TRACK", "Enqueuing OkHttp request");
        FirebasePerfOkHttpClient.enqueue(okClient.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DLog.e("DOWNLOAD_TRACK", "NetworkConnection onFailure - " + e.getMessage(), e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DLog.d("DOWNLOAD_TRACK", "NetworkConnection onResponse - HTTP " + response.code());

                // A non-2xx status is reported as an IOException with the code, such as "HTTP
                // 404", and the destination file is not opened or touched.
                if (!response.isSuccessful()) {
                    DLog.e("DOWNLOAD_TRACK", "Response not successful: HTTP " + response.code());
                    if (callback != null) {
                        callback.onFailure(new IOException("HTTP " + response.code()));
                    }
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    DLog.e("DOWNLOAD_TRACK", "Response body is null");
                    if (callback != null) {
                        callback.onFailure(new IOException("Empty response body"));
                    }
                    return;
                }

                try {
                    // contentLength() is -1 when the server sends no length, for example with
                    // chunked encoding, and in that case no progress is reported.
                    long totalBytes = body.contentLength();
                    DLog.d("DOWNLOAD_TRACK", "Starting file write - totalBytes: " + totalBytes + " to: " + destinationFile.getAbsolutePath());
                    InputStream inputStream = body.byteStream();
                    // Opening the stream truncates any existing file at the destination before the
                    // first byte is written.
                    FileOutputStream outputStream = new FileOutputStream(destinationFile);

                    byte[] buffer = new byte[4096];
                    long totalRead = 0;
                    int bytesRead;
                    int count = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;

                        // Progress is reported once per chunk. For a 10000-byte body read in full
                        // 4096-byte chunks the callback sees 4096/10000, 8192/10000 and then
                        // 10000/10000; a read may return fewer bytes, which gives more and smaller
                        // steps.
                        if (callback != null && totalBytes > 0) {
                            callback.onProgress((int) totalRead, (int) totalBytes);
                        }

                        count++;
                        // Logs once every 100 chunks, roughly every 400 KB when reads fill the
                        // buffer.
                        if (count % 100 == 0) {
                            DLog.d("DOWNLOAD_TRACK", "Writing progress: " + totalRead + "/" + totalBytes + " bytes");
                        }
                    }

                    // Flushing and closing happen before onSuccess, so the file is complete when
                    // the callback reads it.
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    DLog.d("DOWNLOAD_TRACK", "File write completed: " + totalRead + " bytes written to " + destinationFile.getAbsolutePath());
                    DLog.d("DOWNLOAD_TRACK", "Final file exists: " + destinationFile.exists() + ", size: " + destinationFile.length());

                    if (callback != null) {
                        callback.onSuccess(destinationFile);
                    }

                } catch (IOException e) {
                    // A failure part way through can leave a partly written destination file
                    // behind.
                    DLog.e("DOWNLOAD_TRACK", "IOException during file write: " + e.getMessage(), e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Perform a POST request asynchronously
     * @param url URL to post to
     * @param params Parameters to send (as form data)
     * @param callback Callback for success/failure
     */
    public static void post(String url, Map<String, String> params, final PostCallback callback) {
        DLog.d(LOG_TAG, "Network POST request url: " + url);

        // With null params the request is sent with an empty form body; entries are encoded as
        // application/x-www-form-urlencoded.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        FormBody body = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        FirebasePerfOkHttpClient.enqueue(okClient.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body of an unsuccessful response is not read; only its status code is passed
                // on.
                if (!response.isSuccessful()) {
                    if (callback != null) {
                        callback.onFailure(new IOException("HTTP " + response.code()));
                    }
                    return;
                }

                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String responseString;
                    try {
                        // string() reads the whole body into memory and closes it, so large
                        // responses are held in full.
                        responseString = responseBody.string();
                    } catch (IOException e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(responseString);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(new IOException("Empty response body"));
                    }
                }
            }
        });
    }


}
