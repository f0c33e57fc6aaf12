/*
 * Method-only annotation that is kept in class files but is not visible to reflection at runtime,
 * with an optional string value.
 */
package com.jalvebex.miroro.rtmpdump;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标记被Native调用的Java函数  <br/>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NativeCallback {
    String value() default "";
}
