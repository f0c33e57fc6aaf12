/*
 * Runtime-retained marker annotation with no members, applicable only to methods.
 */
package com.obrevo.mobile.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})  
@Retention(RetentionPolicy.RUNTIME)  
public @interface JXC_SAFE {
}
