/*
 * Extends the segment-and-field identifier with a component number and folds that component into
 * equality, hashing and the text form.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * <p>
 * An immutable class that identifies an HL7 segment/field/component.
 * </p>
 * 
 */
public class Hl7Identifier extends Hl7IdentifierBase implements Serializable {

	/*
	 * Fields
	 */

	private Integer component;

	/*
	 * Constructor
	 */
	@SuppressWarnings("unused")
  private Hl7Identifier() {
	}

	@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
  public Hl7Identifier(
	        String segment,
	        Integer field,
	        Integer component) {
		super(segment, field);
		this.component = component;
	}

	/*
	 * Object lifecycle
	 */

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (obj.getClass() != Hl7Identifier.class))
			return false;
		final Hl7Identifier test = (Hl7Identifier) obj;
		// The base check also compares segment and field under its own getClass test. A null
		// component on this side throws NullPointerException.
		return (super.equals(obj) && component.equals(test.component));
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Uses the same 31-multiplier scheme as the base: the base hash times 31 plus the
		// component's hash, so the component must be non-null.
		result = (31 * result) + component.hashCode();
		return result;
	}

	/*
	 * Public methods
	 */

	public Integer getComponent() {
		return component;
	}

	@Override
	public String toString() {
		return "Hl7Identifier{" + super.toString() + "component='" + component + '\'' + '}';
	}
}
