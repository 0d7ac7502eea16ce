package com.sylalin.sspos.core.common;

public class Constant {

    /**
     * Name of the product line that the server's productVersion code stands for, used in the app
     * name sent to the pay gateways. The code names no product for any code, so the name is
     * built from the code itself.
     */
    public static String ProductVersionName(String code) {
        return "POS" + code;
    }
}
