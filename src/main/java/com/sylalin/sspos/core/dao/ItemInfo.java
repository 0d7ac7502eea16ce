package com.sylalin.sspos.core.dao;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.Table;

import java.io.Serializable;

// 商品主档
@Table("t_bd_item_info")
public class ItemInfo implements Serializable {
    public String item_subno;
    public int isFreshCode = 0;//刷码标识 0-否 1-是
    public String unit_no;//商品单位
    public String item_size;//商品马克 
    public String item_clsno;//品类 
    public double stock_qty;//库存数量 
    public double item_spec_num1;//商品规格：箱规、包装数等 
    public double price;//平均售价 
    public String item_stock;//是否库存管理 
    public String item_sup_flag;//是否生鲜 
    public double trans_price;//派送价 
    public double sale_min_price;//最低售价 0不存在 1存在 
    public String main_supcust;//主供应商 
    /**
     * Boxed Doubles here and in vip_acc_num and sup_ly_rate can be null when unset, unlike the
     * primitive doubles that default to 0; unboxing a null throws.
     */
    public Double item_price;
    public Double item_sale_price;//销售价 
    public String change_price;//能否改价 0不能改价 1可以改价 
    public Double vip_acc_num;//启用vip积分 0否 1启用 
    public Double sup_ly_rate;// 供应商分佣率 
    public double purchase_spec; //采购参考规格 
    public String color_code;//颜色编码 
    public String size_code;//尺码编码 
    public String brand_no;//原品牌编号 
    public String brand_name;//品牌名称 
    public int item_pricetype;//是否可以临时改价(0.不可改 1.可以改)
    public String item_no_Fresh;//生鲜条码 
    public double vip_price;//会员价商品独立折扣信息 
    public double spec_price;//特价商品独立折扣信息 
    public String enable_discount;//是否可打折
    public String vip_acc_flag;//会员是否可累计积分
    public boolean other1 ;

    @Column
    public String item_name;
    @Column
    public double sale_price;
    @Column
    public String memo;
    @Column
    public String item_no;
    public String combine_sta;
    public double base_price;  //商品基础价格
    public String item_barcode;
    public String item_clsname;
    /**
     * Both weights start at 0, so an unweighed item reads as zero weight.
     */
    public double ItemWeight = 0;//重量秤重
    public double ItemWeightReal = 0;// 实际重量
    public String item_picture;
}
