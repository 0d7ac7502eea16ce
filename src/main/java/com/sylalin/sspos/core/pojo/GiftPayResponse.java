package com.sylalin.sspos.core.pojo;

public class GiftPayResponse {
    public long id;	//序号
    public String gift_no;	//礼券编号
    /**
     * Amounts default to 0, so a missing value reads as zero rather than failing. The same holds
     * for usable_money.
     */
    public double gift_money = 0d;	//面额
    public String begin_date;	//有效期起始日期
    public String end_date;	//有效期结束日期
    public double usable_money = 0d;	//可用金额
    public String gift_type;	//礼券类型(普通:1，抵价:2，优惠:3，免单:4，礼品:5，营销:6)
    public String gift_id;	//券号(即一券通，电子券号)
    public String card_id;	//会员号

    //客户号 如果是电子券的话，传进来的是客户号，会返回shopid（商户号）
    public String shopid;	//商户号
}
