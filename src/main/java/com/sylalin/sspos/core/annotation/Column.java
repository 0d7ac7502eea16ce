/*
 * Runtime-retained field annotation naming the column a field maps to, so it can be read through
 * reflection.
 */
package com.sylalin.sspos.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列名称注解
 * 用在实体类字段上，用来表示字段名称
 * 如果忽略注解，则表示字段名称就是属性名称，不需要显示地指定
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Left empty when the annotation is used without a name.
     */
    String value() default "";
}
