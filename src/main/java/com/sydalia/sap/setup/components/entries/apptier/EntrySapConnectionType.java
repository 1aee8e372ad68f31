/*
 * Builds the table behind "sap-connection-type". There is one row per type from SapConnectionType,
 * holding its code, its display text in the current UI language and whether it uses a logon group.
 * The default is the custom application type, and the value stays editable.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.types.SapConnectionType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class EntrySapConnectionType extends CollectionEntryDetectTable 
{
	public EntrySapConnectionType(SetupProcess p_setupProcess) throws PssInternalException 
	{
		super(p_setupProcess);
	}

	@Override
	protected void buildTable() throws PssInternalException 
	{
		UiLanguage l_language = new UiLanguage(getParameters());
		// The column names are the stored field, a display column named by adding "-display", and
		// the logon-group flag; each addRow below gives its values in this order.
		setNames(getRequiredField(), getRequiredField() + "-display", "sap-logon-group-enabled");
		for (SapConnectionType conType : SapConnectionType.getAllTypes())		
		{
			// Boolean.toString gives the text "true" or "false" for the third column.
			addRow(conType.getCode(), conType.getResourceText(l_language), Boolean.toString(conType.isUseLogonGroup()));		
		}
	}
	@Override
	protected void handleDefaults() throws PssInternalException {
		getDefaults().setDefaultValue(getRequiredField(), SapConnectionType.CUSTOM_APPLICATION);
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "sap-connection-type";
	}
    @Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
	    return true;
	}

}
