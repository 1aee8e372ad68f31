package com.sydalia.portal.data.utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Reads and writes the adapters XML; changes live in memory until saveAdaptersXML is called.
 */
public class AdaptersUtil {
	
	public final String DATA_SOURCE_PARAMETER = "dataSource";
	
	/** Holds value of property adaptersXML. */
	private Element m_adaptersXML;

	/** Holds value of property adaptersXMLFilePath. */
	private String adaptersXMLFilePath;
	
	private static final Logger m_loggerAdaptersUtil = Logger.getLogger(AdaptersUtil.class.getName());



	public AdaptersUtil(String adaptersXMLFilePath) {
		this.adaptersXMLFilePath = adaptersXMLFilePath;
		m_adaptersXML = Utils.getXmlElementFromFile(adaptersXMLFilePath);
	}

	public void reload() {
		// Re-reads the adapters XML from the file path given to the constructor.
		m_adaptersXML = Utils.getXmlElementFromFile(adaptersXMLFilePath);
	}

	/** Getter for property adaptersXML.
	 * @return Value of property adaptersXML.
	 */
	public Element getAdaptersXML() {
		return m_adaptersXML;
	}
	
	/**
	 * 
	 * @param adapterPath - path to different adapter file.
	 */
	public Element getAdaptersXML(String adapterPath) {
		// This also replaces the cached root, so later calls without a path use this file.
		m_adaptersXML = Utils.getXmlElementFromFile(adapterPath);
		return m_adaptersXML;
	}

	/**************************getAdaptersList************************************
	 * 
	 * 		Return a list of all the adapters defined in adapters.xml
	 */
	public List<Element> getAdaptersList() {
		return getAdaptersXML().getChildren();		
	}
	
	/**************************getSingleAdapter************************************
	 * 
	 * 		Return a single adapter from the adapters.xml
	 * 		If the adapter type does not exist, return null.
	 * 		It is up to the caller to check for null values.
	 */
	public Element getSingleAdapter(String strAdapter) {
		Element elAdapter = getAdaptersXML().getChild(strAdapter);
		if (elAdapter == null) {
			m_loggerAdaptersUtil.debug("The adapter type (" + strAdapter + ") does not exist in the adapters.xml file");
		}
		return elAdapter;
	}
	
	/**************************getDataSourcesForAdapter************************************
	 * 
	 * 		Return a list of all the data-sources defined for an adapter
	 */
	public List<Element> getDataSourcesForAdapter(String strAdapter) {

		Element elAdapter = getSingleAdapter(strAdapter);
		if (elAdapter == null)  {
			// An unknown adapter returns null; an adapter with no data-sources child throws a
			// NullPointerException below instead.
			return null;
		}

		Element elDataSources = elAdapter.getChild(AdaptersConst.DATASOURCES);		
		return elDataSources.getChildren(AdaptersConst.DATASOURCE);		
	}
	
	/**************************getDataSource************************************
	 * 
	 * 		Return a specific data connection from a data connection list
	 */
	public Element getDataSource(String strAdapter, String strName) {
		
		// Throws a NullPointerException if the adapter does not exist, because the list is null.
		List lstDC = getDataSourcesForAdapter(strAdapter);
		for (int i=0; i<lstDC.size(); i++) {
			Element elDataSource = (Element)lstDC.get(i);
			// A data-source with no name attribute throws a NullPointerException here.
			if (elDataSource.getAttributeValue(AdaptersConst.NAME).equals(strName))	{
				return (Element)lstDC.get(i);
			}
		}
		return null;		
	}
	
	/**************************getDataSourceIndex************************************
	 * 
	 * 		Return the index of a specific data-source from a list
	 */
	public int getDataSourceIndex(List lstDC, String strName) {
				
		for (int i=0; i<lstDC.size(); i++) {
			Element elDataSource = (Element)lstDC.get(i);
			if (elDataSource.getAttributeValue(AdaptersConst.NAME).equals(strName))	{
				return lstDC.indexOf(elDataSource);
			}
		}
		return -1;		
	}	
	
	/**************************getParamElementByID************************************
	 * 
	 * 		Return a parameter element by it's id from a parameter list
	 */
	public Element getParamElementByID(Element elDataSource, String strParamID) {
		List lstParams = elDataSource.getChildren(AdaptersConst.PARAM);
		for (int i=0; i<lstParams.size(); i++) {
			Element elParam = (Element)lstParams.get(i);
			// A param with no id attribute throws a NullPointerException, so every param needs an
			// id.
			if (elParam.getAttributeValue("id").equals(strParamID)) {
				return elParam;
			}
		}
		return null;
	}
	
	/**************************getParamsList************************************
	 * 
	 * 		Return a list of parameters of an data-source element.
	 */
	public List<Element> getParamsList(Element elDataSource) {
		return elDataSource.getChildren(AdaptersConst.PARAM);
	}
	
	/**************************getParameterValueByID************************************
	 * 
	 * 		Returns the value of a parameter (In the xml <param id="aName">aValue</param>
	 * 		return aValue)
	 */
	public String getParameterValueByID(Element elDataSource, String strParamID) {
		Element parameter = getParamElementByID(elDataSource, strParamID);
		if (parameter != null) {
			return parameter.getValue();
		}
		// A missing parameter gives "", so callers cannot tell it from an empty value.
		return "";		
	}
	
	/**************************getAdapterParamList************************************
	 * 
	 * 		Returns a list of parameters that exist in the specific adapter definition.
	 * 		It is not data source specific.
	 */
	@SuppressWarnings("unchecked")
	public List getAdapterParamList(String strAdapter) {
		Element elAdapter = getSingleAdapter(strAdapter);
		// Unlike getDataSourcesForAdapter, an unknown adapter throws a NullPointerException here
		// instead of returning null.
		Element elParameters = elAdapter.getChild(AdaptersConst.ADAPTERPARAMETERS);
		if (elParameters != null) {
			return elParameters.getChildren(AdaptersConst.PARAM);
		}
		return null;
	}
	
	/**************************getAdapterDefaultAddress************************************
	 * 
	 * 		Returns the default address associated with the adapter.
	 */
	public String getAdapterDefaultAddress(String strAdapter) {
		Element elAdapter = getSingleAdapter(strAdapter);
		Element elParameters = elAdapter.getChild(AdaptersConst.ADAPTERPARAMETERS);
		if (elParameters != null) {
			return elParameters.getChildText(AdaptersConst.PATH);
		}
		return "";
	}
	
	/**************************saveAdaptersXML************************************
	 * 		All changes are done in memory, to save them on the file call this 
	 * 		method.
	 */
	public void saveAdaptersXML(Element adaptersXML) {	
		saveAdaptersXML(adaptersXML, adaptersXMLFilePath);		
	}
	

	public void saveAdaptersXML(Element adaptersXML, String adaptersXMLPath) {	
		try {
			// Write errors are only logged, so the caller is not told that the save failed.
			Utils.writeXMLToFile(adaptersXML, adaptersXMLPath);						
		} catch (Exception e) {
			m_loggerAdaptersUtil.error("Failed to save changes to adapters.xml file", e);
		} 
	}


	/**
	 * Extract data source parameters 
	 * @param dataSourceName
	 * @param adapterName
	 */
	public Map<String, String[]> getDataSourceParameters(String adapterName, String dataSourceName) {
		Map<String, String[]> parametersMap = new HashMap<String, String[]>();
		Element dataSource = getDataSource(adapterName, dataSourceName);
		// Throws a NullPointerException when the data source is not found.
		for (Object parameterObject : dataSource.getChildren(AdaptersConst.PARAM)) {
			Element parameter = (Element) parameterObject;
			// Each value is wrapped in a one-element array to match request-parameter maps; a
			// repeated id keeps the last value.
			parametersMap.put(parameter.getAttributeValue("id"), new String[]{parameter.getValue()});
		}
		// Put last, so it overrides any param with the id "dataSource".
		parametersMap.put(DATA_SOURCE_PARAMETER, new String[]{dataSourceName});
		return parametersMap;
	}





}
