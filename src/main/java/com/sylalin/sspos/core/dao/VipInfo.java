/*
 * Holds a member's card, account, balance and profile fields and passes them between Android
 * components as a Parcelable; unlike Payment and SaleFlow it has no @Table or @Column annotations.
 * writeToParcel and the protected Parcel constructor, reached through CREATOR, must keep the same
 * field order, and toString prints all fields. new_vip, isOneCard and vip_desc are not parcelled,
 * so a rebuilt copy has "", false and null for them.
 */
package com.sylalin.sspos.core.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class VipInfo implements Parcelable {
    public String card_id;
    public String vip_name;
    public String card_type;
    public String birthday;
    public double vip_accnum=0;
    //是否新版本返回
    public String new_vip="";
    //是否是跨店卡
    public boolean isOneCard=false;
    //累计消费积分
    public double tot_accnum;
    /**
     * residual_amt, rebateBalance, rechargeBalance and reserved_balance are plain doubles, so an
     * unset balance reads 0.0, the same as a real zero; nothing here checks how they relate to
     * each other.
     */
    public double residual_amt;
    public String card_status;
    public String saving_flag;
    public String acc_flag;
    public String password;
    public String type_id;
    /**
     * mobile, vip_tel and datenow_formserver are String here but Object in
     * RegistMemberBean.VipInfoBean, so copying from that bean needs a conversion that handles
     * null.
     */
    public String mobile;
    public String vip_tel;
    public String vip_sex;
    public String vip_end_date;
    public String sav_end_date;

    public String datenow_formserver;
    public String memo;
    public String vip_add;
    //会员的等级。值越大会员的等级越高
    public int vip_level;
    //返回签到的日期，如果今日没有签到则为空
    public String sign_date;
    //返回会员的特权备注
    public String vip_desc;
    //是否支付宝openid
    public String openid;

    //返点余额
    public double rebateBalance;
    //充值余额
    public double rechargeBalance;
    // 会员录入人脸的面部标识
    public String ali_face_id;
    public String wx_face_id;
    /**
     *   预留余额
     */
    public double reserved_balance;
    /**
     * Leaves new_vip at "", isOneCard false, numbers at 0 and every other String null.
     */
    public VipInfo() {

    }

    /**
     * Returns 0, since no parcelled field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 28 values in a fixed order that the Parcel constructor mirrors. sign_date and openid
     * sit between vip_level and rebateBalance, while vip_desc, though declared next to them, is
     * skipped. A new field must be placed at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.card_id);
        dest.writeString(this.vip_name);
        dest.writeString(this.card_type);
        dest.writeString(this.birthday);
        dest.writeDouble(this.vip_accnum);
        dest.writeDouble(this.tot_accnum);
        dest.writeDouble(this.residual_amt);
        dest.writeString(this.card_status);
        dest.writeString(this.saving_flag);
        dest.writeString(this.acc_flag);
        dest.writeString(this.password);
        dest.writeString(this.type_id);
        dest.writeString(this.mobile);
        dest.writeString(this.vip_tel);
        dest.writeString(this.vip_sex);
        dest.writeString(this.vip_end_date);
        dest.writeString(this.sav_end_date);
        dest.writeString(this.datenow_formserver);
        dest.writeString(this.memo);
        dest.writeString(this.vip_add);
        dest.writeInt(this.vip_level);
        dest.writeString(this.sign_date);
        dest.writeString(this.openid);
        dest.writeDouble(this.rebateBalance);
        dest.writeDouble(this.rechargeBalance);
        dest.writeString(this.ali_face_id);
        dest.writeString(this.wx_face_id);
        dest.writeDouble(this.reserved_balance);
    }

    /**
     * Field initializers run first, so the three unwritten fields keep "", false and null, while
     * each read field takes the sender's value, nulls included.
     */
    protected VipInfo(Parcel in) {
        this.card_id = in.readString();
        this.vip_name = in.readString();
        this.card_type = in.readString();
        this.birthday = in.readString();
        this.vip_accnum = in.readDouble();
        this.tot_accnum = in.readDouble();
        this.residual_amt = in.readDouble();
        this.card_status = in.readString();
        this.saving_flag = in.readString();
        this.acc_flag = in.readString();
        this.password = in.readString();
        this.type_id = in.readString();
        this.mobile = in.readString();
        this.vip_tel = in.readString();
        this.vip_sex = in.readString();
        this.vip_end_date = in.readString();
        this.sav_end_date = in.readString();
        this.datenow_formserver = in.readString();
        this.memo = in.readString();
        this.vip_add = in.readString();
        this.vip_level = in.readInt();
        this.sign_date = in.readString();
        this.openid = in.readString();
        this.rebateBalance = in.readDouble();
        this.rechargeBalance = in.readDouble();
        this.ali_face_id = in.readString();
        this.wx_face_id = in.readString();
        this.reserved_balance = in.readDouble();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild VipInfo objects; newArray
     * returns an array of nulls of the given size.
     */
    public static final Creator<VipInfo> CREATOR = new Creator<VipInfo>() {
        @Override
        public VipInfo createFromParcel(Parcel in) {
            return new VipInfo(in);
        }

        @Override
        public VipInfo[] newArray(int size) {
            return new VipInfo[size];
        }
    };

    /**
     * Prints every field, including the three the parcel drops, so a copy rebuilt from a parcel
     * can print different new_vip, isOneCard and vip_desc values than the sender; reserved_balance
     * is quoted though numeric.
     */
    @Override
    public String toString() {
        return "VipInfo{" +
                "card_id='" + card_id + '\'' +
                ", vip_name='" + vip_name + '\'' +
                ", card_type='" + card_type + '\'' +
                ", birthday='" + birthday + '\'' +
                ", vip_accnum=" + vip_accnum +
                ", tot_accnum=" + tot_accnum +
                ", residual_amt=" + residual_amt +
                ", card_status='" + card_status + '\'' +
                ", saving_flag='" + saving_flag + '\'' +
                ", acc_flag='" + acc_flag + '\'' +
                ", password='" + password + '\'' +
                ", type_id='" + type_id + '\'' +
                ", mobile='" + mobile + '\'' +
                ", vip_tel='" + vip_tel + '\'' +
                ", vip_sex='" + vip_sex + '\'' +
                ", vip_end_date='" + vip_end_date + '\'' +
                ", sav_end_date='" + sav_end_date + '\'' +
                ", datenow_formserver='" + datenow_formserver + '\'' +
                ", memo='" + memo + '\'' +
                ", vip_add='" + vip_add + '\'' +
                ", new_vip='" + new_vip + '\'' +
                ", vip_level=" + vip_level +
                ", sign_date='" + sign_date + '\'' +
                ", vip_desc='" + vip_desc + '\'' +
                ", openid='" + openid + '\'' +
                ", isOneCard=" + isOneCard +
                ", rebateBalance=" + rebateBalance +
                ", rechargeBalance=" + rechargeBalance +
                ", ali_face_id='" +ali_face_id + '\'' +
                ", wx_face_id='" +wx_face_id + '\'' +
                ", reserved_balance='" +reserved_balance + '\'' +
                '}';
    }
}
