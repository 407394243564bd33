/*
 * Holds the credentials and profile values that identify one login. The public constructor
 * replaces each null string with an empty one, so equals can call equals on the fields without
 * null checks; enrolledInPSA is stored as given and may be null. Identity covers environment, user
 * name, company ID and first and last name, and leaves out password, company name and the PSA
 * flag.
 */
package com.talmezo.fluencyflex.beans;

import java.io.Serializable;

/**
 * <p>
 * Aggregates information about a the parameters required to uniquely login a user.
 * </p>
 * 
 */
public class LoginPersona implements Serializable {

	/*
	 * Fields
	 */

	private String environment;
	private String userName;
	private String password;
	private String companyId;
	private String firstName;
	private String lastName;
	private String companyName;
	/**
	 * The false default holds only for the private no-argument constructor, because the public one
	 * overwrites it with its argument.
	 */
	private Boolean enrolledInPSA = false;

	/*
	 * Constructor
	 */

	@SuppressWarnings("unused")
  private LoginPersona() {
	}

	public LoginPersona(final String environment,
	                    final String userName,
	                    final String password,
	                    final String companyId,
	                    final String firstName,
	                    final String lastName,
	                    final String companyName,
	                    final Boolean enrolledInPSA) {
		this.environment = (environment == null) ? "" : environment;
		this.userName = (userName == null) ? "" : userName;
		this.password = (password == null) ? "" : password;
		this.companyId = (companyId == null) ? "" : companyId;
		this.firstName = (firstName == null) ? "" : firstName;
		this.lastName = (lastName == null) ? "" : lastName;
		this.companyName = (companyName == null) ? "" : companyName;
		this.enrolledInPSA = enrolledInPSA;

	}

	/*
	 * Object lifecycle
	 */

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (obj.getClass() != LoginPersona.class))
			return false;
		final LoginPersona test = (LoginPersona) obj;
		// Uses the same five fields as hashCode, so two personas that differ only in password or
		// company name are equal.
		return (environment.equals(test.environment) && userName.equals(test.userName) && companyId
		        .equals(test.companyId) && firstName.equals(test.firstName) && lastName
		        .equals(test.lastName));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// The null branch yields 1, so hashCode still works on the null fields the private
		// constructor leaves. With five empty strings the result is 17 * 37^5 = 1178847269.
		result = (37 * result) + (environment != null ? environment.hashCode() : 1);
		result = (37 * result) + (userName != null ? userName.hashCode() : 1);
		result = (37 * result) + (companyId != null ? companyId.hashCode() : 1);
		result = (37 * result) + (firstName != null ? firstName.hashCode() : 1);
		result = (37 * result) + (lastName != null ? lastName.hashCode() : 1);
		return result;
	}

	@Override
	public String toString() {
		// Leaves out the password and the PSA flag.
		return "LoginPersona{" +
		        "environment=" + environment +
		        ", userName=" + userName +
		        ", companyId=" + companyId +
		        ", firstName=" + firstName +
		        ", lastName=" + lastName +
		        ", companyName=" + companyName +
		        '}';
	}

	/*
	 * Public methods
	 */

	// Accessors

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public Boolean getEnrolledInPSA() {
		return enrolledInPSA;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}
}
