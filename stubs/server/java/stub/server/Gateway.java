/*
 * Stand-in for the vendor payment gateways the back office names in its payment parameters: the
 * Alipay "PayServer" (/PayServer/AlipayV2*) and the WeChat "wxpay" proxy (/wxpay/*), plain JSON. A pay
 * code, or a face token from a face device stand-in (stubs.Face), starts a trade of that gateway (kept in
 * memory, each gateway its own) that query and refund then answer from. Also the hosts the app
 * names behind settings: the Alipay face init (/api/SmileLiveInit), the spay face auth info
 * (/sisspay/WxFaceAuthInfo) and the YHC e-shop's pay result and refund (/wxc/pub/...), which answer
 * from the bills the shop keeps and from the trades here.
 */
package stub.server;

import static stub.server.Shop.num;
import static stub.server.Shop.str;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

class Gateway {
    private final Shop shop;
    // by out_trade_no, one map per gateway: neither gateway knows the other's trades
    private final Map<String, JsonObject> aliTrades = new HashMap<>(), wxTrades = new HashMap<>();
    private final java.util.Set<String> zimIds = new java.util.HashSet<>();   // face verifications begun
    private int sequence;

    Gateway(Shop shop) {
        this.shop = shop;
    }

    Reply handle(Req req) {
        JsonObject answer;
        synchronized (this) {
            String p = req.path, action = p.substring(p.indexOf('/', 1) + 1);
            answer = p.startsWith("/PayServer/") || p.startsWith("/api/") ? alipay(action, req.body)
                    : p.startsWith("/wxc/") ? yhc(action, req.body) : wxpay(action, req.body);
        }
        return answer == null ? Reply.notFound() : Reply.json(answer);
    }

    /** The payment parameter row of that code whose field holds value, or null. */
    private JsonObject param(String code, String field, String value) {
        for (com.google.gson.JsonElement e : shop.paymentParams) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "Code").equalsIgnoreCase(code) && !value.isEmpty() && str(row, field).equals(value)) return row;
        }
        return null;
    }

    /** The fields of a token that a face device stand-in issued (stubs.Face.token), none if it is not one. */
    private static String[] token(String token) {
        try {
            return new String(java.util.Base64.getUrlDecoder().decode(token), java.nio.charset.StandardCharsets.UTF_8).split("\\|", -1);
        } catch (IllegalArgumentException e) {
            return new String[0];
        }
    }

    /** The buyer's id made from the pay code, so one code always gives one buyer. */
    private static String buyer(String code) {
        return String.format("%012d", Math.abs((long) code.hashCode()) % 1000000000000L);
    }

    private JsonObject newTrade(Map<String, JsonObject> trades, String outTradeNo, double amount, String buyer) {
        JsonObject t = new JsonObject();
        String now = LocalDateTime.now(Shop.ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        t.addProperty("out_trade_no", outTradeNo);
        t.addProperty("trade_no", now + String.format("%06d", ++sequence));
        t.addProperty("total", amount);
        t.addProperty("refunded", 0.0);
        t.addProperty("buyer", buyer);
        t.addProperty("time", Shop.now());
        trades.put(outTradeNo, t);
        return t;
    }

    // ---- Alipay ----

    private static JsonObject ali(String name, String code, String msg, String subCode, String subMsg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (subCode != null) {
            r.addProperty("sub_code", subCode);
            r.addProperty("sub_msg", subMsg);
        }
        JsonObject o = new JsonObject();
        o.add(name, r);
        return o;
    }

    private static JsonObject aliTrade(JsonObject o, String name, JsonObject t) {
        JsonObject r = o.getAsJsonObject(name);
        r.addProperty("out_trade_no", str(t, "out_trade_no"));
        r.addProperty("trade_no", str(t, "trade_no"));
        r.addProperty("buyer_user_id", "2088" + str(t, "buyer"));
        r.addProperty("buyer_logon_id", "buyer" + str(t, "buyer").substring(8) + "@example");
        r.addProperty("total_amount", num(t, "total"));
        r.addProperty("buyer_pay_amount", num(t, "total") - num(t, "refunded"));
        r.addProperty("receipt_amount", num(t, "total") - num(t, "refunded"));
        r.addProperty("gmt_payment", str(t, "time"));
        r.addProperty("send_pay_date", str(t, "time"));
        r.addProperty("trade_status", num(t, "refunded") >= num(t, "total") ? "TRADE_CLOSED" : "TRADE_SUCCESS");
        return o;
    }

    private JsonObject alipay(String action, JsonObject b) {
        String out = str(b, "out_trade_no");
        JsonObject t = aliTrades.get(out);
        // a refund names the trade by the number the app kept: Alipay's trade_no for a code payment
        for (JsonObject x : aliTrades.values()) if (t == null && !out.isEmpty() && str(x, "trade_no").equals(out)) t = x;
        switch (action) {
            case "AlipayV2pay": {
                String name = "alipay_trade_pay_response";
                if (t != null) return aliTrade(ali(name, "10000", "Success", null, null), name, t);
                JsonObject row = param("ZFB2", "P3", str(b, "app_id"));
                if (row == null) return ali(name, "40004", "Business Failed", "ACQ.INVALID_PARAMETER", "app_id[" + str(b, "app_id") + "]未配置");
                // a face payment (scene security_code) brings the ftoken of a face verification begun here
                String[] face = str(b, "scene").contains("security_code") ? token(str(b, "auth_code")) : null;
                // Only the length of a code-payment auth_code is checked here. Alipay's payment
                // codes also begin with 25 to 30, so any 16 to 24 digit string is accepted in this
                // stub, including one that Alipay would reject.
                boolean valid = face == null ? str(b, "auth_code").matches("\\d{16,24}") : face.length == 2 && face[0].matches("2088\\d{12}") && zimIds.contains(face[1]);
                if (!valid) return ali(name, "40004", "Business Failed", "ACQ.PAYMENT_AUTH_CODE_INVALID", "支付失败，获取顾客账户信息失败，请顾客刷新付款码后重新收款");
                if (out.isEmpty() || num(b, "total_amount") <= 0) return ali(name, "40004", "Business Failed", "ACQ.INVALID_PARAMETER", "订单号或金额无效");
                // Above the row's password-free limit the buyer confirms on the phone: the pay answers "paying"
                // (10003) and the buyer has confirmed by the time the query comes.
                boolean confirm = row.has("pwd_free_limit") && num(b, "total_amount") > num(row, "pwd_free_limit");
                return aliTrade(confirm ? ali(name, "10003", "order success pay inprocess", null, null) : ali(name, "10000", "Success", null, null),
                        name, newTrade(aliTrades, out, num(b, "total_amount"), face == null ? buyer(str(b, "auth_code")) : face[0].substring(4)));
            }
            case "AlipayV2query": {
                String name = "alipay_trade_query_response";
                if (t == null) return ali(name, "40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在");
                return aliTrade(ali(name, "10000", "Success", null, null), name, t);
            }
            case "AlipayV2refund": {
                String name = "alipay_trade_refund_response";
                if (t == null) return ali(name, "40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在");
                String requestNo = "refund:" + str(b, "out_request_no");
                if (!t.has(requestNo)) {
                    double amount = num(b, "refund_amount");
                    if (amount <= 0 || num(t, "refunded") + amount > num(t, "total") + 1e-9) {
                        return ali(name, "40004", "Business Failed", "ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
                    }
                    t.addProperty(requestNo, amount);
                    t.addProperty("refunded", Shop.round2(num(t, "refunded") + amount));
                }
                JsonObject o = aliTrade(ali(name, "10000", "Success", null, null), name, t);
                o.getAsJsonObject(name).addProperty("refund_fee", num(t, "refunded"));
                o.getAsJsonObject(name).addProperty("fund_change", "Y");
                return o;
            }
            case "AlipayV2isvpid": {
                JsonObject row = param("ZFB2", "P3", str(b, "app_id"));
                JsonObject o = new JsonObject();
                if (row == null) {
                    o.addProperty("code", "40004");
                    o.addProperty("msg", "app_id[" + str(b, "app_id") + "]未配置");
                } else {
                    o.addProperty("code", "10000");
                    o.addProperty("msg", "Success");
                    o.addProperty("isv_pid", str(row, "isv_pid"));
                    o.addProperty("mch_pid", str(row, "mch_pid"));
                }
                return o;
            }
            case "AlipayV2SmilepayInit":
            case "SmileLiveInit": {
                // The face pay's init and the same for the member face flows: its result is itself a JSON string.
                String name = action.equals("SmileLiveInit") ? "zoloz_authentication_customer_smilelive_initialize_response"
                        : "zoloz_authentication_customer_smilepay_initialize_response";
                if (param("ZFB2", "P3", str(b, "app_id")) == null) return ali(name, "40004", "Business Failed", "isv.invalid-app-id", "app_id[" + str(b, "app_id") + "]未配置");
                if (str(b, "zimmetainfo").isEmpty()) return ali(name, "40004", "Business Failed", "isv.missing-parameter", "zimmetainfo为空");
                JsonObject result = new JsonObject();
                result.addProperty("zimId", "zim" + (++sequence));
                zimIds.add("zim" + sequence);
                result.addProperty("zimInitClientData", str(b, "zimmetainfo"));
                JsonObject o = ali(name, "10000", "Success", null, null);
                o.getAsJsonObject(name).addProperty("result", result.toString());
                return o;
            }
            default:
                return null;
        }
    }

    // ---- WeChat ----

    private static JsonObject wx(boolean ok, String errCode, String errDes) {
        JsonObject o = new JsonObject();
        o.addProperty("return_code", "SUCCESS");
        o.addProperty("return_msg", "OK");
        o.addProperty("result_code", ok ? "SUCCESS" : "FAIL");
        if (!ok) {
            o.addProperty("err_code", errCode);
            o.addProperty("err_code_des", errDes);
        }
        return o;
    }

    private static JsonObject wxTrade(JsonObject o, JsonObject t) {
        o.addProperty("out_trade_no", str(t, "out_trade_no"));
        o.addProperty("transaction_id", "42" + str(t, "trade_no"));
        o.addProperty("total_fee", Math.round(num(t, "total")));
        o.addProperty("sub_openid", "o" + str(t, "buyer"));
        o.addProperty("openid", "o" + str(t, "buyer"));
        o.addProperty("time_end", str(t, "time").replaceAll("[^0-9]", ""));
        o.addProperty("trade_state", num(t, "refunded") > 0 ? "REFUND" : "SUCCESS");
        return o;
    }

    private JsonObject wxpay(String action, JsonObject b) {
        String out = str(b, "out_trade_no");
        JsonObject t = wxTrades.get(out);
        switch (action) {
            case "micropay":
            case "facepay": {
                // a face payment's face_code, the last line of request_data, names the openid, trade and fee it was issued for
                String[] data = str(b, "request_data").split("\n"), face = token(data[data.length - 1]);
                boolean facePaid = face.length == 3 && face[0].equals(str(b, "openid")) && face[1].equals(out) && face[2].equals(String.valueOf((long) num(b, "total_fee")));
                if (t != null) return wxTrade(wx(true, null, null), t);
                if (param("WXZF", "P4", str(b, "mch_id")) == null && param("WXSelfPos", "P4", str(b, "mch_id")) == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("return_code", "FAIL");
                    o.addProperty("return_msg", "商户号[" + str(b, "mch_id") + "]未配置");
                    return o;
                }
                // In this stub a valid micropay code always completes at once. WeChat Pay's
                // micropay can instead answer USERPAYING while the buyer enters a password, and
                // the app then has to poll orderquery, but that path never comes from here.
                if (action.equals("micropay") ? !str(b, "auth_code").matches("1[0-5]\\d{16}") : !facePaid) return wx(false, "AUTH_CODE_INVALID", "付款码无效，请重新扫码");
                if (out.isEmpty() || num(b, "total_fee") <= 0) return wx(false, "PARAM_ERROR", "订单号或金额无效");
                return wxTrade(wx(true, null, null), newTrade(wxTrades, out, num(b, "total_fee"), action.equals("micropay") ? buyer(str(b, "auth_code")) : face[0].substring(1)));
            }
            case "orderquery":
            case "facepayquery":
                return t == null ? wx(false, "ORDERNOTEXIST", "此交易订单号不存在") : wxTrade(wx(true, null, null), t);
            case "refund": {
                if (t == null) return wx(false, "ORDERNOTEXIST", "此交易订单号不存在");
                String requestNo = "refund:" + str(b, "out_refund_no");
                if (!t.has(requestNo)) {
                    // A refund without a positive refund_fee takes the trade's whole remaining
                    // total in this stub. WeChat Pay's refund API requires refund_fee, so the real
                    // service would refuse such a request.
                    double fee = num(b, "refund_fee") > 0 ? num(b, "refund_fee") : num(t, "total");
                    if (num(t, "refunded") + fee > num(t, "total")) return wx(false, "ERROR", "退款金额超过订单金额");
                    t.addProperty(requestNo, fee);
                    t.addProperty("refunded", num(t, "refunded") + fee);
                }
                JsonObject o = wxTrade(wx(true, null, null), t);
                o.addProperty("out_refund_no", str(b, "out_refund_no"));
                o.addProperty("refund_id", "50" + str(t, "trade_no"));
                o.addProperty("refund_fee", Math.round(num(t, "refunded")));
                return o;
            }
            case "getmchid": {
                JsonObject row = param("WXZF", "P5", str(b, "sub_mch_id"));
                if (row == null) row = param("WXSelfPos", "P5", str(b, "sub_mch_id"));
                if (row == null) return wx(false, "MCHID_NOT_EXIST", "子商户号[" + str(b, "sub_mch_id") + "]未配置");
                JsonObject o = wx(true, null, null);
                o.addProperty("appid", str(row, "P3"));
                o.addProperty("mch_id", str(row, "P4"));
                return o;
            }
            case "faceauthinfo": {
                JsonObject o = wx(true, null, null);
                o.addProperty("authinfo", "auth-" + Integer.toHexString((str(b, "rawdata") + str(b, "device_id")).hashCode()));
                o.addProperty("expires_in", 3600);
                return o;
            }
            case "WxFaceAuthInfo": {
                // The spay face auth info: faceauthinfo's answer with a "code", and the WeChat ids of the
                // SXSelfPos/SXPF row whose P3 is the siss_pay_id (its appid, mch_id, sub_mch_id fields).
                JsonObject row = param("SXSelfPos", "P3", str(b, "siss_pay_id"));
                if (row == null) row = param("SXPF", "P3", str(b, "siss_pay_id"));
                JsonObject o = row == null ? wx(false, "PARAM_ERROR", "支付号[" + str(b, "siss_pay_id") + "]未配置") : wxpay("faceauthinfo", b);
                o.addProperty("code", str(o, "result_code"));
                o.addProperty("msg", row == null ? str(o, "err_code_des") : "OK");
                if (row == null) return o;
                o.addProperty("appid", str(row, "appid"));
                o.addProperty("mch_id", str(row, "mch_id"));
                o.addProperty("sub_mch_id", str(row, "sub_mch_id"));
                return o;
            }
            default:
                return null;
        }
    }

    // ---- YHC e-shop: pay_id is the bill number ----

    private static java.util.List<JsonObject> concat(java.util.Collection<JsonObject> a, java.util.Collection<JsonObject> b) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static JsonObject yhcAnswer(int code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.addProperty("msg", msg);
        if (data != null) o.addProperty("data", data.toString());   // the app keeps data as a string
        return o;
    }

    private JsonObject yhc(String action, JsonObject b) {
        String payId = str(b, "pay_id");
        synchronized (shop) {
            // Paid: a settled bill with that number, or a trade whose out_trade_no starts with it.
            JsonObject order = null;
            for (JsonObject bill : shop.bills.values()) if (!payId.isEmpty() && str(bill, "flow_no").equals(payId)) order = bill;
            for (JsonObject t : concat(aliTrades.values(), wxTrades.values())) if (order == null && !payId.isEmpty() && str(t, "out_trade_no").startsWith(payId)) order = t;
            if (order == null) return yhcAnswer(1, "订单[" + payId + "]未支付", null);
            JsonObject data = new JsonObject();
            data.addProperty("pay_id", payId);
            data.addProperty("amount", order.has("total") ? num(order, "total") : num(order, "pay_total"));
            if (order.has("refund:yhc")) return yhcAnswer(2, "订单[" + payId + "]已退款", data);
            switch (action) {
                case "pub/order/payResult":
                    return yhcAnswer(0, "支付成功", data);
                case "pub/return/refund":
                    order.addProperty("refund:yhc", Shop.now());
                    if (order.has("total")) order.addProperty("refunded", num(order, "total"));
                    return yhcAnswer(0, "退款成功", data);
                default:
                    return null;
            }
        }
    }
}
