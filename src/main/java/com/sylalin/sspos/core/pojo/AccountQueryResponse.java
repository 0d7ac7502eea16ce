/*
 * Holds the result of an account query as public fields: sale, payment, gift-certificate and
 * recharge lists, amount totals and receipt details. The four lists start empty rather than null,
 * so callers can iterate them without a check.
 */
package com.sylalin.sspos.core.pojo;

import com.sylalin.sspos.core.dao.GiftCertificate;
import com.sylalin.sspos.core.dao.PayFlow;
import com.sylalin.sspos.core.dao.SaleFlow;

import java.util.ArrayList;

public class AccountQueryResponse{
    // 商品列表
    public ArrayList<SaleFlow> mSaleFlows = new ArrayList<SaleFlow>();
    // 付款列表
    public ArrayList<PayFlow> mPayFlows = new ArrayList<PayFlow>();
    // 礼券
    public ArrayList<GiftCertificate> giftCertificates = new ArrayList<GiftCertificate>();
    // 充值记录
    public ArrayList<VipAccInfo> mSavs = new ArrayList<VipAccInfo>();
    // 消费总金额
    public double mPayAmt;
    // 消费毛利
    public double mCostAmt;
    // 优惠总金额
    public double mDiscountAmt;

    public String mPayNo;
    public String mSaleMan;

    // 消费积分或等级信息
    public VipAccInfo mPoint;
    // 是否是补打
    public boolean mRePrint;

    //来源
    public String scene; //支付宝付款才会有

    public double aliPromotion; //店铺使用支付宝优惠金额
    public double storePromotion; //支付宝优惠 店铺出资金额
    public String flowno_rand;
    public String imagebase64;
}
