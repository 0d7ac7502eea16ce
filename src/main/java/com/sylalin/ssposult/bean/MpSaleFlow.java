/*
 * Sale-line record holding a flow number, item code and name, two prices and a real quantity; it
 * can travel through an Android Parcel or Java serialization. writeToParcel and CREATOR must
 * handle the six fields in the same order: flow_no, item_no, price, real_qty, source_price,
 * item_name.
 */
package com.sylalin.ssposult.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MpSaleFlow implements  Serializable,Parcelable {
    public String flow_no;
    public String item_no;  //商品编码
    public double price;
    public double real_qty; //实际加工数量
    public double source_price;
    public String item_name;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an instance by reading in exactly the write order; swapping any two reads would
     * pull a value from the wrong slot and misread every value after it.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MpSaleFlow createFromParcel(Parcel in) {
            MpSaleFlow mpSaleFlow = new MpSaleFlow();
            mpSaleFlow.flow_no=in.readString();
            mpSaleFlow.item_no=in.readString();
            mpSaleFlow.price=in.readDouble();
            mpSaleFlow.real_qty=in.readDouble();
            mpSaleFlow.source_price=in.readDouble();
            mpSaleFlow.item_name=in.readString();
            return mpSaleFlow;
        }

        @Override
        public MpSaleFlow[] newArray(int size) {
            return new MpSaleFlow[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flow_no);
        dest.writeString(item_no);
        dest.writeDouble(price);
        dest.writeDouble(real_qty);
        dest.writeDouble(source_price);
        dest.writeString(item_name);
    }

}
