/*
 * Table-based detector entry for tuxedo-version, where each row pairs a version code from
 * FactoryTuxedoVersion with its display text in the UI language built from the current parameters.
 * handleDefaults fills in tuxedo-version-display from a defaulted tuxedo-version code, so the
 * shown text matches the code.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.versions.FactoryTuxedoVersion;
import com.sydalia.insight.setup.components.types.versions.TuxedoVersion;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class EntryTuxedoVersion extends CollectionEntryDetectTable
{
	public EntryTuxedoVersion(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "tuxedo-version";
	}

	@Override
	protected void buildTable() throws PssInternalException
	{
		// The code goes in the tuxedo-version column and the localized text in
		// tuxedo-version-display, in the same order as the two addRow arguments below.
		setNames("tuxedo-version", "tuxedo-version-display");
		
		FactoryTuxedoVersion factoryInsightTuxedoVersion = new FactoryTuxedoVersion();
		for(TuxedoVersion tuxedoVersion : factoryInsightTuxedoVersion.getAllVersions())
			addRow(tuxedoVersion.getCode(), tuxedoVersion.getResourceText(new UiLanguage(getParameters())));
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException
	{
		String versionCode = getDefaults().getParameterValue("tuxedo-version");
		// With no defaulted version code, the display default is left as it is.
		if(versionCode != null)
		{
			FactoryTuxedoVersion factoryInsightTuxedoVersion = new FactoryTuxedoVersion();
			getDefaults().setDefaultValue("tuxedo-version-display", factoryInsightTuxedoVersion.getVersion(versionCode).getResourceText(new UiLanguage(getParameters())));
		}
	}
	@Override
	protected boolean isAllowEditChange()
	{
		return true;
	}

}
