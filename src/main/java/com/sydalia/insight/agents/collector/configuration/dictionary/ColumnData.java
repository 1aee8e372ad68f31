/*
 * Parses one slash-separated column line of a load dictionary file into a tag name, a column name,
 * classification flags, an array location and a summary field type. The constructor does all the
 * parsing, and the rest are plain accessors. After construction only the array location can
 * change, through setLocationInArray.
 */
package com.sydalia.insight.agents.collector.configuration.dictionary;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ColumnData {
	private String tagName;
	private String columnName;
	private String summaryFieldType;
	private int arrayLocation;
	private boolean isFilter;
	private boolean isSla;
	private boolean isExecution;
	private boolean isAppTime;
	private boolean isIp;
	private boolean isLocation;
	private boolean usedDefualtLocation;
	private boolean isTimeStamp;
	private boolean isNoLoad;
	private boolean isNoOutput;

	/**
	 * Throws NoSuchElementException when the line has fewer than three tokens. The array location
	 * is defaultArrLocation unless an Arrlocat token sets it.
	 */
	public ColumnData(String line, int defaultArrLocation) throws NoSuchElementException {
		// Tokens are read in order: tag, column name, classification tokens, then the summary
		// field type last. For example "t1/COL_A/sla/CNT" gives tag t1, column COL_A,
		// classification sla and summary type CNT.
		StringTokenizer st = new StringTokenizer(line, "/");

		isAppTime = false;
		isSla = false;
		isExecution = false;
		isAppTime = false;
		isIp = false;
		isLocation = false;
		isTimeStamp = false;
		isNoLoad = false;
		isNoOutput = false;
		arrayLocation = defaultArrLocation;

		tagName = st.nextToken();
		columnName = st.nextToken();
		// The column name can set a flag before any classification is read: a name containing
		// CPU_SUM marks app time, and one containing OSPS_PHY_MEM_SUM marks execution.
		if (columnName.indexOf("CPU_SUM") != -1) {
			isAppTime = true;
		}
		else if (columnName.indexOf("OSPS_PHY_MEM_SUM") != -1) {
			isExecution = true;
		}
		// Every remaining token but the last is a classification, with at least one slot. With
		// exactly one token left, it is read as a classification and the summary read below throws
		// NoSuchElementException.
		String[] classifications = new String[Math.max(st.countTokens() - 1, 1)];
		for (int i = 0; i < classifications.length; i++) {
			classifications[i] = st.nextToken();
			int index;
			// Only the first matching test in this chain applies to a token. Arrlocat is 1-based
			// and skips one separator character: "Arrlocat=3" parses "3" and stores location 2.
			if ((index = classifications[i].indexOf("Arrlocat")) >= 0) {
				arrayLocation = Integer.parseInt(classifications[i].substring(index + "Arrlocat".length() + 1)) - 1;
			}
			else if ((index = classifications[i].indexOf("filter")) >= 0) {
				// "filter=true" sets the flag; any other text after the separator, such as
				// "filter=yes", clears it.
				isFilter = Boolean.parseBoolean(classifications[i].substring(index + "filter".length() + 1));
			}
			else if (classifications[i].indexOf("sla") >= 0) {
				isSla = true;
			}
			else if (classifications[i].indexOf("execution") >= 0) {
				isExecution = true;
			}
			else if (classifications[i].indexOf("app_time") >= 0) {
				isAppTime = true;
			}
			else if (classifications[i].indexOf("client_ip") >= 0) {
				isIp = true;
			}
			else if (classifications[i].indexOf("location") >= 0) {
				isLocation = true;
			}
			else if (classifications[i].indexOf("timestamp") >= 0) {
				isTimeStamp = true;
			}
			else if (classifications[i].indexOf("no_output") >= 0) {
				isNoOutput = true;
			}
			else if (classifications[i].indexOf("no_load") >= 0) {
				isNoLoad = true;
			}
			else if (classifications[i].indexOf("bit_vector") >= 0) {
				// no_load, bit_vector and ignore all set the same flag, which makes
				// TableData.addColumn reject the column.
				isNoLoad = true;
			}
			else if (classifications[i].indexOf("ignore") >= 0) {
				isNoLoad = true;
			}

		}
		summaryFieldType = st.nextToken();
		usedDefualtLocation = false;
	}

	public boolean usedDefaultLocation() {
		return usedDefualtLocation;
	}

	public boolean isSla() {
		return isSla;
	}
	
	public boolean isExecution() {
		return isExecution;
	}

	public boolean isIp() {
		return isIp;
	}

	public boolean isLocation() {
		return isLocation;
	}

	public boolean isNoLoad() {
		return isNoLoad;
	}

	public boolean isNoOutput() {
		return isNoOutput;
	}

	public boolean isAppTime() {
		return isAppTime;
	}

	public boolean isTimeStamp() {
		return isTimeStamp;
	}

	public String getTagName() {
		return tagName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getSummaryFieldType() {
		return summaryFieldType;
	}

	public int getLocationInArray() {
		return arrayLocation;
	}

	public boolean isfilered() {
		return isFilter;
	}

	public void setLocationInArray(int locationInarray) {
		arrayLocation = locationInarray;
	}

	public String toString() {
		return columnName;
	}

}
