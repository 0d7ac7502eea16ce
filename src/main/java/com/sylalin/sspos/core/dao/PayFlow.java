/*
 * Maps one row of t_rm_payflow: a payment record carrying its flow number. It holds amounts and
 * currency, the card or member number, operator, counter, shift and POS data, third-party trade
 * and refund numbers, and upload and processing flags. Every field is a mapped @Column except
 * pay_name, and com_no is the auto-increment primary key. toString prints every field, pay_name
 * included, in declaration order.
 */
package com.sylalin.sspos.core.dao;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.PrimaryKey;
import com.sylalin.sspos.core.annotation.Table;

// 支付表
@Table("t_rm_payflow")
public class PayFlow {
    /**
     * Holds Java's default 0 until a value is set. autoincrement = true marks it for the database
     * to assign.
     */
    @Column
    @PrimaryKey(autoincrement = true)
    public int com_no;              // 行号
    @Column
    public int flow_id;             // 序号
    /**
     * Starts as an empty string, not null, as do remote_flag, exchange_flag and com_flag.
     */
    @Column
    public String flowno_rand = "";
    @Column
    public String flow_no;          // 流水号
    @Column
    public String branch_no;        // 门店编码
    @Column
    public double sale_amount;      // 本次收款金额
    @Column
    public String pay_way;          // 付款代码
    public String pay_name;         // 付款名称
    @Column
    public String sell_way;         // 销售方式
    @Column
    public String card_no;          // 银行卡号
    @Column
    public String vip_no;           // 会员卡号
    @Column
    public String coin_no;          //支付币种编码
    @Column
    public double coin_rate;        //支付币种汇率
    @Column
    public double pay_amount;       //支付币种金额
    @Column
    public String oper_date;        // 操作时间
    @Column
    public String oper_id;          // 操作人员代码
    @Column
    public String counter_no;       // 柜组代码
    @Column
    public String sale_man;         // 营业员代码
    @Column
    public String memo;             // 备注
    @Column
    public String voucher_no;       // 业务单据号
    @Column
    public String remote_flag = ""; // 远程上传标识，默认为“1”，上传后变更为“0”
    @Column
    public String exchange_flag = "";       //数据交换标志(使用代销或租赁业务的单据挂单后直接调出修改后再保存，需要增量上传)2,上传后变更为1
    @Column
    public String com_flag = "";    //总部处理标记。0 未处理|1 已处理
    @Column
    public String shift_no;         // 班次
    @Column
    public String posid;            // POS号
    @Column
    public String uptime;           // 上传时间
    @Column
    public String TradeTime;         //第三方流水
    @Column
    public String shopid;            // 接入商（微信支付接入商编号）
    @Column
    public double rechargeAmount;//充值金额N(0,2)
    @Column
    public double rebateAmount;//充值返利  N(0,2)
    @Column
    public String sxp_trade_no;  //买单吧返回的交易号
    @Column
    public String jy_trade_no;   //嘉云易返回的交易号
    @Column
    public String sh_trade_no;//商户交易号
    @Column
    public String buyer_user_id;//买家在第三方平台（微信、支付宝）的账号
    @Column
    public String gift_type_id;//礼品券的type_id;
    @Column
    public String operateOrderNo;//撤销单号
    @Column
    public String refundOrderNo;//退款单号 必填
    @Column
    public String voucherid;
    @Column
    public String specsav_id;//特殊充值券编号
    /**
     * Present here but not in PayFlowError; every other field appears in both classes with the
     * same type.
     */
    @Column
    public String platform_flag;//接入平台标志

    /**
     * Builds the text by concatenation. Strings are wrapped in single quotes and nulls print as
     * null, so an unset flow_no shows flow_no='null'. Numbers print bare, e.g. sale_amount=12.5. A
     * field added to the class appears here only if it is also added by hand.
     */
    @Override
    public String toString() {
        return "PayFlow{" +
                "com_no=" + com_no +
                ", flow_id=" + flow_id +
                ", flowno_rand='" + flowno_rand + '\'' +
                ", flow_no='" + flow_no + '\'' +
                ", branch_no='" + branch_no + '\'' +
                ", sale_amount=" + sale_amount +
                ", pay_way='" + pay_way + '\'' +
                ", pay_name='" + pay_name + '\'' +
                ", sell_way='" + sell_way + '\'' +
                ", card_no='" + card_no + '\'' +
                ", vip_no='" + vip_no + '\'' +
                ", coin_no='" + coin_no + '\'' +
                ", coin_rate=" + coin_rate +
                ", pay_amount=" + pay_amount +
                ", oper_date='" + oper_date + '\'' +
                ", oper_id='" + oper_id + '\'' +
                ", counter_no='" + counter_no + '\'' +
                ", sale_man='" + sale_man + '\'' +
                ", memo='" + memo + '\'' +
                ", voucher_no='" + voucher_no + '\'' +
                ", remote_flag='" + remote_flag + '\'' +
                ", exchange_flag='" + exchange_flag + '\'' +
                ", com_flag='" + com_flag + '\'' +
                ", shift_no='" + shift_no + '\'' +
                ", posid='" + posid + '\'' +
                ", uptime='" + uptime + '\'' +
                ", TradeTime='" + TradeTime + '\'' +
                ", shopid='" + shopid + '\'' +
                ", rechargeAmount=" + rechargeAmount +
                ", rebateAmount=" + rebateAmount +
                ", sxp_trade_no='" + sxp_trade_no + '\'' +
                ", jy_trade_no='" + jy_trade_no + '\'' +
                ", sh_trade_no='" + sh_trade_no + '\'' +
                ", buyer_user_id='" + buyer_user_id + '\'' +
                ", gift_type_id='" + gift_type_id + '\'' +
                ", operateOrderNo='" + operateOrderNo + '\'' +
                ", refundOrderNo='" + refundOrderNo + '\'' +
                ", voucherid='" + voucherid + '\'' +
                ", specsav_id='" + specsav_id + '\'' +
                ", platform_flag='" + platform_flag + '\'' +
                '}';
    }
}
