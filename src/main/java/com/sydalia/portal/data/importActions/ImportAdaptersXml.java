/*
 * Merges data sources from an imported adapters XML file into the server's current adapters XML
 * and writes the result back to the current file's path. getUpdatedAdapterXML loads both files,
 * merges three adapter names in a fixed order and returns a copy of the merged root. executeAction
 * writes that copy and turns any exception into false.
 */
package com.sydalia.portal.data.importActions;

import com.sydalia.portal.data.utility.AdaptersUtil;
import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.data.utility.Utils;
import com.sydalia.shared.util.upgrade.UpgradeProxyParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ImportAdaptersXml implements UtilityAction {
	private static final Logger m_loggerImportAdaptersXml = Logger.getLogger(ImportAdaptersXml.class.getName());

	public boolean executeAction() {
		try {
			Utils.writeXMLToFile(getUpdatedAdapterXML(),
					Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
			return true;
		} catch (Exception e) {
			m_loggerImportAdaptersXml.error("Couldn't save adapter XML file", e);
			return false;
		}
	}

	/*
	 * This method merges the data sources of the imported adapters file into
	 * the current adapters xml.
	 * 
	 * @return Root element of the adapters xml.
	 */
	private Element getUpdatedAdapterXML() throws Exception{

		AdaptersUtil adaptersUtilCurrent = new AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
		AdaptersUtil adaptersUtilImport = new AdaptersUtil(Utils.STR_ABS_PRECISE_IMPORT_ADAPTERS_FILE_PATH);
		
		String GUI_URL;
		try {
			UpgradeProxyParameters m_upgradeProxyParameters = new UpgradeProxyParameters();
			GUI_URL = m_upgradeProxyParameters.getTomcatUrl();
		} catch (Exception e) {
			// This fallback URL is used when the upgrade parameters cannot supply one.
			GUI_URL = "http://localhost:20790";
		}
		
		updatedDatasourcesElement("i3v85",adaptersUtilCurrent,adaptersUtilImport,GUI_URL);
		updatedDatasourcesElement("DBAdapter",adaptersUtilCurrent,adaptersUtilImport,GUI_URL);
		updatedDatasourcesElement("i3v8",adaptersUtilCurrent,adaptersUtilImport,GUI_URL);
	
		m_loggerImportAdaptersXml.debug("Final adapter xml:\n " + new XMLOutputter().outputString(adaptersUtilCurrent.getAdaptersXML()));
	
		// A clone is returned so the element written out has no parent document.
		return (Element) adaptersUtilCurrent.getAdaptersXML().clone();
	}

	/**
	 * Adds each imported data source of adapterName to that adapter in the current XML, unless its
	 * i3Server and i3Port match a data source of the current i3v9 adapter or its name already
	 * exists under the target adapter. If the import has no data sources for the name, nothing
	 * changes.
	 */
	private void updatedDatasourcesElement(String adapterName, AdaptersUtil adaptersUtilCurrent,AdaptersUtil adaptersUtilImport,String GUI_URL) {

			List<Element> importDatasourcesElement= adaptersUtilImport.getDataSourcesForAdapter(adapterName);
			List<Element> currentDatasourcesElement= adaptersUtilCurrent.getDataSourcesForAdapter("i3v9");
			if(importDatasourcesElement!=null){
				Element currentAdapterElement =adaptersUtilCurrent.getSingleAdapter(adapterName).getChild("data-sources");
				// The name list is built once before the loop, so two imported entries with the
				// same new name are both added.
				List<String> datasourceNames=getListOfDatasourcesName(currentAdapterElement);

				for (Element datasource : importDatasourcesElement) {

					m_loggerImportAdaptersXml.debug("Datasource added to "+adapterName+":\n "+ new XMLOutputter().outputString(datasource));
					// The clone is added rather than the original, because a JDOM element cannot
					// belong to two documents.
					Element datasourceElement = (Element) datasource.clone();
					boolean dataSourceEquals=false;
					for(Element currentDatasource:currentDatasourcesElement){
						String host85 = adaptersUtilImport.getParameterValueByID(datasourceElement, "i3Server");
						String port85 = adaptersUtilImport.getParameterValueByID(datasourceElement, "i3Port");

						String host9 = adaptersUtilImport.getParameterValueByID(currentDatasource, "i3Server");
						String port9 = adaptersUtilImport.getParameterValueByID(currentDatasource, "i3Port");

						if(host85.equals(host9) && port85.equals(port9)){
							dataSourceEquals=true;
							break;
						}
					}

					if(!dataSourceEquals && !datasourceNames.contains(datasourceElement.getAttributeValue("name"))){
						dataSourceEquals=false;
						currentAdapterElement.addContent(datasourceElement);
					
					}
				}
			}
	}
	
	/**
	 * Collects the name attribute of each child of a data-sources element, in document order.
	 */
	private List<String> getListOfDatasourcesName(Element datasources){
		List<String> datasourcesName =new ArrayList<String>();
		
		List datasourceslist=datasources.getChildren();
		for(Object datasourceObj: datasourceslist){
			Element datasource=(Element)datasourceObj;
			datasourcesName.add(datasource.getAttributeValue("name"));
		}
		return datasourcesName;
	}

}
