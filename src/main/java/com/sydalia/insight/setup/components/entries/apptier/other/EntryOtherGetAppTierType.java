/*
 * Offers the Other app tier types as a two-column table of code and localized label, both built
 * from FactoryOtherAppTierType. buildTable lists every type. handleDefaults derives the display
 * default from an existing other-apptier-type default, so the two columns stay in step.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.apptiertype.FactoryOtherAppTierType;
import com.sydalia.insight.setup.components.types.apptiertype.OtherAppTierType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class EntryOtherGetAppTierType extends CollectionEntryDetectTable {

	public EntryOtherGetAppTierType(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "other-apptier-type";
	}

	@Override
	protected void buildTable() throws PssInternalException {
		// The value column receives the type code and the display column the localized text,
		// matching the argument order of addRow.
		setNames("other-apptier-type", "other-apptier-type-display");
		UiLanguage language = new UiLanguage(getParameters());
		for (OtherAppTierType apptierType : new FactoryOtherAppTierType().getAllTypes()) {
			addRow(apptierType.getCode(), apptierType.getResourceText(language));
		}
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		UiLanguage language = new UiLanguage(getParameters());
		String appTierType = getDefaults().getParameterValue("other-apptier-type");
		// With no type default stored, the display default is left untouched.
		if (appTierType != null) {
			String displayResource = new FactoryOtherAppTierType().getByName(appTierType).getResourceText(language);
			getDefaults().setDefaultValue("other-apptier-type-display", displayResource);
		}
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

}
