/*
 * Wraps an UpdateVersion so that it can appear as a pseudo-update entry in a parameter list. Its
 * parameters give an id made of BASE followed by the version text, and a localized "base version"
 * description. Equality, hashing and string form all delegate to the wrapped version.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class UpdateBaseVersion implements InterfaceObjectWithParameters
{
	public static final String BASE = "_base_";
	private UpdateVersion m_version;

	public UpdateBaseVersion(UpdateVersion version) throws PssInternalException
	{
		m_version = version;
	}

	@Override
	public Parameters getParameters(Object params) throws PssInternalException
	{
		// params must be a UiLanguage; any other type fails with a ClassCastException.
		UiLanguage language = (UiLanguage) params;

		Parameters result = new Parameters();
		// For example, a version printing as 9.6.3 gives the id "_base_9.6.3".
		result.setParameter("update-id", BASE + m_version);
		result.setParameter("description", getVersionDescription(language, m_version));

		return result;
	}

	public static String getVersionDescription(UiLanguage language, UpdateVersion version) throws PssInternalException
	{
		// Message 21339, with "base version" as its default text, gets the version text as its
		// "version" parameter.
		UiMessage message = new UiMessage(21339, "base version");
		message.setParameter("version", version.toString());

		return message.getText(language, false);
	}

	public UpdateVersion getVersion()
	{
		return m_version;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Comparing with null or an object of another type returns false.
		return obj instanceof UpdateBaseVersion && equals((UpdateBaseVersion) obj);
	}

	/**
	 * Expects a non-null argument; the Object overload screens out null before calling this.
	 */
	public boolean equals(UpdateBaseVersion other)
	{
		return m_version.equals(other.m_version);
	}

	@Override
	public int hashCode()
	{
		// Hashing the version keeps hashCode consistent with equals, which also compares only the
		// version.
		return m_version.hashCode();
	}

	@Override
	public String toString()
	{
		return m_version.toString();
	}
}
