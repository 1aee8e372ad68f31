/*
 * Represents an update identifier as a validated string: it is trimmed, must not be empty and must
 * be all upper case. Equality, hashing and ordering all use that string. isCumulativeFor asks the
 * KnownUpdates registry whether this update is newer than another.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class UpdateId implements Comparable<UpdateId>
{
	private String m_id;

	public UpdateId(String id) throws PssInternalException
	{
		// Trimming happens before the checks, so " KB1 " is accepted as "KB1"; a null id fails
		// here because trim is called on it.
		m_id = id.trim();

		if (m_id.length() == 0)
			throw new InfraException(null, "update id is empty");

		// Only letters are affected by upper-casing, so digits and punctuation pass; "kb1" is
		// rejected.
		if (!m_id.equals(EnhancedString.upper(m_id)))
			throw new InfraException(null, "update id (" + m_id + ") must be upper case");
	}

	@Override
	public String toString()
	{
		return m_id;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Anything that is not an UpdateId (including null) is not equal.
		return obj instanceof UpdateId && equals((UpdateId) obj);
	}

	public boolean equals(UpdateId other)
	{
		return m_id.equals(other.m_id);
	}

	@Override
	public int hashCode()
	{
		return m_id.hashCode();
	}

	@Override
	public int compareTo(UpdateId other)
	{
		// Plain string order, so "U10" sorts before "U9".
		return m_id.compareTo(other.m_id);
	}

	public boolean isCumulativeFor(UpdateId oldU) throws PssInternalException
	{
		// True when this id is among the updates that KnownUpdates reports as newer than oldU.
		return KnownUpdates.getInstance().getAllNewerThan(oldU).contains(this);
	}

	public Element toXml(String containerName) throws PssInternalException
	{
		Element xUpdateId = new Element(containerName);
		xUpdateId.setText(m_id);

		return xUpdateId;
	}
}
