/*
 * Pairs one VipInfoBean of member card, account and profile fields with a list of CouponInfosBean
 * entries. Nothing here is validated, parsed or defaulted. Every getter returns exactly what its
 * setter last stored, so unset strings and objects read as null and unset numbers as 0.
 */
package com.sylalin.sspos.core.dao;

import java.util.List;

public class RegistMemberBean {

    /**
     * The field VipInfo has the same simple name as the VipInfo class in this package. Inside this
     * class, where a name could mean either a variable or a type, as in VipInfo.CREATOR, Java
     * picks this field, so that class must then be written with its full package name.
     */
    private VipInfoBean VipInfo;
    /**
     * Has no initializer, so getCouponInfos returns null, not an empty list, until setCouponInfos
     * is called; callers iterating it must check for null first.
     */
    private List<CouponInfosBean> CouponInfos;

    public VipInfoBean getVipInfo() {
        return VipInfo;
    }

    public void setVipInfo(VipInfoBean VipInfo) {
        this.VipInfo = VipInfo;
    }

    public List<CouponInfosBean> getCouponInfos() {
        return CouponInfos;
    }

    /**
     * Stores the caller's list reference itself, so later adds or removes on that list show
     * through getCouponInfos.
     */
    public void setCouponInfos(List<CouponInfosBean> CouponInfos) {
        this.CouponInfos = CouponInfos;
    }

    /**
     * Shares many field names with VipInfo in this package, but not all types. Here mobile,
     * vip_tel and datenow_formserver are Object, while VipInfo holds them as String. Here
     * tot_accnum and vip_accnum are int, while VipInfo holds them as double. Copying between the
     * two therefore needs conversion.
     */
    public static class VipInfoBean {
        private String acc_flag;
        private String birthday;
        private String card_id;
        private String card_status;
        private String card_type;
        /**
         * Declared as Object, so whatever was set comes back unchanged, and a caller must test its
         * runtime type before casting it to a String or anything else.
         */
        private Object datenow_formserver;
        private String memo;
        private Object mobile;
        private String password;
        /**
         * An unset balance reads as 0.0, which can't be told apart from a real zero balance.
         */
        private double residual_amt;
        private String sav_end_date;
        private String saving_flag;
        /**
         * Being int, tot_accnum and vip_accnum hold whole numbers only; a fractional value must be
         * rounded or cut before setTot_accnum or setVip_accnum is called.
         */
        private int tot_accnum;
        private String type_id;
        private int vip_accnum;
        private String vip_add;
        private String vip_end_date;
        private String vip_name;
        private String vip_sex;
        private Object vip_tel;

        public String getAcc_flag() {
            return acc_flag;
        }

        public void setAcc_flag(String acc_flag) {
            this.acc_flag = acc_flag;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCard_id() {
            return card_id;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }

        public String getCard_status() {
            return card_status;
        }

        public void setCard_status(String card_status) {
            this.card_status = card_status;
        }

        public String getCard_type() {
            return card_type;
        }

        public void setCard_type(String card_type) {
            this.card_type = card_type;
        }

        public Object getDatenow_formserver() {
            return datenow_formserver;
        }

        public void setDatenow_formserver(Object datenow_formserver) {
            this.datenow_formserver = datenow_formserver;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public Object getMobile() {
            return mobile;
        }

        public void setMobile(Object mobile) {
            this.mobile = mobile;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public double getResidual_amt() {
            return residual_amt;
        }

        public void setResidual_amt(double residual_amt) {
            this.residual_amt = residual_amt;
        }

        public String getSav_end_date() {
            return sav_end_date;
        }

        public void setSav_end_date(String sav_end_date) {
            this.sav_end_date = sav_end_date;
        }

        public String getSaving_flag() {
            return saving_flag;
        }

        public void setSaving_flag(String saving_flag) {
            this.saving_flag = saving_flag;
        }

        public int getTot_accnum() {
            return tot_accnum;
        }

        public void setTot_accnum(int tot_accnum) {
            this.tot_accnum = tot_accnum;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public int getVip_accnum() {
            return vip_accnum;
        }

        public void setVip_accnum(int vip_accnum) {
            this.vip_accnum = vip_accnum;
        }

        public String getVip_add() {
            return vip_add;
        }

        public void setVip_add(String vip_add) {
            this.vip_add = vip_add;
        }

        public String getVip_end_date() {
            return vip_end_date;
        }

        public void setVip_end_date(String vip_end_date) {
            this.vip_end_date = vip_end_date;
        }

        public String getVip_name() {
            return vip_name;
        }

        public void setVip_name(String vip_name) {
            this.vip_name = vip_name;
        }

        public String getVip_sex() {
            return vip_sex;
        }

        public void setVip_sex(String vip_sex) {
            this.vip_sex = vip_sex;
        }

        public Object getVip_tel() {
            return vip_tel;
        }

        public void setVip_tel(Object vip_tel) {
            this.vip_tel = vip_tel;
        }
    }

    /**
     * One coupon entry; effect_date and expire_date are kept as plain strings, so no date format
     * or ordering between them is checked here.
     */
    public static class CouponInfosBean {
        private String condition_use;
        private String desc_detail;
        private String desc_short;
        private String effect_date;
        private String expire_date;
        /**
         * Held as an int, so the amount has no fractional part, and an unset amount reads as 0.
         */
        private int face_amt;

        public String getCondition_use() {
            return condition_use;
        }

        public void setCondition_use(String condition_use) {
            this.condition_use = condition_use;
        }

        public String getDesc_detail() {
            return desc_detail;
        }

        public void setDesc_detail(String desc_detail) {
            this.desc_detail = desc_detail;
        }

        public String getDesc_short() {
            return desc_short;
        }

        public void setDesc_short(String desc_short) {
            this.desc_short = desc_short;
        }

        public String getEffect_date() {
            return effect_date;
        }

        public void setEffect_date(String effect_date) {
            this.effect_date = effect_date;
        }

        public String getExpire_date() {
            return expire_date;
        }

        public void setExpire_date(String expire_date) {
            this.expire_date = expire_date;
        }

        public int getFace_amt() {
            return face_amt;
        }

        public void setFace_amt(int face_amt) {
            this.face_amt = face_amt;
        }
    }
}
