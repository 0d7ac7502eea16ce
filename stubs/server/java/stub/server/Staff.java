/*
 * Stand-in for the bank's staff-card payment reached through the shop server (/pos/call/StaffPay/*):
 * device binding to a counter (soft code SCODE), SMS-confirmed unbinding, pay by a staff member's
 * one-time pay code and the query of that payment. Counters and staff accounts come from staff.json;
 * bindings, SMS codes (printed to the console, standing in for the text message) and trades are kept
 * in memory, balances are deducted in memory. A staff row with "confirm_on_phone" leaves the payment
 * pending (TRAN_RESULT "U") until the app's first query.
 */
package stub.server;

import static stub.server.Shop.arr;
import static stub.server.Shop.find;
import static stub.server.Shop.num;
import static stub.server.Shop.ok;
import static stub.server.Shop.round2;
import static stub.server.Shop.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

class Staff {
    private final JsonArray counters, staff;
    private final Map<String, JsonObject> bindings = new HashMap<>();   // by SCODE
    private final Map<String, String> smsCodes = new HashMap<>();       // SCODE -> code sent
    private final Map<String, JsonObject> trades = new HashMap<>();     // by QRCODE (each pay code pays once)
    private final SecureRandom random = new SecureRandom();
    private int sequence;

    Staff(File dataDir) throws IOException {
        File file = new File(dataDir, "staff.json");
        JsonObject data = file.exists()
                ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        counters = arr(data, "counters");
        staff = arr(data, "staff");
    }

    synchronized Reply handle(Req req) {
        JsonObject b = req.body;
        switch (req.path.substring("call/StaffPay/".length())) {
            case "BindDevice":
                return Reply.json(ok(num(b, "OPTYPE") == 1 ? bind(b) : unbind(b)));
            case "UnbindSms":
                return Reply.json(ok(sendSms(b)));
            case "Pay":
                return Reply.json(ok(pay(b)));
            case "Query":
                return Reply.json(ok(query(b)));
            default:
                return Reply.notFound();
        }
    }

    private static JsonObject refuse(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RESULT", "N");
        o.addProperty("ERRCODE", code);
        o.addProperty("ERRMSG", message);
        return o;
    }

    /** The binding of SCODE when it is the counter POSID, else null. */
    private JsonObject binding(JsonObject b) {
        JsonObject bound = bindings.get(str(b, "SCODE"));
        return bound != null && str(bound, "POSID").equalsIgnoreCase(str(b, "POSID")) ? bound : null;
    }

    private JsonObject bind(JsonObject b) {
        String posId = str(b, "POSID"), device = str(b, "DEVICE_CODE");
        JsonObject counter = find(counters, "POSID", posId);
        if (counter == null) return refuse("E101", "柜台号[" + posId + "]不存在");
        if (!str(counter, "BRANCHID").equals(str(b, "BRANCHID"))) return refuse("E102", "柜台号[" + posId + "]不属于门店[" + str(b, "BRANCHID") + "]");
        for (JsonObject bound : bindings.values()) {
            if (!str(bound, "POSID").equalsIgnoreCase(posId)) continue;
            if (str(bound, "DEVICE_CODE").equals(device)) return bound;   // the same device binds again: same soft code
            return refuse("E103", "柜台号[" + posId + "]已绑定其他设备，请先解绑");
        }
        JsonObject result = new JsonObject();
        result.addProperty("RESULT", "Y");
        result.addProperty("SCODE", String.format("%s%08d", str(counter, "POSID"), random.nextInt(100000000)));
        for (String key : new String[]{"POSID", "MERCHANTID", "TERMNO1", "TERMNO2", "BRANCHID"}) result.addProperty(key, str(counter, key));
        result.addProperty("MERFLAG", str(b, "MERFLAG"));
        result.addProperty("ERRCODE", "");
        result.addProperty("ERRMSG", "");
        JsonObject bound = result.deepCopy();
        bound.addProperty("DEVICE_CODE", device);
        bindings.put(str(result, "SCODE"), bound);
        return result;
    }

    private JsonObject sendSms(JsonObject b) {
        JsonObject bound = binding(b);
        if (bound == null) return refuse("E201", "设备未绑定柜台[" + str(b, "POSID") + "]");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(str(b, "SCODE"), code);
        String mobile = str(find(counters, "POSID", str(bound, "POSID")), "sms_mobile");
        System.out.println("[staff pay] SMS to " + mobile + ": 柜台" + str(bound, "POSID") + "解绑验证码 " + code);
        return bound;
    }

    private JsonObject unbind(JsonObject b) {
        JsonObject bound = binding(b);
        if (bound == null) return refuse("E201", "设备未绑定柜台[" + str(b, "POSID") + "]");
        String sent = smsCodes.get(str(b, "SCODE"));
        if (sent == null) return refuse("E202", "请先获取短信验证码");
        if (!sent.equals(str(b, "MSGCODE"))) return refuse("E203", "短信验证码错误");
        bindings.remove(str(b, "SCODE"));
        smsCodes.remove(str(b, "SCODE"));
        return bound;
    }

    private JsonObject account(String payCode) {
        for (JsonElement e : staff) {
            String prefix = str(e.getAsJsonObject(), "pay_code_prefix");
            if (!prefix.isEmpty() && payCode.startsWith(prefix)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject pay(JsonObject b) {
        if (binding(b) == null) return refuse("E201", "设备未绑定柜台[" + str(b, "POSID") + "]");
        String qr = str(b, "QRCODE");
        if (trades.containsKey(qr)) return refuse("E301", "付款码已使用，请刷新付款码");
        JsonObject acc = account(qr);
        if (acc == null) return refuse("E302", "无效的职工付款码");
        double amount = round2(num(b, "PAYMENT"));
        if (amount <= 0) return refuse("E303", "支付金额无效");
        JsonObject t = new JsonObject();
        t.addProperty("TRACEID", String.format("%s%06d", Shop.now().replaceAll("\\D", ""), ++sequence));
        t.addProperty("ORDERID", str(b, "ORDERID"));
        t.addProperty("POSID", str(b, "POSID"));
        t.addProperty("PAYMENT", amount);
        t.addProperty("PAY_STATUS", "0");
        t.add("account", acc);
        trades.put(qr, t);
        JsonObject result = new JsonObject();
        result.addProperty("TRACEID", str(t, "TRACEID"));
        if (acc.has("confirm_on_phone") && acc.get("confirm_on_phone").getAsBoolean()) {
            result.addProperty("RESULT", "Y");
            result.addProperty("TRAN_RESULT", "U");   // the staff member still has to confirm
            return result;
        }
        settle(t);
        if (!str(t, "PAY_STATUS").equals("1")) return refuse("E304", str(t, "ERRMSG"));
        result.addProperty("RESULT", "Y");
        result.addProperty("TRAN_RESULT", "S");
        result.add("data", paid(t, "ACCLIST"));
        return result;
    }

    /** Deducts the trade from its account: PAY_STATUS "1", or "-1" with ERRMSG. ACC_BAL before, REMAIN_BAL after. */
    private void settle(JsonObject t) {
        JsonObject acc = t.getAsJsonObject("account");
        double before = num(acc, "balance"), amount = num(t, "PAYMENT");
        if (before < amount) {
            t.addProperty("PAY_STATUS", "-1");
            t.addProperty("ERRMSG", String.format("余额不足，当前余额%.2f元", before));
            return;
        }
        acc.addProperty("balance", round2(before - amount));
        t.addProperty("PAY_STATUS", "1");
        t.addProperty("PAYTIME", Shop.now());
        t.addProperty("ACC_BAL", before);
        t.addProperty("REMAIN_BAL", round2(before - amount));
    }

    /** The payment fields of the pay and query replies; the two name the list of accounts differently. */
    private JsonObject paid(JsonObject t, String listKey) {
        JsonObject acc = t.getAsJsonObject("account");
        JsonObject data = new JsonObject();
        data.addProperty("PAY_STATUS", str(t, "PAY_STATUS"));
        data.addProperty("PAYMENT", num(t, "PAYMENT"));
        data.addProperty("ACTUALPAY", str(t, "PAY_STATUS").equals("1") ? num(t, "PAYMENT") : 0);
        data.addProperty("DISCOUNTAMT", 0);
        data.addProperty("CUST_NAME", str(acc, "CUST_NAME"));
        data.addProperty("ACC_NO", str(acc, "ACC_NO"));
        data.addProperty("CUST_ID", str(acc, "CUST_ID"));
        data.addProperty("ACC_BAL", num(t, "ACC_BAL"));
        data.addProperty("REMAIN_BAL", num(t, "REMAIN_BAL"));
        data.addProperty("ACC_TYPE", str(acc, "ACC_TYPE"));
        data.addProperty("PAYTIME", str(t, "PAYTIME"));
        data.addProperty("BUSINESS_NAME", str(find(counters, "POSID", str(t, "POSID")), "BUSINESS_NAME"));
        JsonObject line = new JsonObject();
        line.addProperty("ACC_TYPE", str(acc, "ACC_TYPE"));
        line.addProperty("ACC_NO", str(acc, "ACC_NO"));
        line.addProperty("ACC_BAL", num(t, "REMAIN_BAL"));
        line.addProperty("PAYMENT", num(t, "PAYMENT"));
        line.addProperty("TRAN_ID", str(t, "TRACEID"));
        JsonArray list = new JsonArray();
        list.add(line);
        data.add(listKey, list);
        return data;
    }

    private JsonObject query(JsonObject b) {
        if (binding(b) == null) return refuse("E201", "设备未绑定柜台[" + str(b, "POSID") + "]");
        JsonObject t = trades.get(str(b, "QRCODE"));
        if (t == null) return refuse("E401", "无此交易");
        if (str(t, "PAY_STATUS").equals("0")) settle(t);   // the staff member has confirmed meanwhile
        JsonObject result = new JsonObject();
        result.addProperty("RESULT", "Y");
        result.addProperty("TRACEID", str(t, "TRACEID"));
        result.addProperty("ERRCODE", "");
        result.addProperty("ERRMSG", str(t, "ERRMSG"));
        result.add("data", paid(t, "ACC_LIST"));
        return result;
    }
}
