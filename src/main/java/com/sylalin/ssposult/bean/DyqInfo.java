/*
 * Response model that extends DyqBaseInfo with a list of coupon records under data. Each DataBean
 * carries the record's own fields plus an optional douyin block and an optional amount block. The
 * types only hold values and run no logic, so whatever code fills them decides which fields end up
 * set. Fields typed Object can hold a value of any type, including null, without a conversion
 * step.
 */
package com.sylalin.ssposult.bean;

import com.sylalin.sspos.core.dao.DyqBaseInfo;

import java.util.List;

public class DyqInfo extends DyqBaseInfo {

    public List<DataBean> data;

    public static class DataBean {

        //+-------------+------------------------------------------------------------------------------------+
        //| code        | 抖音券码                                                                             |
        //| encrypted_c | 加密后的券码，授权该POI下的券码可解密                                                |
        //| ode         |                                                                                    |
        //| coupon_pay_ | 抵扣金额 单位：分                                                                    |
        //| amount      |                                                                                    |
        //| original_am | 原始金额 单位：分                                                                    |
        //| ount        |                                                                                    |
        //| pay_amount  | 实付金额 单位：分                                                                    |
        //+-------------+------------------------------------------------------------------------------------+
        public static class DouyinBean {
            public String code;
            public String encrypted_code;
            /**
             * Per the table above, these amounts are in fen, the smallest currency unit, though
             * they are held as doubles; a value of 1250 means 12.50.
             */
            public double coupon_pay_amount;
            public double original_amount;
            public double pay_amount;
            public double payment_discount_amount;
            public double platform_discount_amount;
            public String verify_token;
        }

        public int id;
        public Object openid;
        public Object invited_openid;
        public String shopid;
        public Object branchno;
        public Object sendvoucher_saleclerkno;
        public Object memo;
        public boolean isaccept;
        public String starttime;
        public String endtime;
        public boolean isdelete;
        public Object usedate;
        public String type;
        public Object vipname;
        public Object useorderno;
        public int voucherid;
        public String vouchername;
        public int limitordernum;
        public String coupon_code;
        public int multi_full_money;
        public double fullmoney;
        public double discountmoney;
        public String branchtypes;
        public String itemtypes;
        public String itemsingletypes;
        public int quantity;
        public String operdate;
        public Object getorderno;
        public boolean ispointvoucher;
        public String useflag;
        public String itembrandnos;
        public String itemselected;
        public Object disabletime;
        public Object fromorderno;
        public Object itemtypenames;
        public Object isdisable;
        public Object phoneno;
        public Object card_id;
        /**
         * Stays null unless the record carries a nested douyin object, so code that reads its
         * amounts has to check for null first.
         */
        public DouyinBean douyin;
        public int platform;
        public Object branchtypesname;
        public int groupon_type;
        public boolean allow_offline_promotion;
        /**
         * Defaults to 1.0 rather than 0, so an instance built through its constructor that never
         * has the rate assigned still holds 1.0.
         */
        public double tranform_rate = 1.0;
        /**
         * When set, holds the three amounts declared below; a null value leaves only the older
         * fields on the record.
         */
        public AmountBean amount;//新结构标记

        /**
         * Holds discount, paid and sale amounts as doubles; unlike the DouyinBean amounts, no unit
         * is stated for them.
         */
        public static class AmountBean {
            public double discount_amount;
            public double pay_amount;
            public double sale_amount;
        }

    }
}
