/*
 * Stand-in for the shop's back-office server (WebApi: http://host:20100/pos/...), for the Alipay
 * "PayServer" and WeChat "wxpay" gateways whose address that server hands out (MobilePaymentParamQuery
 * rows, "${self}" in the data = this server), for the mall coupon and lottery hosts (Mall), and for the
 * other hosts the app names behind settings (ad images, face init and auth info, YHC pay result and
 * refund). JDK HttpServer + gson on 127.0.0.1; data in JSON files (stubs/server/data),
 * what the app sends kept in memory. Own code written from the app's callers.
 * Start: java -cp <classes>:gson.jar stub.server.StubServer PORT [DATA_DIR]
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request: path below /pos/ (or the gateway path), query, envelope identity and JSON body. */
    static class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        byte[] raw;
        JsonObject envelope;    // CreateRequest envelope of an own-server "call/..." post, else null
        JsonObject body;        // envelope Data, or the plain JSON body
        String authorization;   // Authorization header (mall and lottery hosts)

        String ident(String key) {
            return envelope != null && envelope.has(key) && !envelope.get(key).isJsonNull() ? envelope.get(key).getAsString().trim() : "";
        }
    }

    /** An answer: status, content type and bytes. */
    static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final Shop shop;
    private final Gateway gateway;
    private final Staff staff;
    private final Mall mall;

    private StubServer(HttpServer http, File dataDir) throws IOException {
        this.http = http;
        this.shop = new Shop(dataDir, http.getAddress().getPort());
        this.gateway = new Gateway(shop);
        this.staff = new Staff(dataDir);
        this.mall = new Mall(shop, dataDir);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(http, dataDir);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20100;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = start(port, dataDir);
        System.out.println("server stand-in on 127.0.0.1:" + server.getPort() + ", data " + dataDir.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = read(exchange);
            if (req.path.startsWith("/pos/call/StaffPay/")) {
                req.path = req.path.substring(5);
                reply = staff.handle(req);
            } else if (req.path.startsWith("/o2o/") || req.path.startsWith("/marketing-campaign/")) {
                reply = mall.handle(req);
            } else if (req.path.startsWith("/pos/")) {
                req.path = req.path.substring(5);
                reply = shop.handle(req);
            } else if (req.path.startsWith("/PayServer/") || req.path.startsWith("/wxpay/") || req.path.startsWith("/api/")
                    || req.path.startsWith("/sisspay/") || req.path.startsWith("/wxc/pub/")) {
                reply = gateway.handle(req);
            } else if (req.path.startsWith("/image/")) {
                // The online ad host: weiPosList.txt lists data/ads, any other name is one of its files.
                String name = URLDecoder.decode(req.path.substring(7), "UTF-8");
                req.query.put("fileName", name);
                req.path = name.equals("weiPosList.txt") ? "GetVideoOrPicList" : "GetVideoOrPic";
                reply = shop.handle(req);
            } else {
                reply = Reply.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(Shop.fail("服务端异常:" + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static Req read(HttpExchange exchange) throws Exception {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The app may write "/pos//GetSylaLinApk": runs of slashes count as one.
        req.path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                req.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            req.raw = in.readAllBytes();
        }
        if (req.path.startsWith("/pos/Upload/") || req.raw.length == 0) {
            req.body = new JsonObject();
            return req;
        }
        byte[] payload = unframe(req.raw);
        JsonElement json = JsonParser.parseString(new String(payload != null ? payload : req.raw, StandardCharsets.UTF_8));
        JsonObject object = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        if (payload != null && object.has("Data") && object.has("Version")) {
            req.envelope = object;
            req.body = object.get("Data").isJsonObject() ? object.getAsJsonObject("Data") : new JsonObject();
        } else {
            req.body = object;
        }
        return req;
    }

    /**
     * Undoes ZlibUtils.compressAddHexLen: 8 bytes of lower-case hex length (NUL padded), then a zlib
     * stream of that many bytes. Null when the body is not framed that way (plain JSON posts).
     */
    static byte[] unframe(byte[] body) {
        if (body.length < 10 || body[0] == '{') return null;
        String head = new String(body, 0, 8, StandardCharsets.US_ASCII).replace("\0", "");
        if (!head.matches("[0-9a-f]+")) return null;
        int length = Integer.parseInt(head, 16);
        Inflater inflater = new Inflater();
        inflater.setInput(body, 8, body.length - 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null;
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return out.size() == length ? out.toByteArray() : null;
    }
}
