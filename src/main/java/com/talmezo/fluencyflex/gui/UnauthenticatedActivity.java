package com.talmezo.fluencyflex.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation for unauthenticated activities.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface UnauthenticatedActivity {}
