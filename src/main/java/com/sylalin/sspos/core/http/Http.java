/*
 * Sends the app's HTTP requests and turns each reply into a result code plus a JSON object, a
 * string or raw bytes. The public async entry points create a Handler on the main looper and pass
 * a lambda to GCD.dispatch_async_in_thread. The private workers then post every outcome through
 * that handler, so the callbacks run on the main thread. Most POST workers follow the same
 * pipeline: serialize the JSON (null becomes "{}"), optionally pass it through
 * LibUtil.CreateRequest and a ZlibUtils compressor, write it, reject any status of 300 or more,
 * inflate application/octet-stream replies, and treat a non-zero "Code" field as a failure. The
 * sync variants fill an HttpSyncResult instead, and getAppVersion caches the package version name
 * in the single static field.
 */
package com.sylalin.sspos.core.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sylalin.sspos.core.dao.DyqBaseInfo;
import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.database.DbLog;
import com.sylalin.sspos.core.pojo.CheckListHttpRequest;
import com.sylalin.sspos.core.util.AESUtil;
import com.sylalin.sspos.core.util.LibUtil;
import com.sylalin.sspos.core.util.RSAUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Has only static members. The HttpURLConnection paths and getResponse open a fresh connection or
 * client for each call, and the only mutable static state is appVersion.
 */
public class Http {

    /**
     * Version name filled lazily by getAppVersion. It stays null or empty until a lookup succeeds,
     * so a failed lookup is tried again on the next call.
     */
    private static String appVersion;

    /**
     * 异步post请求
     *
     * @param url   url
     * @param data  data
     * @param block block
     */
    public static void asyncPost(final String url, final JSONObject data,
                                 final boolean chunked,
                                 final HttpCompleteBlock block) {
        // The handler is bound to the main looper, and the worker posts every callback through it,
        // so block runs on the main thread whichever thread does the network I/O.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Uses a 30000 ms connect timeout and passes no context with encryption and compression
        // off, so the JSON text goes out as plain bytes.
        GCD.dispatch_async_in_thread(() -> doAsyncPost(30000, null, handler,
                url, data, false, false, chunked, block));
    }

    public static void asyncSPPost(final String url, final JSONObject data,
                                   final boolean chunked,
                                   final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Sends through the OkHttp-based doSylalinPayAsyncTagPost with the tag "SPPay" instead of
        // HttpURLConnection. Encryption and compression are both off on this call.
        GCD.dispatch_async_in_thread(() -> doSylalinPayAsyncTagPost(null,
                "SPPay", handler, url, data, false, false, chunked, block));
    }

    /**
     * 异步post请求2
     * 连接超时3分钟
     *
     * @param url   url
     * @param data  data
     * @param block block
     */
    public static void asyncPost2(final String url, final JSONObject data,
                                  final boolean chunked,
                                  final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Same as asyncPost except the connect timeout is 180000 ms. doAsyncPost keeps the read
        // timeout at 30000 ms, so once connected, a reply that stalls for 30 s still fails with an
        // IOException.
        GCD.dispatch_async_in_thread(() -> doAsyncPost(180000, null, handler,
                url, data, false, false, chunked, block));
    }

    /**
     * asyncPostWithAES
     *
     * @param url      url
     * @param data     data
     * @param desKey   desKey
     * @param ivString ivString
     * @param block    block
     */
    public static void asyncPostWithAES(final String url, final String desKey, final String ivString,
                                        final JSONObject data, final boolean chunked,
                                        final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The AES worker encrypts the request body with the caller's key and IV. The reply is not
        // decrypted, because that worker parses it as plain JSON.
        GCD.dispatch_async_in_thread(() -> doAsyncPostWithAES(null, handler,
                url, desKey, ivString, data, false, false, chunked, block));
    }

    /**
     * asyncPostWithAESV2
     *
     * @param url       url
     * @param data      data
     * @param desKey    desKey
     * @param ivString  ivString
     * @param publicKey publicKey
     * @param block     block
     */
    public static void asyncPostWithAESV2(final String url, final String desKey, final String ivString,
                                          final String publicKey, final JSONObject data,
                                          final boolean chunked, final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The V2 worker sends an RSA-wrapped key alongside the AES ciphertext and AES-decrypts the
        // reply with the same key and IV.
        GCD.dispatch_async_in_thread(() -> doAsyncPostWithAESV2(null, handler,
                url, desKey, ivString, publicKey, data, false, false, chunked, block));
    }

    /**
     * asyncPostWithEncryption
     *
     * @param url     url
     * @param data    data
     * @param chunked chunked
     * @param block   block
     */
    public static void asyncPostWithEncryption(final Context context, final String url, final JSONObject data,
                                               final boolean chunked, final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Encrypted and compressed variant. A non-null context is needed because doAsyncPost
        // builds a LibUtil from it and reads the app version through it.
        GCD.dispatch_async_in_thread(() -> doAsyncPost(30000, context, handler,
                url, data, true, true, chunked, block));
    }

    /**
     * 通过OkHttp异步post请求,带加密和压缩
     *
     * @param url   url
     * @param data  data
     * @param block block
     */
    public static void asyncOkHttpPostWithEncryption(final Context context, final String url, final JSONObject data,
                                                     final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Uses the same encryption and compression as asyncPostWithEncryption, but the request
        // goes through OkHttp via getResponse with 30 s connect, read and write timeouts, and this
        // path has no chunked option.
        GCD.dispatch_async_in_thread(() -> doOkHttAsyncPost(context, handler,
                url, data, true, true, block));
    }

    /**
     * 同步post请求
     *
     * @param url     url
     * @param data    data
     * @param chunked chunked
     */
    public static HttpSyncResult syncPost(String url, JSONObject data, boolean chunked) {
        // Runs and blocks on the calling thread with no handler involved. The outcome comes back
        // in the returned HttpSyncResult, with a fixed 15000 ms connect timeout.
        return doSyncPost(null, url, data, false, false, chunked);
    }

    /**
     * 同步post请求,带加密和压缩
     *
     * @param url   url
     * @param data  data
     * @param chunked chunked
     */
    public static HttpSyncResult syncPostWithEncryption(Context context, String url, JSONObject data, boolean chunked) {
        // The context feeds LibUtil and getAppVersion. The JSON is encrypted first and the
        // encrypted bytes are then compressed before being written.
        return doSyncPost(context, url, data, true, true, chunked);
    }

    /**
     * 异步get
     *
     * @param url           url
     * @param completeBlock completeBlock
     * @param progressBlock progressBlock
     */
    public static void asyncGet(final String url, final AsyncCompleteBlock<ByteArrayOutputStream> completeBlock, final ProgressBlock progressBlock) {
        // Both the progress and completion callbacks are posted through this main-looper handler.
        final Handler handler = new Handler(Looper.getMainLooper());

        GCD.dispatch_async_in_thread(() -> {
            HttpURLConnection connection;
            InputStream inputStream = null;
            ByteArrayOutputStream bos;
            try {
                // openConnection does not connect yet. Every setter below must run before
                // connect(), or the connection rejects the change.
                connection = (HttpURLConnection) (new URL(url).openConnection());
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept-Charset", "utf-8");
                connection.connect();
                // The status and message are copied into final locals so that the posted lambdas
                // can capture them.
                final int c = connection.getResponseCode();
                final String e = connection.getResponseMessage();
                // Any status of 300 or above, for example 404 or 500, ends here with a false
                // completion and the status and message in the text. No body is read.
                if (connection.getResponseCode() >= 300) {
                    handler.post(() -> completeBlock.onComplete(false, null,
                            "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                    return;
                }
                inputStream = connection.getInputStream();
                bos = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks. A 2500-byte body takes three reads (1024, 1024 and
                // 452 bytes), so up to three progress posts are made.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                    // A progress report is posted per chunk, but the lambda calls bos.size() only
                    // when it runs. The value is therefore the running total at that moment and
                    // may already include later chunks.
                    if (progressBlock != null)
                        handler.post(() -> progressBlock.didReceived(bos.size()));
                }
                inputStream.close();
                // Closing a ByteArrayOutputStream has no effect on its contents, so bos can still
                // be handed to the completion callback afterwards.
                bos.close();
                handler.post(() -> completeBlock.onComplete(true, bos, null));
            } catch (IOException e1) {
                e1.printStackTrace();
                handler.post(() -> completeBlock.onComplete(false, null, "网络异常\n" + e1.toString()));
            } catch (Exception e2) {
                e2.printStackTrace();
                handler.post(() -> completeBlock.onComplete(false, null, "未知异常\n" + e2.toString()));
            } finally {
                // Closes the stream again so that it is also closed on the exception path. Closing
                // an already closed stream has no effect under the Closeable contract.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步get
     *
     * @param url url
     */
    public static HttpSyncResult syncGet(String url) {
        // Performs the same GET as asyncGet without progress reporting. On success responseData
        // holds the ByteArrayOutputStream; on every other outcome it is null.
        HttpSyncResult result = new HttpSyncResult();
        HttpURLConnection connection;
        InputStream inputStream = null;
        ByteArrayOutputStream bos;
        try {
            connection = (HttpURLConnection) (new URL(url).openConnection());
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.connect();
            final int c = connection.getResponseCode();
            final String e = connection.getResponseMessage();
            // A status of 300 or more returns immediately with FAILED and the status and message,
            // before the body is opened.
            if (connection.getResponseCode() >= 300) {
                result.resultCode = HttpResultCode.FAILED;
                result.responseData = null;
                result.errMessage = "HTTP请求失败\nCode:" + c + "\nMessage:" + e;
                return result;
            }
            inputStream = connection.getInputStream();


            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();

            // Success carries the buffered bytes in responseData and a null errMessage.
            result.resultCode = HttpResultCode.SUCCESS;
            result.responseData = bos;
            result.errMessage = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            result.resultCode = HttpResultCode.NETWORK_EXCEPTION;
            result.responseData = null;
            result.errMessage = "网络异常\n" + e1.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
            e2.printStackTrace();
            result.resultCode = HttpResultCode.EXCEPTION;
            result.responseData = null;
            result.errMessage = "未知异常\n" + e2.toString();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Uploads the raw bytes of file as the POST body and handles the reply the same way as
     * doAsyncPost. Unlike doAsyncPost, it sets no Content-type header, uses a fixed 15000 ms
     * connect timeout and writes no DbLog entry on failure.
     */
    public static void postFile(final String url, final File file, final HttpCompleteBlock block) {
        final Handler handler = new Handler(Looper.getMainLooper());
        GCD.dispatch_async_in_thread(() -> {
            HttpURLConnection connection;
            OutputStream out = null;
            DataOutputStream dos = null;
            InputStream inputStream = null;
            ByteArrayOutputStream bos;
            try {
                connection = (HttpURLConnection) (new URL(url).openConnection());
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept-Charset", "utf-8");
                // The connection is opened before the file is read, so an unreadable file fails
                // after the connection already exists.
                connection.connect();
                out = connection.getOutputStream();
                dos = new DataOutputStream(out);

                // The whole file is buffered in memory before writing. A missing file throws
                // FileNotFoundException, which is an IOException and is therefore reported as
                // NETWORK_EXCEPTION.
                inputStream = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                inputStream.close();
                bos.close();
                dos.write(bos.toByteArray());
                dos.flush();

                final int c = connection.getResponseCode();
                final String e = connection.getResponseMessage();
                // A status of 300 or more gives FAILED with null data, and the reply body is never
                // read.
                if (connection.getResponseCode() >= 300) {
                    handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                            null, "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                    return;
                }

                // inputStream is reassigned to the reply stream, so the finally block closes that
                // stream. The file stream was already closed above.
                inputStream = connection.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buf2 = new byte[1024];
                int len2;
                while ((len2 = inputStream.read(buf2)) != -1) {
                    bos.write(buf2, 0, len2);
                }
                inputStream.close();
                bos.close();
                byte[] result = bos.toByteArray();
                // Decompression is attempted only for application/octet-stream replies. If
                // ZlibUtils.decompress throws, the error is printed and the raw bytes are used
                // unchanged.
                if (connection.getContentType().contains("application/octet-stream")) {
                    byte[] decomp = null;
                    try {
                        decomp = ZlibUtils.decompress(result);
                    } catch (Exception am) {
                        am.printStackTrace();
                    }
                    if (decomp != null) result = decomp;
                }
                final String retString = new String(result, "utf-8");
                final JSONObject retJSON = new JSONObject(retString);
                // A reply fails only when "Code" is present, not null and non-zero. {"Code":0} and
                // {} both succeed, while {"Code":7} fails with its "Message" or with the default
                // text if Message is absent. A non-numeric Code makes getInt throw, which ends in
                // EXCEPTION.
                if (!retJSON.isNull("Code") && (retJSON.getInt("Code") != 0)) {
                    handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                            retJSON, retJSON.optString("Message", "内部服务器错误")));
                } else {
                    handler.post(() -> block.onComplete(HttpResultCode.SUCCESS,
                            retJSON, null));
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                handler.post(() -> block.onComplete(HttpResultCode.NETWORK_EXCEPTION,
                        null, "网络异常\n" + e1.toString()));
            } catch (Exception e2) {
                e2.printStackTrace();
                handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION,
                        null, "未知异常\n" + e2.toString()));
            } finally {
                // dos wraps out, so both close calls reach the same connection stream. An
                // IOException from any close is only printed.
                try {
                    if (out != null) out.close();
                    if (dos != null) dos.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * t is the connect timeout in milliseconds. context is read only when doEncrypt is true, which
     * is why the unencrypted callers can pass null.
     */
    private static void doAsyncPost(final int t, final Context context, final Handler handler,
                                    final String url, final JSONObject data, boolean doEncrypt,
                                    boolean compress, final boolean chunked, final HttpCompleteBlock block) {
        HttpURLConnection connection;
        OutputStream out = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bos;
        try {
            // A null data argument is sent as the empty object "{}".
            String toPost = data != null ? data.toString() : "{}";
            connection = (HttpURLConnection) (new URL(url).openConnection());
            // Chunked mode has to be chosen before connect(). A length of 0 asks HttpURLConnection
            // for its default chunk size. Without chunked mode, the body is buffered in full so
            // that its length can be sent.
            if (chunked) connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // The public callers pass 30000 or 180000 ms for the connect timeout, while the read
            // timeout here is always 30000 ms.
            connection.setConnectTimeout(t);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Content-type", "application/json");
            connection.connect();
            out = connection.getOutputStream();
            dos = new DataOutputStream(out);
            byte[] encrypted;
            // Encryption runs first and compression is applied to its output. The bytes on the
            // wire are therefore the compressed form of the encrypted bytes, or of the plain JSON
            // when doEncrypt is false.
            if (doEncrypt) {
                LibUtil libUtil = new LibUtil(context);
                // LibUtil.CreateRequest receives the cached app version and the JSON text, and
                // returns the byte array to send.
                encrypted = libUtil.CreateRequest(getAppVersion(context), toPost);
            } else {
                // Without encryption, the JSON is encoded with the platform default charset, which
                // is UTF-8 on Android.
                encrypted = toPost.getBytes();
            }

            byte[] bytesToPost = encrypted;
            if (compress) {
                // This path uses compressAddHexLen, whereas doSylalinPayAsyncTagPost uses
                // ZlibUtils.compress.
                bytesToPost = ZlibUtils.compressAddHexLen(encrypted);
            }
            dos.write(bytesToPost);


            dos.flush();

            final int c = connection.getResponseCode();
            final String e = connection.getResponseMessage();
            // HTTP failures report FAILED with null data and skip reading the body entirely.
            if (connection.getResponseCode() >= 300) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        null, "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                return;
            }

            inputStream = connection.getInputStream();

            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
            byte[] result = bos.toByteArray();
            // Only replies labelled application/octet-stream are inflated. If decompression fails,
            // the raw bytes are parsed as they are.
            if (connection.getContentType().contains("application/octet-stream")) {
                byte[] decomp = null;
                try {
                    decomp = ZlibUtils.decompress(result);
                } catch (Exception am) {
                    am.printStackTrace();
                }
                if (decomp != null) result = decomp;
            }
            final String retString = new String(result, "utf-8");
            final JSONObject retJSON = new JSONObject(retString);


            // Uses the same Code rule as the other JSON workers: {"Code":3,"Message":"x"} gives
            // FAILED with "x", while {"Code":0} or no Code at all gives SUCCESS with the parsed
            // object.
            if (!retJSON.isNull("Code") && (retJSON.getInt("Code") != 0)) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        retJSON, retJSON.optString("Message", "内部服务器错误")));
            } else {
                handler.post(() -> block.onComplete(HttpResultCode.SUCCESS,
                        retJSON, null));
            }

        } catch (IOException e1) {
            e1.printStackTrace();

            // Only this worker records failures in DbLog. The entry holds the url, the stored
            // serverIp system parameter and the exception message, and is written before the
            // callback is posted.
            DbLog.writeLog("接口请求", "", "url: " + url + " serverIp :" + DbDao.getSysParam("serverIp", "") + " 网络异常: " + e1.getMessage());

            handler.post(() -> block.onComplete(HttpResultCode.NETWORK_EXCEPTION,
                    null, "网络异常\n" + e1.toString()));
        } catch (Exception e2) {
            e2.printStackTrace();

            // Non-I/O failures, such as JSON parse errors or a missing content type, are logged
            // the same way under the unknown-exception text.
            DbLog.writeLog("接口请求", "", "url: " + url + " serverIp :" + DbDao.getSysParam("serverIp", "") + " 未知异常: " + e2.getMessage());

            handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION,
                    null, "未知异常\n" + e2.toString()));
        } finally {
            // Closes all three streams whether the request succeeded, returned early or threw.
            try {
                if (out != null) out.close();
                if (dos != null) dos.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the body the same way as doAsyncPost and sends it synchronously through getResponse.
     * It then applies the same status, decompression and Code rules. A single catch handles every
     * failure, so an OkHttp I/O error is reported as EXCEPTION, not NETWORK_EXCEPTION.
     */
    private static void doOkHttAsyncPost(final Context context, final Handler handler, final String url,
                                         final JSONObject data, boolean doEncrypt, boolean compress,
                                         final HttpCompleteBlock block) {
        try {
            String toPost = data.toString();
            byte[] encrypted;
            if (doEncrypt) {
                LibUtil libUtil = new LibUtil(context);
                encrypted = libUtil.CreateRequest(getAppVersion(context), toPost);
            } else {
                encrypted = toPost.getBytes();
            }

            byte[] bytesToPost = encrypted;
            if (compress) {
                bytesToPost = ZlibUtils.compressAddHexLen(encrypted);
            }

            Response response = getResponse(url, bytesToPost);
            if (response == null) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        null, "网络异常,数据请求失败"));
                return;
            }
            final int c = response.code();
            final String e = response.message();
            // A failed status closes the response here because its body is never read. On the
            // success path, bytes() reads and closes the body.
            if (c >= 300) {
                response.close();
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        null, "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                return;
            }
            byte[] result = response.body().bytes();
            // A reply without a Content-Type makes requireNonNull throw NullPointerException,
            // which the catch below turns into EXCEPTION.
            if (Objects.requireNonNull(response.body().contentType()).toString().contains("application/octet-stream")) {
                byte[] decomp = null;
                try {
                    decomp = ZlibUtils.decompress(result);
                } catch (Exception am) {
                    am.printStackTrace();
                }
                if (decomp != null) result = decomp;
            }
            final String retString = new String(result, "utf-8");
            final JSONObject retJSON = new JSONObject(retString);
            if (!retJSON.isNull("Code") && (retJSON.getInt("Code") != 0)) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        retJSON, retJSON.optString("Message", "内部服务器错误")));
            } else {
                // On success this path passes an empty string as the message, whereas the
                // HttpURLConnection workers pass null.
                handler.post(() -> block.onComplete(HttpResultCode.SUCCESS,
                        retJSON, ""));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // Uses getMessage(), not toString(), so an exception without a message produces text
            // ending in "null".
            handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION, null, "[未知异常]\n" + e2.getMessage()));
        }
    }

    /**
     * 同步执行OkHttp post请求
     *
     * @param url  url
     * @param data data
     * @return Response
     */
    private static Response getResponse(String url, byte[] data) throws IOException {
        // Builds a new client for every request with 30 s connect, read and write timeouts and a
        // RetryInterceptor. execute() blocks the calling thread and throws IOException on
        // transport failure.
        OkHttpClient client = new OkHttpClient.Builder()
                //设置连接超时时间
                .connectTimeout(30, TimeUnit.SECONDS)
                //设置读超时时间
                .readTimeout(30, TimeUnit.SECONDS)
                //设置写入超时时间
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();
        // post方式提交的数据
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
        // The caller owns the returned Response and must either read its body or close it.
        Request request = new Request.Builder()
                .header("Content-Type", "application/form-data")
                .url(url)
                .post(body)
                .build();
        //执行请求
        return client.newCall(request).execute();
    }

    /**
     * doAsyncPostWithAES
     *
     * @param context  context
     * @param handler  handler
     * @param url      url
     * @param data     data
     * @param desKey   desKey
     * @param ivString ivString
     * @param block    block
     */
    private static void doAsyncPostWithAES(Context context, Handler handler, String url,
                                           String desKey, String ivString, final JSONObject data,
                                           boolean doEncrypt, boolean compress,
                                           boolean chunked, final HttpCompleteBlock block) {
        HttpURLConnection connection;
        OutputStream out = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bos;
        try {
            // A null data argument is encrypted as "{}".
            String toPost = data != null ? data.toString() : "{}";
            connection = (HttpURLConnection) (new URL(url).openConnection());
            if (chunked) connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Content-type", "application/xml;charset=utf-8;");
            connection.connect();
            out = connection.getOutputStream();
            dos = new DataOutputStream(out);

            // The whole JSON text is AES-encrypted with the caller's key and IV, and the resulting
            // string is written as UTF-8 bytes.
            String encodedData = AESUtil.encrypt(toPost, desKey, ivString);
            dos.write(encodedData.getBytes("utf-8"));
            dos.flush();

            final int c = connection.getResponseCode();
            final String e = connection.getResponseMessage();
            // A status of 300 or more reports FAILED before the reply is read.
            if (connection.getResponseCode() >= 300) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        null, "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                return;
            }

            inputStream = connection.getInputStream();
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
            // The reply is neither decrypted nor inflated on this path. It is decoded as UTF-8 and
            // parsed directly as JSON.
            byte[] result = bos.toByteArray();

            final String retString = new String(result, "utf-8");
            final JSONObject retJSON = new JSONObject(retString);
            if (!retJSON.isNull("Code") && (retJSON.getInt("Code") != 0)) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        retJSON, retJSON.optString("Message", "内部服务器错误")));
                // The early return stops the SUCCESS post below from also firing after a Code
                // failure.
                return;
            }

            handler.post(() -> block.onComplete(HttpResultCode.SUCCESS,
                    retJSON, null));
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.post(() -> block.onComplete(HttpResultCode.NETWORK_EXCEPTION,
                    null, "网络异常\n" + e1.toString()));
        } catch (Exception e2) {
            e2.printStackTrace();
            handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION,
                    null, "未知异常\n" + e2.toString()));
        } finally {
            try {
                if (out != null) out.close();
                if (dos != null) dos.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * doAsyncPostWithAESV2
     *
     * @param context   context
     * @param handler   handler
     * @param url       url
     * @param data      data
     * @param desKey    desKey
     * @param ivString  ivString
     * @param publicKey publicKey
     * @param block     block
     */
    private static void doAsyncPostWithAESV2(Context context, Handler handler, String url,
                                             String desKey, String ivString, String publicKey,
                                             final JSONObject data, boolean doEncrypt, boolean compress,
                                             boolean chunked, final HttpCompleteBlock block) {
        HttpURLConnection connection;
        OutputStream out = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bos;
        try {
            // Starts from "{}" so that a null data argument still produces a valid plaintext to
            // encrypt.
            String toPost = "{}";
            if (null != data) {
                toPost = data.toString();
            }
            try {
                String key = desKey;
                // The JSON is AES-encrypted with desKey and ivString, and desKey itself is
                // RSA-encrypted with publicKey. The server receives both pieces and the fixed
                // rsa_index in one JSON envelope.
                CheckListHttpRequest httpRequest = new CheckListHttpRequest();
                httpRequest.rsa_index = "20190411";
                httpRequest.rsa_data = RSAUtils.encryptedDataOnJava(key, publicKey);
                httpRequest.aes_data = AESUtil.encrypt(toPost, desKey, ivString);
                JSONObject param = httpRequest.toJson();
                // If toJson returns null, the literal "{}" is sent instead of the envelope.
                toPost = param != null ? param.toString() : "{}";
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            connection = (HttpURLConnection) (new URL(url).openConnection());
            if (chunked) connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Content-type", "application/xml;charset=utf-8;");
            connection.connect();
            out = connection.getOutputStream();
            dos = new DataOutputStream(out);

            dos.write(toPost.getBytes("utf-8"));
            dos.flush();

            final int c = connection.getResponseCode();
            final String e = connection.getResponseMessage();
            if (connection.getResponseCode() >= 300) {
                handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                        null, "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                return;
            }

            inputStream = connection.getInputStream();
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
            byte[] result = bos.toByteArray();

            // The reply body is AES-decrypted with the same key and IV, and an empty result
            // becomes an empty JSONObject. No Code check is made, so any reply that decrypts and
            // parses is reported as SUCCESS.
            String decryData = AESUtil.decrypt(result, desKey, ivString);
            // TextUtils.isEmpty is true for both null and "", and both give an empty object here.
            JSONObject jsonObject = TextUtils.isEmpty(decryData) ? new JSONObject() : new JSONObject(decryData);
            handler.post(() -> block.onComplete(HttpResultCode.SUCCESS,
                    jsonObject, null));
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.post(() -> block.onComplete(HttpResultCode.NETWORK_EXCEPTION,
                    null, "网络异常\n" + e1.toString()));
        } catch (Exception e2) {
            e2.printStackTrace();
            handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION,
                    null, "未知异常\n" + e2.toString()));
        } finally {
            try {
                if (out != null) out.close();
                if (dos != null) dos.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous counterpart of doAsyncPost with a fixed 15000 ms connect timeout. responseData
     * is set only once a JSON reply is parsed, so after an HTTP failure or an exception it keeps
     * whatever value HttpSyncResult starts with.
     */
    private static HttpSyncResult doSyncPost(Context context, String url, JSONObject data, boolean doEncrypt, boolean compress, boolean chunked) {
        HttpSyncResult result = new HttpSyncResult();
        HttpURLConnection connection;
        OutputStream out = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bos;
        JSONObject retJSON;
        try {
            String toPost = data != null ? data.toString() : "{}";
            connection = (HttpURLConnection) (new URL(url).openConnection());
            // Must be set before connect(), just as in doAsyncPost.
            if (chunked) connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Content-type", "application/json");
            connection.connect();
            out = connection.getOutputStream();
            dos = new DataOutputStream(out);

            byte[] encrypted;
            if (doEncrypt) {
                LibUtil libUtil = new LibUtil(context);
                encrypted = libUtil.CreateRequest(getAppVersion(context), toPost);
            } else {
                encrypted = toPost.getBytes();
            }

            byte[] bytesToPost = encrypted;
            if (compress) {
                bytesToPost = ZlibUtils.compressAddHexLen(encrypted);
            }
            dos.write(bytesToPost);
            dos.flush();

            final int c = connection.getResponseCode();
            final String e = connection.getResponseMessage();
            // Returns FAILED with the status text and leaves responseData unset.
            if (connection.getResponseCode() >= 300) {
                result.resultCode = HttpResultCode.FAILED;
                result.errMessage = "HTTP请求失败\nCode:" + c + "\nMessage:" + e;
                return result;
            }

            inputStream = connection.getInputStream();
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
            byte[] result2 = bos.toByteArray();
            // The body is buffered first. If it is labelled application/octet-stream and
            // decompression succeeds, the inflated bytes replace the raw ones.
            if (connection.getContentType().contains("application/octet-stream")) {
                byte[] decomp = null;
                try {
                    decomp = ZlibUtils.decompress(result2);
                } catch (Exception am) {
                    am.printStackTrace();
                }
                if (decomp != null) result2 = decomp;
            }

            final String retString = new String(result2, "utf-8");
            retJSON = new JSONObject(retString);
            // On a Code failure, responseData still carries the parsed JSON, so callers can read
            // extra fields next to errMessage.
            if (!retJSON.isNull("Code") && (retJSON.getInt("Code") != 0)) {
                result.resultCode = HttpResultCode.FAILED;
                result.responseData = retJSON;
                result.errMessage = retJSON.optString("Message", "内部服务器错误");
            } else {
                result.resultCode = HttpResultCode.SUCCESS;
                result.responseData = retJSON;
            }
        } catch (IOException e1) {
            // Transport failures give NETWORK_EXCEPTION, and any other exception gives EXCEPTION.
            // Neither case fills responseData.
            e1.printStackTrace();
            result.resultCode = HttpResultCode.NETWORK_EXCEPTION;
            result.errMessage = "网络异常\n" + e1.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
            result.resultCode = HttpResultCode.EXCEPTION;
            result.errMessage = "未知异常\n" + e2.toString();
        } finally {
            try {
                if (out != null) out.close();
                if (dos != null) dos.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * getAppVersion
     *
     * @param context context
     * @return String
     */
    public static String getAppVersion(final Context context) {
        // The lookup runs only while the cache is null or empty. The first successful call needs a
        // non-null context, and later calls return the cached name without touching context.
        if (TextUtils.isEmpty(appVersion)) {
            PackageManager manager = context.getPackageManager();
            try {
                // Asks for the package's own PackageInfo with no extra flags. Only versionName is
                // kept.
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }

    /**
     * doPostTaskHead1
     *
     * @param data    data
     * @param handler handler
     * @param block   block
     */
    public static void doPostTaskHead1(final String url, final JSONObject data,
                                       final Handler handler, final Map<String, String> header,
                                       final URLSessionCompleteBlock2 block) {
        // Unlike the other methods, here the caller supplies the handler, so the callbacks run on
        // that handler's looper. The success payload is the raw reply string, not a JSONObject.
        GCD.dispatch_async_in_thread(() -> {
            HttpURLConnection connection;
            OutputStream out = null;
            DataOutputStream dos = null;
            InputStream inputStream = null;
            InputStreamReader in = null;
            BufferedReader br = null;
            try {
                String toPost = data.toString();
                connection = (HttpURLConnection) (new URL(url).openConnection());
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Content-type", "application/json");
                connection.setUseCaches(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept-Charset", "utf-8");
                // Extra headers are applied after the defaults, so an entry named Content-type or
                // Accept-Charset replaces the value set above. Only the key names are logged.
                if (header != null && header.size() > 0) {
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        Log.e("key:" + entry.getKey(), " value set");
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                connection.connect();
                out = connection.getOutputStream();
                dos = new DataOutputStream(out);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                dos.write(toPost.getBytes());
                dos.flush();
                final int c = connection.getResponseCode();
                final String e = connection.getResponseMessage();
                // This failure text has a different format from the other methods, with the code
                // and message on one line.
                if (connection.getResponseCode() >= 300) {
                    handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                            null, "[网络请求失败]Code:" + c + " Message:" + e));
                    return;
                }
                inputStream = connection.getInputStream();
                in = new InputStreamReader(inputStream, "utf-8");
                br = new BufferedReader(in);
                // 使用StringBuilder读取数据
                StringBuilder builder = new StringBuilder();
                String lineString;
                // readLine drops line terminators, so a multi-line reply is joined into one string
                // without newlines.
                while ((lineString = br.readLine()) != null) {
                    builder.append(lineString);
                }
                final String result = builder.toString();
                // A reply that is a full HTML page, starting with "<!DOCTYPE html><html" and
                // ending with "</html>", is reported as a network exception and not parsed.
                if (result.startsWith("<!DOCTYPE html><html") && result.endsWith("</html>")) {
                    handler.post(() -> block.onComplete(HttpResultCode.NETWORK_EXCEPTION,
                            null, "[网络异常]\n请重试连接"));
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        // Gson maps the reply into DyqBaseInfo, and 1000000 is the only code
                        // treated as success. Any other code gives FAILED with baseInfo.message,
                        // and the raw string is still passed along.
                        DyqBaseInfo baseInfo = gson.fromJson(result, DyqBaseInfo.class);
                        if (baseInfo.code == 1000000) {
                            handler.post(() -> block.onComplete(HttpResultCode.SUCCESS,
                                    result, null));
                        } else {
                            handler.post(() -> block.onComplete(HttpResultCode.FAILED,
                                    result, baseInfo.message));
                        }
                    } else {
                        // An empty body is reported as EXCEPTION with null data.
                        handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION,
                                null, "[未知异常]"));
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                handler.post(() -> block.onComplete(HttpResultCode.NETWORK_EXCEPTION,
                        null, "[网络异常]\n" + e1.toString()));
            } catch (Exception e2) {
                e2.printStackTrace();
                handler.post(() -> block.onComplete(HttpResultCode.EXCEPTION,
                        null, "[未知异常]\n" + e2.toString()));
            } finally {
                // Closes the output, input, reader and buffered reader streams. An IOException
                // from any of them is only printed.
                try {
                    if (out != null) out.close();
                    if (dos != null) dos.close();
                    if (inputStream != null) inputStream.close();
                    if (in != null) in.close();
                    if (br != null) br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // GET请求
    public static void asyncGet(final String url, final Map<String, String> header, final AsyncCompleteBlock<String> completeBlock) {
        // String-returning variant of asyncGet. It uses the same timeouts and status rule, accepts
        // optional extra headers, reads no progress, and decodes the body as UTF-8 text line by
        // line.
        final Handler handler = new Handler(Looper.getMainLooper());
        GCD.dispatch_async_in_thread(() -> {
            HttpURLConnection connection;
            InputStream inputStream = null;
            try {
                connection = (HttpURLConnection) (new URL(url).openConnection());
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Accept-Charset", "utf-8");
                // Headers are set after Accept-Charset, so an entry with that name replaces the
                // default.
                if (header != null && header.size() > 0) {
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        Log.e("key:" + entry.getKey(), " value set");
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                connection.connect();
                final int c = connection.getResponseCode();
                final String e = connection.getResponseMessage();
                // A status of 300 or more gives false with the status text, and the body is not
                // read.
                if (connection.getResponseCode() >= 300) {
                    handler.post(() -> completeBlock.onComplete(false, null, "HTTP请求失败\nCode:" + c + "\nMessage:" + e));
                    return;
                }
                inputStream = connection.getInputStream();
                // Lines are joined without their line breaks, just as in doPostTaskHead1.
                InputStreamReader in = new InputStreamReader(inputStream, "utf-8");
                BufferedReader br = new BufferedReader(in);
                // 使用StringBuilder读取数据
                StringBuilder builder = new StringBuilder();

                String lineString;
                while ((lineString = br.readLine()) != null) {
                    builder.append(lineString);
                }
                handler.post(() -> completeBlock.onComplete(true, builder.toString(), null));
            } catch (IOException e1) {
                e1.printStackTrace();
                handler.post(() -> completeBlock.onComplete(false, null, "网络异常\n" + e1.toString()));
            } catch (Exception e2) {
                e2.printStackTrace();
                handler.post(() -> completeBlock.onComplete(false, null, "未知异常\n" + e2.toString()));
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Prepares the body on the calling thread and passes it to
     * OkHttpReq.getInstance().asyncPostTag together with the tag and a Callback. The Callback
     * posts the outcome to handler.
     */
    private static void doSylalinPayAsyncTagPost(final Context context, final Object tag,
                                               final Handler handler, final String url,
                                               final JSONObject data, boolean doEncrypt, boolean compress,
                                               final boolean chunked, final HttpCompleteBlock completeBlock) {
        Random rand = new Random();
        final Integer hashcode = rand.nextInt(10000);
        try {
            String toPost = "{}";
            // A null data argument is sent as "{}".
            if (null != data) toPost = data.toString();
            byte[] encrypted;
            if (doEncrypt) {
                LibUtil libUtil = new LibUtil(context);
                encrypted = libUtil.CreateRequest(getAppVersion(context), toPost);
            } else {
                encrypted = toPost.getBytes();
            }

            byte[] bytesToPost = encrypted;
            if (compress) {
                // This path compresses with ZlibUtils.compress, unlike the compressAddHexLen call
                // in the other workers.
                bytesToPost = ZlibUtils.compress(encrypted);
            }
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // OkHttp transport failures are reported as NETWORK_EXCEPTION with the
                    // exception text.
                    handler.post(() -> completeBlock.onComplete(HttpResultCode.NETWORK_EXCEPTION, null, "网络异常\n" + e.toString()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response == null) {
                            handler.post(() -> completeBlock.onComplete(HttpResultCode.EXCEPTION, null, "网络请求异常"));
                        } else {
                            // The posted lambda reads code() and message() later. They stay
                            // available after close() because they belong to the Response, not to
                            // its body.
                            if (response.code() >= 300) {
                                response.close();
                                handler.post(() -> completeBlock.onComplete(HttpResultCode.FAILED,
                                        null, "HTTP请求失败\nCode:" + response.code() + "\nMessage:" + response.message()));
                            } else {
                                // bytes() reads the whole body and closes it, and contentType()
                                // below is still answered by the ResponseBody object.
                                byte[] result = response.body().bytes();
                                // A reply with no content type throws NullPointerException here,
                                // which the catch below turns into EXCEPTION.
                                if (response.body().contentType().toString().contains("application/octet-stream")) {
                                    byte[] decomp = null;
                                    try {
                                        decomp = ZlibUtils.decompress(result);
                                    } catch (Exception am) {
                                        am.printStackTrace();
                                    }
                                    if (decomp != null) result = decomp;
                                }
                                final String retString = new String(result, "utf-8");
                                final JSONObject retJSON = new JSONObject(retString);
                                // Same Code rule as the other JSON workers: a non-zero Code fails
                                // with its Message or the default text.
                                if (!retJSON.isNull("Code") && (retJSON.getInt("Code") != 0)) {
                                    handler.post(() -> completeBlock.onComplete(HttpResultCode.FAILED,
                                            retJSON, retJSON.optString("Message", "内部服务器错误")));
                                } else {
                                    handler.post(() -> completeBlock.onComplete(HttpResultCode.SUCCESS,
                                            retJSON, null));
                                }
                            }
                        }
                    } catch (Exception e1) {
                        // Any error while decoding the reply, including invalid UTF-8 JSON or a
                        // non-numeric Code, is reported as EXCEPTION.
                        e1.printStackTrace();
                        handler.post(() -> completeBlock.onComplete(HttpResultCode.EXCEPTION, null, "未知异常\n" + e1.toString()));
                    }

                }
            };
            OkHttpReq.getInstance().asyncPostTag(url, tag, bytesToPost, callback);
        } catch (Exception e2) {
            // Errors while encrypting or compressing the body, or while handing the request to
            // asyncPostTag, are posted as EXCEPTION through the same handler.
            e2.printStackTrace();
            handler.post(() -> completeBlock.onComplete(HttpResultCode.EXCEPTION, null,
                    "未知异常\n" + e2.toString()));
        }
    }
}
