package com.talmezo.fluencyflex.beans;

/**
 * Each date range type describes a type of query that can be performed.  For example, a creation date range query
 * would extract records from the database using the created on date.
 */
public enum DateRangeType {
   /** The date the document was created */
   CREATION_DATE,

   /**
    * Constant order fixes ordinal() and compareTo; appending keeps existing values unchanged.
    */
   SIGNATURE_DATE
}
