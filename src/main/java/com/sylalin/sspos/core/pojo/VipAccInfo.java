/*
 * Plain holder for card, payment, balance, point and flow values, with no behaviour.
 */
package com.sylalin.sspos.core.pojo;

public class VipAccInfo {
    public String card_id;
    public double amount_pay;
    public double vip_acc;
    public double amount_remain;
    public double vip_point;
    public String vip_name;
    public String flow_no;
}
