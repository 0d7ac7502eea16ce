/*
 * Invoice request body made of openid, cardid, kptype, a tip message and the list of sale lines;
 * toJson turns the whole object into a JSONObject.
 */
package com.sylalin.ssposult.bean;

import com.google.gson.Gson;
import com.sylalin.sspos.core.dao.SaleFlow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceRequest {


    /**
     * openid : 提交订单的微信openid
     * cardid : 数据库会员表，CardID字段            //会员卡号
     * kptype : 发票类型 0-蓝字全电专普票 1-蓝字发票 2-红字发票         //不传默认为个体户，0-蓝字全电发票,1-蓝字发票,2-红字发票
     * IsInvoiceTipMsg : 购买商品错误返回      //错误返回的备注
     */

    public String openid;
    public String cardid;
    public ArrayList<SaleFlow> _saleFlowList;
    public String kptype;
    public String IsInvoiceTipMsg;

    /**
     * Serializes through Gson first, which skips null fields and keys the list as _saleFlowList,
     * then parses that text; if parsing throws, the trace is printed and an empty object is
     * returned, never null.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String str = gson.toJson(this);
        JSONObject jo;
        try {
            jo = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            jo = new JSONObject();
        }
        return jo;
    }

}
