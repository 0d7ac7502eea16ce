/*
 * Flat record of one payment line: amounts, names, identifiers and free text, with no behaviour.
 * Several fields are typed Object, so they can hold a value of any type, including null, without
 * any conversion step.
 */
package com.sylalin.ssposult.bean;

public class GetPayListInfo {

    public Object oper_date;
    public Object coin_no;
    public double pay_amount;
    public String remark;
    public String pay_name;
    public int coin_rate;
    public int sale_amount;
    public int is_shc;
    public Object branch_no;
    public String TradeTime;
    public int sale_money;
    public Object shift_no;
    public String card_no;
    public Object oper_id;
    public Object counter_no;
    public String memo;
    public Object voucher_no;
    public Object sell_way;
    public int flow_id;
    public Object sale_man;
    public Object vip_no;
    public Object flow_no;
    public Object payinfo_list;
    public String pay_way;

}
