/*
 * Represents one sale line of table t_rm_saleflow: @Column fields map to columns, com_no is an
 * autoincrementing primary key, and five fields carry no annotation. The same object passes
 * between Android components as a Parcelable, where writeToParcel and the protected Parcel
 * constructor must keep one fixed field order, CREATOR rebuilds it, and toString prints it as
 * text. Five fields (flowno_rand, flow_id_temp, input_price, item_ys_flag and orgi_tot_money) are
 * left out of the parcel, so a rebuilt copy holds their initial values.
 */
package com.sylalin.sspos.core.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.PrimaryKey;
import com.sylalin.sspos.core.annotation.Table;

@Table("t_rm_saleflow")
public class SaleFlow implements Parcelable {
    /**
     * Marked both as the column and as an autoincrement primary key; a new object holds 0 here
     * until assigned, and writeToParcel carries it as the first value.
     */
    @Column("com_no")
    @PrimaryKey(autoincrement = true)
    public int com_no;
    //随机数，用于区分优惠，优惠为特价时，同一个条码，价格变化后，再优惠相同的金额，相同的折扣
    @Column("flowno_rand")
    public String flowno_rand = "";
    // posposition_wh 用于判断生鲜条码解析后的。
    @Column("isFreshCodeFrag")
    public String isFreshCodeFrag = "";
    @Column("flow_no")
    public String flow_no;
    @Column("flow_id")
    public int flow_id;
    public int flow_id_temp;
    @Column("branch_no")
    public String branch_no;
    @Column("item_no")
    public String item_no;
    @Column("item_subno")
    public String item_subno;
    @Column("item_name")
    public String item_name;
    @Column("source_price")
    public double source_price;
    @Column("sale_price")
    public double sale_price;
    @Column("sale_qnty")
    public double sale_qnty;
    @Column("sale_money")
    public double sale_money;
    @Column("sell_way")
    public String sell_way;
    @Column("oper_id")
    public String oper_id;
    @Column("sale_man")
    public String sale_man;
    @Column("counter_no")
    public String counter_no;
    @Column("oper_date")
    public String oper_date;
    @Column("posid")
    public String posid;
    @Column("shift_no")
    public String shift_no;
    @Column("spec_flag")
    public String spec_flag;
    @Column("is_saleprice")
    public String is_saleprice;
    @Column("spec_sheet_no")
    public String spec_sheet_no;
    @Column("pref_amt")
    public double pref_amt;
    @Column("voucher_no")
    public String voucher_no;
    /**
     * 商品优惠单号
     */
    @Column("pr_spec_sheet_no")
    public String pr_spec_sheet_no;
    /**
     * 商品优惠金额
     */
    @Column("pr_spec_pref_amt")
    public double pr_spec_pref_amt;
    /**
     * 付款优惠单号
     */
    @Column("ot_spec_sheet_no")
    public String ot_spec_sheet_no;
    /**
     * 付款优惠金额
     */
    @Column("ot_spec_pref_amt")
    public double ot_spec_pref_amt;
    @Column("item_no_Fresh")
    public String item_no_Fresh;
    @Column("memo")
    public String memo;
    @Column("combine_sta")
    public String combine_sta;
    //退货数量
    public double return_qty=0;
    /**
     * 记录原始条码的单位
     */
    @Column("unit_no")
    public String unit_no = "";
    @Column("sale_min_price")//原始最底价
            public double sale_min_price = 0;
    @Column("change_price")
    public String change_price;
    @Column("enable_discount")
    public String enable_discount;
    @Column
    public int item_pricetype=0;
    @Column
    public String item_clsno="";
    @Column
    public String item_brand="";
    @Column
    public String vip_acc_flag;
    //是否为联营单品 0表示公司 1表示联营
    @Column
    public String item_sup_flag;
    //收取的联营扣点比例
    @Column
    public Double sup_ly_rate;
    //商品的建议零售价
    @Column
    public Double item_sale_price;
    //进货含税价
    @Column
    public Double item_price;


    /**
     * Boxed like sup_ly_rate, so it may be null; writeToParcel carries null as it is.
     */
    @Column
    public Double vip_acc_num;
    /**
     * re_qty and already_re_qty are columns and are parcelled right after return_qty, in the order
     * return_qty, re_qty, already_re_qty.
     */
    @Column
    public double re_qty;
    @Column
    public double already_re_qty;
    //联营供应商编码
    @Column
    public String sup_no;
    //存需扣减生鲜称出来的要减的商品的
    @Column
    public double input_price = 0;
    //是否远程扫描自动补上去的商品10自动补的 0否
    @Column
    public String item_ys_flag = "0";
    //同put_out_detail origi_tot_money字段一样
    public double orgi_tot_money = 0;
    //会员优惠基础
    public double orgi_money;
    @Column("stock_qty")
    public double stock_qty;
    //商品库存管理标识 0表示不管理； 1表示负库存销售 2表示正库存销售，不允许负的
    @Column("item_stock")
    public int item_stock;
    public String posprczerosale = "";
    //商品预处理变量
    @Column("item_spec_num1")
    public double item_spec_num1;

    /**
     * Leaves each field at its declared initializer. That gives "" for flowno_rand,
     * isFreshCodeFrag, unit_no, item_clsno, item_brand and posprczerosale, and "0" for
     * item_ys_flag. Primitive numbers start at 0, and the other strings and the four Double fields
     * start as null.
     */
    public SaleFlow() {

    }

    /**
     * Returns 0, declaring no special contents such as file descriptors; every parcelled field is
     * a primitive, a String or a boxed Double.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 53 values in one fixed order that the Parcel constructor reads back slot by slot. The
     * order does not follow declaration order or toString, so a new field must go in at the same
     * position in both methods, or every later read lands on the wrong value. The flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.com_no);
        dest.writeString(this.flow_no);
        dest.writeInt(this.flow_id);
        dest.writeString(this.branch_no);
        dest.writeString(this.item_no);
        dest.writeString(this.item_subno);
        dest.writeString(this.item_name);
        dest.writeDouble(this.source_price);
        dest.writeDouble(this.sale_price);
        dest.writeDouble(this.sale_qnty);
        dest.writeDouble(this.sale_money);
        dest.writeString(this.sell_way);
        dest.writeString(this.oper_id);
        dest.writeString(this.sale_man);
        dest.writeString(this.counter_no);
        dest.writeString(this.oper_date);
        dest.writeString(this.posid);
        dest.writeString(this.shift_no);
        dest.writeString(this.spec_flag);
        // isFreshCodeFrag is written here, between spec_flag and is_saleprice, not where it is
        // declared; the constructor reads it at the same spot.
        dest.writeString(this.isFreshCodeFrag);
        dest.writeString(this.is_saleprice);
        dest.writeString(this.spec_sheet_no);
        dest.writeDouble(this.pref_amt);
        dest.writeString(this.voucher_no);
        dest.writeString(this.pr_spec_sheet_no);
        dest.writeDouble(this.pr_spec_pref_amt);
        dest.writeString(this.ot_spec_sheet_no);
        dest.writeDouble(this.ot_spec_pref_amt);
        dest.writeString(this.item_no_Fresh);
        dest.writeString(this.memo);
        dest.writeString(this.combine_sta);
        dest.writeString(this.unit_no);
        dest.writeDouble(this.sale_min_price);
        dest.writeString(this.change_price);
        dest.writeString(this.enable_discount);
        dest.writeInt(this.item_pricetype);
        dest.writeString(this.item_clsno);
        dest.writeString(this.item_brand);
        dest.writeString(this.vip_acc_flag);
        dest.writeString(this.item_sup_flag);
        // These four Double fields are written with writeValue, so a null value is carried as null.
        dest.writeValue(sup_ly_rate);
        dest.writeValue(item_sale_price);
        dest.writeValue(item_price);
        dest.writeValue(vip_acc_num);
        // return_qty, orgi_money and posprczerosale are written here even though they lack
        // @Column.
        dest.writeDouble(this.return_qty);
        dest.writeDouble(this.re_qty);
        dest.writeDouble(this.already_re_qty);
        dest.writeString(this.sup_no);
        dest.writeDouble(this.orgi_money);
        dest.writeDouble(this.stock_qty);
        // item_stock travels as a plain int; the receiver gets the sender's value with no check
        // that it is one of the values listed at its declaration.
        dest.writeInt(this.item_stock);
        dest.writeString(this.posprczerosale);
        dest.writeDouble(this.item_spec_num1);
    }

    /**
     * Field initializers run before this body, so the five fields left out of the parcel keep
     * them; for example, item_ys_flag is "0" and flowno_rand is "". Each read field takes the
     * sender's value, even where its initializer was "" and the sender held null.
     */
    protected SaleFlow(Parcel in) {
        this.com_no = in.readInt();
        this.flow_no = in.readString();
        this.flow_id = in.readInt();
        this.branch_no = in.readString();
        this.item_no = in.readString();
        this.item_subno = in.readString();
        this.item_name = in.readString();
        this.source_price = in.readDouble();
        this.sale_price = in.readDouble();
        this.sale_qnty = in.readDouble();
        this.sale_money = in.readDouble();
        this.sell_way = in.readString();
        this.oper_id = in.readString();
        this.sale_man = in.readString();
        this.counter_no = in.readString();
        this.oper_date = in.readString();
        this.posid = in.readString();
        this.shift_no = in.readString();
        this.spec_flag = in.readString();
        this.isFreshCodeFrag = in.readString();
        this.is_saleprice = in.readString();
        this.spec_sheet_no = in.readString();
        this.pref_amt = in.readDouble();
        this.voucher_no = in.readString();
        this.pr_spec_sheet_no = in.readString();
        this.pr_spec_pref_amt = in.readDouble();
        this.ot_spec_sheet_no = in.readString();
        this.ot_spec_pref_amt = in.readDouble();
        this.item_no_Fresh = in.readString();
        this.memo = in.readString();
        this.combine_sta = in.readString();
        this.unit_no = in.readString();
        this.sale_min_price = in.readDouble();
        change_price=in.readString();
        this.enable_discount=in.readString();
        this.item_pricetype=in.readInt();
        this.item_clsno=in.readString();
        this.item_brand=in.readString();
        this.vip_acc_flag = in.readString();
        this.item_sup_flag = in.readString();
        // Gives these boxed fields the sender's value after unparcelling, null included.
        this.sup_ly_rate = (Double) in.readValue(Double.class.getClassLoader());
        this.item_sale_price = (Double) in.readValue(Double.class.getClassLoader());
        this.item_price = (Double) in.readValue(Double.class.getClassLoader());
        this.vip_acc_num = (Double) in.readValue(Double.class.getClassLoader());
        // The plain reads resume here. Each readValue call takes a type code plus a value, so
        // swapping one of the four for readDouble, or the reverse on the write side, would shift
        // every later field.
        this.return_qty = in.readDouble();
        this.re_qty = in.readDouble();
        this.already_re_qty = in.readDouble();
        this.sup_no = in.readString();
        this.orgi_money = in.readDouble();
        this.stock_qty = in.readDouble();
        this.item_stock = in.readInt();
        this.posprczerosale = in.readString();
        this.item_spec_num1 = in.readDouble();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild SaleFlow objects;
     * createFromParcel delegates to the protected constructor, and newArray allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<SaleFlow> CREATOR = new Creator<SaleFlow>() {
        @Override
        public SaleFlow createFromParcel(Parcel in) {
            return new SaleFlow(in);
        }

        @Override
        public SaleFlow[] newArray(int size) {
            return new SaleFlow[size];
        }
    };

    /**
     * Joins most fields into one line. It includes flow_id_temp, input_price and item_ys_flag,
     * which the parcel drops, but leaves out flowno_rand, orgi_tot_money and orgi_money. A null
     * string prints as 'null' inside its quotes, and stock_qty, item_stock and item_spec_num1 are
     * quoted though numeric.
     */
    @Override
    public String toString() {
        return "SaleFlow{" +
                "com_no=" + com_no +
                ", flow_no='" + flow_no + '\'' +
                ", flow_id=" + flow_id +
                ", flow_id_temp=" + flow_id_temp +
                ", branch_no='" + branch_no + '\'' +
                ", item_no='" + item_no + '\'' +
                ", item_subno='" + item_subno + '\'' +
                ", item_name='" + item_name + '\'' +
                ", source_price=" + source_price +
                ", sale_price=" + sale_price +
                ", sale_qnty=" + sale_qnty +
                ", re_qty=" + re_qty +
                ", already_re_qty=" + already_re_qty +
                ", sale_money=" + sale_money +
                ", sell_way='" + sell_way + '\'' +
                ", oper_id='" + oper_id + '\'' +
                ", sale_man='" + sale_man + '\'' +
                ", counter_no='" + counter_no + '\'' +
                ", oper_date='" + oper_date + '\'' +
                ", posid='" + posid + '\'' +
                ", shift_no='" + shift_no + '\'' +
                ", spec_flag='" + spec_flag + '\'' +
                ", isFreshCodeFrag='" + isFreshCodeFrag + '\'' +
                ", is_saleprice='" + is_saleprice + '\'' +
                ", spec_sheet_no='" + spec_sheet_no + '\'' +
                ", pref_amt=" + pref_amt +
                ", voucher_no='" + voucher_no + '\'' +
                ", pr_spec_sheet_no='" + pr_spec_sheet_no + '\'' +
                ", pr_spec_pref_amt=" + pr_spec_pref_amt +
                ", ot_spec_sheet_no='" + ot_spec_sheet_no + '\'' +
                ", ot_spec_pref_amt=" + ot_spec_pref_amt +
                ", item_no_Fresh='" + item_no_Fresh + '\'' +
                ", memo='" + memo + '\'' +
                ", combine_sta='" + combine_sta + '\'' +
                ", return_qty=" + return_qty +
                ", unit_no='" + unit_no + '\'' +
                ", sale_min_price=" + sale_min_price +
                ", change_price='"+change_price+ '\''+
                ", enable_discount='" +enable_discount+ '\'' +
                ", item_pricetype=" +item_pricetype+
                ", item_clsno='" +item_clsno+ '\'' +
                ", item_brand='" +item_brand+ '\'' +
                ", vip_acc_flag='" + vip_acc_flag + '\'' +
                ", item_sup_flag='" + item_sup_flag + '\'' +
                ", sup_ly_rate=" + sup_ly_rate +
                ", item_sale_price=" + item_sale_price +
                ", item_price=" + item_price +
                ", vip_acc_num=" + vip_acc_num +
                ", input_price=" + input_price +
                ", item_ys_flag='" + item_ys_flag + '\'' +
                ", sup_no='" + sup_no + '\'' +
                ", stock_qty='" + stock_qty + '\'' +
                ", item_stock='" + item_stock + '\'' +
                ", posprczerosale='" + posprczerosale + '\'' +
                ", item_spec_num1='" + item_spec_num1 + '\'' +
                '}';
    }
}
