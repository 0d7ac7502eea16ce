/*
 * Holds payment-method codes as public string constants, where each value is the same text as its
 * own name, so a code can be written or compared without any mapping.
 */
package com.sylalin.sspos.core.common;

/**
 * 支付方式代码
 */
public class PayWay {
    public static final String RMB = "RMB";
    public static final String WXZ = "WXZ";
    public static final String ZFB = "ZFB";
    public static final String WZF = "WZF";
    public static final String SWX = "SWX";
    public static final String SZF = "SZF";
    public static final String JFP = "JFP";
    public static final String YLC = "YLC";
    public static final String YHC = "YHC";
    public static final String CRD = "CRD";

    /**
     * String literals are interned, so == works against these constants only for the literals
     * themselves; text read from storage or input needs equals.
     */
    public static final String SUP = "SUP";
    public static final String OCT = "OCT";
    public static final String CMS = "CMS";
    public static final String SAV = "SAV";
    public static final String CHG = "CHG";
    public static final String GIF = "GIF";
    public static final String SHD = "SHD";
    public static final String SHK = "SHK";
    public static final String SHM = "SHM";

    public static final String SHP = "SHP";
    public static final String WXE = "WXE";
    public static final String WXF = "WXF";

    public static final String SXP = "SXP";

    public static final String SHW = "SHW";
}
