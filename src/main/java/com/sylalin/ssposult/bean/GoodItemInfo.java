/*
 * Extends ItemInfo with sale-line fields: quantities, amounts, flow and shift identifiers,
 * promotion sheet numbers, return tracking and multi-unit data. Most String fields start as empty
 * strings rather than null, and sell_way, sale_man and counter_no start as "A", "9999" and "9999",
 * so a new instance already holds these values. toString prints a display text built mostly from
 * fields inherited from ItemInfo.
 */
package com.sylalin.ssposult.bean;

import com.sylalin.sspos.core.dao.ItemInfo;

import java.io.Serializable;

public class GoodItemInfo extends ItemInfo implements Serializable, Cloneable {
    public String brand_name;
    public String item_brandno;
    public double sale_qty = 0.0;  //数量
    public double sale_amt = 0.0; //售价


    public String item_source_no = ""; //商品扫码的原始代码
    public String isFreshCodeFrag = "";
    public int isFreshCode;
    public int flow_id = 0; //流水号	int
    public String flow_no = "";//流水号	string
    public String branch_no = "";//机构编号
    public double source_price = 0.0;
    /**
     * sale_qnty is a separate field from sale_qty above; the two are not linked, so setting one
     * leaves the other unchanged.
     */
    public double sale_qnty = 0;//非称重数量
    public double sale_money = 0;//单品折后总金额
    public String sell_way = "A";//销售方式
    public String oper_id = "";//操作员工号
    public String sale_man = "9999";
    public String counter_no = "9999";//柜编号
    public String oper_date = "";//营业日	yyyy-MM-dd
    public String shift_no = "";//班次号
    public String spec_flag = "";//特价标志
    public double pref_amt = 0;//特价优惠额
    public double in_price = 0; //进价
    public double n_stan = 0;//件装数
    public String chr_stan = "";//标准单位包装
    public String posid = "";//款台号
    public String spec_sheet_no = "";//促销单
    public String voucher_no = "";//商品优惠券号
    public String pr_spec_sheet_no = "";// 限量单号
    public double pr_spec_pref_amt = 0;// 限量优惠金额
    public String ot_spec_sheet_no = "";// 其它促销单号
    public double ot_spec_pref_amt = 0;//其它支出优惠金额
    public double DiscountRate;
    public String item_no_Fresh = "";
    public int _id;
    public int isPreSale;
    public String IsAddNew = "";
    /**
     * re_qty, already_re_qty and returnQty are three independent doubles; nothing in this class
     * ties them together, so changing one does not update the others.
     */
    public double re_qty = 0;//退货数量
    public double already_re_qty = 0;//已经退货数量
    public boolean canGive = true;//能否退货标志
    public double returnQty = 0;//退货数量
    public String is_saleprice = "0";//0否 1是 --是否无差异
    public String multiunit_no = "";//单品多单位编号
    public String multiunit_name = "";//单位名
    public double multunit_spec = 0;//多单位规格
    public double multiunit_saleprice = 0;//多单位售价

    /**
     * Builds one field per line. item_clsname prints as empty when null, so item_clsno "01" with
     * no name gives 类别 :[01]; every other null field prints as the word null.
     */
    @Override
    public String toString() {
        return "编码 :" + item_no + "\n" +
                "名称: " + item_name + "\n" +
                "自编码 :" + item_subno + "\n" +
                "规格 :" + item_size + "\n" +
                "单位: " + unit_no + "\n" +
                "类别 :[" + item_clsno + "]" + (item_clsname == null ? "" : item_clsname) + "\n" +
                "主供应商: " + main_supcust + "\n" +
                "进价: " + price + "\n" +
                "售价: " + sale_price + "\n" +
                "会员价: " + vip_price + "\n" +
                "库存: " + stock_qty + "\n";
    }
}
