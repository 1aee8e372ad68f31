/*
 * Wraps one Update with a checked mode, such as EXPLICIT, IMPLICIT or NOT_APPLIED, that records
 * how the update was selected. Instances are built directly or from an XML element holding an
 * update id and a mode, and can be written out as a parameters row that also carries the product
 * text. getRequiredApplies walks the prerequisite graph twice, once for direct-bundle
 * prerequisites marked EXPLICIT and once for the others marked IMPLICIT. getUpdatesRequireThis
 * runs the same resolution in reverse to find checked entries that depend on this one. Equality,
 * hashing and ordering look at the update alone.
 */
package com.sydalia.infra.update.core.applied;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisite;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisiteAnotherUpdate;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisiteDynamic;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.infra.update.core.server.ServerUpdatePairList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import org.jdom.Element;

public class AppliedUpdate implements Comparable<AppliedUpdate>
{
	public static final String				MODE			= "mode";
	public static final String				UPDATE_ID		= "update-id";
	public static final String				PRODUCT			= "product";
	private Update							m_update;
	// TODO: include here flag about checked value
	private UpdateCheckedMode				m_mode;

	public AppliedUpdate(Update update, UpdateCheckedMode mode)
	{
		m_update = update;
		m_mode = mode;
	}

	/**
	 * Both update-id and mode children are mandatory; the update is loaded by id through
	 * UpdateLoader and the mode text is converted with UpdateCheckedMode.produce.
	 */
	public AppliedUpdate(Element xml) throws PssInternalException
	{
		String updateId = XmlUtility.getChildTextMandatory(xml, AppliedUpdate.UPDATE_ID);
		String mode = XmlUtility.getChildTextMandatory(xml, AppliedUpdate.MODE);

		m_update = UpdateLoader.loadUpdate(new UpdateId(updateId));

		m_mode = UpdateCheckedMode.produce(mode);
	}

	public Element toXml(final UiLanguage language) throws PssInternalException
	{
		// convert parameters
		Parameters parameters = new Parameters();

		// get general information about the apllied updates
		parameters.setParameter(AppliedUpdate.UPDATE_ID, m_update.getId().toString());
		parameters.setParameter(AppliedUpdate.MODE, m_mode);

		// add more information
		String product = m_update.getResources().getProduct().getResourceText(language);
		// The product text is resolved in the caller's language, so the output differs per UI
		// language.
		parameters.setParameter(AppliedUpdate.PRODUCT, product);

		// convert to XML
		return ParametersXml.toXml(parameters, "row", XmlSyntax.ROWSET);
	}

	/**
	 * Merges another entry's mode into this one without ever lowering it: EXPLICIT always wins,
	 * and IMPLICIT only replaces NOT_APPLIED. Example: this IMPLICIT with other NOT_APPLIED stays
	 * IMPLICIT, and this NOT_APPLIED with other IMPLICIT becomes IMPLICIT.
	 */
	public void updateApplyType(AppliedUpdate otherAppliedUpdate)
	{
		if (otherAppliedUpdate.m_mode.equals(UpdateCheckedMode.EXPLICIT))
		{
			m_mode = UpdateCheckedMode.EXPLICIT;
		}
		else if (otherAppliedUpdate.m_mode.equals(UpdateCheckedMode.IMPLICIT) && m_mode.equals(UpdateCheckedMode.NOT_APPLIED))
		{
			m_mode = UpdateCheckedMode.IMPLICIT;
		}
	}

	private AppliedUpdate getRequiredApplies(AppliedUpdates includedAndNew, boolean isCollectDirectBundle, UpdatePrerequisite requisiteBase) throws PssInternalException
	{
		// Only prerequisites that name another update can produce an entry; other kinds yield
		// null.
		if (!(requisiteBase instanceof UpdatePrerequisiteAnotherUpdate))
		{
			return null;
		}

		UpdatePrerequisiteAnotherUpdate requisite = (UpdatePrerequisiteAnotherUpdate) requisiteBase;

		// add only if this is not included/or new
		Update updateRequired = UpdateLoader.loadUpdate(requisite.getUpdateId());
		if (!isAddRequiredApply(isCollectDirectBundle, updateRequired, requisite))
		{
			return null;
		}

		// if by chance this is requiring update is already include as explicit - no need to also include as implicit/explicit
		UpdateCheckedMode mode;
		if (isCollectDirectBundle)
		{
			mode = UpdateCheckedMode.EXPLICIT;
		}
		else
		{
			mode = UpdateCheckedMode.IMPLICIT;
		}

		AppliedUpdate existingAppliedUpdate = includedAndNew.getNewestIncludedUpdate(updateRequired, true, false);
		if (existingAppliedUpdate == null)
		{
			// not already requested

			UpdateId wanted = KnownUpdates.getInstance().getNewest(requisite.getUpdateId());
			updateRequired = UpdateLoader.loadUpdate(wanted);

			return new AppliedUpdate(updateRequired, mode);
		}

		// handle re-requiring of existing update
		if (isCollectDirectBundle && !existingAppliedUpdate.m_mode.equals(UpdateCheckedMode.EXPLICIT))
		{
			// need to update type to explicit
			return new AppliedUpdate(updateRequired, mode);
		}

		return null;
	}

	private boolean isAddRequiredApply(boolean isCollectDirectBundle, Update updateRequired, UpdatePrerequisiteAnotherUpdate requisite) throws PssInternalException
	{
		// A dynamic prerequisite that disallows bundling is never added in either pass. Otherwise
		// direct-bundle prerequisites are always added, and the others only when the reapply-force
		// registry setting is on or the update is not installed on every proxy server.
		if (requisite instanceof UpdatePrerequisiteDynamic)
		{
			UpdatePrerequisiteDynamic dynamic = (UpdatePrerequisiteDynamic) requisite;
			if (!dynamic.isBundleAllowed())
			{
				return false;
			}
		}
		if (isCollectDirectBundle)
		{
			return true;
		}

		// include only if not(fully installed)
		if (UpdateRegistrySettings.getInstance().getSettingBoolean("reapply-force"))
		{
			return true;
		}
		if (!updateRequired.isInstalledOnAllProxysServers())
		{
			return true;
		}

		return false;
	}

	private AppliedUpdates getRequiredApplies(AppliedUpdates includedAndNew, boolean isCollectDirectBundle, Update currentUpdate) throws PssInternalException
	{
		AppliedUpdates updates = new AppliedUpdates();

		// getPrerequisitesBundle picks this pass's prerequisites by the flag; each non-null result
		// is logged and collected.
		for (UpdatePrerequisite requisite : currentUpdate.getManifest().getPrerequisites().getPrerequisitesBundle(isCollectDirectBundle))
		{
			AppliedUpdate addedAppliedUpdate = getRequiredApplies(includedAndNew, isCollectDirectBundle, requisite);
			if (addedAppliedUpdate != null)
			{
				UpdateLogger.fine("adding required update " + addedAppliedUpdate + " for update " + currentUpdate);
				updates.addUpdate(addedAppliedUpdate, true);
			}
		}
		return updates;
	}

	private AppliedUpdates getRequiredApplies(AppliedUpdates includedAndNew, boolean isCollectDirectBundle) throws PssInternalException
	{
		AppliedUpdates updates = new AppliedUpdates();

		// TODO: simplify following code using AppliedUpdates
		UpdatesIds toResolve = new UpdatesIds();
		UpdatesIds resolved = new UpdatesIds();
		toResolve.add(m_update.getId());

		// Worklist walk: each id taken is resolved, moved to resolved, and its requirements are
		// queued unless already resolved, so a cycle such as A requires B requires A ends once
		// both are visited. Only ids that produced an entry are followed, so a filtered-out
		// requirement's own prerequisites are not explored through it.
		while (!toResolve.isEmpty())
		{
			// next to resolve
			UpdateId currentId = toResolve.iterator().next();

			// resolve single
			Update currentUpdate = UpdateLoader.loadUpdate(currentId);
			AppliedUpdates currentRequirements = getRequiredApplies(includedAndNew, isCollectDirectBundle, currentUpdate);

			updates.addUpdates(currentRequirements, true);

			// finalize this iteration
			resolved.add(currentId);
			toResolve.remove(currentId);

			for (UpdateId newRequired : currentRequirements.getUpdatesIds())
			{
				if (resolved.contains(newRequired))
				{
					continue;
				}

				toResolve.add(newRequired);
			}
		}

		return updates;
	}

	public AppliedUpdates getRequiredApplies(AppliedUpdates includedAndNew) throws PssInternalException
	{
		AppliedUpdates updates = new AppliedUpdates();
		// The explicit pass runs first, and both passes see the same includedAndNew, so the
		// implicit pass does not see what the explicit pass found.
		updates.addUpdates(this.getRequiredApplies(includedAndNew, true), true);
		updates.addUpdates(this.getRequiredApplies(includedAndNew, false), true);
		return updates;
	}

	public Update getUpdate()
	{
		return m_update;
	}

	public ServerUpdatePairList getServers() throws PssInternalException
	{
		// A NOT_APPLIED entry contributes no servers. Otherwise the update's servers are listed:
		// checked where possible for EXPLICIT, and all unchecked for any other mode.
		if (m_mode.equals(UpdateCheckedMode.NOT_APPLIED))
		{
			return new ServerUpdatePairList();
		}
		ServerUpdatePairList updateServers = m_update.getServersPerUpdate(null);
		if (m_mode.equals(UpdateCheckedMode.EXPLICIT))
		{
			// if explicit - set all servers checked
			updateServers.setCheckedIfPossible();
		}
		else
		{
			// if non explicit - uncheck entire list
			updateServers.setChecked(false);
		}
		return updateServers;
	}

	// override equals
	@Override
	public boolean equals(Object object)
	{
		return equals((AppliedUpdate) object);
	}

	/**
	 * Mode is ignored, so the same update in EXPLICIT and IMPLICIT mode compares equal.
	 */
	public boolean equals(AppliedUpdate other)
	{
		return m_update.equals(other.m_update);
	}

	@Override
	public int hashCode()
	{
		return m_update.hashCode();
	}

	@Override
	public String toString()
	{
		return m_update.toString() + " mode=" + m_mode;
	}

	public boolean isChecked()
	{
		return m_mode.isChecked();
	}

	public AppliedUpdates getUpdatesRequireThis(AppliedUpdates allToRemove, AppliedUpdates appliedUpdates) throws PssInternalException
	{
		AppliedUpdates usingUpdates = new AppliedUpdates();

		boolean foundUsing;
		// Repeats full passes over appliedUpdates until one adds nothing, skipping unchecked
		// entries, entries already found and entries in allToRemove. The result holds the checked
		// entries whose resolved requirements include this update.
		do
		{
			foundUsing = false;

			for (AppliedUpdate existingUpdate : appliedUpdates)
			{
				// already calculated?
				if (!existingUpdate.isChecked() || usingUpdates.contains(existingUpdate) || allToRemove.contains(existingUpdate))
				{
				}
				else
				{
					// check if requiring this update
					if (existingUpdate.isRequiring(this))
					{
						foundUsing = true;
						usingUpdates.add(existingUpdate);
					}
				}
			}
		}
		while (foundUsing);

		return usingUpdates;
	}

	/**
	 * Requirements are resolved against an empty collection, so nothing counts as already
	 * included, though installation state still filters the implicit pass. A match is either the
	 * same update or one for which the target reports isCumulativeNewerFor.
	 */
	private boolean isRequiring(AppliedUpdate checkForRequiring) throws PssInternalException
	{
		AppliedUpdates empty = new AppliedUpdates();
		for (AppliedUpdate myRequirement : getRequiredApplies(empty))
		{
			if (checkForRequiring.getUpdate().equals(myRequirement.getUpdate()))
			{
				return true;
			}
			if (checkForRequiring.getUpdate().isCumulativeNewerFor(myRequirement.getUpdate()))
			{
				return true;
			}
		}
		return false;
	}

	public void setMode(UpdateCheckedMode mode)
	{
		m_mode = mode;
	}

	public UpdateCheckedMode getMode()
	{
		return m_mode;
	}

	/**
	 * Keeps the mode; since equals, hashCode and compareTo follow m_update, the entry's identity
	 * changes with it.
	 */
	public void refresh(Update update)
	{
		m_update = update;
	}

	@Override
	public int compareTo(AppliedUpdate other)
	{
		return m_update.compareTo(other.m_update);
	}

	/**
	 * Only the wrapper is new; the clone shares the same Update object and copies the mode.
	 */
	public AppliedUpdate deepClone()
	{
		return new AppliedUpdate(m_update, m_mode);
	}
}
