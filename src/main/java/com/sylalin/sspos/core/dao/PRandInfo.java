/*
 * Maps a row of t_rm_promrn_info and can be passed between Android components as a Parcelable. The
 * protected constructor and writeToParcel mirror each other field by field, and toString prints
 * every field.
 */
package com.sylalin.sspos.core.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.Table;

// 随机运营结果
@Table("t_rm_promrn_info")
public class PRandInfo implements Parcelable {
    @Column("flow_no")
    public String flow_no;
    @Column("plan_no")
    public String plan_no;
    @Column("row_id")
    public int row_id;
    @Column("range_flag")
    public String range_flag;//适用范围:1.单品 2.分类 3.品牌 4.全场
    @Column("item_no")
    public String item_no;
    @Column("specAmt")
    public double specAmt; //特殊充值券支付金额


    /**
     * Leaves the strings null and row_id and specAmt at zero.
     */
    public PRandInfo() {

    }

    @Override
    public String toString() {
        return "PRandInfo{" +
                "flow_no='" + flow_no + '\'' +
                "plan_no='" + plan_no + '\'' +
                ", row_id=" + row_id +
                ", range_flag='" + range_flag + '\'' +
                ", item_no='" + item_no + '\'' +
                ", specAmt=" + specAmt +
                '}';
    }

    /**
     * Reads flow_no, plan_no, row_id, range_flag, item_no and specAmt in the order writeToParcel
     * writes them. A field added to one method and not the other shifts every later read.
     */
    protected PRandInfo(Parcel in) {
        flow_no = in.readString();
        plan_no = in.readString();
        row_id = in.readInt();
        range_flag = in.readString();
        item_no = in.readString();
        specAmt = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flow_no);
        dest.writeString(plan_no);
        dest.writeInt(row_id);
        dest.writeString(range_flag);
        dest.writeString(item_no);
        dest.writeDouble(specAmt);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    /**
     * Android unmarshals a Parcelable through a public static field named CREATOR. newArray only
     * allocates an array of nulls.
     */
    public static final Creator<PRandInfo> CREATOR = new Creator<PRandInfo>() {
        @Override
        public PRandInfo createFromParcel(Parcel in) {
            return new PRandInfo(in);
        }

        @Override
        public PRandInfo[] newArray(int size) {
            return new PRandInfo[size];
        }
    };
}
