/*
 * Request body listing record ids as DataBean entries under data. toJson converts it to a
 * JSONObject through Gson, so a list holding new DataBean(4546) gives the shape shown in the
 * comment below. DataBean's toString lists its public fields by reflection for debug output.
 */
package com.sylalin.ssposult.bean;

import com.google.gson.Gson;
import com.sylalin.sspos.core.util.Log;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDyqRequest {

    /**
     * data : [{"id":4546}]
     */

    public List<DataBean> data;

    /**
     * If the Gson text fails to parse, the message goes to Log.database and an empty JSONObject is
     * returned; a null data list is left out of the output, because Gson skips nulls by default.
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
        /**
         * id : 4546
         */

        public long id;

        public DataBean(long id) {
            this.id = id;
        }

        /**
         * 调试函数 输出本类所有属性名称及其内容
         */
        @Override
        public String toString() {
            // getFields returns only public fields, so here it yields id alone, written as the
            // line id：4546.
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
