package com.talmezo.fluencyflex.beans;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
Marker annotation for fields that are to be excluded from serialization.
(Also see NoSerialization for the other variant)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NoSerializationBackup {
  // this annotation serves as a flag-like indicator so no elements are necessary
}
