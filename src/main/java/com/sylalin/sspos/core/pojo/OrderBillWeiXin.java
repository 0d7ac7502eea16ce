/*
 * Holds one online order bill as seventeen public strings and makes it Parcelable so it can pass
 * between Android components. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order. Adding, removing or reordering a field in only one of them shifts every
 * later value into the wrong field.
 */
package com.sylalin.sspos.core.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderBillWeiXin implements Parcelable {
    public String sheet_no;	//	单据号
    public String orderman;	//	订货人
    public String ordertel;	//	电话
    public String oper_date;	//	下单时间
    public String dealtime;	//	处理时间
    public String address;	//	送货地址
    public String openid;	//	是	string	openid
    public String shopid;	//	是	string	商户号
    public String card_id;	//	是	string	会员号
    public String pay_type;	//	是	string	支付方式(1:预约,2:立即下单) 总的支付状态：paystatus
    public String pay_typeName;	//	是	string	支付方式名称
    public String paystatus;	//	是	string	支付状态 支付状态(:未支付,1:已支付,2:到店支付,3:支付失败)
    public String paystatusName;	//	是	string	支付状态名称
    public String memo;	//	备注
    public String vip_no = "";	//	会员
    public String deal_type;	//	此单的处理方式(1:直接kk,2:等kk到缴费再缴费,3:等pos通知) 建议默认选直接kk
    public String order_no;  //单号，当paystatus为1的时候不为空，其余的都为空

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seventeen fields in declaration order. A null string is written as null and read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sheet_no);
        dest.writeString(orderman);
        dest.writeString(ordertel);
        dest.writeString(oper_date);
        dest.writeString(dealtime);
        dest.writeString(address);
        dest.writeString(openid);
        dest.writeString(shopid);
        dest.writeString(card_id);
        dest.writeString(pay_type);
        dest.writeString(pay_typeName);
        dest.writeString(paystatus);
        dest.writeString(paystatusName);
        dest.writeString(memo);
        dest.writeString(vip_no);
        dest.writeString(deal_type);
        dest.writeString(order_no);
    }

    /**
     * As the only declared constructor, this removes Java's default constructor, so instances of
     * this class are built only from a Parcel. Reading overwrites vip_no's empty-string default
     * with whatever was written, including null.
     */
    protected OrderBillWeiXin(Parcel in) {
        sheet_no = in.readString();
        orderman = in.readString();
        ordertel = in.readString();
        oper_date = in.readString();
        dealtime = in.readString();
        address = in.readString();
        openid = in.readString();
        shopid = in.readString();
        card_id = in.readString();
        pay_type = in.readString();
        pay_typeName = in.readString();
        paystatus = in.readString();
        paystatusName = in.readString();
        memo = in.readString();
        vip_no = in.readString();
        deal_type = in.readString();
        order_no = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<OrderBillWeiXin> CREATOR = new Creator<OrderBillWeiXin>() {
        @Override
        public OrderBillWeiXin createFromParcel(Parcel in) {
            return new OrderBillWeiXin(in);
        }

        @Override
        public OrderBillWeiXin[] newArray(int size) {
            return new OrderBillWeiXin[size];
        }
    };
}
