/*
 * Maps rows of t_rm_checkout_master to a bill number and its state column.
 */
package com.sylalin.sspos.core.dao;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.Table;

@Table("t_rm_checkout_master")
public class CheckoutMaster {
    @Column
    public String bill_no;
    @Column
    public String state;
}
