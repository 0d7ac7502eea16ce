package com.sylalin.sspos.core.pojo;

/**
 * return_code SUCCESS only means the call got through; result_code and trade_state carry the
 * outcome.
 */
public class WxPayReturnInfo {
    public String return_code;	// 通信标识 SUCCESS/FAIL，交易是否成功需要查看 result_code 来判断
    public String return_msg;	// 返回信息，如非空，为错误原因
    public String sub_openid;  // 子商户openid
    public String result_code;	// SUCCESS/FAIL
    public String err_code;	// 错误码
    public String err_code_des;	// 结果信息描述
    public String code_url;  //二维码链接
    //异常单标识
    public String recall;
    //下面是查单返回
    public String trade_state; //交易状态
    public String out_refund_no; // 退款订单号
    public String refund_id; // 微信退款单号
    /**
     * Stays 0 when the reply has no refund data.
     */
    public int refund_count; // 退款笔数
    public String transaction_id; // 微信订单号
    public String org_xml_wx; // 微信返回的原始结果
}
