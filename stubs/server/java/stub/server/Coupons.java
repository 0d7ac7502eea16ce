/*
 * Stand-in for the back-office server's coupon and special-saving calls: offline coupons (checked,
 * used once, returned), tickets for new members, special stored value and the gift check. Coupons come
 * from coupons.json; their use is kept in memory on the coupon rows.
 */
package stub.server;

import static stub.server.Shop.arr;
import static stub.server.Shop.fail;
import static stub.server.Shop.num;
import static stub.server.Shop.ok;
import static stub.server.Shop.round2;
import static stub.server.Shop.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

class Coupons {

    static JsonObject coupon(Shop shop, String no) {
        for (JsonElement e : shop.coupons) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "gift_id").isEmpty() && str(c, "gift_id").equalsIgnoreCase(no)) return c;
        }
        return null;
    }

    /** Why the coupon can't be used on that spend by the member today, or null. */
    static String refusal(JsonObject c, String no, String vipNo, double spend) {
        if (c == null) return "券[" + no + "]不存在";
        String today = LocalDate.now(Shop.ZONE).toString();
        if (today.compareTo(str(c, "begin_date")) < 0 || (!str(c, "end_date").isEmpty() && today.compareTo(str(c, "end_date")) > 0)) {
            return "券[" + no + "]不在有效期内(" + str(c, "begin_date") + "~" + str(c, "end_date") + ")";
        }
        if (!str(c, "card_id").isEmpty() && !str(c, "card_id").equals(vipNo)) return "券[" + no + "]不属于当前会员";
        if (spend < num(c, "gift_cond")) return String.format("券[%s]需消费满%.2f元", no, num(c, "gift_cond"));
        return null;
    }

    static JsonObject couponInfo(JsonObject c, double payAmt) {
        JsonObject type = new JsonObject();
        type.addProperty("gift_type", str(c, "gift_type"));
        type.addProperty("gift_type_id", str(c, "gift_type_id"));
        type.addProperty("gift_type_name", str(c, "gift_type_name"));
        // the condition's kind ("1": a spend of at least gift_sum) and its threshold
        type.addProperty("gift_cond", num(c, "gift_cond") > 0 ? "1" : "");
        type.addProperty("gift_sum", num(c, "gift_cond"));
        type.addProperty("type_flag", "0");   // its range: "0" every item
        type.addProperty("limit_use_num", 1);
        type.addProperty("IsDoubleUse", false);
        JsonObject o = new JsonObject();
        o.addProperty("use_amt", round2(Math.min(num(c, "gift_money"), payAmt)));
        o.addProperty("gift_money", num(c, "gift_money"));
        o.addProperty("gift_type", str(c, "gift_type"));
        o.addProperty("card_id", str(c, "card_id"));
        o.add("TypeInfo", type);
        return o;
    }

    /** GetOfflineCouponInfo / OfflineCouponPay / ReturnCoupon. */
    static JsonObject offline(Shop shop, String action, JsonObject b) {
        String no = str(b, "CouponInfoNo"), flowNo = str(b, "FlowNo");
        JsonObject c = coupon(shop, no);
        String usedBy = str(c, "used_flow");
        if (action.equals("ReturnCoupon")) {
            if (c == null) return fail("券[" + no + "]不存在");
            if (usedBy.isEmpty()) return fail("券[" + no + "]未使用，无需退回");
            if (!flowNo.isEmpty() && !usedBy.equals(flowNo)) return fail("券[" + no + "]不是单据[" + flowNo + "]使用的");
            c.remove("used_flow");
            return ok(couponInfo(c, num(b, "pay_amt")));
        }
        // The check sends the cart's lines (the spend the condition is on); the pay sends the amount
        // taken, which the check gave.
        double spend = 0;
        for (JsonElement l : arr(b, "Items")) spend += num(l.getAsJsonObject(), "sale_money");
        boolean pay = action.equals("OfflineCouponPay");
        String why = refusal(c, no, str(b, "VipNo"), pay ? Double.MAX_VALUE : spend);
        if (why != null) return fail(why);
        if (!usedBy.isEmpty() && !usedBy.equals(flowNo)) return fail("券[" + no + "]已在单据[" + usedBy + "]中使用");
        if (pay) c.addProperty("used_flow", flowNo);
        return ok(couponInfo(c, pay ? num(b, "pay_amt") : spend));
    }

    /** Tickets for a new member: each "new_vip" template of coupons.json issued once to the card. */
    static JsonObject newVipTickets(Shop shop, String cardId) {
        if (shop.member(cardId) == null) return fail("会员[" + cardId + "]不存在");
        JsonArray tickets = new JsonArray();
        JsonArray issued = new JsonArray();
        for (JsonElement e : shop.coupons) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "new_vip").equals("1")) continue;
            String no = str(t, "template_no") + cardId;
            JsonObject c = coupon(shop, no);
            if (c == null) {
                c = t.deepCopy();
                c.remove("new_vip");
                c.addProperty("gift_id", no);
                c.addProperty("card_id", cardId);
                c.addProperty("begin_date", LocalDate.now(Shop.ZONE).toString());
                c.addProperty("end_date", LocalDate.now(Shop.ZONE).plusDays((long) num(t, "valid_days")).toString());
                issued.add(c);
            }
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticket_no", no);
            ticket.addProperty("ticket_name", str(c, "gift_type_name"));
            ticket.addProperty("ticket_type", "1");                        // cash coupon: spend valid_amount, take ticket_amount off
            ticket.addProperty("ticket_range_name", "全场");
            ticket.addProperty("ticket_amount", num(c, "gift_money"));
            ticket.addProperty("valid_amount", num(c, "gift_cond"));
            ticket.addProperty("gift_cond", "1");                          // the threshold is in 元
            ticket.addProperty("start_date", str(c, "begin_date"));
            ticket.addProperty("end_date", str(c, "end_date"));
            tickets.add(ticket);
        }
        shop.coupons.addAll(issued);
        return ok(tickets);
    }

    /** GetSpecSav / PayCheckSpecSav: a member's special savings usable on the cart's item classes. */
    static JsonObject specSav(Shop shop, boolean check, JsonObject b) {
        JsonObject m = shop.member(str(b, "VipNo"));
        if (m == null) return fail("会员[" + str(b, "VipNo") + "]不存在");
        List<String> chosen = Arrays.asList(str(b, "specsav_id_list").split(","));
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(m, "spec_savs")) {
            JsonObject s = e.getAsJsonObject();
            if (check && !chosen.contains(str(s, "specsav_id"))) continue;
            double usable = 0;
            for (JsonElement l : arr(b, "Items")) {
                JsonObject line = l.getAsJsonObject();
                if (str(line, "item_clsno").startsWith(str(s, "check_cls"))) usable += num(line, "sale_money");
            }
            double pay = round2(Math.min(usable, num(s, "enable_amt")));
            JsonObject r = new JsonObject();
            r.addProperty("specsav_id", str(s, "specsav_id"));
            r.addProperty("card_id", str(m, "card_id"));
            r.addProperty("pay_amt", pay);
            r.addProperty("dec_amt", pay);
            if (check) {
                r.addProperty("result", pay > 0 ? "Y" : "N");
                r.addProperty("message", pay > 0 ? "" : "专项储值[" + str(s, "specsav_desc") + "]无可用商品或余额");
            } else {
                r.addProperty("specsav_desc", str(s, "specsav_desc"));
                r.addProperty("enable_amt", num(s, "enable_amt"));
                r.addProperty("check_cls", str(s, "check_cls"));
            }
            rows.add(r);
        }
        return ok(rows);
    }

    /** GiftInfoPayCheck: each gift certificate of the bill must exist and be unused. */
    static JsonObject giftCheck(Shop shop, JsonObject b) {
        for (JsonElement e : arr(b, "listGift")) {
            String no = str(e.getAsJsonObject(), "Giftcert_no");
            JsonObject c = coupon(shop, no);
            if (c == null) return fail("券[" + no + "]不存在");
            if (!str(c, "used_flow").isEmpty()) return fail("券[" + no + "]已使用");
        }
        return ok(arr(b, "listGift"));
    }
}
