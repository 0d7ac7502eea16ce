/*
 * Stand-in for two outside hosts the app talks plain JSON to (reply {"code":1000000,"message","data"}):
 * the mall's coupon API (/o2o/open/api/..., GCFunc.getWxIp(): token for a shop id + secret, scanned
 * coupons listed, used once and returned, voucher templates listed and claimed by members, points
 * deducted) and the marketing lottery host (/marketing-campaign/..., SysParam kIntegralDraw: member
 * authorisation and the address of the lottery page, served here as a small page). Shops, vouchers,
 * coupons and activities come from mall.json, members from members.json; tokens, use and claims are
 * kept in memory. A missing or unknown Authorization answers code 2000001 (the app fetches a new token).
 */
package stub.server;

import static stub.server.Shop.arr;
import static stub.server.Shop.find;
import static stub.server.Shop.num;
import static stub.server.Shop.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

class Mall {
    static final int OK = 1000000, TOKEN_INVALID = 2000001, REFUSED = 3000001;
    private static final String API = "/o2o/open/api/", LOTTERY = "/marketing-campaign/lottery/offline/lottery/";

    private final Shop shop;
    private final JsonArray shops, vouchers, coupons, activities;
    private final Map<String, String> tokens = new HashMap<>();             // mall token -> shop id
    private final Map<String, JsonObject> lotteryTokens = new HashMap<>();  // lottery token -> {shopId, cardId}
    private final Set<String> claims = new HashSet<>();                     // voucher id|card id
    private final Map<String, Integer> issued = new HashMap<>();            // voucher id -> claimed count

    Mall(Shop shop, File dataDir) throws IOException {
        this.shop = shop;
        File file = new File(dataDir, "mall.json");
        JsonObject data = file.exists()
                ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        shops = arr(data, "shops");
        vouchers = arr(data, "vouchers");
        coupons = arr(data, "coupons");
        activities = arr(data, "lottery");
    }

    static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    synchronized Reply handle(Req req) {
        String p = req.path;
        if (p.equals(LOTTERY + "page")) return page(req);
        JsonObject b = req.body;
        if (p.equals(API + "TokenAuth/Authenticate")) return Reply.json(authenticate(b));
        if (p.equals(LOTTERY + "offlineAuthorization")) return Reply.json(lotteryAuthorization(b));
        if (p.equals(LOTTERY + "userActivityList")) {
            JsonObject session = lotteryTokens.get(req.authorization);
            return Reply.json(session == null ? reply(TOKEN_INVALID, "授权已失效，请重新登录", null) : activityList(session, b, req));
        }
        if (!p.startsWith(API + "services/app/")) return Reply.notFound();
        String shopId = tokens.get(req.authorization);
        if (shopId == null) return Reply.json(reply(TOKEN_INVALID, "token无效或已过期", null));
        switch (p.substring((API + "services/app/").length())) {
            case "Coupon/GetCouponList":
                return Reply.json(couponList(shopId, req.query.get("code")));
            case "Coupon/UseCoupon":
                return Reply.json(useCoupons(b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject()));
            case "Coupon/ReturnCoupon":
                return Reply.json(returnCoupons(arr(b, "data")));
            case "Voucher/GetVoucherList":
                return Reply.json(voucherList(shopId, str(b, "type")));
            case "Voucher/GetVoucher":
                return Reply.json(claim(shopId, b));
            default:
                return Reply.notFound();
        }
    }

    // ---- mall ----

    private JsonObject authenticate(JsonObject b) {
        JsonObject s = find(shops, "shopid", str(b, "shopid"));
        if (s == null || !str(s, "secretkey").equals(str(b, "secretkey")) || !str(s, "offset").equals(str(b, "offset"))) {
            return reply(REFUSED, "商户号或密钥错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(s, "shopid"));
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        return reply(OK, "", data);
    }

    private static boolean current(JsonObject c) {
        String now = Shop.now();
        return now.compareTo(str(c, "starttime")) >= 0 && (str(c, "endtime").isEmpty() || now.compareTo(str(c, "endtime")) <= 0);
    }

    /** The scanned coupon (any use state, so the app can say it is used), or [] when unknown or out of date. */
    private JsonObject couponList(String shopId, String code) {
        JsonArray rows = new JsonArray();
        JsonObject c = find(coupons, "coupon_code", code);
        if (c != null && current(c)) {
            JsonObject row = c.deepCopy();
            row.addProperty("shopid", shopId);
            rows.add(row);
        }
        return reply(OK, "", rows);
    }

    /** Uses every coupon of the request or none: each must exist, be current and unused. */
    private JsonObject useCoupons(JsonObject d) {
        JsonArray wanted = arr(d, "coupon");
        if (wanted.size() == 0) return reply(REFUSED, "未指定优惠券", null);
        for (JsonElement e : wanted) {
            String code = str(e.getAsJsonObject(), "coupon_code");
            JsonObject c = find(coupons, "coupon_code", code);
            if (c == null) return reply(REFUSED, "券[" + code + "]不存在", null);
            if (!current(c)) return reply(REFUSED, "券[" + code + "]不在有效期内", null);
            if (!str(c, "useflag").equals("0")) return reply(REFUSED, "券[" + code + "]已在单据[" + str(c, "useorderno") + "]中使用", null);
            if (num(e.getAsJsonObject(), "amount") <= 0) return reply(REFUSED, "券[" + code + "]抵扣金额无效", null);
        }
        JsonArray used = new JsonArray();
        for (JsonElement e : wanted) {
            JsonObject c = find(coupons, "coupon_code", str(e.getAsJsonObject(), "coupon_code"));
            c.addProperty("useflag", "1");
            c.addProperty("usedate", Shop.now());
            c.addProperty("useorderno", str(d, "useorderno"));
            c.addProperty("branchno", str(d, "branchno"));
            c.addProperty("use_amount", num(e.getAsJsonObject(), "amount"));
            JsonObject u = new JsonObject();
            u.addProperty("id", c.get("id").getAsLong());
            u.addProperty("coupon_code", str(c, "coupon_code"));
            if (c.has("douyin")) {
                JsonObject douyin = new JsonObject();
                douyin.addProperty("titok_code", str(c, "coupon_code"));
                douyin.addProperty("order_id", "DY" + str(c, "id") + str(d, "useorderno"));
                u.add("douyin", douyin);
            }
            used.add(u);
        }
        return reply(OK, "", used);
    }

    private JsonObject returnCoupons(JsonArray ids) {
        if (ids.size() == 0) return reply(REFUSED, "未指定优惠券", null);
        for (JsonElement e : ids) {
            JsonObject c = find(coupons, "id", str(e.getAsJsonObject(), "id"));
            if (c == null) return reply(REFUSED, "券[" + str(e.getAsJsonObject(), "id") + "]不存在", null);
            if (!str(c, "useflag").equals("1")) return reply(REFUSED, "券[" + str(c, "coupon_code") + "]未使用，无需退回", null);
        }
        for (JsonElement e : ids) {
            JsonObject c = find(coupons, "id", str(e.getAsJsonObject(), "id"));
            c.addProperty("useflag", "0");
            for (String key : new String[]{"usedate", "useorderno", "use_amount"}) c.remove(key);
        }
        return reply(OK, "", null);
    }

    private int left(JsonObject v) {
        return (int) num(v, "limitnum") - issued.getOrDefault(str(v, "id"), 0);
    }

    /** Templates of that type ("0" free, "1" for points) still to be had today. */
    private JsonObject voucherList(String shopId, String type) {
        JsonArray rows = new JsonArray();
        String now = Shop.now();
        for (JsonElement e : vouchers) {
            JsonObject v = e.getAsJsonObject();
            if (!str(v, "type").equals(type)) continue;
            if (v.has("islimit") && v.get("islimit").getAsBoolean() && left(v) <= 0) continue;
            if (str(v, "effectiveway").equals("1") && (now.compareTo(str(v, "voucherstarttime")) < 0 || now.compareTo(str(v, "voucherendtime")) > 0)) continue;
            JsonObject row = v.deepCopy();
            row.addProperty("shopid", shopId);
            rows.add(row);
        }
        return reply(OK, "", rows);
    }

    /** A member claims a template once: a new coupon of the member, points deducted for type "1". */
    private JsonObject claim(String shopId, JsonObject b) {
        JsonObject v = find(vouchers, "id", str(b, "id"));
        if (v == null) return reply(REFUSED, "礼券[" + str(b, "id") + "]不存在", null);
        JsonObject m = shop.member(str(b, "cardid"));
        if (m == null) return reply(REFUSED, "请先登录会员", null);
        String key = str(v, "id") + "|" + str(m, "card_id");
        if (claims.contains(key)) return reply(REFUSED, "您已领取过该礼券", null);
        if (v.has("islimit") && v.get("islimit").getAsBoolean() && left(v) <= 0) return reply(REFUSED, "礼券已领完", null);
        boolean forPoints = str(v, "type").equals("1");
        if (forPoints && (num(m, "vip_accnum") < num(v, "scorethreshold") || num(m, "vip_accnum") < num(v, "accnum"))) {
            return reply(REFUSED, "积分不足，无法兑换", null);
        }
        if (forPoints) m.addProperty("vip_accnum", num(m, "vip_accnum") - num(v, "accnum"));
        claims.add(key);
        issued.merge(str(v, "id"), 1, Integer::sum);
        long id = 0;
        for (JsonElement e : coupons) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
        id++;
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("coupon_code", String.format("88%010d", id));
        c.addProperty("platform", 1);
        for (String k : new String[]{"voucherid", "vouchername", "type", "fullmoney", "discountmoney", "itemselected", "itemtypes",
                "itemsingletypes", "itembrandnos", "limitordernum"}) {
            if (v.has(k)) c.add(k, v.get(k));
        }
        c.addProperty("quantity", 1);
        LocalDateTime start = LocalDate.now(Shop.ZONE).plusDays((long) num(v, "effectivestartdays")).atStartOfDay();
        boolean fixed = str(v, "effectiveway").equals("1");
        c.addProperty("starttime", fixed ? str(v, "voucherstarttime") : start.format(Shop.TIME));
        c.addProperty("endtime", fixed ? str(v, "voucherendtime") : start.plusDays((long) num(v, "effectivedays")).minusSeconds(1).format(Shop.TIME));
        c.addProperty("useflag", "0");
        c.addProperty("card_id", str(m, "card_id"));
        c.addProperty("operdate", Shop.now());
        c.addProperty("branchno", str(b, "branchno"));
        coupons.add(c);
        return reply(OK, "", new JsonPrimitive(str(c, "coupon_code")));
    }

    // ---- lottery ----

    private JsonObject lotteryAuthorization(JsonObject b) {
        if (find(shops, "shopid", str(b, "shopId")) == null) return reply(REFUSED, "商户[" + str(b, "shopId") + "]未开通抽奖", null);
        JsonObject m = shop.member(str(b, "cardId"));
        if (m == null) return reply(REFUSED, "会员[" + str(b, "cardId") + "]不存在", null);
        JsonObject session = new JsonObject();
        session.addProperty("shopId", str(b, "shopId"));
        session.addProperty("cardId", str(m, "card_id"));
        String token = UUID.randomUUID().toString().replace("-", "");
        lotteryTokens.put(token, session);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return reply(OK, "", data);
    }

    /** The address of the page of the shop's first running activity of the asked template types. */
    private JsonObject activityList(JsonObject session, JsonObject b, Req req) {
        String today = LocalDate.now(Shop.ZONE).toString();
        for (JsonElement e : activities) {
            JsonObject a = e.getAsJsonObject();
            boolean typeAsked = false;
            for (JsonElement t : arr(b, "templateTypes")) typeAsked |= t.getAsString().equals(str(a, "templateType"));
            if (!typeAsked || !str(a, "shopId").equals(str(session, "shopId"))
                    || today.compareTo(str(a, "start")) < 0 || today.compareTo(str(a, "end")) > 0) continue;
            String url = String.format("http://127.0.0.1:%d%spage?activityId=%s&token=%s", shop.port, LOTTERY,
                    URLEncoder.encode(str(a, "activityId"), StandardCharsets.UTF_8), URLEncoder.encode(req.authorization, StandardCharsets.UTF_8));
            return reply(OK, "", new JsonPrimitive(url));
        }
        return reply(REFUSED, "当前没有进行中的抽奖活动", null);
    }

    /** The lottery page: the activity and the member it was opened for. */
    private Reply page(Req req) {
        JsonObject session = lotteryTokens.get(req.query.get("token"));
        JsonObject a = find(activities, "activityId", req.query.get("activityId"));
        if (session == null || a == null) return Reply.notFound();
        JsonObject m = shop.member(str(session, "cardId"));
        String html = "<html><head><meta charset=\"utf-8\"><title>" + str(a, "name") + "</title></head><body><h1>" + str(a, "name")
                + "</h1><p>会员 " + str(m, "vip_name") + " (" + str(m, "card_id") + ")，积分 " + str(m, "vip_accnum") + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
