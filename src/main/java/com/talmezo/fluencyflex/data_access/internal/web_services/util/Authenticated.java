package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the web service request that sends the logged-in user's credentials.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Authenticated {

}
