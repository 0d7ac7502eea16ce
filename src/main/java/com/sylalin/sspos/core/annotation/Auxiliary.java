package com.sylalin.sspos.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 辅助码注解
 * 用在实体类字段上，用来标识字段值是实体表中字段的辅助码
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface Auxiliary {
    // 列名称，必须与SQL语句“select”后面的别名前缀一致
    String value() default "";
}
