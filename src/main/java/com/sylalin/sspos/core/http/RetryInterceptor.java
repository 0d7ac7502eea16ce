package com.sylalin.sspos.core.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends a request again when it fails with an I/O error or an unsuccessful HTTP status, up to
 * maxRetry (3) more times. The last attempt's response or exception goes back to the caller.
 */
public class RetryInterceptor implements Interceptor {

    private final int maxRetry = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        int retryNum = 0;
        while (true) {
            try {
                Response response = chain.proceed(chain.request());
                if (response.isSuccessful() || retryNum >= maxRetry) {
                    return response;
                }
                response.close();
            } catch (IOException e) {
                if (retryNum >= maxRetry) {
                    throw e;
                }
            }
            retryNum++;
        }
    }
}
