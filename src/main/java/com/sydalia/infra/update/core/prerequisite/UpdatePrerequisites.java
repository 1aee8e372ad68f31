package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Contains all prerequisites for a single update.
 */
public class UpdatePrerequisites extends LinkedList<UpdatePrerequisite>
{
	private static final String ELEMENT_PREREQUISITES = "prerequisites";

	/**
	 * Allocates an empty set of prerequisites.
	 */
	public UpdatePrerequisites()
	{

	}

	/**
	 * Allocates prerequisites from xml element.
	 */
	public UpdatePrerequisites(Element manifest) throws PssInternalException
	{
		Element requisites = manifest.getChild(ELEMENT_PREREQUISITES);

		if (requisites == null)
			return;

		// Every child element is read as a prerequisite, whatever its name, and any failure in the
		// factory aborts loading the whole manifest.
		for (Object child : requisites.getChildren())
		{
			Element childXml = (Element)child;
			add(FactoryUpdatePrerequisite.produce(childXml));
		}
	}

	/**
	 * @return the prerequisites whose direct bundle flag matches the given one.
	 */
	public UpdatePrerequisites getPrerequisitesBundle(boolean isBundled) throws PssInternalException
	{
		UpdatePrerequisites requisites = new UpdatePrerequisites();

		for (UpdatePrerequisite requisite : this)
		{
			// isDirectBundle is true only for UpdatePrerequisiteBundle, so passing true yields
			// bundles and false yields dynamic and mandatory ones.
			if (isBundled == requisite.isDirectBundle())
				requisites.add(requisite);
		}

		return requisites;
	}
	
	/**
	 * @return prerequisites xml.
	 */
	public Element toXml()
	{
		Element root = new Element(ELEMENT_PREREQUISITES);
		
		for (UpdatePrerequisite prerequisite : this)
			root.addContent(prerequisite.toXml());
					
		return root;
	}

	/**
	 * Return true iff this update is considered to be a main bundle, namely it has prerequisites that claim it can only be applied via the given bundle.
	 */
	public boolean isMainBundleForAny()
	{
		for (UpdatePrerequisite prerequisite : this)
		{
			// Mandatory prerequisites carry no update and are never counted here.
			if (prerequisite instanceof UpdatePrerequisiteAnotherUpdate)
			{
				UpdatePrerequisiteAnotherUpdate anotherUpdate = (UpdatePrerequisiteAnotherUpdate)prerequisite;

				if (anotherUpdate.isSubUpdate())
					return true;
			}
		}

		return false;
	}

	/**
	 * @return true iff this update is the main bundle for the given update.
	 */
	public boolean isMainBundleFor(Update update)
	{
		for (UpdatePrerequisite prerequisite : this)
		{
			if (prerequisite instanceof UpdatePrerequisiteAnotherUpdate)
			{
				UpdatePrerequisiteAnotherUpdate anotherUpdate = (UpdatePrerequisiteAnotherUpdate)prerequisite;

				if (anotherUpdate.isSubUpdate() && anotherUpdate.getUpdateId().equals(update.getId()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Dump to String.
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();

		for (UpdatePrerequisite prerequisite : this)
			result.append(prerequisite.toString() + "\n");

		return result.toString();		
	}

	/**
	 * @return true iff we require the given update.
	 */
	public boolean requires(UpdateId updateId, boolean onlyAsSubUpdate)
	{
		for (UpdatePrerequisite prerequisite : this)
		{
			if (prerequisite instanceof UpdatePrerequisiteAnotherUpdate)
			{
				UpdatePrerequisiteAnotherUpdate anotherUpdate = (UpdatePrerequisiteAnotherUpdate)prerequisite;

				if (anotherUpdate.getUpdateId().equals(updateId))
				{
					// With onlyAsSubUpdate, a match that is not a sub-update does not end the
					// search; a later entry for the same id may still qualify.
					if (onlyAsSubUpdate)
					{
						if (anotherUpdate.isSubUpdate())
							return true;
					}
					else
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * @return true iff bundling is allowed w.r.t. to the given update.
	 */
	public boolean isBundlingAllowed(UpdateId other) throws PssInternalException
	{
		for (UpdatePrerequisite prerequisite : this)
		{
			if (prerequisite instanceof UpdatePrerequisiteDynamic)
			{
				UpdatePrerequisiteDynamic otherPrerequisite = (UpdatePrerequisiteDynamic)prerequisite;

				// Any single dynamic entry for the update that forbids bundling wins. Bundle
				// entries and an absence of entries both allow bundling.
				if (otherPrerequisite.getUpdateId().equals(other) && !otherPrerequisite.isBundleAllowed())
					return false;
			}
		}

		return true;
	}

	/**
	 * Per old/new update id, if this one refers to old update id, replace to new updated id.
	 */
	public void renameAll(UpdateId oldUpdateId, UpdateId newUpdateId) throws PssInternalException
	{
		for (UpdatePrerequisite requisite : this)
			requisite.renameAll(oldUpdateId, newUpdateId);
	}

}
