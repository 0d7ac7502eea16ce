/*
 * Parsed reply to a payment call: top-level result, error and trace fields, plus a data object
 * with amounts, balances and customer and account details, and ACCLIST of per-account entries.
 * toString nests down the tree: it appends data, whose toString appends ACCLIST, and the list's
 * text calls each PayList's toString, so one call prints the whole reply. PayList here keeps
 * ACC_BAL and PAYMENT as Strings, while ResultInfo keeps its amounts as doubles.
 */
package com.sylalin.ssposult.bean;

import java.util.ArrayList;

public class StaffPayResult {

    public String RESULT;
    public String ERRCODE;
    public String ERRMSG;
    public String TRACEID;
    public String TRAN_RESULT;
    public ResultInfo data;

    /**
     * A null data prints as data=null; string concatenation handles the null, so no exception is
     * thrown.
     */
    @Override
    public String toString() {
        return "StaffPayResult{" +
                "RESULT='" + RESULT + '\'' +
                ", ERRCODE='" + ERRCODE + '\'' +
                ", ERRMSG='" + ERRMSG + '\'' +
                ", TRACEID='" + TRACEID + '\'' +
                ", TRAN_RESULT='" + TRAN_RESULT + '\'' +
                ", data=" + data +
                '}';
    }

    public class ResultInfo {

        public double PAYMENT;//缴费：支付金额
        public String PAYTIME;
        public String ACCALIAS;
        public double ACTUALPAY;//缴费：实收金额
        public double DISCOUNTAMT;
        public String DISCOUNTMSG;
        public String CUST_NAME;
        public String CUST_ID;
        public String BUSINESS_NAME;
        public String ACC_NO;
        public double ACC_BAL;
        public double REMAIN_BAL;
        public String REMARK;
        public ArrayList<PayList> ACCLIST;

        /**
         * Doubles print in Java's default form, so a PAYMENT of 0.02 shows as 0.02 and a value of
         * 10 shows as 10.0; a null ACCLIST prints as null.
         */
        @Override
        public String toString() {
            return "ResultInfo{" +
                    "PAYMENT=" + PAYMENT +
                    ", PAYTIME='" + PAYTIME + '\'' +
                    ", ACCALIAS='" + ACCALIAS + '\'' +
                    ", ACTUALPAY=" + ACTUALPAY +
                    ", DISCOUNTAMT=" + DISCOUNTAMT +
                    ", DISCOUNTMSG='" + DISCOUNTMSG + '\'' +
                    ", CUST_NAME='" + CUST_NAME + '\'' +
                    ", CUST_ID='" + CUST_ID + '\'' +
                    ", BUSINESS_NAME='" + BUSINESS_NAME + '\'' +
                    ", ACC_NO='" + ACC_NO + '\'' +
                    ", ACC_BAL=" + ACC_BAL +
                    ", REMAIN_BAL=" + REMAIN_BAL +
                    ", REMARK='" + REMARK + '\'' +
                    ", ACCLIST=" + ACCLIST +
                    '}';
        }

        public class PayList {

//            CCB_API_CASH：现金 不可退
//            CCB_API_POINT：积分 不可退 目前系统默认金额与积分1:1
//            CCB_API_PMON：红包 不可退
//            CCB_API_AMT：面额 不可退
//            CCB_API_TINM：代金券 不可退
//            CCB_API_TRAN：转账 可退
//            CCB_API_DEPO：挂账 可退

            public String ACC_TYPE;
            public String ACC_BAL;
            public String ACC_NO;
            public String TRAN_ID;
            public String PAYMENT;

            /**
             * Prints ACC_NO before ACC_BAL, the reverse of the order they are declared in.
             */
            @Override
            public String toString() {
                return "PayList{" +
                        "ACC_TYPE='" + ACC_TYPE + '\'' +
                        ", ACC_NO='" + ACC_NO + '\'' +
                        ", ACC_BAL='" + ACC_BAL + '\'' +
                        ", TRAN_ID='" + TRAN_ID + '\'' +
                        ", PAYMENT='" + PAYMENT + '\'' +
                        '}';
            }
        }
    }
}
