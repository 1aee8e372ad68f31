package com.sydalia.portal.shared.communication;

import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Static access to the adapters XML of the portal (asd_conf/adapters_data/adapters.xml) for the
 * portlets. The reading and writing is done by {@link com.sydalia.portal.data.utility.AdaptersUtil};
 * this class adds the not-found exceptions the portlets expect.
 */
public class AdaptersUtil
{
	private static com.sydalia.portal.data.utility.AdaptersUtil m_adaptersUtil;

	private static synchronized com.sydalia.portal.data.utility.AdaptersUtil getInstance()
	{
		if (m_adaptersUtil == null) {
			m_adaptersUtil = new com.sydalia.portal.data.utility.AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
		}
		return m_adaptersUtil;
	}

	/**
	 * Reads the adapters XML file again on the next access.
	 */
	public static synchronized void reload()
	{
		m_adaptersUtil = null;
	}

	public static Element getAdaptersXML()
	{
		return getInstance().getAdaptersXML();
	}

	public static List<Element> getAdaptersList()
	{
		return getInstance().getAdaptersList();
	}

	/**
	 * @throws AdapterNotFoundException if the adapter is not defined
	 */
	public static Element getSingleAdapter(String strAdapter) throws AdapterNotFoundException
	{
		Element elAdapter = getInstance().getSingleAdapter(strAdapter);
		if (elAdapter == null) {
			throw new AdapterNotFoundException(strAdapter);
		}
		return elAdapter;
	}

	/**
	 * @return the data-source elements of the adapter, null if the adapter is not defined
	 */
	public static List<Element> getDataSourcesForAdapter(String strAdapter)
	{
		return getInstance().getDataSourcesForAdapter(strAdapter);
	}

	/**
	 * @return the data-source element of that name, null if the adapter is not defined or has no
	 *         such data source
	 */
	public static Element getDataSource(String strAdapter, String strName)
	{
		if (getInstance().getDataSourcesForAdapter(strAdapter) == null) {
			return null;
		}
		return getInstance().getDataSource(strAdapter, strName);
	}

	public static int getDataSourceIndex(List lstDC, String strName)
	{
		return getInstance().getDataSourceIndex(lstDC, strName);
	}

	public static Element getParamElementByID(Element elDataSource, String strParamID)
	{
		return getInstance().getParamElementByID(elDataSource, strParamID);
	}

	public static String getParameterValueByID(Element elDataSource, String strParamID)
	{
		return getInstance().getParameterValueByID(elDataSource, strParamID);
	}

	/**
	 * @return the parameter definitions of the adapter, null if the adapter is not defined or has
	 *         none
	 */
	public static List getAdapterParamList(String strAdapter)
	{
		if (getInstance().getSingleAdapter(strAdapter) == null) {
			return null;
		}
		return getInstance().getAdapterParamList(strAdapter);
	}

	/**
	 * @throws AdapterNotFoundException if the adapter is not defined
	 */
	public static String getAdapterDefaultAddress(String strAdapter) throws AdapterNotFoundException
	{
		getSingleAdapter(strAdapter);
		return getInstance().getAdapterDefaultAddress(strAdapter);
	}

	public static void saveAdaptersXML(Element adaptersXML)
	{
		getInstance().saveAdaptersXML(adaptersXML);
	}

	/**
	 * @throws AdapterNotFoundException if the adapter is not defined
	 * @throws DataSourceNotFoundException if the adapter has no data source of that name
	 */
	public static Map<String, String[]> getDataSourceParameters(String adapterName, String dataSourceName)
			throws AdapterNotFoundException, DataSourceNotFoundException
	{
		getSingleAdapter(adapterName);
		if (getDataSource(adapterName, dataSourceName) == null) {
			throw new DataSourceNotFoundException(dataSourceName);
		}
		return getInstance().getDataSourceParameters(adapterName, dataSourceName);
	}

	/**
	 * @return the data sources of the adapter
	 * @throws AdapterNotFoundException if the adapter is not defined
	 */
	public static List<I3DataSource> getDataSourcesObjectsForAdapter(String strAdapter) throws AdapterNotFoundException
	{
		getSingleAdapter(strAdapter);
		List<I3DataSource> lstDataSources = new ArrayList<I3DataSource>();
		List<Element> lstElements = getInstance().getDataSourcesForAdapter(strAdapter);
		if (lstElements != null) {
			for (Element elDataSource : lstElements) {
				lstDataSources.add(new I3DataSource(elDataSource, strAdapter));
			}
		}
		return lstDataSources;
	}

	/**
	 * @return the data sources of all the given adapters, in their order ("all" stands for every
	 *         adapter of the file); adapters that are not defined are skipped
	 */
	public static List<I3DataSource> getDataSourcesForAllAdapters(String[] arrAdapters)
	{
		List<I3DataSource> lstDataSources = new ArrayList<I3DataSource>();
		if (arrAdapters == null) {
			return lstDataSources;
		}
		for (int i = 0; i < arrAdapters.length; i++) {
			if ("all".equals(arrAdapters[i].trim())) {
				for (Element adapter : getAdaptersList()) {
					lstDataSources.addAll(getDataSourcesForAllAdapters(new String[] {adapter.getName()}));
				}
				continue;
			}
			try {
				lstDataSources.addAll(getDataSourcesObjectsForAdapter(arrAdapters[i].trim()));
			} catch (AdapterNotFoundException e) {
				// an adapter that is not installed has no data sources
			}
		}
		return lstDataSources;
	}
}
