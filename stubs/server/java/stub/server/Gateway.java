/*
 * Stand-in for the vendor payment gateways the back office names in its payment parameters: the
 * Alipay "PayServer" (/PayServer/AlipayV2*) and the WeChat "wxpay" proxy (/wxpay/*), plain JSON. A pay
 * code starts a trade (kept in memory) that query and refund then answer from.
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
    private final Map<String, JsonObject> trades = new HashMap<>();   // by out_trade_no
    private int sequence;

    Gateway(Shop shop) {
        this.shop = shop;
    }

    Reply handle(Req req) {
        JsonObject answer;
        synchronized (this) {
            answer = req.path.startsWith("/PayServer/") ? alipay(req.path.substring(11), req.body) : wxpay(req.path.substring(7), req.body);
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

    private JsonObject newTrade(String outTradeNo, double amount, String code) {
        JsonObject t = new JsonObject();
        String now = LocalDateTime.now(Shop.ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        t.addProperty("out_trade_no", outTradeNo);
        t.addProperty("trade_no", now + String.format("%06d", ++sequence));
        t.addProperty("total", amount);
        t.addProperty("refunded", 0.0);
        // The buyer's id is made from the pay code, so one code always gives one buyer.
        t.addProperty("buyer", String.format("%012d", Math.abs((long) code.hashCode()) % 1000000000000L));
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
        JsonObject t = trades.get(out);
        switch (action) {
            case "AlipayV2pay": {
                String name = "alipay_trade_pay_response";
                if (t != null) return aliTrade(ali(name, "10000", "Success", null, null), name, t);
                if (param("ZFB2", "P3", str(b, "app_id")) == null) return ali(name, "40004", "Business Failed", "ACQ.INVALID_PARAMETER", "app_id[" + str(b, "app_id") + "]未配置");
                if (!str(b, "auth_code").matches("\\d{16,24}")) return ali(name, "40004", "Business Failed", "ACQ.PAYMENT_AUTH_CODE_INVALID", "支付失败，获取顾客账户信息失败，请顾客刷新付款码后重新收款");
                if (out.isEmpty() || num(b, "total_amount") <= 0) return ali(name, "40004", "Business Failed", "ACQ.INVALID_PARAMETER", "订单号或金额无效");
                return aliTrade(ali(name, "10000", "Success", null, null), name, newTrade(out, num(b, "total_amount"), str(b, "auth_code")));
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
            case "AlipayV2SmilepayInit": {
                JsonObject o = new JsonObject();
                o.addProperty("code", "10000");
                o.addProperty("msg", "Success");
                o.addProperty("zim_id", "zim" + (++sequence));
                o.addProperty("zim_init_client_data", str(b, "zimmetainfo"));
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
        JsonObject t = trades.get(out);
        switch (action) {
            case "micropay":
            case "facepay": {
                String code = action.equals("micropay") ? str(b, "auth_code") : str(b, "openid") + str(b, "sub_openid");
                if (t != null) return wxTrade(wx(true, null, null), t);
                if (param("WXZF", "P4", str(b, "mch_id")) == null && param("WXSelfPos", "P4", str(b, "mch_id")) == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("return_code", "FAIL");
                    o.addProperty("return_msg", "商户号[" + str(b, "mch_id") + "]未配置");
                    return o;
                }
                if (action.equals("micropay") ? !code.matches("1[0-5]\\d{16}") : code.isEmpty()) return wx(false, "AUTH_CODE_INVALID", "付款码无效，请重新扫码");
                if (out.isEmpty() || num(b, "total_fee") <= 0) return wx(false, "PARAM_ERROR", "订单号或金额无效");
                return wxTrade(wx(true, null, null), newTrade(out, num(b, "total_fee"), code));
            }
            case "orderquery":
            case "facepayquery":
                return t == null ? wx(false, "ORDERNOTEXIST", "此交易订单号不存在") : wxTrade(wx(true, null, null), t);
            case "refund": {
                if (t == null) return wx(false, "ORDERNOTEXIST", "此交易订单号不存在");
                String requestNo = "refund:" + str(b, "out_refund_no");
                if (!t.has(requestNo)) {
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
            default:
                return null;
        }
    }
}
