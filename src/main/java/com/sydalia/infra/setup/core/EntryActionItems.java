/*
 * Supplies the "action-items" field of a setup collection, whose default value is the given action
 * items rendered as text in the UI language built from the current parameters. The static helper
 * wraps the items in a throwaway instance with a dummy process and fresh defaults, so the field
 * can be produced outside a real setup run and appended to a GUI response.
 */
package com.sydalia.infra.setup.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

public class EntryActionItems extends CollectionEntryDetectOneField {
	public static final String ACTION_ITEMS = "action-items";

	private ActionItems m_items;

	public EntryActionItems(SetupProcess process, ActionItems items) throws PssInternalException {
		super(process);
		m_items = items;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return ACTION_ITEMS;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		UiLanguage uiLanguage = new UiLanguage(getParameters());
		String text = m_items.getTextOldFormat(uiLanguage, true);
		// The rendered text is stored as the default of the field named by getRequiredField, which
		// is "action-items".
		getDefaults().setDefaultValue(getRequiredField(), text);
	}

	public static void addActionItemsForGuiInResponse(ActionItems items, Element response)
			throws PssInternalException {
		// prepare instance
		SetupProcess process = new SetupProcessDummy(null);
		EntryActionItems instance = new EntryActionItems(process, items);
		// handleDefaults writes through getDefaults(), so an empty Defaults is attached before
		// invoke builds the field.
		instance.setDefaults(new Defaults());
		// add the field to the response
		response.addContent(instance.invoke());
	}
}
