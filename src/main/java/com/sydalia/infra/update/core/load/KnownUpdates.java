/*
 * Builds an in-memory catalog of the updates on disk and answers queries about them. It covers
 * each folder under the distribution root, other than installer, that carries a manifest-ready
 * marker. Loading each update records its cumulative and colliding relations, keeping direct and
 * transitively closed cumulative maps keyed both by the older and by the newer update. The single
 * instance is created lazily, with main-thread and main-server checks, and clearCache drops it;
 * the loaders call clearCache after loading update content. Other methods filter the catalog, join
 * database apply records with it, or print it.
 */
package com.sydalia.infra.update.core.load;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.UpdatesCombo;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.UpdatesList;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.infra.update.core.server.ServerStatus;
import com.sydalia.infra.update.core.server.ServerUpdatePair;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Enhanced Update: Also include cumulative updates, based on direct cumulative updates (cumulativeFor,CumulativeTo)
 */
public class KnownUpdates
{
	/**
	 * Error number set on the exception getNewest throws when following newer cumulatives leads
	 * back to an update already visited.
	 */
	public static final int ERROR_CIRCULAR_CUMULATIVE = 21304;
	/**
	 * The field is volatile and the accessors are synchronized. The instance is assigned only
	 * after the constructor returns, so the clearCache calls made while each update loads during
	 * construction do not discard it.
	 */
	private static volatile KnownUpdates m_instance = null;
	private UpdatesSet m_updates;
	/**
	 * Closed map from an update to every older update it covers, directly or through chains of
	 * cumulatives; getAllOlderThan reads it.
	 */
	private HashMap<UpdateId, UpdatesIds> m_mappingAllKeyNew = new HashMap<UpdateId, UpdatesIds>();
	/**
	 * Closed map from an update to every newer update that covers it, directly or through chains;
	 * getAllNewerThan and getNewest read it.
	 */
	private HashMap<UpdateId, UpdatesIds> m_mappingAllKeyOld = new HashMap<UpdateId, UpdatesIds>();
	/**
	 * Declared edges only, keyed by the newer update, with the older updates as values.
	 */
	private HashMap<UpdateId, UpdatesIds> m_mappingDirectKeyNew = new HashMap<UpdateId, UpdatesIds>();
	/**
	 * The same declared edges, keyed by the older update.
	 */
	private HashMap<UpdateId, UpdatesIds> m_mappingDirectKeyOld = new HashMap<UpdateId, UpdatesIds>();
	/**
	 * Symmetric: add stores each declared collision under both updates.
	 */
	private HashMap<UpdateId, UpdatesIds> m_collides = new HashMap<UpdateId, UpdatesIds>();

	public synchronized static void clearCache() throws PssInternalException
	{
		m_instance = null;
	}

	public synchronized static KnownUpdates getInstance() throws PssInternalException
	{
		if (m_instance == null)
			m_instance = new KnownUpdates();
		return m_instance;
	}

	private KnownUpdates() throws PssInternalException
	{
		MainThread.verifyMainThread();
		MainInformation.verifyMainServer();

		m_updates = new UpdatesSet();
		addUpdatesByFolders();
	}

	private void addUpdatesByFolders() throws PssInternalException
	{
		File root = new File(DistributionSource.getInstance().getFolderRoot());
		for (File subFolder : root.listFiles())
		{
			// Skips plain files, the installer folder and any folder whose manifest-ready marker
			// is absent.
			if (subFolder.isDirectory() && !subFolder.getName().equals("installer") && Download.isUpdateManifestReady(subFolder.getName()) == true)
				add(subFolder);
		}
	}

	private void add(File folder) throws PssInternalException
	{
		// Reads the manifest straight from disk. Going through loadUpdate here would call
		// getInstance again while the instance is still being built.
		Update update = UpdateLoader.loadUpdateWithoutCache(new UpdateId(folder.getName()));
		add(update);
	}

	private void add(Update update)
	{
		// The update enters the set before its relations are recorded. Relations may name updates
		// that are not loaded yet, since the maps hold only ids.
		m_updates.add(update);

		// An edge can be declared from either side, by the newer update's cumulativeFor or by the
		// older one's cumulativeIn, so both lists feed addCumulative with the older id first.
		for (UpdateId oldUpdateId : update.getManifest().getCumulativeFor())
			addCumulative(oldUpdateId, update.getId());
		for (UpdateId newUpdateId : update.getManifest().getCumulativeIn())
			addCumulative(update.getId(), newUpdateId);
		for (UpdateId collides : update.getManifest().getColliding())
		{
			addCollides(update.getId(), collides);
			addCollides(collides, update.getId());
		}
	}

	private void addCollides(UpdateId id1, UpdateId id2)
	{
		UpdatesIds ids = m_collides.get(id1);
		if (ids == null)
		{
			ids = new UpdatesIds();
			m_collides.put(id1, ids);
		}
		ids.add(id2);
	}

	public UpdatesIds getColliding(UpdateId id)
	{
		UpdatesIds ids = m_collides.get(id);
		if (ids == null)
			ids = new UpdatesIds();
		return ids;
	}

	/**
	 * Worked example: A to B is already recorded and B to C is added. Stage A copies A into C's
	 * older set. Stage B copies C into A's newer set. The other two stages find nothing to copy.
	 * This leaves AllKeyOld with A {B,C} and B {C}, and AllKeyNew with C {B,A} and B {A}.
	 */
	private void addCumulative(UpdateId oldUpdateId, UpdateId newUpdateId)
	{
		// add direct
		addCumulative(m_mappingDirectKeyNew, newUpdateId, oldUpdateId);
		// The four plain insertions come first because the stage methods below read the key's own
		// entries and rely on them existing.
		addCumulative(m_mappingAllKeyNew, newUpdateId, oldUpdateId);
		addCumulative(m_mappingDirectKeyOld, oldUpdateId, newUpdateId);
		addCumulative(m_mappingAllKeyOld, oldUpdateId, newUpdateId);

		// update old to include new existing updates which oldUpdateId provides for
		updateExistingCumulativeStageA(m_mappingAllKeyOld, oldUpdateId, newUpdateId);

		// update new to include old existing updates which new installs
		updateExistingCumulativeStageA(m_mappingAllKeyNew, newUpdateId, oldUpdateId);

		// update all old to include all updates for new
		updateExistingCumulativeStageB(m_mappingAllKeyOld, oldUpdateId, m_mappingAllKeyNew);

		// update all new to include all updates for old
		updateExistingCumulativeStageB(m_mappingAllKeyNew, newUpdateId, m_mappingAllKeyOld);
	}

	/**
	 * Appends value to the key's set and creates the set on first use.
	 */
	private void addCumulative(HashMap<UpdateId, UpdatesIds> mapping, UpdateId key, UpdateId value)
	{
		UpdatesIds list = mapping.get(key);
		if (list == null)
		{
			list = new UpdatesIds();
			mapping.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Copies the closure that value already has into key's entry. Key's entry needs no null check
	 * because addCumulative inserted it just before.
	 */
	private void updateExistingCumulativeStageA(HashMap<UpdateId, UpdatesIds> mapping, UpdateId key, UpdateId value)
	{
		UpdatesIds existingList = mapping.get(value);
		if (existingList == null)
			return;

		UpdatesIds updateList = mapping.get(key);
		updateList.addAll(existingList);
	}

	/**
	 * Spreads key's closure to each update on the opposite side of key. For example, each update
	 * older than the old id also becomes covered by everything newer than the old id. Ids that
	 * have no entry in mapping are skipped.
	 */
	private void updateExistingCumulativeStageB(HashMap<UpdateId, UpdatesIds> mapping, UpdateId key, HashMap<UpdateId, UpdatesIds> oppositeMapping)
	{
		UpdatesIds existingList = mapping.get(key);
		UpdatesIds requireUpdate = oppositeMapping.get(key);

		if (requireUpdate == null)
			return;

		for (UpdateId updateId : requireUpdate)
		{
			UpdatesIds updateList = mapping.get(updateId);

			if (updateList == null)
				continue;

			updateList.addAll(existingList);
		}
	}

	/**
	 * These four getters return the stored set itself when the id is present, or a fresh empty set
	 * for an unknown id, never null.
	 */
	public UpdatesIds getAllNewerThan(UpdateId updateId)
	{
		UpdatesIds ids = m_mappingAllKeyOld.get(updateId);
		if (ids == null)
			ids = new UpdatesIds();
		return ids;
	}

	public UpdatesIds getAllOlderThan(UpdateId updateId)
	{
		UpdatesIds ids = m_mappingAllKeyNew.get(updateId);
		if (ids == null)
			ids = new UpdatesIds();
		return ids;
	}

	public UpdatesIds getDirectNewerThan(UpdateId updateId)
	{
		UpdatesIds ids = m_mappingDirectKeyOld.get(updateId);
		if (ids == null)
			ids = new UpdatesIds();
		return ids;
	}

	public UpdatesIds getDirectOlderThan(UpdateId updateId)
	{
		UpdatesIds ids = m_mappingDirectKeyNew.get(updateId);
		if (ids == null)
			ids = new UpdatesIds();
		return ids;
	}

	public Update getUpdate(UpdateId id, boolean mandatory) throws PssInternalException
	{
		Update update = m_updates.getUpdate(id);

		// With mandatory false a missing id yields null, which UpdateLoader.loadUpdate uses to
		// fall back to reading the disk.
		if (mandatory && update == null)
			throw new InfraException(null, "update " + id + " not found");
		return update;
	}

	@Override
	public String toString()
	{
		// Only the closed maps are printed; the direct maps are left out.
		return "all: " + m_updates.toString() + "\nmapping by key new: " + getMappingString(m_mappingAllKeyNew) + "\nmapping by key old: " + getMappingString(m_mappingAllKeyOld);
	}

	private String getMappingString(HashMap<UpdateId, UpdatesIds> mapping)
	{
		boolean first = true;
		StringBuilder result = new StringBuilder();
		List<UpdateId> sorted = new LinkedList<UpdateId>();
		sorted.addAll(mapping.keySet());
		// Keys are sorted because HashMap iteration order is unspecified, which keeps the output
		// stable; entries are joined as id(ids) separated by " , ".
		Collections.sort(sorted);
		for (UpdateId id : sorted)
		{
			UpdatesIds ids = mapping.get(id);

			if (first)
				first = false;
			else
				result.append(" , ");
			result.append(id + "(" + ids + ")");
		}
		return result.toString();
	}

	/**
	 * return the newest update this given updateId can be upgraded to (through cumulatives)
	 */
	public UpdateId getNewest(UpdateId updateId) throws PssInternalException
	{
		UpdatesIds visited = new UpdatesIds();

		do
		{
			visited.add(updateId);

			UpdatesIds cumulatives = getAllNewerThan(updateId);
			if (cumulatives.size() == 0)
				return updateId; // newest was found
			// Follows only the first id the set's iterator yields, so when several newer
			// cumulatives exist the path taken depends on the iteration order of UpdatesIds.
			updateId = cumulatives.iterator().next();
		} while (!visited.contains(updateId));

		// Reached only when the next id was already visited. For example, if A is newer than B and
		// B is newer than A, starting at A gives visited {A,B}, and the visited list is attached
		// as the updates parameter.
		InfraException e = new InfraException(null, "circular cumulative detected");
		e.setErrorNumber(ERROR_CIRCULAR_CUMULATIVE);
		e.setParameter("updates", visited.toString());
		throw e;
	}

	public UpdatesSet getAutoSelected()
	{
		UpdatesSet updates = new UpdatesSet();

		for (Update update : m_updates)
		{
			if (update.getManifest().isAutoSelect())
				updates.add(update);
		}
		return updates;
	}

	public UpdatesSet getAll()
	{
		// Returns the catalog's own set, not a copy.
		return m_updates;
	}

	public UpdatesList getUpgradesSortedFromOldToNew()
	{
		UpdatesList updates = new UpdatesList();

		for (Update update : m_updates)
		{
			if (!update.getManifest().getVersions().isUpgrade()) // skip non upgrade update
				continue;

			updates.add(update);
		}

		Collections.sort(updates, new CompareUpgradeUpdatesByVersion());
		return updates;
	}

	/**
	 * Return the block attach updates that apply to the main server version, excluding upgrade updates. Cumulative
	 * updates are not included here.
	 */
	public UpdatesIds getBlockAttachUpdates() throws PssInternalException
	{
		UpdateVersion mainVersion = UpdatesCache.getServersVersions(false).getMainServerVersion();
		UpdatesIds ids = new UpdatesIds();
		for (Update update : m_updates)
		{
			if (!update.getManifest().isBlockAttach()) // skip non block attach update
				continue;

			if (!update.getManifest().getVersions().appliesTo(mainVersion)) // skip updates which this installation cannot upgrade to
				continue;

			if (update.getManifest().getVersions().isUpgrade()) // skip upgrade update, if this main installation is not upgraded then it does not need to
				// upgrade the block-installation
				continue;

			ids.add(update.getId());
		}
		return ids;
	}

	public void printUpdates(UiLanguage language, String path) throws PssInternalException
	{
		PrintStream out = new EnhancedFile(path).getUtf8PrintStream(false);

		out.println("Total known updates: " + m_updates.size() + "\n\n");
		for (Update update : m_updates)
			update.print(language, out);
		out.close();
	}

	public ServerUpdatePairList getAllApplies() throws PssInternalException
	{
		DbServers allServers = UpdatesCache.getAllServers();
		ServerUpdatePairList list = new ServerUpdatePairList();

		for (DbUpdate dbUpdate : DbUpdates.loadAll())
		{
			// With mandatory true, getUpdate throws InfraException for a row whose update is not
			// in the catalog, which aborts building the whole list.
			Update update = getUpdate(dbUpdate.getUpdateId(), true);
			DbServer server = allServers.getById(dbUpdate.getServer().getId(), true);
			// We get ServerStatus.UP_TO_DATE_EXPLICIT as status
			// because this is update was definitely applied on this server, and does not take the all clear
			ServerUpdatePair pair = new ServerUpdatePair(server, ServerStatus.UP_TO_DATE_EXPLICIT, update, dbUpdate.getUpdateTime());
			// An incomplete apply still gets a pair, but it is flagged failed with APPLY_REQUIRED
			// instead of explicit up-to-date.
			if (!dbUpdate.getCompleted())
			{
				pair.setFailed(true);
				pair.setStatus(ServerStatus.APPLY_REQUIRED); // This status tells us something is wrong
			}
			list.add(pair);
		}

		// Cumulative expansion runs before staging, so staging pairs are checked against a list
		// that already holds the covered older updates.
		addCumulativeApplies(list);
		addStagingApplies(list);

		return list;
	}

	private void addCumulativeApplies(ServerUpdatePairList list) throws PssInternalException
	{
		// New pairs are gathered separately and appended after the loop, so the loop walks only
		// the pairs built from database rows. Each new pair copies the server, status and time of
		// the pair whose update covers it.
		ServerUpdatePairList includedCumulatives = new ServerUpdatePairList();
		for (ServerUpdatePair pair : list)
		{
			for (Update cumulative : pair.getUpdate().getAllCumulativeOlder())
			{
				ServerUpdatePair added = new ServerUpdatePair(pair.getServer(), pair.getStatus(), cumulative, pair.getUpdateTime());
				if (!list.containsByServerAndUpdate(added))
				{
					includedCumulatives.add(added);
				}
			}
		}

		list.addAll(includedCumulatives);
	}

	private void addStagingApplies(ServerUpdatePairList list) throws PssInternalException
	{
		for (Update update : getAll())
		{
			for (ServerUpdatePair pair : update.getServersPerUpdate(null))
			{
				if (pair.getStatus().equals(ServerStatus.UP_TO_DATE_STAGING)) // Can we really get here?
				{
					// A staging pair is added only for a server and update not already listed, so
					// a recorded or cumulative apply takes precedence over staging.
					if (!list.containsByServerAndUpdate(pair))
						list.add(pair);
				}
			}
		}
	}

	public UpdatesCombo getUpdatesCombo() throws PssInternalException
	{
		UpdatesList versions = new UpdatesList();
		UpdatesList updates = new UpdatesList();

		for (Update update : m_updates)
		{
			// Hidden updates are left out of both lists; the rest split into upgrades, passed as
			// versions, and ordinary updates.
			if (update.getManifest().isHidden())
				continue;

			if (update.getManifest().getVersions().isUpgrade())
				versions.add(update);
			else
				updates.add(update);
		}

		return new UpdatesCombo(versions, updates);
	}
}
