/*
 * One named parameter for a general report query. Its DataType code from Constant says which data
 * field holds the value.
 */
package com.sylalin.sspos.core.pojo;

public class GeneralQueryParam {
    public static class Constant {
        public static final int dataTypeStr = 0;
        public static final int dataTypeInt = 1;
        public static final int dataTypeDecimal = 2;
        public static final int dataTypeDate = 3;
        public static final int dataTypeDateTime = 4;
    }

    public String Name = "";
    public int DataType = 0;

    public String StrData = "";
    public int IntData = 0;
    public double DecData = 0.0;

    public GeneralQueryParam() {

    }

    public GeneralQueryParam(String name, String strdata) {
        this.Name = name;
        this.DataType = Constant.dataTypeStr;
        this.StrData = strdata;
    }

    /**
     * The chosen overload sets the tag. For example, new GeneralQueryParam("qty", 5) gives
     * DataType 1 and IntData 5, while DecData stays 0.0. A long argument widens to the double
     * overload instead.
     */
    public GeneralQueryParam(String name, int intdata) {
        this.Name = name;
        this.DataType = Constant.dataTypeInt;
        this.IntData = intdata;
    }

    public GeneralQueryParam(String name, double decdata) {
        this.Name = name;
        this.DataType = Constant.dataTypeDecimal;
        this.DecData = decdata;
    }
}
