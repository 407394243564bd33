/*
 * Describes a normal by ID, name, version and NormalType. Each value passes through
 * BeanInputChecker.checkForNotNull at construction and never changes after. Equality and hashing
 * use the ID only, so two Normals with the same ID but a different name or version are equal.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.beans.util.BeanInputChecker;

/**
 * <p>
 * An immutable class that aggregates information about a normal.
 * Equality of two instances is determined solely by the Normal's ID.
 * </p>
 * 
 */
public class Normal {

	/*
	 * Fields
	 */

	private Long id;
	private String name;
	private String version;
	private NormalType type;

	/*
	 * Constructor
	 */

	public Normal(final Long id, final String name, final String version, final NormalType type) {
		// Each check receives the class and the field name, and its return value is what gets
		// stored.
		this.id = BeanInputChecker.checkForNotNull(Normal.class, id, "id");
		this.name = BeanInputChecker.checkForNotNull(Normal.class, name, "name");
		this.version = BeanInputChecker.checkForNotNull(Normal.class, version, "version");
		this.type = BeanInputChecker.checkForNotNull(Normal.class, type, "type");
	}

	/*
	 * Object lifecycle
	 */

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact class test means no subclass instance equals a Normal.
		if ((obj == null) || (obj.getClass() != Normal.class))
			return false;
		final Normal test = (Normal) obj;
		return (id.equals(test.id));
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "Normal{" +
		        "id=" + id +
		        ", name='" + name + '\'' +
		        ", version='" + version + '\'' +
		        ", type=" + type +
		        '}';
	}

	/*
	 * Public methods
	 */

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public NormalType getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

}
