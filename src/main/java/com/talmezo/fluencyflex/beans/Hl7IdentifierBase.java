/*
 * Names an HL7 location by segment and field, with value equality over both. The fields are set
 * once in the constructor and have no setters.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * <p>
 * An immutable class that identifies an HL7 segment/field.
 * </p>
 * 
 */
public class Hl7IdentifierBase implements Serializable {

	/*
	 * Fields
	 */

	private String segment;
	private Integer field;

	/*
	 * Constructor
	 */

	protected Hl7IdentifierBase() {
	}

	public Hl7IdentifierBase(String segment, Integer field) {
		this.segment = segment;
		this.field = field;
	}

	/*
	 * Object lifecycle
	 */

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Compares runtime classes, so a base instance never equals an Hl7Identifier with the same
		// segment and field.
		if ((o == null) || (getClass() != o.getClass()))
			return false;

		final Hl7IdentifierBase that = (Hl7IdentifierBase) o;

		return field.equals(that.field) && segment.equals(that.segment);
	}

	@Override
	public int hashCode() {
		int result = segment.hashCode();
		// For example, segment "A" (hash 65) and field 1 give 65 * 31 + 1 = 2016. A null segment
		// or field throws.
		result = (31 * result) + field.hashCode();
		return result;
	}

	/*
	 * Public methods
	 */

	public Integer getField() {
		return field;
	}

	public String getSegment() {
		return segment;
	}

	@Override
	public String toString() {
		return "Hl7IdentifierBase{" + "segment='" + segment + '\'' + ", field='" + field + '\'' + '}';
	}

}
