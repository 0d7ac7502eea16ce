/*
 * Holds tax-invoice settings: two pipe-delimited flag strings, a print flag, a merchant number and
 * a day count.
 */
package com.sylalin.ssposult.bean;

public class PTInvoiceInfo {

    /**
     * vafunc_35 : [可独立开启是否发票成功标识][1-是0-否]|[可独立开启是否自动联网标识][1-是0-否]|[可独立开启整单数量折扣额标识][1-是0-否]|[可独立开启多品数量折扣额标识][1-是0-否]|[可独立开启零售减价折扣额标识][1-是0-否]|[可独立开启VIP减价折扣额标识][1-是0-否]|[可独立开启单品折扣额标识][1-是0-否]|[付款方式对应付款类型][0-否1-POS2-支付宝3-微信4-现金5-找零6-满赠]|[已支付金额][1-是0-否]|[到账金额][1-是0-否]|[是否显示发票码][1-是0-否]|[发票码][或链接值]|
     * FuncValAdd_35 : null
     * TaxPosPrn : 1
     * TaxCodeDays : 7
     */

    public String vafunc_35;
    public String FuncValAdd_35;
    public String TaxPosPrn;
    public String TaxMerchantNo;
    public int TaxCodeDays;

    /**
     * One-line dump of all five fields; TaxCodeDays is an int but is printed inside quotes like
     * the strings, so a value of 7 appears as '7'.
     */
    @Override
    public String toString() {
        return "PTInvoiceInfo{" +
                "vafunc_35='" + vafunc_35 + '\'' +
                ", FuncValAdd_35='" + FuncValAdd_35 + '\'' +
                ", TaxPosPrn='" + TaxPosPrn + '\'' +
                ", TaxMerchantNo='" + TaxMerchantNo + '\'' +
                ", TaxCodeDays='" + TaxCodeDays + '\'' +
                '}';
    }
}
