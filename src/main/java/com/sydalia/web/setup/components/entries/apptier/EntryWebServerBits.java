/*
 * Offers a table of web server bit options and stores the chosen code in web-server-bits, with a
 * localized label in web-server-bits-display. The entry is enabled only for the APACHE and IPLANET
 * web type codes, and is mandatory only for them when the base entry is. EntryWebPorts later
 * passes the value to its detection script.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.web.setup.components.types.WebServerTypeCode;
import com.sydalia.web.setup.components.types.bits.FactoryWebServerBits;
import com.sydalia.web.setup.components.types.bits.WebServerBits;

public class EntryWebServerBits extends CollectionEntryDetectTable {

	public EntryWebServerBits(SetupProcess parent) throws PssInternalException {
		super(parent);	
		addScope("web-type");
		
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-server-bits";
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		UiLanguage lang = new UiLanguage(getParameters());
		// Only an existing non-empty default gets a display label; null or an empty string leaves
		// the display default untouched. getByName maps the stored name back to its bits type to
		// fetch the label.
		String bits=getDefaults().getParameterValue("web-server-bits");
		if (bits!=null && bits.length()!=0)
		getDefaults().setDefaultValue(getRequiredField() + "-display", new FactoryWebServerBits().getByName(bits).getResourceText(lang));		
	}
	
	@Override
	protected void buildTable() throws PssInternalException {
		UiLanguage lang = new UiLanguage(getParameters());
		// Column order matters: each row added below is (code, localized text), matching these two
		// names.
		setNames(getRequiredField(), getRequiredField() + "-display");
		
		for (WebServerBits bits : new FactoryWebServerBits().getAllTypes()) 
		{
			addRow(bits.getCode(), bits.getResourceText(lang));

		}
	}

	public boolean isMandatory() throws PssInternalException
	{		
		return super.isMandatory() && ( WebServerTypeCode.APACHE.equals(getParameters().getParameterValue("web-type", true)) 
				|| WebServerTypeCode.IPLANET.equals(getParameters().getParameterValue("web-type", true)));		
	}
	
	protected boolean isEnabled() throws PssInternalException
	{	
		if (!super.isEnabled())
			return false;
		
		String webType=getParameters().getParameterValue("web-type", true);
		
		return (WebServerTypeCode.APACHE.equals(webType) || WebServerTypeCode.IPLANET.equals(webType));
		
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}
	
}
