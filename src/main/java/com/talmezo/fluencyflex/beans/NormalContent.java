/*
 * Holds the content text of a normal together with its ID and version. Each value passes through
 * BeanInputChecker.checkForNotNull in the constructor and is fixed afterwards.
 */
package com.talmezo.fluencyflex.beans;

import com.talmezo.fluencyflex.beans.util.BeanInputChecker;

/**
 * <p>
 * An immutable class that aggregates information about normal's content.
 * </p>
 * 
 */
public class NormalContent {

	/*
	 * Fields
	 */

	private Long id;
	private String version;
	private String content;

	/*
	 * Constructor
	 */

	public NormalContent(final Long id, final String version, final String content) {
		this.id = BeanInputChecker.checkForNotNull(NormalContent.class, id, "id");
		this.version = BeanInputChecker.checkForNotNull(NormalContent.class, version, "version");
		this.content = BeanInputChecker.checkForNotNull(NormalContent.class, content, "content");
	}

	/*
	 * Public methods
	 */

	public String getContent() {
		return content;
	}

	public Long getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// Prints the ID and version only and leaves out the content text. No equals or hashCode is
		// defined here, so instances compare by identity.
		return "NormalContent{" +
		        "id=" + id +
		        ", version='" + version + '\'' +
		        '}';
	}
}
