/*
 * Request body with one data object carrying branch, order and card fields and a list of coupons,
 * each with a code, an amount and a platform number. toJson serializes it through Gson and parses
 * the result into a JSONObject. The two toString overrides list public fields by reflection for
 * debug output.
 */
package com.sylalin.ssposult.bean;

import com.google.gson.Gson;
import com.sylalin.sspos.core.util.Log;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDyqRequest {

    public DataBean data;

    /**
     * A null data is dropped by Gson's default null skipping, which gives {}; a JSONException is
     * logged through Log.database and yields an empty JSONObject.
     */
    public JSONObject toJson() {
        Gson gson = new Gson();
        String str = gson.toJson(this);
        JSONObject jo = null;
        try {
            jo = new JSONObject(str);
        } catch (JSONException e) {
            Log.database(e.getMessage());
            jo = new JSONObject();
        }
        return jo;
    }

    public static class DataBean {
        public String branchno;
        public String useorderno;
        public String cardname;
        public String cardno;
        public String cardid;

        public List<CouponBean> coupon;

        /**
         * 调试函数 输出本类所有属性名称及其内容
         */
        @Override
        public String toString() {
            // Writes each public field as a name：value line, in whatever order getFields returns,
            // which the language does not fix. The coupon value prints in List form, which calls
            // CouponBean.toString for each element.
            Field[] fields = this.getClass().getFields();
            StringBuilder builder = new StringBuilder();

            for (Field field : fields) {
                //过滤伪属性和类属性描述
                if (field.isSynthetic() || field.getName().equalsIgnoreCase("serialVersionUID"))
                    continue;
                //开始拼接输出结果
                builder.append(field.getName() + "：");
                //如有必要打开权限
                if (!field.isAccessible()) field.setAccessible(true);
                // If a read fails, the message is logged, and the field name already written stays
                // in the output with no value or line break after it.
                try {
                    builder.append(field.get(this));
                    builder.append("\n");
                } catch (IllegalAccessException e) {
                    Log.database(e.getMessage());
                }
            }
            return builder.toString();
        }

        public static class CouponBean {

            public String coupon_code;
            public double amount;
            public int platform;


            /**
             * 调试函数 输出本类所有属性名称及其内容
             */
            @Override
            public String toString() {
                // Gives coupon_code, amount and platform lines, for example amount：12.5 and
                // platform：1; a null coupon_code prints as null.
                Field[] fields = this.getClass().getFields();
                StringBuilder builder = new StringBuilder();

                for (Field field : fields) {
                    //过滤伪属性和类属性描述
                    if (field.isSynthetic() || field.getName().equalsIgnoreCase("serialVersionUID"))
                        continue;
                    //开始拼接输出结果
                    builder.append(field.getName() + "：");
                    //如有必要打开权限
                    if (!field.isAccessible()) field.setAccessible(true);
                    try {
                        builder.append(field.get(this));
                        builder.append("\n");
                    } catch (IllegalAccessException e) {
                        Log.database(e.getMessage());
                    }
                }
                return builder.toString();
            }
        }
    }
}
