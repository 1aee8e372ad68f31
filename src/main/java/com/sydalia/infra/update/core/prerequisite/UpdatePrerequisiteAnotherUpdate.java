package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * A prerequisite that is associated with another update.
 */
public abstract class UpdatePrerequisiteAnotherUpdate extends UpdatePrerequisite
{
	/** the update we require. */
	private UpdateId m_updateId;

	/** true iff the update we require is a sub-update of this update. */
	private boolean m_isSubUpdate = false;

	/**
	 * Allocates a new update prerequisite.
	 */
	public UpdatePrerequisiteAnotherUpdate(UpdateId updateId, boolean isSubUpdate) throws PssInternalException
	{
		m_updateId = updateId;
		m_isSubUpdate = isSubUpdate;
	}

	/**
	 * @return the update id we require.
	 */
	public UpdateId getUpdateId()
	{
		return m_updateId;
	}

	/**
	 * @return true iff the update we require is a sub-update of this update.
	 */
	public boolean isSubUpdate()
	{
		return m_isSubUpdate;
	}

	@Override
	public String getKey()
	{
		// The key includes the required update id but not the sub-update flag.
		return super.getKey() + " " + m_updateId.toString();
	}

	@Override
	public Element toXml()
	{
		Element root = super.toXml();
		root.setText(m_updateId.toString());
		// The sub-update flag is always written, even when false, although the factory treats it
		// as optional.
		root.setAttribute(FactoryUpdatePrerequisite.ELEMENT_IS_SUB_UPDATE, Boolean.toString(m_isSubUpdate));

		return root;
	}

	@Override
	public void renameAll(UpdateId oldUpdateId, UpdateId newUpdateId)
	{
		// Only an exact id match is renamed; other ids are left unchanged.
		if (m_updateId.equals(oldUpdateId))
			m_updateId = newUpdateId;
	}
}
