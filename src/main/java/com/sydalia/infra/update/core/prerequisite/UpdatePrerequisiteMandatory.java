package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.server.ServerAndUpdateNode;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This prerequisite is imposed on a new server. It enforces updates to be applied to this server.
 */
public class UpdatePrerequisiteMandatory extends UpdatePrerequisite
{

	@Override
	public ServerAndUpdateNode getPrerequisitesAndUpdateToCumulative(AppliedUpdates appliedUpdates, DbServer dbServer, UpdateCheckedMode mode) throws PssInternalException
	{
		// a new server builds on top of an empty server - so you have all updates, no more and no less.
		return null;
	}

	@Override
	public boolean isDirectBundle() throws PssInternalException
	{
		return false;
	}

	@Override
	public void renameAll(UpdateId oldUpdateId, UpdateId newUpdateId)
	{

	}
}
