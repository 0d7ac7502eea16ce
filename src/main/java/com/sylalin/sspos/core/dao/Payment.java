/*
 * Holds one row of table t_bd_payment, one @Column field per column; both createPayment factories
 * set pay_way from the given code, the second also pay_name, and leave other fields at their
 * initial values.
 */
package com.sylalin.sspos.core.dao;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.Table;

@Table("t_bd_payment")
public class Payment {
    @Column
    public String pay_way = "";
    @Column
    public int is_shc;

    @Column
    public String pay_flag = "";
    @Column
    public String pay_name = "";
    @Column
    public double default_amt;
    public String coin_no;
    @Column
    public double rate = 1d;
    /**
     * 是否第三方支付 1 第三方支付 2微信公众号支付 3支付宝生活号支付
     */
    @Column
    public String other_flag;

    @Column
    public String pay_memo;
    public static Payment createPayment(String paw_way){
        Payment payment=new Payment();
        payment.pay_way=paw_way;
        return payment;
    }
    public static Payment createPayment(String paw_way,String pay_name){
        Payment payment=new Payment();
        payment.pay_way=paw_way;
        payment.pay_name=pay_name;
        return payment;
    }
}
