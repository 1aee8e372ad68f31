/*
 * Collection entry for the web app-tier name. It adds a static default-name rule that returns
 * "Web_PeopleSoft" for PeopleSoft applications and otherwise uses EntryTierName's default.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.types.WebApplicationTypeEnum;

public class EntryWebAppTierName extends EntryTierName {

	public EntryWebAppTierName(SetupProcess process) throws PssInternalException {
		super(process);
	}
	
	public static String getDefaultApptierName(SetupProcessTier process) throws PssInternalException {
		// The web-application-used value is read with the false flag. When it does not match
		// PEOPLESOFT, the base rule decides the name.
		String applicationTypeValue = process.getParameters().getParameterValue("web-application-used", false);
		if (WebApplicationTypeEnum.PEOPLESOFT.equals(applicationTypeValue)) {
			return "Web_PeopleSoft";
		}
		return EntryTierName.getDefaultApptierName(process);
	}
	
}
