package com.talmezo.fluencyflex.beans;

/**
 * <p>
 * The type of a normal.
 * </p>
 * 
 */
public enum NormalType {
	/**
	 * Every Normal holds one of these; reordering changes ordinal() values.
	 */
	DICTATOR, COMPANY, WORKTYPE
}
