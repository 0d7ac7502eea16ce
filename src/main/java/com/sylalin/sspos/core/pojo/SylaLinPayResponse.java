package com.sylalin.sspos.core.pojo;

/**
 * 支付响应
 */
public class SylaLinPayResponse {
    /**
     * Every field is a string, including amounts and times, so parse them before comparing or
     * doing arithmetic.
     */
    public String code;	//	返回码
    public String msg;	//	描述信息
    public String out_trade_no;	//	商户订单号
    public String siss_pay_channel;	//	支付通道
    public String trade_no;	//	交易流水号
    public String total_amount;	//	订单总额
    public String pay_way;	//	本次交易所使用的支付类型
    public String trade_status;	//	付款状态
    public String qr_code;	//	主扫时的二维码
    public String trade_time;	//	订单交易时间
}
