package com.sylalin.sspos.core.pojo;

import com.google.gson.Gson;
import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PRandInfo;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three lists have no initialiser and are left out of the JSON while null. wOrderNo, IsOrderHX
 * and isonecardtype are always sent, with defaults "", "0" and "".
 */
public class SettleAccountRequest {
    // 商品明细
    public ArrayList<SaleFlow> Items;
    // 礼券付款
    public ArrayList<GiftCertificate> listGift;
    // 付款方式
    public ArrayList<PayFlow> Paies;
    // 会员编号
    public String VipNo;

    /**
     * 用户百秒码 暂不知用途
     */
    public PRandInfo pRandInfo;

    //扫码结账, 修改api为sxdsplite3.2.settleaccountQR
    public String wOrderNo = "";

    //礼品卡结账模式，下单模式0为抵用券模式，1为减金额模式
    public String IsOrderHX = "0";

    /**
     * one card 功能新增 为空 股走原有逻辑
     * 值为  one card 结账
     * 值为  two card 结账
     */
    public String isonecardtype = "";

    /**
     * Null, and so left out, unless a caller sets it. The same holds for oper_flag, card_type and
     * isOCTVip.
     */
    public String specsav_id_list;

    public String oper_flag;//开单员操作员工号

    public String card_type;

    public String isOCTVip;//是否youOcta会员 1是

    public JSONObject toJson() {
        String jsonstr = new Gson().toJson(this);
        try {
            return new JSONObject(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }
}
