/*
 * Maps one row of table t_rm_exception_bill onto public fields through the Table and Column
 * annotations. toString joins column names and values into a single line.
 */
package com.sylalin.sspos.core.pojo;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.Table;

@Table("t_rm_exception_bill")
public class VerifyPayBillInfo {

    /**
     * 单据
     */
    @Column("bill_no")
    public String billNo;
    /**
     * 付款金额
     */
    @Column("pay_amt")
    public double payAmt;
    /// <summary>
    /// 交易流水号
    /// </summary>
    @Column("trade_no")
    public String tradeNo;
    /// <summary>
    /// 商户订单号
    /// </summary>
    @Column("out_trade_no")
    public String outTradeNo;
    /// <summary>
    /// 交易完成时间
    /// </summary>
    @Column("trade_time")
    public String tradeTime="";

    /// <summary>
    /// 会员号
    /// </summary>
    @Column("vip_no")
    public String vipNo;

    /**
     * 支付方式
     */
    @Column("pay_way")
    public String payWay = "";


    /**
     * Starts empty, so it is never null unless it is assigned null.
     */
    @Column("flowno_rand")
    public String flowno_rand = "";

    //此交易是否OCT消费交易
    @Column("isOCTVip")
    public String isOCTVip;

    @Override
    public String toString() {
        // Leaves out flowno_rand, and any null field prints as the text null.
        return "bill_no:" + billNo + " pay_amt:" + payAmt + " trade_no:" + tradeNo
                + " out_trade_no:" + outTradeNo + " trade_time:" + tradeTime + " vip_no:" + vipNo
                + " pay_way:" + payWay + " isOCTVip:" + isOCTVip;
    }
}
