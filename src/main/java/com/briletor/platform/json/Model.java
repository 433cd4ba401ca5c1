package com.briletor.platform.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的属性注解，将json对象解析成java对象使用。
 * @see ModelAnalysiser
 * @see Jsonable
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Model {
    /**
     * JSON数据的存放路径，为空时使用属性名。
     */
    String[] path() default {};
}
