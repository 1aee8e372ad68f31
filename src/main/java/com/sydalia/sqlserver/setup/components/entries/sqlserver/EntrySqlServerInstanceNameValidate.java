/*
 * Instance-name validation for SQL Server. It keeps the parent's rules, adds the comma to the
 * allowed special characters, and reports UiMessage 17669 on failure.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.List;

public class EntrySqlServerInstanceNameValidate extends EntryInstanceNameValidate
{
	public EntrySqlServerInstanceNameValidate(SetupProcess setupProcess)  throws PssInternalException
	{
		super(setupProcess);
	}
	@Override
	protected UiMessage getUiValidationErrorMessage()
	{
		return new UiMessage(17669, "invalid instance name");
	}
	@Override
	protected List<Character> getValidSpecialChars()
	{
		List<Character> ch=super.getValidSpecialChars();
	    // The comma is added to the list returned by the parent, so every character the parent
	    // allows stays allowed.
	    ch.add(Character.valueOf(','));
		return ch;
	}
}
