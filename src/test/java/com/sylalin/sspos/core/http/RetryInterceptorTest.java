/*
 * Sends one GET through an OkHttp client with RetryInterceptor to a local HttpServer, which
 * answers 500 for the first given number of hits and 200 after that, then checks the final code
 * and how many hits arrived.
 */
package com.sylalin.sspos.core.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A failed request is sent again, at most three more times. */
public class RetryInterceptorTest {

    /**
     * Atomic because the handler runs on the server's threads while the test thread reads the
     * count.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    private int get(int failures) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = hits.incrementAndGet() <= failures ? 500 : 200;
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor()).build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void succeedsAfterTwoFailures() throws Exception {
        assertEquals(200, get(2));
        // Hits 1 and 2 get 500 and hit 3 gets 200, so exactly three requests reach the server.
        assertEquals(3, hits.get());
    }

    @Test
    public void givesUpAfterThreeRetries() throws Exception {
        assertEquals(500, get(10));
        // One try plus three retries makes four hits; the last 500 is what the call returns.
        assertEquals(4, hits.get());
    }
}
