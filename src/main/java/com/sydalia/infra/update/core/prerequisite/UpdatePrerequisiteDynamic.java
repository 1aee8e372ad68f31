package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.applied.AppliedUpdate;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.prerequisite.type.UpdatePrerequisiteType;
import com.sydalia.infra.update.core.server.ServerAndUpdateNode;
import com.sydalia.infra.update.core.server.ServerStatus;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * In this update prerequisite, the dependency is that of another update, however the specific server may be the same as previous one, or another one.<br/>
 * It may also initiate a bundling of another update, or not.
 */
public class UpdatePrerequisiteDynamic extends UpdatePrerequisiteAnotherUpdate
{
	/** true iff bundling is allowed meaning the prerequisite is bundled. */
	private boolean m_isBundlingAllowed;

	/** the type of the requirement, which determines the required server. */
	private UpdatePrerequisiteType m_type;

	/**
	 * Allocates a new dynamic update prerequisite.
	 */
	public UpdatePrerequisiteDynamic(UpdateId updateId, boolean isSubUpdate, boolean isBundlingAllowed, UpdatePrerequisiteType type) throws PssInternalException
	{
		super(updateId, isSubUpdate);

		m_isBundlingAllowed = isBundlingAllowed;
		m_type = type;
	}

	/**
	 * @return true iff bundling is allowed meaning the prerequisite is bundled.
	 */
	public boolean isBundleAllowed()
	{
		return m_isBundlingAllowed;
	}

	/**
	 * @return the type of the requirement.
	 */
	public UpdatePrerequisiteType getPrerequisiteType()
	{
		return m_type;
	}

	@Override
	public String getKey()
	{
		// Bundling and type are part of the key, so two dynamic prerequisites on the same update
		// differ if either field differs.
		return super.getKey() + " " + m_isBundlingAllowed + " " + m_type;
	}

	@Override
	public Element toXml()
	{
		Element root = super.toXml();

		root.setAttribute(FactoryUpdatePrerequisite.ELEMENT_BUNDLED, "false");
		root.setAttribute(FactoryUpdatePrerequisite.ELEMENT_DEPENDENCY, m_type.getCode());
		root.setAttribute(FactoryUpdatePrerequisite.ELEMENT_BUNDLING_ALLOWED, Boolean.toString(m_isBundlingAllowed));

		return root;
	}

	@Override
	public ServerAndUpdateNode getPrerequisitesAndUpdateToCumulative(AppliedUpdates appliedUpdates, DbServer dbServer, UpdateCheckedMode mode) throws PssInternalException
	{
		Update update = UpdateLoader.loadUpdate(getUpdateId());
		AppliedUpdate appliedUpdate = appliedUpdates.getNewestIncludedUpdate(update, true, false);

		// if the prerequisite doesn't have an applied update, there is nothing the update can demand.
		if (appliedUpdate == null)
			return null;

		update = appliedUpdate.getUpdate();

		// The required server may differ from dbServer; the two checks below test requiredServer.
		DbServer requiredServer = m_type.getServer(dbServer, update);

		// if the prerequisite doesn't have this server, the prerequisite cannot be applied.
		if (update.getServersByFilter(false, true).contains(requiredServer) == false)
			return null;

		// the requirement does not require on this server, not relevant.
		if (!update.isServerRequireInstall(requiredServer, true))
			return null;

		// determine status of the required server.
		ServerStatus status;

		// When bundling is allowed the required server is applied together with this update;
		// otherwise that server blocks the update.
		if (m_isBundlingAllowed)
			status = ServerStatus.APPLY_REQUIRED;
		else
			status = ServerStatus.BLOCKED_DUE_TO_PREREQUIREMENTS;

		// The returned node targets requiredServer and always uses IMPLICIT mode, whatever mode
		// was passed in.
		return new ServerAndUpdateNode(requiredServer, status, update, UpdateCheckedMode.IMPLICIT, this, 0);
	}

	/**
	 * @return true iff this prerequisite prevents this update from being applied.
	 */
	public boolean isServerBlocked(DbServer originServer) throws PssInternalException
	{
		// Unlike getPrerequisitesAndUpdateToCumulative, this checks the required update as loaded,
		// not its newest applied cumulative; both test requiredServer.
		Update required = UpdateLoader.loadUpdate(getUpdateId());
		DbServer requiredServer = m_type.getServer(originServer, required);

		// if the prerequisite doesn't have this server, the prerequisite cannot be applied.
		if (required.getServersByFilter(false, true).contains(requiredServer) == false)
			return false;

		// the requirement does not require on this server, not relevant.
		if (!required.isServerRequireInstall(requiredServer, true))
			return false;

		// if the prerequisite is bundled, it won't block anything.
		if (m_isBundlingAllowed)
			return false;

		return true;
	}

	@Override
	public boolean isDirectBundle() throws PssInternalException
	{
		return false;
	}

	@Override
	public String toString()
	{
		return "dynamic bundling-allowed " + isBundleAllowed() + " type " + m_type + " " + getUpdateId();
	}
}
