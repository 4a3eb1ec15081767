package com.meldarix.zjcore.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 数据字段
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	
	/**
	 * 字段名，这个可以自定义
	 * <br>默认会选用java的字段名作为数据库的字段名
	 * 
	 * */
	public String name() default "";

}
