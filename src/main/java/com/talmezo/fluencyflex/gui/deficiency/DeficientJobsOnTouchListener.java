/*
 * Declares an empty interface with no methods to implement.
 */
package com.talmezo.fluencyflex.gui.deficiency;

public interface DeficientJobsOnTouchListener {
}
