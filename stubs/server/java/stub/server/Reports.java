/*
 * Stand-in for the back-office server's GeneralQuery reports (call/GeneralQuery/Request): system
 * params, pay ways, payment parameters, preset items, company, item lookups, members, sales men,
 * order verify, online orders, promotion/new items, update info and related items.
 */
package stub.server;

import static stub.server.Shop.arr;
import static stub.server.Shop.fail;
import static stub.server.Shop.num;
import static stub.server.Shop.ok;
import static stub.server.Shop.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer.Req;

class Reports {

    static JsonObject query(Shop shop, Req req) {
        JsonObject b = req.body;
        Map<String, String> p = new HashMap<>();
        for (JsonElement e : arr(b, "QueryParams")) {
            JsonObject q = e.getAsJsonObject();
            int type = (int) num(q, "DataType");
            p.put(str(q, "Name"), type == 1 ? String.valueOf((int) num(q, "IntData")) : type == 2 ? String.valueOf(num(q, "DecData")) : str(q, "StrData"));
        }
        String report = str(b, "ReportName");
        String search = p.getOrDefault("searchText", p.getOrDefault("searchtext", ""));
        switch (report) {
            case "SystemParamQuery": {
                JsonArray rows = new JsonArray();
                for (Map.Entry<String, JsonElement> e : shop.sysParams.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", e.getKey());
                    row.addProperty("setValue", e.getValue().getAsString());
                    rows.add(row);
                }
                return ok(rows);
            }
            case "PaymentQuery":
                return ok(shop.payments);
            case "MobilePaymentParamQuery":
                return ok(shop.paymentParams);
            case "SelfQueryPluItemInfo": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : shop.items) if (str(e.getAsJsonObject(), "plu").equals("1")) rows.add(Shop.itemInfo(e.getAsJsonObject()));
                return ok(rows);
            }
            case "comanyName": {
                JsonObject data = new JsonObject();
                data.addProperty("comName", str(shop.shop, "com_name"));
                data.addProperty("branchName", str(shop.branch(req.ident("BranchNo")), "branch_name"));
                return ok(data);
            }
            case "SelfQueryPluItemSaleInfo":
                return saleInfo(shop, p, req);
            case "SelfQueryItemSaleInfoList": {
                JsonArray rows = new JsonArray();
                String code = p.getOrDefault("item_no", "");
                for (JsonElement e : shop.items) {
                    JsonObject it = e.getAsJsonObject();
                    boolean match = str(it, "item_no").equalsIgnoreCase(code) || str(it, "item_subno").equalsIgnoreCase(code);
                    for (JsonElement bc : arr(it, "barcodes")) match |= bc.getAsString().equalsIgnoreCase(code);
                    if (match) rows.add(Shop.itemInfo(it));
                }
                return rows.size() > 0 ? ok(rows) : fail("条码[" + code + "]对应的商品不存在");
            }
            case "SelfQueryItemInfo": {
                String cls = p.getOrDefault("item_clsno", ""), text = search.toLowerCase();
                int size = (int) num(b, "PageSize") > 0 ? (int) num(b, "PageSize") : 20;
                int page = Math.max(1, (int) num(b, "PageIndex"));
                JsonArray all = new JsonArray(), rows = new JsonArray();
                for (JsonElement e : shop.items) {
                    JsonObject it = e.getAsJsonObject();
                    if ((cls.isEmpty() || str(it, "item_clsno").startsWith(cls))
                            && (text.isEmpty() || str(it, "item_name").toLowerCase().contains(text) || str(it, "item_no").contains(text))) all.add(Shop.itemInfo(it));
                }
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(all.get(i));
                return ok(rows);
            }
            case "QuerySpecItemInfo":
            case "QueryNewItemInfo": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : shop.items) {
                    JsonObject it = e.getAsJsonObject();
                    boolean spec = num(it, "vip_price") > 0 && num(it, "vip_price") < num(it, "sale_price");
                    JsonObject row = Shop.itemInfo(it);
                    if (spec) row.addProperty("spec_price", num(it, "vip_price"));   // the item's special price
                    if (report.equals("QuerySpecItemInfo") ? spec : str(it, "is_new").equals("1")) rows.add(row);
                }
                return ok(rows);
            }
            case "QueryRelaItemInfo": {
                // type 2: items sold with the scanned item; type 1: the member's usual items.
                JsonObject owner = p.getOrDefault("type", "").equals("1") ? shop.member(search) : shop.item(search);
                JsonArray rows = new JsonArray();
                int row = 0;
                for (JsonElement e : arr(owner, "rela")) {
                    JsonObject it = shop.item(e.getAsString());
                    if (it == null) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("Item_no", search);
                    r.addProperty("Rela_Item_No", str(it, "item_no"));
                    r.addProperty("Rela_Item_Subno", str(it, "item_subno"));
                    r.addProperty("Rela_Item_Name", str(it, "item_name"));
                    r.addProperty("row_num", ++row);
                    r.addProperty("max_num", arr(owner, "rela").size());
                    r.addProperty("sale_price", num(it, "sale_price"));
                    r.addProperty("spec_price", num(it, "vip_price"));
                    rows.add(r);
                }
                return ok(rows);
            }
            case "MemberQueryForVip":
            case "MemberQuery":
            case "MemberQueryForSxposflag10":
            case "MemberQueryforFace": {
                JsonObject m = shop.member(search);
                if (m != null && report.equals("MemberQuery") && p.getOrDefault("searchType", "").equals("2") && !str(m, "saving_flag").equals("1")) {
                    return fail("该卡[" + str(m, "card_id") + "]非储值卡");
                }
                return ok(m == null ? null : vipInfo(m));
            }
            case "MemberMobForNewVip": {
                JsonObject m = shop.member(search);
                if (m != null) {
                    JsonObject v = vipInfo(m);
                    v.addProperty("new_vip", "N");
                    return ok(v);
                }
                if (!search.matches("1\\d{10}")) return fail("请输入11位手机号注册会员");
                m = newMember(shop, search, p.getOrDefault("oper_id", ""));
                JsonObject v = vipInfo(m);
                v.addProperty("new_vip", "Y");
                return ok(v);
            }
            case "MemberQueryForVipFace": {
                // registration by face (searchText the face's id): the member with that face, else a new one with it
                JsonObject m = shop.member(search);
                if (search.isEmpty()) return fail("未识别到人脸");
                boolean created = m == null;
                if (created) {
                    m = newMember(shop, "", p.getOrDefault("oper_id", ""));
                    m.addProperty(p.getOrDefault("face_type", "").startsWith("wx") ? "wx_face_id" : "ali_face_id", search);
                }
                JsonObject v = vipInfo(m);
                v.addProperty("new_vip", created ? "Y" : "N");
                return ok(v);
            }
            case "MemberUpdateForVipFace": {
                JsonObject m = shop.member(p.getOrDefault("card_no", ""));
                if (m == null) return fail("会员[" + p.getOrDefault("card_no", "") + "]不存在");
                m.addProperty(p.getOrDefault("face_type", "").equals("1") ? "ali_face_id" : "wx_face_id", search);
                JsonObject data = new JsonObject();
                data.addProperty("message", "会员[" + str(m, "card_id") + "]已绑定刷脸");
                return ok(data);
            }
            case "SaleManQuery": {
                JsonObject op = shop.operator(search);
                if (op == null) return ok(null);
                JsonObject data = new JsonObject();
                data.addProperty("oper_id", str(op, "oper_id"));
                data.addProperty("oper_name", str(op, "oper_name"));
                return ok(data);
            }
            case "OrderVerifQuery": {
                // A trade may be verified once: refused when a stored bill already carries it.
                String trade = p.getOrDefault("transno", "");
                JsonObject data = new JsonObject();
                String used = null;
                for (JsonObject bill : shop.bills.values()) {
                    for (JsonElement e : arr(bill, "Paies")) {
                        JsonObject pay = e.getAsJsonObject();
                        for (String k : new String[]{"memo", "voucher_no", "sxp_trade_no", "jy_trade_no", "sh_trade_no"}) {
                            if (!trade.isEmpty() && str(pay, k).equals(trade)) used = str(bill, "flow_no");
                        }
                    }
                }
                data.addProperty("result", used == null && !trade.isEmpty() ? "Y" : "N");
                data.addProperty("message", used == null ? (trade.isEmpty() ? "交易号为空" : "") : "该交易已在单据[" + used + "]中核销");
                return ok(data);
            }
            case "wOrderList": {
                String billNo = p.getOrDefault("billNo", "");
                JsonArray rows = new JsonArray();
                for (JsonElement e : shop.orders) {
                    JsonObject o = e.getAsJsonObject();
                    if (billNo.isEmpty() || str(o, "sheet_no").equals(billNo) || str(o, "order_no").equals(billNo)) rows.add(o);
                }
                return ok(rows);
            }
            case "AutoUpdateInfoQuery": {
                String[] latest = shop.latestApk(req.ident("Version"));
                JsonArray rows = new JsonArray();
                if (!req.ident("Version").isEmpty() && Shop.compareVersions(latest[0], req.ident("Version")) > 0) {
                    JsonObject info = new JsonObject();
                    info.addProperty("AppName", "Android自助");
                    info.addProperty("AppVer", latest[0]);
                    info.addProperty("IsAllUpdate", 0);
                    info.addProperty("UpdateFlag", 1);
                    info.addProperty("UpdateMsg", "新版本" + latest[0]);
                    info.addProperty("LimitDate", LocalDate.now(Shop.ZONE).plusDays(30).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
                    info.addProperty("DownUrl", latest[0] + ".apk");
                    rows.add(info);
                }
                return ok(rows);
            }
            default:
                return fail("报表[" + report + "]不存在");
        }
    }

    /** A new member of the shop, by mobile number (or none). */
    private static JsonObject newMember(Shop shop, String mobile, String operId) {
        JsonObject m = new JsonObject();
        m.addProperty("card_id", String.format("%s%04d", str(shop.shop, "new_card_prefix"), shop.members.size() + 1));
        m.addProperty("vip_name", "会员" + (mobile.isEmpty() ? str(m, "card_id") : mobile.substring(7)));
        m.addProperty("mobile", mobile);
        m.addProperty("vip_tel", mobile);
        m.addProperty("card_type", "1");
        m.addProperty("card_status", "正常");
        m.addProperty("saving_flag", "0");
        m.addProperty("acc_flag", "1");
        m.addProperty("password", "");
        m.addProperty("vip_accnum", 0);
        m.addProperty("residual_amt", 0);
        m.addProperty("sign_date", LocalDate.now(Shop.ZONE).toString());
        m.addProperty("oper_id", operId);
        shop.members.add(m);
        return m;
    }

    /** The member in the VipInfo shape (the app checks the password itself). */
    static JsonObject vipInfo(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("rela");
        v.remove("spec_savs");
        v.addProperty("datenow_formserver", Shop.now());
        return v;
    }

    private static JsonObject saleInfo(Shop shop, Map<String, String> p, Req req) {
        JsonObject member = shop.member(p.getOrDefault("card_no", ""));
        double qty = num(toObject(p), "sale_qty");
        JsonArray rows = new JsonArray();
        String zero = null;
        for (String code : p.getOrDefault("item_no", "").split(",")) {
            code = code.trim();
            if (code.isEmpty()) continue;
            JsonObject it = shop.item(code);
            if (it == null) return fail("商品[" + code + "]不存在");
            JsonObject flow = shop.saleFlow(it, member, qty > 0 ? qty : 1, req);
            flow.addProperty("oper_id", p.getOrDefault("oper_id", ""));
            if (num(it, "sale_price") == 0) zero = code;
            rows.add(flow);
        }
        if (rows.size() == 0) return fail("请输入商品条码");
        return zero != null ? fail("商品[" + zero + "]售价为0异常", rows) : ok(rows);
    }

    private static JsonObject toObject(Map<String, String> p) {
        JsonObject o = new JsonObject();
        p.forEach(o::addProperty);
        return o;
    }
}
