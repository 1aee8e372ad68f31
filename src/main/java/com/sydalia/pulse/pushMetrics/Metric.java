package com.sydalia.pulse.pushMetrics;

import com.sydalia.pulse.pushMetrics.loader.PullAlertsManager;
import com.sydalia.shared.util.collection.Like;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The Class Metric.
 */
public class Metric
{
	private boolean m_isEnabled; // From sts_metric_settings
	private int m_valueColumnIndex; // From sts_metric_settings
	/**
	 * Guards the alert state (last sample time, timeslice, alerted flag) so fireAlert's
	 * check-then-update runs as one step and readers see a consistent set.
	 */
	private Integer m_lockFireAlert = new Integer(1);

	private int m_includeListIndex; // From sts_metric_settings
	private Like[] m_includeStrings; // From sts_metric_settings
	private Like[] m_excludeStrings; // From sts_metric_settings
	private String m_entityId; // From sts_metric_settings
	private double m_yellowThreshold; // From sts_metric_settings
	private double m_redThreshold; // From sts_metric_settings
	private int m_numberOfIdentifiers; // From sts_metric_settings
	private String m_metricId; // From sts_metric_settings
	private long m_lastSampleTime = 0;
	// Last slice time that we fired an alert
	private boolean m_isList;// From sts_metric_settings
	private int[] m_IdentifiersIndices;
	private int m_numberOfBreakDownValues;
	private int m_breakDownValuesFirstColumn;
	private boolean m_isAlerted = false; // Latest alert offender status.
	/**
	 * Defaults to 300 until the first alert is fired.
	 */
	private long m_stsTimeslice = 300l; // The time slice corresponds to latest
										// alert offender status.

	public Metric(boolean isEnabled, int valueColumnIndex, int includeListIndex,
			String[] includeString, String[] excludeString, String entityId,
			String metricId, boolean isList, int numberOfIdentifiers,
			double yellowThreshold, double redThreshold, int[] IdentifiersIndices,
			int numberOfBreakDownValues, int breakDownValuesFirstColumn)
	{
		m_isEnabled = isEnabled;
		m_valueColumnIndex = valueColumnIndex;
		m_includeListIndex = includeListIndex;
		// A null or empty list leaves the array null, which isPassedIncludeExclude reads as "no
		// rule": everything included or nothing excluded.
		if(includeString != null && includeString.length!=0) {

			//Prepare special SQL LIKE instances in the 'include' list
			m_includeStrings = new Like[includeString.length];
			for (int i=0; i < includeString.length; i++)
				m_includeStrings[i] = new Like(includeString[i],'\\',true);
		}
		if(excludeString != null && excludeString.length!=0) {
			
			//Prepare special SQL LIKE instances in the 'exclude' list
			m_excludeStrings = new Like[excludeString.length];
			for (int i=0; i < excludeString.length; i++)
				m_excludeStrings[i] = new Like(excludeString[i],'\\',true);
			
		}
		m_entityId = entityId;
		m_metricId = metricId;
		m_isList = isList;
		m_numberOfIdentifiers = numberOfIdentifiers;
		m_yellowThreshold = yellowThreshold;
		m_redThreshold = redThreshold;
		m_IdentifiersIndices = IdentifiersIndices;
		m_numberOfBreakDownValues = numberOfBreakDownValues;
		m_breakDownValuesFirstColumn = breakDownValuesFirstColumn;
	}

	/**
	 * Creates the metric from the DB.
	 * 
	 * @param metricId
	 *            the metric id
	 * @param entityId
	 *            the entity id
	 * 
	 * @return the newly created metric
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public static Metric getMetric(String metricId, String entityId) throws PssInternalException
	{
		// Only the first row of the first rowset is read; further rows are ignored, and a missing
		// element or non-numeric text throws a runtime exception here.
		Element xmlRootElement = readMetricSettingsFromDB(metricId, entityId);

		Element xmlRowsetElement = xmlRootElement.getChild("rowset");
		Element xmlRowElement = xmlRowsetElement.getChild("row");

		String isEnabledS = xmlRowElement.getChild("IS_ENABLED").getText();
		// Any value other than "Y" (case ignored) counts as false.
		boolean isEnabled = isEnabledS.equalsIgnoreCase("Y");

		int valueColumnIndex = Integer.parseInt(xmlRowElement.getChild("FORMULA").getText());
		int includeListIndex = Integer.parseInt(xmlRowElement.getChild("INCLUDE_EXCLUDE_COLUMN").getText());

		String includeString = xmlRowElement.getChild("INCLUDE_LIST").getText();
		String[] includeStrings = parseIncludeExclude(includeString); // Can
																		// be
																		// null

		String excludeString = xmlRowElement.getChild("EXCLUDE_LIST").getText();
		String[] excludeStrings = parseIncludeExclude(excludeString);
		// Can be null

		String isListS = xmlRowElement.getChild("IS_LIST").getText();
		boolean isList = isListS.equalsIgnoreCase("Y");

		double yellowThreshold = Double.parseDouble(xmlRowElement.getChild("WARNING_THRESHOLD").getText());
		double redThreshold = Double.parseDouble(xmlRowElement.getChild("CRITICAL_THRESHOLD").getText());

		int numberOfIdentifiers = Integer.parseInt(xmlRowElement.getChild("NUM_OF_ITEM_NAMES").getText());
		int[] IdentifiersIndices = new int[numberOfIdentifiers];
		// Identifier columns are read from ITEM_NAME_COLUMN1 up to ITEM_NAME_COLUMNn, one-based,
		// for n = NUM_OF_ITEM_NAMES.
		for (int i = 0; i < numberOfIdentifiers; i++)
		{
			int index = Integer.parseInt(xmlRowElement.getChild("ITEM_NAME_COLUMN" + (i + 1)).getText());
			IdentifiersIndices[i] = index;
		}

		int numberOfBreakDownValues = Integer.parseInt(xmlRowElement.getChild("BREAKDOWN_COUNTERS_NUMBER").getText());
		int breakDownValuesFirstColumn = Integer.parseInt(xmlRowElement.getChild("BREAKDOWN_COUNTERS_COLUMN").getText());

		Metric metric = new Metric(isEnabled, valueColumnIndex, includeListIndex, includeStrings, excludeStrings,
			entityId, metricId, isList, numberOfIdentifiers, yellowThreshold, redThreshold, IdentifiersIndices,
			numberOfBreakDownValues, breakDownValuesFirstColumn);

		return metric;
	}

	/**
	 * Parses the include/exclude strings to a list of strings.
	 * 
	 * @param parsedString
	 *            parsedString
	 * 
	 * @return return the list of strings, or null if the string is null
	 */
	private static String[] parseIncludeExclude(String parsedString)
	{
		if (parsedString != null)
		{
			// Splits on ";" and trims each token; empty tokens are skipped, so "a; ;b" gives "a"
			// and "b", and "" gives an empty array, not null.
			StringTokenizer tok = new StringTokenizer(parsedString, ";");
			String[] list = new String[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreTokens())
			{
				list[i++] = tok.nextToken().trim();
			}
			return list;
		}
		else
			return null;
	}

	/**
	 * Reads the metric settings from the db.
	 * 
	 * @param metricId
	 *            the metric id
	 * @param entityId
	 *            the entity id
	 * 
	 * @return the element
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	private static Element readMetricSettingsFromDB(String metricId, String entityId) throws PssInternalException
	{
		HashMap<String,String> ht = new HashMap<String,String>();

		ht.put("INDICATOR_IDS", metricId);
		ht.put("ENTITY_ID", entityId);

		Document metricDoc = DBUtils.queryI3InstallationDB("sts_metric_settings", ht);

		// A null document is turned into an InfraException so callers never parse a missing
		// result.
		if (metricDoc == null)
			throw new InfraException(null,
				"null doc returned from query sts_metric_settings. metricId: " + metricId + " entityId: " + entityId);

		Element xmlRootElement = metricDoc.getRootElement();
		I3DbQuery.checkAnswer(xmlRootElement, "sts_metric_settings", DBUtils.PREDEFINED_QUERIES_FILE);
		return xmlRootElement;
	}

	/**
	 * Checks if is passed threshold.
	 * 
	 * @param currentLoad
	 *            current load
	 * 
	 * @return true, if is passed threshold
	 */
	public boolean isPassedThreshold(String[] currentLoad) throws PssInternalException
	{
		try
		{
			// Only the yellow threshold is checked, and only strictly greater passes; a value
			// equal to the threshold does not.
			if (Double.parseDouble(currentLoad[m_valueColumnIndex]) > m_yellowThreshold)
			{
				StsAlertsLogger.getCollector().fine("Passed Threshold. metricId: " + m_metricId + " entityId: " + m_entityId);
				return true;
			}
			StsAlertsLogger.getCollector().fine("Not Passed Threshold. metricId: " + m_metricId + " entityId: " + m_entityId);
			return false;
		}
		catch (Exception e)
		{
			// Covers both a non-numeric value and an index outside the row.
			throw new InfraException(e, //
					"Metric: " + m_metricId + "( entity " + m_entityId + ")" + ", "//
							+ "the value in index: " + m_valueColumnIndex + " is not double");
		}
	}

	/**
	 * Checks if is passed the include exclude rules.
	 * 
	 * @param currentLoad
	 *            current load
	 * 
	 * @return true, if is passed include exclude rules
	 */
	public boolean isPassedIncludeExclude(String[] currentLoad)
	{
		// An include/exclude column of -1 turns the rule off, so the row passes without reading
		// the column.
		if (m_includeListIndex == -1) // No Rule
		{
			StsAlertsLogger.getCollector().fine("Passed IncludeExclude. metricId: " + m_metricId + " entityId: " + m_entityId);
			return true;
		}

		String includeExcludeVal = currentLoad[m_includeListIndex];

		boolean likeAnyOfTheIncludeStrings = false;
		boolean likeAnyOfTheExcludeStrings = false;

		if (m_includeStrings != null)
		{
			for (int i = 0; i < m_includeStrings.length; i++)
			{
				// Once a match is found the short-circuit OR stops calling compare for the rest of
				// the list.
				likeAnyOfTheIncludeStrings = likeAnyOfTheIncludeStrings || m_includeStrings[i].compare(includeExcludeVal);
			}
		}
		else //no include list, means everything is included
			likeAnyOfTheIncludeStrings = true;

		if (m_excludeStrings != null)
		{
			for (int i = 0; i < m_excludeStrings.length; i++)
			{
				likeAnyOfTheExcludeStrings = likeAnyOfTheExcludeStrings
					|| m_excludeStrings[i].compare(includeExcludeVal);
			}
		}

		StsAlertsLogger.getCollector().fine(
			"m_includeListIndex: " + m_includeListIndex + " value: "+ includeExcludeVal + " likeAnyOfTheIncludeStrings: "
				+ likeAnyOfTheIncludeStrings + " likeAnyOfTheExcludeStrings: " + likeAnyOfTheExcludeStrings + "is passed: "
				+ (likeAnyOfTheIncludeStrings && !likeAnyOfTheExcludeStrings));

		StsAlertsLogger.getCollector().fine(
			"IncludeExclude. metricId: " + m_metricId + " entityId: " + m_entityId + " return: "
				+ (likeAnyOfTheIncludeStrings && !likeAnyOfTheExcludeStrings));
		// Passes only when the value matches an include pattern (or there is no include list) and
		// matches no exclude pattern; exclude wins over include.
		return likeAnyOfTheIncludeStrings && !likeAnyOfTheExcludeStrings;
	}

	/**
	 * Checks if the row passes the threshold and include exclude filtering.
	 * 
	 * @param currentLoad
	 *            the row to load
	 * 
	 * @return true, if is passed filter
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public boolean isPassedRowToLoad(String[] currentLoad) throws PssInternalException
	{
		// The threshold is checked first; the include/exclude rules run only when it passes, and a
		// bad value throws before them.
		return (isPassedThreshold(currentLoad) && isPassedIncludeExclude(currentLoad));
	}

	/**
	 * Checks if the metric is enabled by the settings in the db.
	 * 
	 * @return true, if is enabled
	 */
	public boolean isEnabled()
	{
		StsAlertsLogger.getCollector().fine(
			"isEnabled. metricId: " + m_metricId + " entityId: " + m_entityId + " return: " + m_isEnabled);

		return m_isEnabled;
	}

	/**
	 * Gets last sample time.
	 * 
	 * @return the last sample time
	 */
	public long getLastSampleTime()
	{
		synchronized(m_lockFireAlert){
			return m_lastSampleTime;
		}
	}

	/**
	 * returns true if the metric is a list.
	 * 
	 * @return true, if is a list
	 */
	public boolean getIsList()
	{
		return m_isList;
	}
	
	/**
	 * returns true if the metric is breached.
	 * 
	 * @return true, if is alerted
	 */
	public boolean getIsAlerted()
	{
		synchronized(m_lockFireAlert){

			return m_isAlerted;	
		}
	}

	private void setIsAlerted(boolean isAlerted)
	{
		m_isAlerted = isAlerted;
	}
	
	private void setLastSampleTime(long lastSampleTime)
	{
		this.m_lastSampleTime = lastSampleTime;
	}

	private void setStsTimeSlice(long stsTimeSlice)
	{
		this.m_stsTimeslice = stsTimeSlice;
	}

	/**
	 * Gets the latest STS Time Slice.
	 * @return the latest STS Time Slice
	 */
	public long getStsTimeSlice()
	{
		synchronized(m_lockFireAlert){

			return m_stsTimeslice;
		}
	}

	/**
	 * return the value from the row according to the metric's value column
	 * index.
	 * 
	 * @param row
	 *            the row
	 * 
	 * @return the value from the row
	 * 
	 * @throws PssInternalException
	 */
	public double getValueFromRow(String[] row) throws PssInternalException
	{
		try
		{
			return Double.parseDouble(row[m_valueColumnIndex]);
		}
		catch (Exception e)
		{
			throw new InfraException(e, //
					"Metric: " + m_metricId + "( entity " + m_entityId + ")" + ", "//
							+ "the value in index: " + m_valueColumnIndex + " is not double");
		}
	}

	/**
	 * Gets the infra table initialized structure.
	 * 
	 * @return the infra table initialization string
	 */
	public String[] getInfraTableIniString()
	{
		// One column per identifier, one per breakdown value, plus one; for 2 identifiers and 3
		// breakdown values this gives column_0 to column_5.
		int numberOfColumns = m_numberOfIdentifiers + m_numberOfBreakDownValues + 1;
		String[] colString = new String[numberOfColumns];
		for (int i = 0; i < numberOfColumns; i++)
			colString[i] = "column_" + i;

		return colString;
	}

	/**
	 * gets the alert level according to the row.
	 * 
	 * @param row
	 *            the row
	 * 
	 * @return the alert from row
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public int getAlertFromRow(String[] row) throws PssInternalException
	{
		double value = getValueFromRow(row);
		// Red is checked first so a value over both thresholds gives 2; equal to a threshold does
		// not count as over it. With yellow 50 and red 80, 90 gives 2, 60 gives 1, 50 gives 0.
		if (value > m_redThreshold)
			return 2;
		if (value > m_yellowThreshold)
			return 1;
		return 0;
	}

	/**
	 * Gets the number of identifiers.
	 * 
	 * @return the number of identifiers
	 */
	public int getNumberOfIdentifiers()
	{
		return m_numberOfIdentifiers;
	}

	/**
	 * Gets the identifiers list from the row. (according to the metric's
	 * m_IdentifiersIndices).
	 * 
	 * @param row
	 *            the row
	 * 
	 * @return the identifiers list
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public String[] getIdentifiersList(String[] row) throws PssInternalException
	{
		String[] identifiers = new String[m_numberOfIdentifiers];

		for (int i = 0; i < m_numberOfIdentifiers; i++)
		{
			try
			{
				identifiers[i] = row[m_IdentifiersIndices[i]];
			}
			catch (Exception e)
			{
				// Tells apart an indices array of the wrong size from an index pointing past the
				// end of the row.
				if (m_IdentifiersIndices.length != m_numberOfIdentifiers)
					throw new InfraException(e, //
						"Metric: " + m_metricId + "( entity " + m_entityId + ")" + "m_numberOfIdentifiers = "
							+ m_numberOfIdentifiers + " indices array size = " + m_IdentifiersIndices.length);
				else
					throw new InfraException(e, //
						"Metric: " + m_metricId + "( entity " + m_entityId + ")" + " the " + i + " identifier("
							+ " index: " + m_IdentifiersIndices[i] + ") caused overflow. Number of identifiers expected: "
							+ m_numberOfIdentifiers);

			}
		}

		return identifiers;
	}

	/**
	 * Gets the entity id.
	 * 
	 * @return the entity id
	 */
	public String getEntityId()
	{
		return m_entityId;
	}

	/**
	 * Gets the number of break down values.
	 * 
	 * @return the number of break down values
	 */
	public int getNumberOfBreakDownValues()
	{
		return m_numberOfBreakDownValues;
	}

	/**
	 * Gets the break down values from the row.
	 * 
	 * @param row
	 *            the row
	 * 
	 * @return the break down values
	 * 
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public String[] getBreadkDownCountersList(String[] row) throws PssInternalException
	{
		String[] breakDownValues = new String[m_numberOfBreakDownValues];
		try
		{
			for (int i = 0; i < this.m_numberOfBreakDownValues; i++)
			{
				// Breakdown values are taken from consecutive columns starting at the first
				// breakdown column; with first column 4 and 3 values, columns 4, 5 and 6.
				breakDownValues[i] = row[m_breakDownValuesFirstColumn + i];
			}
		}
		catch (Exception e)
		{
			throw new InfraException(e, //
					"Metric: " + m_metricId + "( entity " + m_entityId + ")" + //
							"m_numberOfBreakDownValues = " + m_numberOfBreakDownValues + " m_breakDownValuesFirstColumn: "
							+ m_breakDownValuesFirstColumn);
		}
		return breakDownValues;
	}

	/**
	 * Gets the metric id.
	 * @return the metric id
	 */

	public String getMetricId()
	{
		return m_metricId;
	}
	
	/** 
	 * Fires the alert to the focal, unless a later alert was already fired.
	 * @param xmlToFire the xml string to fire
	 * @param sliceStartTime - Alert's STS start time
	 * @param stsTimeslice - Alert's STS timeslice (to be saved for further actions)
	 * @param isAlert - Is this alert an alert or a cancel
	 * @throws PssInternalException
	 */
	public void fireAlert(String xmlToFire, long sliceStartTime, long stsTimeslice, boolean isAlert) throws PssInternalException
	{
		synchronized(m_lockFireAlert){
			// An alert for an earlier slice than the last fired one is dropped, so a late report
			// cannot overwrite newer state; an equal slice time is fired again.
			if (sliceStartTime < m_lastSampleTime){
				StsAlertsLogger.getLoader().fine(//
					"Alert will not be fired. This report is earlier than already fired alert. sliceStartTime: "//
						+ sliceStartTime + " and lastSampleTime: " + m_lastSampleTime);
				return;
			}

			// State is updated only after the send returns; if sending throws, the last sample
			// time, timeslice and alerted flag stay as they were.
			PullAlertsManager.getPullAlertsManager().sendMetricToFocal(xmlToFire);
			setLastSampleTime(sliceStartTime);
			setStsTimeSlice(stsTimeslice);
			setIsAlerted(isAlert);
		}
	}

}
