package com.sylalin.ssposult.bean;

public class TqInfo {

    /**
     * return_code : success
     * return_msg :
     * data : null
     * Code : 200
     * Message : success
     * code : 200
     * message : success
     */


    public String return_code;
    public String return_msg;
    public Object data;
    /**
     * Both casings are kept because Java names are case-sensitive, so Code and code are separate
     * fields.
     */
    public int Code;
    public String Message;
    public int code;
    public String message;

}
