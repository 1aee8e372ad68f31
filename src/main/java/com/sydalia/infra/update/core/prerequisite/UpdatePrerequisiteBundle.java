package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.applied.AppliedUpdate;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.server.ServerAndUpdateNode;
import com.sydalia.infra.update.core.server.ServerUpdatePair;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * This update prerequisite only belongs to a single description - that of a bundle.<br/>
 */
public class UpdatePrerequisiteBundle extends UpdatePrerequisiteAnotherUpdate
{
	/**
	 * Allocates a new bundled update prerequisite.
	 */
	public UpdatePrerequisiteBundle(UpdateId updateId, boolean isSubUpdate) throws PssInternalException
	{
		super(updateId, isSubUpdate);
	}

	@Override
	public Element toXml()
	{
		Element root = super.toXml();
		// Written as "true" so the factory rebuilds this as a bundle and skips the dynamic
		// attributes.
		root.setAttribute(FactoryUpdatePrerequisite.ELEMENT_BUNDLED, "true");

		return root;
	}

	@Override
	public ServerAndUpdateNode getPrerequisitesAndUpdateToCumulative(AppliedUpdates appliedUpdates, DbServer dbServer, UpdateCheckedMode mode) throws PssInternalException
	{
		Update update = UpdateLoader.loadUpdate(getUpdateId());
		// The newest applied update that includes the required one is used, so a later cumulative
		// update can stand in for it.
		AppliedUpdate appliedUpdate = appliedUpdates.getNewestIncludedUpdate(update, true, false);

		// if the prerequisite doesn't have an applied update, there is nothing the update can demand.
		if (appliedUpdate == null)
			return null;

		update = appliedUpdate.getUpdate();

		// if the prerequisite doesn't have this server, the prerequisite cannot be applied.
		if (update.getServersByFilter(false, true).contains(dbServer) == false)
			return null;

		// Safe to take the first pair only because the previous check confirmed this server is in
		// the update.
		ServerUpdatePair pair = update.getServersPerUpdate(null).getFirstByServer(dbServer);
		// The node keeps the caller's mode and the server's current status, unlike the dynamic
		// variant, which forces IMPLICIT.
		ServerAndUpdateNode node = new ServerAndUpdateNode(dbServer, pair.getStatus(), update, mode, this, 0);

		return node;
	}

	@Override
	public boolean isDirectBundle() throws PssInternalException
	{
		return true;
	}

	@Override
	public String toString()
	{
		return "bundle " + getUpdateId();
	}

}
