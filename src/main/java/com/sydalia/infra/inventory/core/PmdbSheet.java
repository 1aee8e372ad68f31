/*
 * Defines the PMDB sheet as a registry sheet with nine columns. Each column pairs a header label
 * with a registry path under the focalpoint database key, and the values are read per node.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.shared.util.exception.PssInternalException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Sheet that collect PMDB info from the server.
 */
public class PmdbSheet extends RegistrySheet
{
	public PmdbSheet(HSSFWorkbook workBook, String sheetName) throws PssInternalException
	{
		super(workBook, sheetName);

		// The order of these calls sets the column order after the leading Node column.
		addParameter("Database Type","/registry/products/pw/focalpoint/database/dbms");
		addParameter("Os Flavor","/registry/products/pw/focalpoint/database/os_flavor");
		addParameter("Version","/registry/products/pw/focalpoint/database/version");
		addParameter("PMDB Server","/registry/products/pw/focalpoint/database/pw_server");
		addParameter("DB Server","/registry/products/pw/focalpoint/database/db_server");
		addParameter("Instance","/registry/products/pw/focalpoint/database/sid");
		addParameter("Database","/registry/products/pw/focalpoint/database/instanceName");
		addParameter("Port","/registry/products/pw/focalpoint/database/port");
		addParameter("PMDB User","/registry/products/pw/focalpoint/database/userid");		
	}
}
