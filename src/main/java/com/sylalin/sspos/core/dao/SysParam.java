/*
 * Key/value row of table t_sys_system with key as primary key; the no-argument constructor leaves
 * both fields null, the other sets both.
 */
package com.sylalin.sspos.core.dao;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.PrimaryKey;
import com.sylalin.sspos.core.annotation.Table;

@Table("t_sys_system")
public class SysParam {

    @Column("key")
    @PrimaryKey
    public String key;

    @Column("value")
    public String value;

    public SysParam(){

    }

    public SysParam(String key,String value){
        this.key=key;
        this.value=value;
    }
}
