package com.sylalin.sspos.core.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One OkHttpClient shared by the asynchronous posts, so they share its connection pool and
 * dispatcher. Each request carries the caller's tag (e.g. "SPPay") so the calls of one kind can
 * be found among the client's queued and running calls.
 */
public class OkHttpReq {

    private static volatile OkHttpReq sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpReq getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpReq.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpReq();
                }
            }
        }
        return sInstance;
    }

    public void asyncPostTag(String url, Object tag, byte[] data, Callback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(body)
                .build();
        mClient.newCall(request).enqueue(callback);
    }
}
