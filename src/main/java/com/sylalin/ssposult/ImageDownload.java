/*
 * Fetches a bitmap from a URL on a new background thread and always reports the result to the
 * AsyncCompleteBlock through the main looper. get() looks up an ETag stored under the MD5 of the
 * URL. When one exists, it sends a conditional HEAD and reuses the locally saved file on 304;
 * otherwise it falls through to doGet(). doGet() downloads the whole body, decodes and saves it,
 * then records the ETag for the next call. Both paths derive the file name and the MD5 key the
 * same way and must keep doing so.
 */
package com.sylalin.ssposult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sylalin.sspos.core.database.DbDao;
import com.sylalin.sspos.core.http.AsyncCompleteBlock;
import com.sylalin.sspos.core.util.ExtFunc;
import com.sylalin.sspos.core.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownload {
    public static void get(String url, AsyncCompleteBlock<Bitmap> block) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            // The key is the MD5 of the full URL; an empty or missing value skips the conditional
            // check and downloads directly.
            String eTag = DbDao.getSysParam(ExtFunc.MD5(url));
            if (!TextUtils.isEmpty(eTag)) {
                Log.debug("eTag存在，检查服务端图片是否有更改:" + url);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // A HEAD request with If-None-Match returns no body. Only 304 with a readable
                    // local file reuses it; anything else, 200 included, triggers a full GET.
                    connection.setRequestMethod("HEAD");
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);
                    connection.setRequestProperty("If-None-Match", eTag);
                    connection.connect();
                    int code = connection.getResponseCode();
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    Bitmap bitmap = ExtFunc.readBitmapFromDataDir(fileName);
                    if (code == HttpURLConnection.HTTP_NOT_MODIFIED && bitmap != null) {
                        Log.debug("图片无更改，从本地读取图片数据:" + url);
                        mainHandler.post(() -> block.onComplete(true, bitmap, null));
                    } else {
                        Log.debug("图片已更改，重新下载:" + url);
                        // doGet() runs on this same worker thread rather than starting another
                        // one.
                        doGet(url, block);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure during the HEAD step reports failure at once; no GET is attempted.
                    mainHandler.post(() -> {
                        block.onComplete(false, null, e.getLocalizedMessage());
                    });
                }
            } else {
                Log.debug("eTag不存在，直接下载:" + url);
                doGet(url, block);
            }
        }).start();
    }

    private static void doGet(String url, AsyncCompleteBlock<Bitmap> block) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.connect();
            String message = connection.getResponseMessage();
            int code = connection.getResponseCode();
            // Any code of 300 or more reports failure with the server's response message; only
            // codes below 300 read the body.
            if (code >= 300) {
                mainHandler.post(() -> {
                    block.onComplete(false, null, message);
                });
            } else {
                // The whole body is buffered in memory in 1024-byte reads before decoding.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                try (InputStream inputStream = connection.getInputStream()) {
                    while ((len = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
                os.close();

                String key = ExtFunc.MD5(url);
                // The ETag is stored once the image is decoded and saved so the next get() can
                // send it in its HEAD check.
                String eTag = connection.getHeaderField("Etag");

                String fileName = url.substring(url.lastIndexOf("/") + 1);
                Bitmap bitmap = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size());
                ExtFunc.saveBitmapToDataDir(fileName, bitmap);
                // When decoding yields null, no ETag is stored, so the next get() downloads again
                // instead of sending a HEAD check.
                if (bitmap != null) {
                    DbDao.setSysParam(key, eTag);
                }
                // Success is reported even when the bitmap is null, so callers must check the
                // object itself.
                mainHandler.post(() -> block.onComplete(true, bitmap, null));
                Log.debug("图片下传成功:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> {
                block.onComplete(false, null, e.getLocalizedMessage());
            });
        }
    }
}
