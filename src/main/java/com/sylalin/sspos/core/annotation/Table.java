package com.sylalin.sspos.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表名称注解
 * 用在实体类上表示该实体映射的数据库表
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    // 表名称，InsertSQL、UpdateSQL、DeleteSQL语句需要
    String value();
}
