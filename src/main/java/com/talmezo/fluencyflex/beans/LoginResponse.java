/*
 * Carries the outcome of a login back to the caller: the success flag, error text, password-change
 * and force-logout flags, HTTP auth data, company and physician, and optionally purchaser
 * departments and locations. The shorter of the two constructors is for responses without a
 * company name or purchaser lists, and it fills those with an empty name and nulls. Every field
 * except the password hint is final, and no method changes a field after construction.
 */
package com.talmezo.fluencyflex.beans;

import java.util.List;

/**
 * <p>
 * An immutable class that aggregates the login response back from the server.
 * </p>
 * 
 */
public class LoginResponse {

	/*
	 * Fields
	 */

	private final Boolean loginSuccessFlag;
	private final String errorMessage;
	private final Boolean changePassword;
	private final Boolean showForceLogout;
	private final HTTPAuth httpAuth;
	private final Long companyId;
	private final String companyName;
	private final Physician loggedInPhysician;
	/**
	 * Stored as the reference passed in, or null when the shorter constructor is used, so callers
	 * must check for null.
	 */
	private final List<PurchaserDepartment> purchaserDepartments;
	private final List<PurchaserLocation> purchaserLocations;
	/**
	 * Not final, but assigned only in the constructors.
	 */
	private String passwordHintMessage;

	/*
	 * Constructor
	 */

	public LoginResponse(final Boolean loginSuccessFlag,
	                     final String errorMessage,
	                     final Boolean changePassword,
	                     final Boolean showForceLogout,
	                     final HTTPAuth httpAuth,
	                     final Long companyId,
	                     final Physician loggedInPhysician,
	                     final String passwordHintMessage) {
		this.loginSuccessFlag = loginSuccessFlag;
		this.errorMessage = errorMessage;
		this.changePassword = changePassword;
		this.showForceLogout = showForceLogout;
		this.httpAuth = httpAuth;
		this.companyId = companyId;
		// The shorter constructor has no company name parameter, so getCompanyName returns an
		// empty string here rather than null.
		this.companyName = "";
		this.loggedInPhysician = loggedInPhysician;
		// Both purchaser lists stay null for responses built this way.
		this.purchaserDepartments = null;
		this.purchaserLocations = null;
		this.passwordHintMessage = passwordHintMessage;
	}

	public LoginResponse(final Boolean loginSuccessFlag,
	                     final String errorMessage,
	                     final Boolean changePassword,
	                     final Boolean showForceLogout,
	                     final HTTPAuth httpAuth,
	                     final Long companyId,
	                     final String companyName,
	                     final Physician loggedInPhysician,
	                     final List<PurchaserDepartment> purchaserDepartments,
	                     final List<PurchaserLocation> purchaserLocations,
						 final String passwordHintMessage) {
		this.loginSuccessFlag = loginSuccessFlag;
		this.errorMessage = errorMessage;
		this.changePassword = changePassword;
		this.showForceLogout = showForceLogout;
		this.httpAuth = httpAuth;
		this.companyId = companyId;
		this.companyName = companyName;
		this.loggedInPhysician = loggedInPhysician;
		// The lists are kept by reference, so any later change a caller makes to them shows
		// through the getters.
		this.purchaserDepartments = purchaserDepartments;
		this.purchaserLocations = purchaserLocations;
		this.passwordHintMessage = passwordHintMessage;
	}

	/*
	 * Public methods
	 */

	// Accessors

	public Boolean getChangePassword() {
		return changePassword;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public HTTPAuth getHttpAuth() {
		return httpAuth;
	}

	public Physician getLoggedInPhysician() {
		return loggedInPhysician;
	}

	public Boolean getLoginSuccessFlag() {
		return loginSuccessFlag;
	}

	public String getPasswordHintMessage() { return passwordHintMessage; }

	public List<PurchaserDepartment> getPurchaserDepartments() {
		return purchaserDepartments;
	}

	public List<PurchaserLocation> getPurchaserLocations() {
		return purchaserLocations;
	}

	public Boolean getShowForceLogout() {
		return showForceLogout;
	}

	@Override
	public String toString() {
		// Leaves out the company name, the purchaser lists and the password hint. httpAuth and
		// loggedInPhysician appear through their own toString.
		return "LoginResponse{" +
		        "loginSuccessFlag=" + loginSuccessFlag +
		        ", errorMessage='" + errorMessage + '\'' +
		        ", changePassword=" + changePassword +
		        ", showForceLogout=" + showForceLogout +
		        ", httpAuth=" + httpAuth +
		        ", companyId=" + companyId +
		        ", loggedInPhysician=" + loggedInPhysician +
		        '}';
	}

}
