/*
 * Holds the logged-in user's credentials, company, HTTP auth, physician record, settings and
 * purchaser lists as a read-only bean. The constructor snapshots the three collections into
 * unmodifiable copies. The getters expose the optional lists through Guava Optional and the
 * settings through a map that is never null. isMidleveProvider combines the physician's resident
 * flag with one setting.
 */
package com.talmezo.fluencyflex.beans;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.logging.PHITruncater;
import com.talmezo.fluencyflex.util.CopyConstructable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a bean representing the currently logged in user. It is not an entity to be modified to represent user information.
 */
public class User implements Serializable, CopyConstructable<User>
{
	private String username;

	private String password;

	private Long companyId;

	private HTTPAuth httpAuth;

	private Physician loggedInPhysician;

	private Map<String, UserSetting> settings;

	private List<PurchaserDepartment> purchaserDepartments;

	private List<PurchaserLocation> purchaserLocations;

	private User()
	{
	}

	public Long getCompanyId()
	{
		return companyId;
	}

	public HTTPAuth getHttpAuth()
	{
		return httpAuth;
	}

	public Physician getLoggedInPhysician()
	{
		return loggedInPhysician;
	}

	public String getPassword()
	{
		return password;
	}

	public Optional<List<PurchaserDepartment>> getPurchaserDepartments()
	{
		return Optional.fromNullable(purchaserDepartments);
	}

	public Optional<List<PurchaserLocation>> getPurchaserLocations()
	{
		return Optional.fromNullable(purchaserLocations);
	}

	/**
	 * Please check to see if key exists and handle when no key exists.
	 *
	 * @return the settings, or an empty unmodifiable {@link Map} when there are none.
	 */
	public Map<String, UserSetting> getSettings()
	{
		// A null settings map yields a new empty unmodifiable map on each call, so get returns
		// null for any key.
		return Optional.fromNullable(settings).or(Collections.unmodifiableMap(new HashMap<String, UserSetting>()));
	}

	public String getUsername()
	{
		return username;
	}

	/**
	 * Returns true only when the physician's resident flag is true and the setting
	 * AllowOptionalDictatedFor has the value false, compared ignoring case. It requires
	 * loggedInPhysician and its resident flag to be non-null, because the Boolean is unboxed, and
	 * it requires a present setting to have a non-null value.
	 */
	public boolean isMidleveProvider()
	{
		UserSetting setting = getSettings().get("AllowOptionalDictatedFor");
		if (loggedInPhysician.getResidentFlag() && setting
				!= null && setting.getValue().equalsIgnoreCase("false"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		// Settings and the purchaser lists are not printed, and the password passes through
		// PHITruncater.
		return "User{" + "username='" + username + '\'' + ", password='" + PHITruncater.truncateStringInReleaseMode(password, 0, 0) + '\'' + ", companyId=" + companyId + ", httpAuth=" + httpAuth + ", loggedInPhysician=" + loggedInPhysician + '}';
	}

	/**
	 * Constructor WITHOUT VALIDATION
	 */
	public User(String username, String password, Long companyId, HTTPAuth httpAuth, Physician loggedInPhysician, Map<String, UserSetting> settings, List<PurchaserDepartment> purchaserDepartments, List<PurchaserLocation> purchaserLocations)
	{
		this.username = username;
		this.password = password;
		this.companyId = companyId;
		this.httpAuth = httpAuth;
		this.loggedInPhysician = loggedInPhysician;
		// Null collections stay null rather than becoming empty, which is why the getters wrap
		// them. Non-null ones are copied, so later changes made by the caller do not reach this
		// object.
		if (settings != null)
		{
			this.settings = Collections.unmodifiableMap(new HashMap<String, UserSetting>(settings));
		}
		if (purchaserDepartments != null)
		{
			this.purchaserDepartments = Collections.unmodifiableList(new ArrayList<PurchaserDepartment>(purchaserDepartments));
		}
		if (purchaserLocations != null)
		{
			this.purchaserLocations = Collections.unmodifiableList(new ArrayList<PurchaserLocation>(purchaserLocations));
		}
	}

	@Override
	public User copyUsingConstructor()
	{
		// The constructor copies the collections again, while httpAuth and loggedInPhysician are
		// shared with the copy.
		return new User(username, password, companyId, httpAuth, loggedInPhysician, settings, purchaserDepartments, purchaserLocations);
	}
}
