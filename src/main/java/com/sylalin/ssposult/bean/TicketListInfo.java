/*
 * Coupon record passed between Android components as a Parcel. The protected constructor reads
 * twelve values and writeToParcel writes them in the same order, starting with end_date, memo and
 * start_date, so the two lists must always change together. gift_cond starts as "1", but an
 * instance built from a parcel takes whatever value was written, null included.
 */
package com.sylalin.ssposult.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketListInfo implements Parcelable {
    public String ticket_range;
    public String ticket_range_name;
    public double ticket_amount;
    public double valid_amount;
    public String ticket_no;
    public String ticket_type;//0优惠券1配送抵用券2满减券
    public String start_date;
    public String end_date;
    public double ticket_discount;
    public String ticket_name;
    public String memo;
    public String gift_cond = "1";

    /**
     * Protected, so code outside this package and its subclasses gets instances through CREATOR
     * rather than by calling new.
     */
    protected TicketListInfo(Parcel in) {
        end_date = in.readString();
        memo = in.readString();
        start_date = in.readString();
        ticket_amount = in.readDouble();
        ticket_discount = in.readDouble();
        ticket_name = in.readString();
        ticket_no = in.readString();
        ticket_type = in.readString();
        ticket_range = in.readString();
        ticket_range_name = in.readString();
        valid_amount = in.readDouble();
        gift_cond = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<TicketListInfo> CREATOR = new Creator<TicketListInfo>() {
        @Override
        public TicketListInfo createFromParcel(Parcel in) {
            return new TicketListInfo(in);
        }

        @Override
        public TicketListInfo[] newArray(int size) {
            return new TicketListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and doubles are interleaved; for example, ticket_amount is the fourth value and
     * valid_amount the eleventh, matching the positions the constructor reads them from.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(end_date);
        dest.writeString(memo);
        dest.writeString(start_date);
        dest.writeDouble(ticket_amount);
        dest.writeDouble(ticket_discount);
        dest.writeString(ticket_name);
        dest.writeString(ticket_no);
        dest.writeString(ticket_type);
        dest.writeString(ticket_range);
        dest.writeString(ticket_range_name);
        dest.writeDouble(valid_amount);
        dest.writeString(gift_cond);
    }
}
