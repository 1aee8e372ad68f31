/*
 * Siebel entry that adds nothing to EntryInstanceNameValidate: its constructor only passes the
 * setup process on, so validation is whatever the base class does.
 */
package com.sydalia.siebel.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySiebelInstanceNameValidate extends EntryInstanceNameValidate
{
	public EntrySiebelInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}
}
