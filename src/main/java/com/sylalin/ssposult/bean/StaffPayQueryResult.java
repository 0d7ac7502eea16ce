/*
 * Parsed reply to a payment status query: top-level result and error fields, then a data object
 * with pay status and amounts, and ACC_LIST splitting the payment into per-account entries.
 * ResultInfo and PayList are inner, non-static classes, so building one directly needs an
 * enclosing instance.
 */
package com.sylalin.ssposult.bean;

import java.util.ArrayList;

public class StaffPayQueryResult {

    public String RESULT;
    public String TRACEID;
    public String ERRCODE;
    public String ERRMSG;
    public ResultInfo data;

    public class ResultInfo {

        public String PAY_STATUS;  //交易状态，'1'成功  2失败/TIP：1的时候收银后端需要开启正常的销售
        public double ACTUALPAY;
        public double DISCOUNTAMT;
        public String CUST_NAME;
        public String BUSINESS_NAME;
        public String ACC_NO;
        public String PAYTIME;
        public String ACC_TYPE;
        public double PAYMENT;
        public ArrayList<PayList> ACC_LIST;

        public class PayList {
            /**
             * ACC_TYPE : CCB_API_TRAN
             * PAYMENT : 0.02
             * TRAN_ID :
             */

//            CCB_API_CASH：现金 不可退
//            CCB_API_POINT：积分 不可退 目前系统默认金额与积分1:1
//            CCB_API_PMON：红包 不可退
//            CCB_API_AMT：面额 不可退
//            CCB_API_TINM：代金券 不可退
//            CCB_API_TRAN：转账 可退
//            CCB_API_DEPO：挂账 可退

            public String ACC_TYPE;
            /**
             * Amount for this entry, held as a double; StaffPayResult's PayList holds the same
             * field as a String.
             */
            public double PAYMENT;
            public String TRAN_ID;
        }
    }


}
