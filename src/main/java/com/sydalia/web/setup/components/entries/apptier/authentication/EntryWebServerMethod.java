/*
 * Offers the web server method as a choice from a table instead of free text. buildTable fills two
 * columns: the stored code in web-server-method and its localized label in
 * web-server-method-display. The rows come from FactoryWebServerMethod.getAllTypes. handleDefaults
 * keeps the display default in step with an existing default code, so the label shown matches the
 * preselected method.
 */
package com.sydalia.web.setup.components.entries.apptier.authentication;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.web.setup.components.types.method.FactoryWebServerMethod;
import com.sydalia.web.setup.components.types.method.WebServerMethod;

public class EntryWebServerMethod extends CollectionEntryDetectTable
	{

	public EntryWebServerMethod(SetupProcess process) throws PssInternalException
		{
		super(process);

		}

	@Override
	protected String getRequiredField() throws PssInternalException
		{
		return "web-server-method";
		}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException
		{
		return true;
		}


	@Override
	protected void handleDefaults() throws PssInternalException
		{
		UiLanguage language = new UiLanguage(getParameters());
		// A null or empty default code leaves the display default untouched, because getByName is
		// reached only for a real name.
		String method = getDefaults().getParameterValue("web-server-method");
		
		if ((method != null) && (method.length() != 0))
			{
			// For a default code M, this stores the localized text of M under
			// web-server-method-display, the same column name setNames uses below.
			getDefaults().setDefaultValue(getRequiredField() + "-display",
			        new FactoryWebServerMethod().getByName(method).getResourceText(language));
			}
		}
	
	
	@Override
	protected void buildTable() throws PssInternalException
		{
		UiLanguage language = new UiLanguage(getParameters());
		
		// The first name holds the code saved as the parameter value and the second holds the
		// label, matching the order of addRow's arguments.
		setNames(getRequiredField(), getRequiredField()+"-display");
		
		// One row is added per type, in the order the factory returns them, each keyed by its
		// code.
		for (WebServerMethod method : new FactoryWebServerMethod().getAllTypes())
			{
			addRow(method.getCode(), method.getResourceText(language));
			}		
		}
	}
