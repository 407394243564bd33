/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.talmezo.fluencyflex.smessage_attachment;

public interface MessageFileHelper {
}
