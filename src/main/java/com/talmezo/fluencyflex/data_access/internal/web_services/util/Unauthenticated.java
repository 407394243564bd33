package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is a marker annotation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Unauthenticated {

}
