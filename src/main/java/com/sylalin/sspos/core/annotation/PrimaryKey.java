/*
 * Runtime-retained field annotation marking the primary-key field, with a flag for autoincrement
 * keys.
 */
package com.sylalin.sspos.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表主键注解
 * 用在实体类字段上，用来表示该字段对应数据库表中的主键
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    /**
     * False unless a field sets it explicitly.
     */
    boolean autoincrement() default false;
}
