/*
 * Export run for the 2.2 layout: supplies the version 2.2 adapter, crypt and jar locations,
 * archive name and table list file, and runs the base steps in order.
 */
package com.sydalia.portal.dataExport;

import com.sydalia.portal.data.exportActions.ExportAdaptersXml;
import com.sydalia.portal.data.exportActions.ExportCryptFolders;
import com.sydalia.portal.data.exportActions.ExportDBAdapterJars;
import com.sydalia.portal.data.utility.Utils;

public class ExportASD22 extends Export
{
	
	public boolean executeAction()
	{
		m_logger.info("Starting Export ASD 2.2 process");
		boolean success = true;
		// Each step runs only if the previous one succeeded; the first failure skips the rest.
		if(!this.createOutputDir()){
			success = false;
		}else if(!this.copyAdaptersXml()){
			success = false;
		}else if(!this.copyCryptFolders()){
			success = false;
		}else if(!this.copyDBAdapterJars()){
			success = false;
		}else if(!this.exportDbData()){
			success = false;
		}else if(!this.createZipFile()){
			success = false;
		}
		
		// Runs after success or failure so the working folder is removed; its result does not
		// change the returned value.
		this.clean();
		m_logger.info("Export ASD 2.2 succeeded");
		return success;
	}

	protected String getAdaptersXmlLocation()
	{
		return ExportAdaptersXml.V2_2_ADAPTERS_XML_LOCATION;
	}

	protected String getCryptFolderLocation()
	{
		return ExportCryptFolders.V85_DATA_SOURCES_FOLDER;
	}

	protected String getDBAdapterJarsFolder()
	{
		return ExportDBAdapterJars.V2_2_DB_ADAPTER_JARS_LOCATION;
	}

	protected String getZipFileName()
	{
		return Utils.EXPORT_V22_ZIP_FILE_NAME;
	}
	protected String getDBTablesFile()
	{
		return "TablesNames-4.2.2.properties";
	}
	
}
