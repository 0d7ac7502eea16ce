/*
 * Plain holder for a trade query reply: code, time, message and data string.
 */
package com.sylalin.sspos.core.pojo;

/**
 * 交易查询响应数据
 */
public class YHCTradeQueryResponse {
    public int code;
    public long time;
    public String msg;
    public String data;
}
