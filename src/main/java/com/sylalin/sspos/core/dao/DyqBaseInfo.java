/*
 * Holds a numeric result code and a text message.
 */
package com.sylalin.sspos.core.dao;

public class DyqBaseInfo {
    public long code;
    public String message;
}
