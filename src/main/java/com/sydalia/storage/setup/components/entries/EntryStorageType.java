/*
 * A detection-table entry for the storage-type parameter. It offers exactly one row and defaults
 * to that row. The entry is disabled and edits are not allowed, so the value stays fixed at that
 * choice.
 */
package com.sydalia.storage.setup.components.entries;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.storage.setup.components.types.StorageType;

public class EntryStorageType extends CollectionEntryDetectTable {

	public EntryStorageType( SetupProcess setupProcess ) throws PssInternalException {
		super( setupProcess );
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "storage-type";
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return false;
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		return false;
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// The default is the same constant as the only row added in buildTable, so the default is
		// always a listed choice.
		getDefaults().setDefaultValue( getRequiredField(), StorageType.EMC );
	}

	@Override
	protected void buildTable() throws PssInternalException {

		UiLanguage language = new UiLanguage( getParameters() );

		// The code goes in storage-type and the localized text in storage-type-display; the
		// language comes from the current parameters.
		setNames( getRequiredField(), getRequiredField() + "-display" );

		addRow( StorageType.EMC.getCode(), StorageType.EMC.getResourceText( language ) );

	}

}
