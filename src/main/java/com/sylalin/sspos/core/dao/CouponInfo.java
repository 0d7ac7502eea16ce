/*
 * Carries one coupon's face value, dates and descriptions between Android components as a
 * Parcelable.
 */
package com.sylalin.sspos.core.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfo implements Parcelable {

    public double face_amt;//面值
    public String desc_short;
    public String condition_use;
    public String effect_date;
    public String expire_date;
    public String desc_detail;

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a double and then five strings. The private constructor reads them back in
        // exactly this order, so any field added or moved must change on both sides together.
        dest.writeDouble(face_amt);
        dest.writeString(desc_short);
        dest.writeString(condition_use);
        dest.writeString(effect_date);
        dest.writeString(expire_date);
        dest.writeString(desc_detail);

    }

    /**
     * Private, so instances come only from CREATOR when a parcel is unpacked.
     */
    private CouponInfo(Parcel source) {
        face_amt = source.readDouble();
        desc_short = source.readString();
        condition_use = source.readString();
        effect_date = source.readString();
        expire_date = source.readString();
        desc_detail = source.readString();
    }

    public static final Creator<CouponInfo> CREATOR = new Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
}
