/*
 * Loads Update objects, preferring the KnownUpdates catalog and falling back to the update folder
 * on disk when the id is not in it. A folder without its manifest-ready marker is rejected with an
 * error numbered ERROR_REQUIRED that carries the id.
 */
package com.sydalia.infra.update.core.load;

import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class UpdateLoader
{
	public static final int ERROR_REQUIRED= 21312; 
	
	public static Update loadUpdateWithoutCache(UpdateId id) throws PssInternalException
	{
		if (!Download.isUpdateManifestReady(id.toString()))
		{
			InfraException e = new InfraException(null, "missing update");
			e.setErrorNumber(ERROR_REQUIRED);
			e.setParameter("update", id.toString());
			throw e;
		}
		String folder =  DistributionSource.getInstance().getFolderUpdate(id);
		Update update = new Update(folder);
		// Clears the catalog after each disk load, so the next getInstance rebuilds it from the
		// folders.
		KnownUpdates.clearCache();
		return update;
	}	
	
	public static Update loadUpdate(UpdateId id) throws PssInternalException
	{
		// This may construct the catalog, which runs the main-thread and main-server checks and
		// then scans every update folder.
		Update update = KnownUpdates.getInstance().getUpdate(id, false);
		if (update != null)
			return update;
		 
		return loadUpdateWithoutCache(id);
	}

	public static UpdatesSet loadUpdates(UpdatesIds ids) throws PssInternalException
	{
		UpdatesSet updates = new UpdatesSet();		
		// The first id that cannot be loaded throws, and no partial set is returned.
		for (UpdateId id: ids)
			updates.add(loadUpdate(id));
		return updates;
	}
}
