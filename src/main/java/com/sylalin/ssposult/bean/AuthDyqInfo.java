/*
 * Extends DyqBaseInfo with a data object holding one access_token string.
 */
package com.sylalin.ssposult.bean;

import com.sylalin.sspos.core.dao.DyqBaseInfo;

public class AuthDyqInfo extends DyqBaseInfo {

    public DataBean data;

    public static class DataBean {
        public String access_token;

    }
}
