/*
 * Logging hooks by category; every method body is empty, so calls produce no output.
 */
package com.sylalin.sspos.core.util;

public class Log {
    public static void http(String msg) {
    }

    public static void debug(String msg) {
    }

    public static void database(String msg) {
    }

    public static void i(String msg) {
    }

    public static void system(String msg) {
    }
}
