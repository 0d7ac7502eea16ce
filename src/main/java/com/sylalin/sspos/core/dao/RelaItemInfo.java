/*
 * Holds one related-item entry (item codes, name, row_num, max_num and two prices) and passes it
 * between Android components as a Parcelable. writeToParcel writes all eight fields, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.sylalin.sspos.core.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关联单品
 */
public class RelaItemInfo implements Parcelable {
    public String Item_no;
    public String Rela_Item_No;
    public String Rela_Item_Subno;
    public String Rela_Item_Name;
    public int row_num;
    public int max_num;
    public double sale_price;
    public double spec_price;

    public RelaItemInfo() {

    }

    public static final Creator<RelaItemInfo> CREATOR = new Creator<RelaItemInfo>() {
        @Override
        public RelaItemInfo createFromParcel(Parcel in) {
            return new RelaItemInfo(in);
        }

        @Override
        public RelaItemInfo[] newArray(int size) {
            return new RelaItemInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Item_no);
        dest.writeString(this.Rela_Item_No);
        dest.writeString(this.Rela_Item_Subno);
        dest.writeString(this.Rela_Item_Name);
        dest.writeInt(this.row_num);
        dest.writeInt(this.max_num);
        dest.writeDouble(sale_price);
        dest.writeDouble(spec_price);
    }

    /**
     * Reads must follow writeToParcel's order exactly: four strings, two ints, two doubles. A new
     * field has to be added at the same position in both methods, or every later value is read
     * from the wrong slot.
     */
    protected RelaItemInfo(Parcel in) {
        this.Item_no = in.readString();
        this.Rela_Item_No=in.readString();
        this.Rela_Item_Subno=in.readString();
        this.Rela_Item_Name=in.readString();
        this.row_num=in.readInt();
        this.max_num=in.readInt();
        this.sale_price=in.readDouble();
        this.spec_price=in.readDouble();

    }
}
