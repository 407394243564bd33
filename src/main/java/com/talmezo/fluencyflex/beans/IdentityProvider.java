package com.talmezo.fluencyflex.beans;

/**
 * <p>
 * An immutable class that aggregates information about an identity provider.
 * Identity Provider is the configured Single Sign On authentication point for the Company.
 * </p>
 * 
 */
public class IdentityProvider {

	/*
	 * Fields
	 */

	private String providerName;
	private String idpURI;
	private String type;
	private String usernameEndpoint;
	/**
	 * The constructor overwrites this "" default, so a null tokenType can be stored; getTokenType
	 * maps null back to "".
	 */
	private String tokenType = "";

	/*
	 * Constructor
	 */

	public IdentityProvider(final String providerName,
	                        final String idpURI,
	                        final String type,
	                        final String usernameEndpoint,
	                        final String tokenType) {
		this.providerName = providerName;
		this.idpURI = idpURI;
		this.type = type;
		this.usernameEndpoint = usernameEndpoint;
		this.tokenType = tokenType;
	}

	/*
	 * Public methods
	 */

	public String getIdpURI() {
		// A non-empty username endpoint takes precedence, so idpURI is returned only when the
		// endpoint is null or "".
		if ((usernameEndpoint != null) && (usernameEndpoint.length() > 0))
			return usernameEndpoint;
		else
			return idpURI;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getTokenType() {
		return (tokenType == null) ? "" : tokenType;
	}

	public String getType() {
		return type;
	}

	/**
	 * Same test as getIdpURI, so this is true exactly when getIdpURI returns the username
	 * endpoint.
	 */
	public boolean hasUserNameEndpoint() {
		return ((usernameEndpoint != null) && (usernameEndpoint.length() > 0));
	}

}
