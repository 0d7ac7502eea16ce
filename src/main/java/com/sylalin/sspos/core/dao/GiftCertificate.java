/*
 * Maps rows of t_rm_gift to fields, each naming its column explicitly in @Column. plan_no,
 * ConsumeRange and Rule start as empty strings rather than null. giftType_memo also starts empty
 * but, unlike every other field, has no @Column.
 */
package com.sylalin.sspos.core.dao;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.Table;

// 礼品券
@Table("t_rm_gift")
public class GiftCertificate {

    //t_rm_gift
    @Column("RuleNo")
    public String RuleNo;
    @Column("TypeName")
    public String TypeName;
    @Column("Type")
    public String Type;
    @Column("begin_date")
    public String begin_date;
    @Column("end_date")
    public String end_date;
    @Column("Value")
    public double Value;
    @Column("Giftcert_no")
    public String Giftcert_no;
    @Column("flow_no")
    public String flow_no;
    @Column("plan_no")
    public String plan_no = "";
    @Column("Base_Qty")
    public double Base_Qty;
    @Column("Qty")
    public double Qty;
    @Column("ConsumeRange")
    public String ConsumeRange = "";
    @Column("Rule")
    public String Rule = "";// 使用规则；0：任意使用；1：指定分类；2：指定商品
    public String giftType_memo = "";
}
