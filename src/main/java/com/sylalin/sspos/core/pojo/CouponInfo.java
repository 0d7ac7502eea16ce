/*
 * Describes one coupon, with its type rules in a nested TypeInfo. Only use_amt, gift_money,
 * gift_type, card_id and TypeInfo are public. The rest are private with no accessors, so only
 * reflection-based mapping can fill or read them. Several fields are typed Object so they take
 * whatever JSON value type arrives.
 */
package com.sylalin.sspos.core.pojo;

import java.io.Serializable;
import java.util.List;

public class CouponInfo implements Serializable {
    private Object pay_branch ;
    private Object oper_date ;
    private Object begin_date ;
    private Object pay_oper ;
    public double use_amt ;
    private String is_use ;
    private String giftcert_no ;
    private Object memo ;
    private String bag_no ;
    private String status ;
    private Object oper_id ;
    private int dayafter_use ;
    public double gift_money ;
    public String gift_type ;
    private Object flow_no ;
    private Object send_branch ;
    private String sale_flow_no ;
    private Object pay_date;
    private String vmplan_no ;
    public String card_id ;
    private Object end_date ;
    private Object memo1 ;
    private String gift_msg ;
    private int valid_days ;

    public TypeInfo TypeInfo;

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing CouponInfo. Its
     * lists stay null when the source omits them, and its ints and boolean default to 0 and false.
     */
    public class TypeInfo {
        public int limit_use_num;
        public int EverydayUse;
        public String gift_type;
        public String gift_type_id;
        public String gift_type_name;
        public List<String> ExtItems;
        public List<String> Items;
        public List<String> ExtItemNames;
        public List<String> Branches;
        public String iorgi_flag;
        public double gift_sum;
        public String gift_cond;
        public String gift_range;
        public String not_promotion_item;
        public String not_spec_item;
        public String ApplyCondition;
        public String ConsumeRange;
        public String not_giftflag;
        public String keep_send_lqorgift;
        public String type_flag;
        public String vipsale_ispv;
        public boolean IsDoubleUse;//新加弹性使用 是否固定使用金额，（true-是 false-否）
    }
}
