/*
 * Maps annotated model objects to and from SQLite rows by reflection. writeModel and updateModel
 * walk the class's declared fields and keep only those marked Column. They skip autoincrement
 * primary keys and build a parameterised insert or update, collecting each placeholder value in
 * the same loop so columns and values line up. readModel creates an instance through the
 * constructor findConstructor picks, then copies each matching cursor column into its field
 * according to the field's type name. Both directions use the same naming rule (the Column value,
 * else the field name) and store booleans as 1 or 0.
 */
package com.sylalin.sspos.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylalin.sspos.core.annotation.Column;
import com.sylalin.sspos.core.annotation.PrimaryKey;
import com.sylalin.sspos.core.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * @brief SQLite操作帮助器
 */
class SQLiteWrapper
{
    /**
     * Runs the insert only when the class carries a Table annotation, and otherwise does nothing.
     * Example: fields id (an autoincrement key), name = "a" and paid = true give "insert into
     * <table>(name,paid) values(?,?)" with params ["a", 1].
     */
    protected static <T> void writeModel(SQLiteDatabase db, T model) throws Exception {
        StringBuilder cols = new StringBuilder();
        StringBuilder values = new StringBuilder();
        ArrayList<Object> params = new ArrayList<Object>();
        Field[] fields = model.getClass().getDeclaredFields();
        for(int i=0; i<fields.length; i++){
            Field f = fields[i];

            Column col = f.getAnnotation(Column.class);
            if (col ==null)
                continue;

            f.setAccessible(true);
            String colName = col.value();
            PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
            if (null != pk && true == pk.autoincrement()) //主键自动生成无需插入
                continue;

            if (TextUtils.isEmpty(colName))
                colName = f.getName();

            cols.append(colName); 		cols.append(",");

            Object val = f.get(model);
            // Null fields are replaced so the statement never binds null. The type names int,
            // float, double, long and boolean get 0, and anything else gets an empty string.
            // Primitive fields are never null, so this only reaches boxed or object types.
            if(null == val){
                switch(f.getType().getSimpleName().toLowerCase())
                {
                    case "int": case "float": case "double": case "long": case "boolean":  val = 0; break;
                    default: val = ""; break;
                }
            }else{
                // Booleans are bound as 1 or 0, which matches readModel, where any value above 0
                // reads back as true.
                if(f.getType().getSimpleName().toLowerCase().equalsIgnoreCase("boolean")) {
                    val = (Boolean)val ? 1 : 0;
                }
            }
            params.add(val);
        }

        // Adds one placeholder per collected value; the trailing commas of both lists are removed
        // next.
        for(int i=0; i<params.size(); i++)
            values.append("?,");
        cols.deleteCharAt(cols.length()-1);
        values.deleteCharAt(values.length()-1);

        String tableName = "";
        Table table = model.getClass().getAnnotation(Table.class);
        if(null != table)
        {
            tableName = table.value();
            String sql = "insert into "+tableName+"("+cols.toString()+") values("+values.toString()+")";
            db.execSQL(sql, params.toArray());
        }

    }

    /**
     * @fn readModel
     * @param cursor
     * @param clazz
     * @param <T>
     * @return
     * @throws Exception
     * @brief 读取model
     */
    public static <T> T readModel(Cursor cursor, Class<T> clazz) throws Exception
    {
        // newInstance is called with no arguments, so the chosen constructor must take none or
        // this call throws.
        Constructor<?> ctor = findConstructor(clazz);
        Object obj = ctor.newInstance();
        Field[] flds = obj.getClass().getDeclaredFields();
        for(int i=0; i<flds.length; i++)
        {
            Field fld = flds[i];
            Column col = fld.getAnnotation(Column.class);
            if (null == col)
                continue;

            fld.setAccessible(true);

            String colName = col.value();
            String fldtName = fld.getType().getSimpleName().toLowerCase();
            int colIdx = -1;
            if (TextUtils.isEmpty(colName))
                colName = fld.getName();
            // A column absent from the cursor gives a negative index, and the field keeps the
            // value the constructor set.
            colIdx = cursor.getColumnIndex(colName);
            if (colIdx <0) continue;

            // Only these lowercased type names are read; fields of any other type are left
            // unchanged.
            switch (fldtName){
                case "boolean":       fld.set(obj,cursor.getInt(colIdx)>0);break;
                case "int":           fld.set(obj, cursor.getInt(colIdx));break;
                case "long":          fld.set(obj, cursor.getLong(colIdx));break;
                case "float":         fld.set(obj, cursor.getFloat(colIdx));break;
                case "double":        fld.set(obj, cursor.getDouble(colIdx));break;
                case "string":        fld.set(obj, cursor.getString(colIdx));break;
            }
        }
        return (T)obj;
    }

    /**
     * Builds "update <table> set a = ?,b = ? [where whereClause]" with the same field rules as
     * writeModel. The set values go into params first and whereArgs after them, so whereClause
     * placeholders bind last. Example: name = "a", paid = true, whereClause "id = ?" and whereArgs
     * [5] give params ["a", 1, 5].
     */
    protected static <T> void updateModel(SQLiteDatabase db, T model, String whereClause, Object[] whereArgs) throws Exception {
        Field[] fields = model.getClass().getDeclaredFields();
        StringBuilder cols = new StringBuilder();
        ArrayList<Object> params = new ArrayList<Object>();
        for(int i=0; i<fields.length; i++){
            Field f = fields[i];

            Column col = f.getAnnotation(Column.class);
            if (col == null)
                continue;

            f.setAccessible(true);

            String colName = col.value();
            PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
            if (pk == null || pk.autoincrement() == false)
            {
                if (TextUtils.isEmpty(colName))
                    colName = f.getName();
                cols.append(colName); 		cols.append(" = ?,");
                if (f.isAccessible() == false)
                    f.setAccessible(true);
                Object val = f.get(model);
                if(null == val){
                    switch(f.getType().getSimpleName().toLowerCase())
                    {
                        case "int": case "float": case "double": case "long": case "boolean":  val = 0; break;
                        default: val = ""; break;
                    }
                }else{
                    if(f.getType().getSimpleName().toLowerCase().equalsIgnoreCase("boolean")) {
                        val = (Boolean)val ? 1 : 0;
                    }
                }
                params.add(val);
            }
        }

        // Drops the trailing comma. With no eligible columns the builder is empty, and the
        // resulting exception is printed rather than thrown.
        try
        {
            cols.deleteCharAt(cols.length()-1);
        }catch(Exception e)
        {
            e.printStackTrace();
        }


        String tableName = "";
        Table table = model.getClass().getAnnotation(Table.class);
        if(null != table)
        {
            tableName = table.value();
            String sql = "";
            // A null, empty or whitespace-only whereClause gives an update with no where, which
            // affects every row of the table.
            if (TextUtils.isEmpty(whereClause)== false && TextUtils.isEmpty(whereClause.trim()) == false)
            {
                sql = "update "+tableName+" set " + cols.toString() + " where " + whereClause;
            }
            else
            {
                sql = "update "+tableName+" set " + cols.toString();
            }

            if (whereArgs != null)
            {
                for (Object obj : whereArgs)
                {
                    params.add(obj);
                }
            }

            db.execSQL(sql, params.toArray());
        }
    }

    /**
     * @fn findConstructor
     * @param clazz
     * @return
     * @throws Exception
     * @brief 寻找参数最少的构造函数
     */
    protected static Constructor<?> findConstructor(Class<?> clazz) throws Exception {
        // Only public constructors are considered. The strict less-than keeps the first one found
        // on a tie, and null is returned when there are none.
        Constructor<?>[] ctors = clazz.getConstructors();
        Constructor<?> ctor = null;
        for (Constructor<?> tc : ctors)
        {
            if(ctor == null || tc.getParameterTypes().length < ctor.getParameterTypes().length) {
                ctor = tc;
            }
        }
        if(ctor != null) {
            ctor.setAccessible(true);
        }
        return ctor;
    }
}
