/*
 * Parsed reply to a device bind call. Every field is a String, including MERFLAG, which the bind
 * request holds as an int.
 */
package com.sylalin.ssposult.bean;

public class StaffPayBindResult {

    public String RESULT;
    public String MERFLAG;
    public String MERCHANTID;
    public String POSID;
    public String TERMNO1;
    public String TERMNO2;
    public String BRANCHID;
    public String SCODE;
    public String ERRCODE;
    public String ERRMSG;

    /**
     * One-line dump of all ten fields in quotes, with any null field shown as 'null'.
     */
    @Override
    public String toString() {
        return "StaffPayBindResult{" +
                "RESULT='" + RESULT + '\'' +
                ", MERFLAG='" + MERFLAG + '\'' +
                ", MERCHANTID='" + MERCHANTID + '\'' +
                ", POSID='" + POSID + '\'' +
                ", TERMNO1='" + TERMNO1 + '\'' +
                ", TERMNO2='" + TERMNO2 + '\'' +
                ", BRANCHID='" + BRANCHID + '\'' +
                ", SCODE='" + SCODE + '\'' +
                ", ERRCODE='" + ERRCODE + '\'' +
                ", ERRMSG='" + ERRMSG + '\'' +
                '}';
    }
}
