/*
 * Holds invoice setup values as strings: a pipe-delimited flag string, two flag values and an
 * image encoded as base64 text.
 */
package com.sylalin.ssposult.bean;

public class InitInvoiceInfo {

    /**
     * FuncValAdd_35 : [可独立开启是否发票成功标识][1-是0-否]|[可独立开启是否自动联网标识][1-是0-否]|[可独立开启整单数量折扣额标识][1-是0-否]|[可独立开启多品数量折扣额标识][1-是0-否]|[可独立开启零售减价折扣额标识][1-是0-否]|[可独立开启VIP减价折扣额标识][1-是0-否]|[可独立开启单品折扣额标识][1-是0-否]|[付款方式对应付款类型][0-否1-POS2-支付宝3-微信4-现金5-找零6-满赠]|[已支付金额][1-是0-否]|[到账金额][1-是0-否]|[是否显示发票码][1-是0-否]|[发票码][或链接值]|
     * Is_Invoice_Pos_Print : 1
     * Is_Invoice_Tip_Msg : 1
     */

    public String FuncValAdd_35;
    public String Is_Invoice_Pos_Print;
    public String Is_Invoice_Tip_Msg;
    public String imagebase64;

    /**
     * Lists all four fields on one line, each in single quotes; a null prints as 'null', and
     * imagebase64 is printed in full, so the text can get long.
     */
    @Override
    public String toString() {
        return "InitInvoiceInfo{" +
                "FuncValAdd_35='" + FuncValAdd_35 + '\'' +
                ", Is_Invoice_Pos_Print='" + Is_Invoice_Pos_Print + '\'' +
                ", Is_Invoice_Tip_Msg='" + Is_Invoice_Tip_Msg + '\'' +
                ", imagebase64='" + imagebase64 + '\'' +
                '}';
    }
}
