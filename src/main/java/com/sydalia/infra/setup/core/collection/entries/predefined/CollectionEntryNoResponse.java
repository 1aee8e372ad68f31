/*
 * Adapts CollectionEntry for entries that only perform an action or a check: subclasses implement
 * execute(), and invoke() runs it and always returns a null Element, so such entries never produce
 * response content.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class CollectionEntryNoResponse extends CollectionEntry {

	public CollectionEntryNoResponse(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
	}

	protected abstract void execute() throws PssInternalException;

	@Override
	public Element invoke() throws PssInternalException {
		execute();
		return null;
	}
}
