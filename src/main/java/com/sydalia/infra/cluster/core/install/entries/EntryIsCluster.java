/*
 * Detects the "is-cluster" field, with subclasses reporting whether clustering is supported at
 * all. When it is not supported, the value is fixed to "false" and the entry is disabled. When it
 * is supported, getValue returns null and enabling falls back to the inherited check.
 */
package com.sydalia.infra.cluster.core.install.entries;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntryIsCluster extends CollectionEntryDetectOneField
{
	protected abstract boolean isClusterSuppported() throws PssInternalException;

	public EntryIsCluster(SetupProcess p_setupProcess) throws PssInternalException
	{
		super(p_setupProcess);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.HIGH;
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "is-cluster";
	}
	
	@Override
	protected String getValue() throws PssInternalException
	{
		if (!isClusterSuppported())
			return Boolean.toString(false);
		// Null supplies no fixed value, leaving the field to the inherited detection.
		return null;
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		if (!isClusterSuppported())
			return false;
		return super.isEnabled();
	}
	
}
