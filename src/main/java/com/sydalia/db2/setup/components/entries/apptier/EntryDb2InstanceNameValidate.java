/*
 * Binds the framework's instance-name validation entry to DB2 without change, so
 * EntryInstanceNameValidate does all the checking.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2InstanceNameValidate extends EntryInstanceNameValidate
{

	public EntryDb2InstanceNameValidate(SetupProcess process)throws PssInternalException 
	{
		super(process);
	}

}
