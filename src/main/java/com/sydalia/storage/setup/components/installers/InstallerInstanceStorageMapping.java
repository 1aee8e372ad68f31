/*
 * An instance installer for storage mapping that does no registry work and takes the vendor from
 * the storage-type parameter. On removal it first reports the instance's usage as false through
 * StorageInstances, then lets the superclass carry out the rest of the database removal.
 */
package com.sydalia.storage.setup.components.installers;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.instance.StorageInstances;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInstanceStorageMapping extends InstallerInstance {

	public InstallerInstanceStorageMapping( SetupProcess setupProcess ) throws PssInternalException {
		super( setupProcess );
	}

	@Override
	protected void registryAdd() throws PssInternalException {
		// nothing to do
	}

	@Override
	protected void registryRemove() throws PssInternalException {
		// nothing to do
	}

	@Override
	protected void registryEdit() throws PssInternalException {
		// nothing to do
	}

	@Override
	protected void dbRemove() throws PssInternalException {

		// remove usage

		SetupProcessTier process = ( SetupProcessTier ) getSetupProcess();

		DbInstance dbInstance = process.getDbInstance();

		// This runs before super.dbRemove, so the usage report is already made even if the
		// superclass removal fails.
		new StorageInstances( dbInstance ).reportUsage( false );

		// call super

		super.dbRemove();
	}


	@Override
	protected String getInstanceVendor() throws PssInternalException {

		// This is the storage-type code, which EntryStorageType fixes to its single table row.
		String vendor = getParameters().getParameterValue( "storage-type", true );

		return vendor;
	}

}
