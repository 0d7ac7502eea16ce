/*
 * Extends DyqBaseInfo with a list of entries, each holding an id, a coupon_code and an optional
 * nested douyin block with two strings.
 */
package com.sylalin.ssposult.bean;

import com.sylalin.sspos.core.dao.DyqBaseInfo;

import java.util.List;

public class UseDyqInfo extends DyqBaseInfo {

    public List<DataBean> data;

    public static class DataBean {

        public long id;
        public DouyinBean douyin;
        public String coupon_code;

        public static class DouyinBean {

            public String titok_code;
            public String order_id;
        }
    }
}
