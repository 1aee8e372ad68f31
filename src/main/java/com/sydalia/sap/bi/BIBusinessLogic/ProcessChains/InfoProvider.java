package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

/**
 * An InfoProvider (InfoCube, MultiProvider or DataStore Object) loaded by a process, with the
 * number of records the load wrote to it, as the BI system reported it.
 */
public class InfoProvider {
	private String m_name;
	private String m_type;
	private String m_numOfRecords;

	/**
	 * @param name - technical name of the InfoProvider
	 * @param type - display name of its type (see InfoProviderType.displayName())
	 * @param numOfRecords - number of records
	 */
	public InfoProvider(String name, String type, String numOfRecords) {
		m_name = name;
		m_type = type;
		m_numOfRecords = numOfRecords;
	}

	public String getName() {
		return m_name;
	}

	public String getType() {
		return m_type;
	}

	public String getNumOfRecords() {
		return m_numOfRecords;
	}
}
