package com.talmezo.fluencyflex.beans;

import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.local_storage.TruncatedTypeAdapterFactory;
import com.talmezo.fluencyflex.logging.PHITruncater;
import com.talmezo.fluencyflex.util.CopyConstructable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A patient is a person who has a condition undergoing treatment or receiving advice. A patient may
 * have many visits.
 */
public class Patient implements Serializable, CopyConstructable<Patient>
{
	private String patientId;

	private Integer age;

	@NoSerialization
	private Date dateOfBirth;

	@JsonAdapter(TruncatedTypeAdapterFactory.class)
	private String firstName;

	@JsonAdapter(TruncatedTypeAdapterFactory.class)
	private String lastName;

	@NoSerialization
	private String middleName;

	private Character gender;

	@JsonAdapter(TruncatedTypeAdapterFactory.class)
	private String mrn;

	private List<Visit> visits;

	private Patient()
	{
	}

	public static String getUnavailableName()
	{
		return DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getString(R.string.no_name);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		else
		{
			if (TextUtils.equals(patientId, ((Patient)obj).patientId) && TextUtils.equals(mrn, ((Patient)obj).getMrn()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public Integer getAge()
	{
		return age == null ? 0 : age;
	}

	public Date getDateOfBirth()
	{
		return dateOfBirth;
	}

	public String getDisplayAge()
	{
		return age != null && age > 0 ? age + " y/o" : "";
	}

	public String getDisplayGender()
	{
		return gender != null && !gender.equals('\u0000') ? String.valueOf(gender).toUpperCase() : "";
	}

	/**
	 * Normal display would look like: 'Last, First M.' or 'Last, First' or 'Last'
	 */
	public String getDisplayName()
	{
		StringBuilder stringBuilder = new StringBuilder();

		if (!TextUtils.isEmpty(lastName))
		{
			stringBuilder.append(lastName);
		}
		if (!TextUtils.isEmpty(firstName))
		{
			if (stringBuilder.length() > 0)
			{
				stringBuilder.append(", ");
			}
			stringBuilder.append(firstName);
		}
		if (!TextUtils.isEmpty(middleName))
		{
			stringBuilder.append(" ").append(middleName, 0, 1).append(".");
		}

		String name = stringBuilder.toString();
		if (TextUtils.isEmpty(name))
		{
			name = getUnavailableName();
		}

		return name;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public Character getGender()
	{
		return gender;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getMiddleName()
	{
		return middleName;
	}

	public String getMrn()
	{
		return mrn;
	}

	public String getPatientId()
	{
		return patientId;
	}

	public List<Visit> getVisits()
	{
		return visits;
	}

	@Override
	public int hashCode()
	{
		return (patientId + mrn).hashCode();
	}

	@Override
	public String toString()
	{
		return "Patient{" + "patientId='" + patientId + '\'' + ", firstName='"
				+ PHITruncater.truncateStringInReleaseMode(firstName, 2, 0) + '\'' + ", lastName='"
				+ PHITruncater.truncateStringInReleaseMode(lastName, 2, 0) + '\'' + ", middleName='"
				+ PHITruncater.truncateStringInReleaseMode(middleName, 2, 0) + '\'' + ", gender=" + PHITruncater.truncateCharacterInReleaseMode(gender) + ", mrn='" + PHITruncater.truncateStringInReleaseMode(mrn, 2, 2) + '\'' + ", dateOfBirth=" + PHITruncater.truncateDateInReleaseMode(dateOfBirth) + ", age=" + PHITruncater.truncateIntegerInReleaseMode(age, 0, 0) + ", visits=" + visits + '}';
	}

	/**
	 * Constructor WITHOUT VALIDATION
	 */
	public Patient(String patientId, Integer age, Date dateOfBirth, String firstName, String lastName, String middleName, Character gender, String mrn, List<Visit> visits)
	{
		this.patientId = patientId;
		this.age = age;
		this.dateOfBirth = dateOfBirth;
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.gender = gender;
		this.mrn = mrn;
		if (visits != null)
		{
			this.visits = Collections.unmodifiableList(new ArrayList<Visit>(visits));
		}
	}

	@Override
	public Patient copyUsingConstructor()
	{
		return new Patient(patientId, age, dateOfBirth, firstName, lastName, middleName, gender, mrn, visits);
	}
}
