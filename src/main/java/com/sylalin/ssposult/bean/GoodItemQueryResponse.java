/*
 * Flat record of item lookup fields: codes, names, class, brand and sale price, with no logic.
 */
package com.sylalin.ssposult.bean;

public class GoodItemQueryResponse {
    public String item_no;
    public String item_name;
    public String item_subno;
    public String item_brandname;
    public double sale_price;
    public String item_clsno;
    public String item_clsname;
    public String item_brand;
}
