package com.sydalia.infra.update.core.prerequisite;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.server.ServerAndUpdateNode;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * An update prerequisite is a relationship between updates. If a relationship exists between two updates, it must be met in order to proceed with installing the suitable update.<br/>
 * In other words, some updates depend on other updates. Since the installation is cumulative, in order to install a single update, we need to take into account all of its prerequisites. If the prerequisite is bundled, it must be applied together with it.<br/>
 * In addition, in some updates dependency, the server is explicitly defined.<br/>
 * In addition to update, environments may also impose prerequisites - this is the way new servers enforce updates. The difference between update dependency and environment dependency is minor: during an environment dependency, only ONE server is modified.
 */
public abstract class UpdatePrerequisite
{
	private static final String ELEMENT_PREREQUISITE = "prerequisite";

	/**
	 * @return if the last approved update of the given update is included in the environment, return the approved this prerequisite requires, meaning either core or the same product.<br/>
	 * otherwise, return null.
	 */
	public abstract ServerAndUpdateNode getPrerequisitesAndUpdateToCumulative(AppliedUpdates appliedUpdates, DbServer dbServer, UpdateCheckedMode mode) throws PssInternalException;

	/**
	 * @return true iff this is a direct bundle, meaning IF this belongs to update X, it should be explicitly applied together with update X.
	 */
	public abstract boolean isDirectBundle() throws PssInternalException;

	/**
	 * Per old/new update id, if this one refers to old update id, replace to new updated id.
	 */
	public abstract void renameAll(UpdateId oldUpdateId, UpdateId newUpdateId);

	/**
	 * @return key of this prerequisite.
	 */
	public String getKey()
	{
		// The key is the concrete class name; subclasses append their own fields, so two
		// prerequisites share a key only when the class and those fields match.
		return this.getClass().getSimpleName();
	}

	@Override
	public String toString()
	{
		return getKey();
	}

	/**
	 * @return xml export of the prerequisite, to write to disk.
	 */
	public Element toXml()
	{
		// The base form is an empty element; subclasses add the text and attributes that
		// FactoryUpdatePrerequisite reads back.
		return new Element(ELEMENT_PREREQUISITE);
	}

}
