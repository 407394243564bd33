package com.jalmevan.xcalibur.pinvoke;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Steers the P/Invoke glue generation for a class or method: ignore leaves a method out, isStatic
 * marks a class whose methods are all called without a self pointer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Pinvoke {
	boolean ignore() default false;

	boolean isStatic() default false;
}
