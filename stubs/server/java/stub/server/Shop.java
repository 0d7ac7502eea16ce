/*
 * Stand-in for the shop's back-office server: the own endpoints under /pos/ (device check, flow numbers,
 * general queries, settle and bill queries, pricing, cashier, members, stored value, recharge, coupons,
 * update and invoice parameters, images, APK and log upload). Answers come from the JSON files of the
 * data directory and from what the app has sent (kept in memory). The online check always refuses.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;

class Shop {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final File dataDir;
    final int port;
    final JsonObject shop;
    final JsonArray operators, items, members, payments, paymentParams, itemClasses, coupons, orders;
    final JsonObject sysParams;

    // What the app sent: bills by branch|flow_no, device registrations, handovers, stored-value
    // payments and recharges by their key, sign-ins, verified scan-to-buy orders, log uploads.
    final Map<String, JsonObject> bills = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final Map<String, LocalDateTime> handovers = new HashMap<>();
    final Map<String, JsonObject> savPays = new HashMap<>();
    final Set<String> recharges = new HashSet<>();
    final Set<String> signedIn = new HashSet<>();
    final Set<String> approvedOrders = new HashSet<>();
    final Map<String, Integer> uploads = new LinkedHashMap<>();

    Shop(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.port = port;
        shop = load("shop.json").getAsJsonObject();
        operators = load("operators.json").getAsJsonArray();
        items = load("items.json").getAsJsonArray();
        members = load("members.json").getAsJsonArray();
        payments = load("payments.json").getAsJsonArray();
        paymentParams = load("payment_params.json").getAsJsonArray();
        itemClasses = load("item_classes.json").getAsJsonArray();
        coupons = load("coupons.json").getAsJsonArray();
        orders = load("worders.json").getAsJsonArray();
        sysParams = load("sysparams.json").getAsJsonObject();
        // "${self}" in a payment or system parameter is this server's address, the gateways and
        // other hosts being served here.
        JsonArray withSelf = new JsonArray();
        withSelf.addAll(paymentParams);
        withSelf.add(sysParams);
        for (JsonElement row : withSelf) {
            for (Map.Entry<String, JsonElement> e : row.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    e.setValue(new JsonPrimitive(e.getValue().getAsString().replace("${self}", "127.0.0.1:" + port)));
                }
            }
        }
    }

    private JsonElement load(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.exists()) return name.equals("shop.json") || name.equals("sysparams.json") ? new JsonObject() : new JsonArray();
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", 0);
        o.addProperty("Message", "");
        o.add("Data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject fail(String message) {
        return fail(message, null);
    }

    static JsonObject fail(String message, JsonElement data) {
        JsonObject o = ok(data);
        o.addProperty("Code", 1);
        o.addProperty("Message", message);
        return o;
    }

    static JsonObject temp(Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("Temp", String.valueOf(value));
        return o;
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try {
            String s = str(o, key);
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    static JsonObject find(JsonArray rows, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject branch(String branchNo) {
        JsonObject b = find(arr(shop, "branches"), "branch_no", branchNo);
        return b != null ? b : new JsonObject();
    }

    JsonObject operator(String operId) {
        return find(operators, "oper_id", operId);
    }

    /** A member by card, mobile, openid or face id. */
    JsonObject member(String text) {
        for (String key : new String[]{"card_id", "mobile", "vip_tel", "openid", "wx_face_id", "ali_face_id"}) {
            JsonObject m = find(members, key, text);
            if (m != null) return m;
        }
        return null;
    }

    /** An item by item_no, sub number or one of its barcodes. */
    JsonObject item(String code) {
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            if (str(it, "item_no").equalsIgnoreCase(code) || str(it, "item_subno").equalsIgnoreCase(code)) return it;
            for (JsonElement b : arr(it, "barcodes")) if (b.getAsString().equalsIgnoreCase(code)) return it;
        }
        return null;
    }

    /** The price the member (or nobody) pays for the item. */
    static double price(JsonObject item, JsonObject member) {
        double vip = num(item, "vip_price");
        return member != null && vip > 0 ? vip : num(item, "sale_price");
    }

    /** Item master row in the ItemInfo shape. */
    static JsonObject itemInfo(JsonObject it) {
        JsonObject o = it.deepCopy();
        o.remove("barcodes");
        o.remove("rela");
        o.addProperty("item_barcode", arr(it, "barcodes").size() > 0 ? arr(it, "barcodes").get(0).getAsString() : str(it, "item_no"));
        return o;
    }

    /** A sale line (SaleFlow) for the item. */
    JsonObject saleFlow(JsonObject it, JsonObject member, double qty, Req req) {
        JsonObject f = new JsonObject();
        double price = price(it, member);
        for (String key : new String[]{"item_no", "item_subno", "item_name", "unit_no", "item_clsno", "item_brand", "sup_no",
                "change_price", "enable_discount", "vip_acc_flag", "item_sup_flag", "sell_way", "combine_sta"}) {
            if (it.has(key)) f.addProperty(key, str(it, key));
        }
        f.addProperty("source_price", num(it, "sale_price"));
        f.addProperty("sale_price", price);
        f.addProperty("item_sale_price", num(it, "sale_price"));
        f.addProperty("item_price", price);
        f.addProperty("input_price", price);
        f.addProperty("sale_qnty", qty);
        f.addProperty("sale_money", round2(price * qty));
        f.addProperty("sale_min_price", num(it, "sale_min_price"));
        f.addProperty("stock_qty", num(it, "stock_qty"));
        f.addProperty("item_spec_num1", num(it, "item_spec_num1"));
        f.addProperty("is_saleprice", member != null && num(it, "vip_price") > 0 ? "1" : "0");
        f.addProperty("branch_no", req.ident("BranchNo"));
        f.addProperty("posid", req.ident("PosId"));
        return f;
    }

    // ---- dispatch ----

    Reply handle(Req req) {
        String p = req.path;
        if (p.startsWith("Upload/")) return Reply.json(upload(p.substring(7), req.raw));
        if (req.method.equals("GET")) return get(p, req);
        JsonObject answer;
        synchronized (this) {
            answer = post(p, req);
        }
        return answer == null ? Reply.notFound() : Reply.json(answer);
    }

    private JsonObject post(String p, Req req) {
        JsonObject b = req.body;
        switch (p) {
            case "Test":
                return ok(temp(now()));
            case "call/DeviceCheck/GetDeviceCheck":
                return deviceCheck(req);
            case "call/DeviceCheck/GetDeviceDate":
                return ok(temp(now()));
            case "call/DeviceCheck/CheckServerVersion": {
                String min = str(shop, "min_app_version");
                return compareVersions(str(b, "Temp"), min) >= 0 ? ok(temp(str(shop, "server_version")))
                        : fail("当前程序版本" + str(b, "Temp") + "低于服务端要求的" + min + "，请升级");
            }
            case "call/DeviceCheck/CheckList":
                // The online check against the maker's own servers: never passes here.
                return fail("在线校验未通过：无法连接校验服务");
            case "call/GetFlowNo/GetMaxFlowNo":
                return maxFlowNo(req);
            case "call/GeneralQuery/Request":
                return Reports.query(this, req);
            case "call/Acount/SettleRequest":
                return settle(req);
            case "call/Acount/QueryRequest":
            case "call/Acount/FlowNoQueryRequest/AcountQueryRequest":
                return billQuery(b);
            case "call/Acount/SelfQueryItemVipSaleInfo/AcountSettleRequest":
                return ok(reprice(arr(b, "Items"), member(str(b, "VipNo")), req));
            case "call/ItemPrice/QueryRequest": {
                JsonObject data = new JsonObject();
                data.add("Items", reprice(arr(b, "Items"), member(str(b, "VipNo")), req));
                return ok(data);
            }
            case "call/Operator/Login":
                return login(b);
            case "call/Operator/SignIn":
            case "call/Operator/SignOut": {
                if (operator(str(b, "OperId")) == null) return fail("操作员[" + str(b, "OperId") + "]不存在");
                String key = str(b, "BranchNo") + "|" + str(b, "PosId") + "|" + str(b, "OperId");
                if (p.endsWith("SignIn")) signedIn.add(key); else signedIn.remove(key);
                return ok(temp(signedIn.contains(key) ? "Y" : "N"));
            }
            case "call/CashierAccount/CashierRecQuery/CashierRequest":
                return cashierReport(str(b, "operid"));
            case "call/CashierAccount/CashierRecHandle/CashierHandleRequest": {
                if (operator(str(b, "CashierNo")) == null) return fail("收银员[" + str(b, "CashierNo") + "]不存在");
                handovers.put(str(b, "CashierNo"), LocalDateTime.parse(str(b, "EndTime"), TIME));
                return ok(null);
            }
            case "call/Download/DownloadApkInfo": {
                String[] latest = latestApk(req.ident("Version"));
                JsonObject reply = ok(temp(latest[1]));
                reply.addProperty("Message", latest[0]);
                return reply;
            }
            case "call/Download/DownloadItemClass":
                return ok(itemClasses);
            case "call/Download/CheckUpdateServiceStatus":
                return ok(temp(new File(dataDir, "apk").isDirectory() ? "Y" : "N"));
            case "call/Download/CheckUpPackage/DownloadUpPackageRequest":
            case "call/Download/DownloadUpPackage/DownloadUpPackageRequest":
            case "call/DownLoad/UpdateSelfPosServer/UpdateSelfPosServerRequest": {
                String name = str(b, p.contains("UpdateSelfPosServer") ? "UpPackageName" : "onLinePackageUrl");
                return ok(temp(!name.isEmpty() && new File(new File(dataDir, "apk"), new File(name).getName()).isFile() ? "Y" : "N"));
            }
            case "call/VipInfo/CheckPasswordForSxposflag10": {
                JsonObject m = member(str(b, "as_vipNo"));
                if (m == null) return fail("会员[" + str(b, "as_vipNo") + "]不存在");
                return str(m, "password").equals(str(b, "password")) ? ok(null) : fail("密码错误！");
            }
            case "call/VipInfo/SavPayForSxposflag10":
                return savPay(b);
            case "call/VipInfo/QuerySavPayForSxposflag10":
            case "call/VipInfo/QuerySavPayForLocal": {
                // The payment of that trade, unless it has been returned since.
                JsonObject paid = new JsonObject();
                paid.add("as_flow_No", b.get("as_flow_No"));
                paid.add("flowNo", b.get("flowNo"));
                paid.add("as_vipNo", b.get("as_vipNo"));
                JsonObject returned = paid.deepCopy();
                returned.addProperty("sell_way", "B");
                JsonObject done = savPays.get(savKey(paid));
                if (done == null || savPays.containsKey(savKey(returned))) return fail("储值卡[" + str(b, "as_vipNo") + "]无此笔支付记录");
                return ok(done);
            }
            case "call/VipInfo/VipRechargeNew/MemberRechargeRequest":
                return recharge(b);
            case "call/VipInfo/QueryMemberRechargeAmt/MemberRechargeAmtRequest": {
                if (member(str(b, "as_vipNo")) == null) return fail("会员[" + str(b, "as_vipNo") + "]不存在");
                JsonObject data = new JsonObject();
                data.addProperty("amount", round2(num(b, "amount") + bonus(num(b, "amount"))));  // credited
                data.addProperty("real_amount", num(b, "amount"));                                 // paid
                return ok(data);
            }
            case "call/VipInfo/GetTicketsForNewVip/VipInfoRequest":
                return Coupons.newVipTickets(this, str(b, "card_id"));
            case "call/PayOperation/GetOfflineCouponInfo":
            case "call/PayOperation/OfflineCouponPay":
            case "call/PayOperation/ReturnCoupon":
                return Coupons.offline(this, p.substring(p.lastIndexOf('/') + 1), b);
            case "call/Acount/GetSpecSav/AcountSettleRequest":
            case "call/Acount/PayCheckSpecSav/AcountSettleRequest":
                return Coupons.specSav(this, p.contains("PayCheck"), b);
            case "call/Acount/GiftInfoPayCheck/AcountSettleRequest":
                return Coupons.giftCheck(this, b);
            case "call/CInvoice/InitParamInvoice":
                return ok(params("FuncValAdd_35", "Is_Invoice_Pos_Print", "Is_Invoice_Tip_Msg"));
            case "call/TPInvoice/GetTaxParm/TPInvoices": {
                JsonObject data = params("TaxPosPrn", "TaxMerchantNo", "vafunc_35");
                data.addProperty("TaxCodeDays", (int) num(sysParams, "TaxCodeDays"));
                return ok(data);
            }
            case "call/SaasLogin":
            case "call/SaasRefresh": {
                if (operator(str(b, "OperId")) == null) return fail("操作员[" + str(b, "OperId") + "]不存在");
                return ok(temp(String.join("\n", req.ident("DeviceId"), str(shop, "saas_id"), req.ident("BranchNo"),
                        req.ident("PosId"), str(b, "OperId"), str(b, "Timestamp").isEmpty() ? now() : str(b, "Timestamp"))));
            }
            case "call/SmgOrder/QueryRequest":
            case "call/SmgOrder/ApproveRequest": {
                JsonObject bill = bills.get(str(b, "branch_no") + "|" + str(b, "flow_no"));
                if (bill == null) return fail("单据不存在[" + str(b, "flow_no") + "]");
                String key = str(b, "branch_no") + "|" + str(b, "flow_no");
                if (p.endsWith("ApproveRequest")) {
                    if (!approvedOrders.add(key)) return fail("单据[" + str(b, "flow_no") + "]已核验");
                    return ok(null);
                }
                JsonArray rows = arr(bill, "Items").deepCopy();
                for (JsonElement e : rows) e.getAsJsonObject().addProperty("memo", approvedOrders.contains(key) ? "1" : "0");
                return ok(rows);
            }
            default:
                return null;
        }
    }

    JsonObject params(String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(sysParams, k));
        return o;
    }

    // ---- device, flow numbers ----

    private JsonObject deviceCheck(Req req) {
        String branchNo = req.ident("BranchNo"), posId = req.ident("PosId"), deviceId = req.ident("DeviceId");
        JsonObject pos = null;
        for (JsonElement e : arr(shop, "pos")) {
            JsonObject row = e.getAsJsonObject();
            if (!posId.isEmpty() && str(row, "pos_id").equals(posId) && (branchNo.isEmpty() || str(row, "branch_no").equals(branchNo))) pos = row;
        }
        if (pos == null && posId.isEmpty()) pos = devices.get(deviceId);
        if (pos == null) {
            return fail(String.format("设备未登记：门店[%s] POS机号[%s]不在后台资料中，请先设置门店和POS机号", branchNo, posId));
        }
        if (!deviceId.isEmpty()) devices.put(deviceId, pos);
        JsonObject data = new JsonObject();
        data.addProperty("ProductVer", str(pos, "product_ver").isEmpty() ? "15" : str(pos, "product_ver"));
        data.addProperty("BranchNo", str(pos, "branch_no"));
        data.addProperty("BranchName", str(branch(str(pos, "branch_no")), "branch_name"));
        data.addProperty("PosId", str(pos, "pos_id"));
        data.addProperty("operId", str(pos, "oper_id"));
        return ok(data);
    }

    String productVer(String branchNo, String posId) {
        for (JsonElement e : arr(shop, "pos")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "pos_id").equals(posId) && str(row, "branch_no").equals(branchNo)) return str(row, "product_ver");
        }
        return "15";
    }

    private JsonObject maxFlowNo(Req req) {
        String branchNo = req.ident("BranchNo"), posId = req.ident("PosId");
        // Bill numbers end in a 5-digit counter for these product versions, else a 4-digit one.
        int digits = Arrays.asList("2", "8", "9", "14", "18", "21", "22").contains(productVer(branchNo, posId)) ? 5 : 4;
        LocalDate today = LocalDate.now(ZONE);
        int max = 0;
        for (JsonObject bill : bills.values()) {
            String flowNo = str(bill, "flow_no");
            if (str(bill, "posid").equals(posId) && str(bill, "branch_no").equals(branchNo)
                    && str(bill, "settle_time").startsWith(today.toString()) && flowNo.length() > digits) {
                try {
                    max = Math.max(max, Integer.parseInt(flowNo.substring(flowNo.length() - digits)));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("today", today.format(DateTimeFormatter.BASIC_ISO_DATE));
        data.addProperty("flowNo", String.valueOf(max));
        return ok(data);
    }

    // ---- sale ----

    /** Reprices the cart lines for the member (or none), same order, same count; unknown items price 0. */
    JsonArray reprice(JsonArray lines, JsonObject member, Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            JsonObject it = item(str(line, "item_no"));
            double qty = num(line, "sale_qnty") > 0 ? num(line, "sale_qnty") : 1;
            double price = it != null ? price(it, member) : 0;
            line.addProperty("sale_price", price);
            line.addProperty("sale_money", round2(price * qty));
            if (it != null) line.addProperty("source_price", num(it, "sale_price"));
            out.add(line);
        }
        return out;
    }

    private JsonObject settle(Req req) {
        JsonObject b = req.body;
        JsonArray lines = arr(b, "Items"), pays = arr(b, "Paies");
        JsonObject first = pays.size() > 0 ? pays.get(0).getAsJsonObject() : lines.size() > 0 ? lines.get(0).getAsJsonObject() : null;
        if (first == null || str(first, "flow_no").isEmpty()) return fail("单据无商品或支付记录");
        String branchNo = str(first, "branch_no").isEmpty() ? req.ident("BranchNo") : str(first, "branch_no");
        String flowNo = str(first, "flow_no");
        String key = branchNo + "|" + flowNo;
        if (bills.containsKey(key)) return ok(null);   // a retry of a bill already booked
        double saleTotal = 0, payTotal = 0;
        for (JsonElement e : lines) saleTotal += num(e.getAsJsonObject(), "sale_money");
        for (JsonElement e : pays) payTotal += num(e.getAsJsonObject(), "pay_amount") * (num(e.getAsJsonObject(), "coin_rate") > 0 ? num(e.getAsJsonObject(), "coin_rate") : 1);
        JsonObject bill = new JsonObject();
        bill.addProperty("branch_no", branchNo);
        bill.addProperty("flow_no", flowNo);
        bill.addProperty("flowno_rand", str(first, "flowno_rand"));
        bill.addProperty("posid", str(first, "posid").isEmpty() ? req.ident("PosId") : str(first, "posid"));
        bill.addProperty("oper_id", str(first, "oper_id"));
        bill.addProperty("sell_way", str(pays.size() > 0 ? pays.get(0).getAsJsonObject() : first, "sell_way"));
        bill.addProperty("settle_time", now());
        bill.addProperty("sale_total", round2(saleTotal));
        bill.addProperty("pay_total", round2(payTotal));
        bill.add("Items", lines);
        JsonArray named = new JsonArray();
        for (JsonElement e : pays) {
            JsonObject pay = e.getAsJsonObject().deepCopy();
            JsonObject way = find(payments, "pay_way", str(pay, "pay_way"));
            if (str(pay, "pay_name").isEmpty() && way != null) pay.addProperty("pay_name", str(way, "pay_name"));
            named.add(pay);
        }
        bill.add("Paies", named);
        if (b.has("listGift")) bill.add("listGift", b.get("listGift"));
        // Stored value paid with the bill (and not already taken by SavPayForSxposflag10) and points.
        JsonArray savs = new JsonArray();
        for (JsonElement e : named) {
            JsonObject pay = e.getAsJsonObject();
            if (!str(pay, "pay_way").equals("SAV")) continue;
            JsonObject m = member(str(pay, "card_no").isEmpty() ? str(pay, "vip_no") : str(pay, "card_no"));
            if (m == null) return fail("储值卡[" + str(pay, "card_no") + "]不存在");
            double amount = num(pay, "pay_amount") * (str(pay, "sell_way").equals("B") ? -1 : 1);
            boolean taken = savPays.values().stream().anyMatch(s -> str(s, "flowNo").equals(flowNo) && str(s, "as_vipNo").equals(str(m, "card_id")));
            if (!taken) {
                if (amount > num(m, "residual_amt") + 1e-9) return fail("储值卡[" + str(m, "card_id") + "]余额不足");
                m.addProperty("residual_amt", round2(num(m, "residual_amt") - amount));
            }
            savs.add(accInfo(m, amount, 0, flowNo));
        }
        JsonObject vip = member(str(b, "VipNo"));
        if (vip != null) {
            double points = 0;
            for (JsonElement e : lines) {
                if (!str(e.getAsJsonObject(), "vip_acc_flag").equals("0")) points += num(e.getAsJsonObject(), "sale_money");
            }
            points = Math.floor(points * (num(sysParams, "PointRate") > 0 ? num(sysParams, "PointRate") : 1));
            if (str(bill, "sell_way").equals("B")) points = -points;
            vip.addProperty("vip_accnum", num(vip, "vip_accnum") + points);
            bill.add("Point", accInfo(vip, saleTotal, points, flowNo));
        }
        bill.add("Savs", savs);
        bills.put(key, bill);
        return ok(null);
    }

    static JsonObject accInfo(JsonObject m, double pay, double points, String flowNo) {
        JsonObject o = new JsonObject();
        o.addProperty("card_id", str(m, "card_id"));
        o.addProperty("vip_name", str(m, "vip_name"));
        o.addProperty("amount_pay", round2(pay));
        o.addProperty("vip_acc", points);
        o.addProperty("amount_remain", num(m, "residual_amt"));
        o.addProperty("vip_point", num(m, "vip_accnum"));
        o.addProperty("flow_no", flowNo);
        return o;
    }

    private JsonObject billQuery(JsonObject b) {
        String flowNo = str(b, "flow_no"), branchNo = str(b, "branch_no");
        JsonObject bill = bills.get(branchNo + "|" + flowNo);
        if (bill == null) {
            // A receipt number typed or scanned may also be the bill's random twin.
            for (JsonObject x : bills.values()) {
                if (str(x, "branch_no").equals(branchNo) && (str(x, "flowno_rand").equals(flowNo) && !flowNo.isEmpty())) bill = x;
            }
        }
        if (bill == null) return fail("单据不存在[" + flowNo + "]");
        JsonObject data = new JsonObject();
        data.add("Items", returnable(bill));
        data.add("Paies", bill.get("Paies"));
        if (bill.has("Point")) data.add("Point", bill.get("Point"));
        if (arr(bill, "Savs").size() > 0) data.add("Savs", bill.get("Savs"));
        if (str(b, "ExistsGift").equals("1") && bill.has("listGift")) data.add("listGift", bill.get("listGift"));
        data.addProperty("imagebase64", "");
        return ok(data);
    }

    /**
     * The bill's lines with already_re_qty (returned so far) and re_qty (still returnable): a
     * return bill names the sale in its pay flows' voucher_no and each line's flow_id in
     * ot_spec_sheet_no. A return bill itself has nothing returnable.
     */
    private JsonArray returnable(JsonObject bill) {
        JsonArray lines = new JsonArray();
        for (JsonElement e : arr(bill, "Items")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            double returned = 0;
            for (JsonObject r : bills.values()) {
                boolean ofThis = false;
                for (JsonElement p : arr(r, "Paies")) ofThis |= str(p.getAsJsonObject(), "voucher_no").equals(str(bill, "flow_no"));
                if (!str(r, "sell_way").equals("B") || !str(r, "branch_no").equals(str(bill, "branch_no")) || !ofThis) continue;
                for (JsonElement x : arr(r, "Items")) {
                    if (str(x.getAsJsonObject(), "ot_spec_sheet_no").equals(str(line, "flow_id"))) returned += num(x.getAsJsonObject(), "sale_qnty");
                }
            }
            line.addProperty("already_re_qty", returned);
            line.addProperty("re_qty", str(bill, "sell_way").equals("B") ? 0 : Math.max(0, num(line, "sale_qnty") - returned));
            lines.add(line);
        }
        return lines;
    }

    // ---- cashier ----

    private JsonObject login(JsonObject b) {
        JsonObject op = operator(str(b, "OperId"));
        if (op == null || !str(op, "password").equals(str(b, "Password"))) return fail("收银员账号或密码错误");
        JsonObject data = new JsonObject();
        data.addProperty("stringValue", str(op, "rights"));
        data.addProperty("oper_name", str(op, "oper_name"));
        return ok(data);
    }

    private JsonObject cashierReport(String operId) {
        JsonObject op = operator(operId);
        if (op == null) return fail("收银员[" + operId + "]不存在");
        LocalDateTime from = handovers.getOrDefault(operId, LocalDate.now(ZONE).atStartOfDay());
        LocalDateTime to = LocalDateTime.now(ZONE).withNano(0);
        Map<String, Double> byWay = new LinkedHashMap<>();
        int count = 0;
        double total = 0;
        for (JsonObject bill : bills.values()) {
            LocalDateTime at = LocalDateTime.parse(str(bill, "settle_time"), TIME);
            if (!str(bill, "oper_id").equals(operId) || !at.isAfter(from) || at.isAfter(to)) continue;
            count++;
            for (JsonElement e : arr(bill, "Paies")) {
                JsonObject pay = e.getAsJsonObject();
                double amount = num(pay, "pay_amount") * (str(pay, "sell_way").equals("B") ? -1 : 1);
                String name = str(pay, "pay_name").isEmpty() ? str(pay, "pay_way") : str(pay, "pay_name");
                byWay.merge(name, amount, Double::sum);
                total += amount;
            }
        }
        JsonArray lines = new JsonArray();
        lines.add("收银员: " + operId + " " + str(op, "oper_name"));
        lines.add("单据数: " + count);
        for (Map.Entry<String, Double> e : byWay.entrySet()) lines.add(String.format("%s: %.2f", e.getKey(), e.getValue()));
        lines.add("-----------------------");
        lines.add(String.format("合计: %.2f", total));
        JsonObject data = new JsonObject();
        data.addProperty("startdate", from.format(TIME));
        data.addProperty("enddate", to.format(TIME));
        data.add("accItems", lines);
        return ok(data);
    }

    // ---- stored value, recharge ----

    static String savKey(JsonObject b) {
        // as_flow_No is the stored-value trade's own number (the queries carry only it); flowNo the bill's.
        String trade = str(b, "as_flow_No").isEmpty() ? str(b, "flowNo") : str(b, "as_flow_No");
        return trade + "|" + str(b, "as_vipNo") + "|" + (str(b, "sell_way").isEmpty() ? "A" : str(b, "sell_way"));
    }

    private JsonObject savPay(JsonObject b) {
        String key = savKey(b);
        if (savPays.containsKey(key)) return ok(savPays.get(key));     // retried: taken once
        JsonObject m = member(str(b, "as_vipNo"));
        if (m == null) return fail("储值卡[" + str(b, "as_vipNo") + "]不存在");
        if (!str(m, "saving_flag").equals("1")) return fail("该卡[" + str(m, "card_id") + "]非储值卡");
        // a top-up (sav_type SAVADDAMT) credits the card, a payment debits it
        double amount = num(b, "pay_amount") * (str(b, "sell_way").equals("B") || str(b, "sav_type").equals("SAVADDAMT") ? -1 : 1);
        if (amount > num(m, "residual_amt") + 1e-9) return fail(String.format("储值余额不足，余额%.2f", num(m, "residual_amt")));
        m.addProperty("residual_amt", round2(num(m, "residual_amt") - amount));
        if (str(b, "sav_type").equals("SAVADDAMT")) m.addProperty("rechargeBalance", round2(num(m, "rechargeBalance") - amount));
        JsonObject done = new JsonObject();
        done.addProperty("flowNo", str(b, "flowNo"));
        done.addProperty("as_flow_No", str(b, "as_flow_No"));
        done.addProperty("as_vipNo", str(m, "card_id"));
        done.addProperty("pay_amount", num(b, "pay_amount"));
        done.addProperty("residual_amt", num(m, "residual_amt"));
        done.addProperty("result", "Y");
        savPays.put(key, done);
        return ok(done);
    }

    /** Bonus for a recharge: the largest "give" among shop.json recharge_rules whose "min" the amount reaches. */
    double bonus(double amount) {
        double give = 0;
        for (JsonElement e : arr(shop, "recharge_rules")) {
            if (amount >= num(e.getAsJsonObject(), "min")) give = Math.max(give, num(e.getAsJsonObject(), "give"));
        }
        return give;
    }

    private JsonObject recharge(JsonObject b) {
        JsonObject m = member(str(b, "as_vipNo"));
        if (m == null) return fail("会员[" + str(b, "as_vipNo") + "]不存在");
        if (num(b, "amount") <= 0) return fail("充值金额必须大于0");
        if (recharges.add(str(b, "flow_no") + "|" + str(m, "card_id"))) {
            double credit = num(b, "amount");
            m.addProperty("residual_amt", round2(num(m, "residual_amt") + credit));
            m.addProperty("rechargeBalance", round2(num(m, "rechargeBalance") + credit));
        }
        return ok(accInfo(m, num(b, "amount"), 0, str(b, "flow_no")));
    }

    // ---- update files, images, uploads ----

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** {newest version among data/apk/x.y.z.apk and the app's own, its size in hex ("0" if none)}. */
    String[] latestApk(String appVersion) {
        String best = appVersion.isEmpty() ? "1.0.0" : appVersion, size = "0";
        File[] files = new File(dataDir, "apk").listFiles((d, n) -> n.matches("\\d+(\\.\\d+)*\\.apk"));
        for (File f : files != null ? files : new File[0]) {
            String v = f.getName().substring(0, f.getName().length() - 4);
            if (compareVersions(v, best) >= 0) {
                best = v;
                size = Long.toHexString(f.length());
            }
        }
        return new String[]{best, size};
    }

    List<File> adFiles() {
        File[] files = new File(dataDir, "ads").listFiles(File::isFile);
        List<File> list = new ArrayList<>(Arrays.asList(files != null ? files : new File[0]));
        list.sort((x, y) -> x.getName().compareTo(y.getName()));
        return list;
    }

    private Reply get(String p, Req req) {
        String name = p.contains("?") ? p.substring(0, p.indexOf('?')) : p;
        File file;
        switch (name) {
            case "GetUserLogo":
            case "GetWshopQRcode":
                file = image(name.substring(3));
                break;
            case "GetPrintLogo":
                file = image(req.query.getOrDefault("branchNo", "") + "_" + req.query.getOrDefault("fileName", ""));
                if (file == null) file = image(req.query.getOrDefault("fileName", ""));
                break;
            case "GetItemClsPic":
                file = image(req.query.getOrDefault("filename", ""));
                break;
            case "GetPicSetInfo":
                file = image(new File(req.query.getOrDefault("FilePath", "").replace('\\', '/')).getName());
                break;
            case "GetApk":
            case "GetSylaLinApk":
            case "GetWxApk":
                file = new File(new File(dataDir, "apk"), new File(req.query.getOrDefault("fileName", "")).getName());
                break;
            case "GetVideoOrPicList": {
                StringBuilder list = new StringBuilder();
                for (File f : adFiles()) list.append(f.getName()).append('\n');
                return new Reply(200, "text/plain; charset=utf-8", list.toString().getBytes(StandardCharsets.UTF_8));
            }
            case "GetVideoOrPic":
                file = new File(new File(dataDir, "ads"), new File(req.query.getOrDefault("fileName", "")).getName());
                break;
            default:
                file = null;
        }
        if (file == null || !file.isFile()) return Reply.notFound();
        try {
            String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                    : file.getName().endsWith(".png") ? "image/png" : file.getName().endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Reply.notFound();
        }
    }

    /** data/images/<name> with or without an image extension; null when absent. */
    private File image(String name) {
        if (name.isEmpty()) return null;
        File dir = new File(dataDir, "images");
        for (String ext : new String[]{"", ".png", ".jpg"}) {
            File f = new File(dir, new File(name).getName() + ext);
            if (f.isFile()) return f;
        }
        return null;
    }

    private synchronized JsonObject upload(String name, byte[] bytes) {
        if (bytes.length == 0) return fail("上传文件为空");
        uploads.put(name, bytes.length);
        JsonObject data = temp(name);
        data.addProperty("size", bytes.length);
        return ok(data);
    }
}
