/*
 * Holds one dictionary table: its header fields and the ColumnData rows added to it, indexed by
 * tag name and by array location. LoadDictionary creates one per "#" header line and passes each
 * column line to addColumn. addColumn also records where SLA, execution, client IP, app time,
 * location and filter columns sit in a row. Getters return the live lists, maps and arrays.
 * getOutputColumns and getAllColumns turn the stored locations into name arrays indexed by
 * location.
 */
package com.sydalia.insight.agents.collector.configuration.dictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TableData {

	private String source;
	private String tableName;
	private String techCode; 
	private String threadGroup;
	private Map<String, ColumnData> columnsByName;
	private List<ColumnData> columns;
	/**
	 * Position fields hold -1 until a column of that kind is added; the execution and app-time
	 * arrays stay null until the first such column.
	 */
	private int slaClassifiedLocation;
	private int[] executionClassifiedLocation;
	private int ipClassifiedLocation;
	private int locationClassifiedLocation;
	private int[] appTimeLocations;
	private boolean hasSla, hasLocation;
	private Map<String, Integer> fieldsLocationByName;
	/**
	 * Tag names of filter columns in arrival order; getFilterIdentiferNameList sorts them by array
	 * location.
	 */
	private List<String> filterIdentiferNameList;// contains fields identifiers
	// names of columns table that came from source
	private boolean filterIdentiferNameListSorted; // whether the filter list
	// has already been sorted

	public TableData(String line) {
		// The leading "#" is dropped and four slash-separated tokens are required, else
		// NoSuchElementException: "#SRC1/T1/OS/grp" gives source SRC1, table T1, tech code OS,
		// thread group grp.
		StringTokenizer st = new StringTokenizer(line.substring(1), "/");
		source = st.nextToken();
		tableName = st.nextToken();
		techCode = st.nextToken();
		threadGroup = st.nextToken();
		columnsByName = new HashMap<String, ColumnData>();
		columns = new ArrayList<ColumnData>();
		hasSla = false;
		hasLocation = false;
		fieldsLocationByName = new HashMap<String, Integer>();
		filterIdentiferNameList = new ArrayList<String>();
		slaClassifiedLocation = -1;
		executionClassifiedLocation = null;
		ipClassifiedLocation = -1;
		locationClassifiedLocation = -1;
		appTimeLocations = null;
		filterIdentiferNameListSorted = false;
	}

	public int getSlaClassifiedLocation() {
		return slaClassifiedLocation;
	}

	public int getIpClassifiedLocation() {
		return ipClassifiedLocation;
	}

	
	public int[] getExecutionClassifiedLocation() {
		return this.executionClassifiedLocation;
	}
	
	public int getLocationClassifiedLocation() {
		return locationClassifiedLocation;
	}
	public int[] getAppTimeLocations() {
		return appTimeLocations;
	}
	
	public void moveIdentifiersToStartIfNeeded() {
		// Nothing is reordered for an empty table or when the first column reports it did not use
		// a default location.
		if (columns.isEmpty() || !columns.get(0).usedDefaultLocation()) {
			return; // we don't need to move identifiers to start
		}
		else {
			int i = 0, j = 0;
			List<ColumnData> columnsIdentifiers = new ArrayList<ColumnData>();
			List<ColumnData> columnsCounters = new ArrayList<ColumnData>();
			Iterator<ColumnData> itr = columns.iterator();
			while (itr.hasNext()) {
				ColumnData column = columns.get(i);
				// A summary type containing CNT marks a counter; every other column counts as an
				// identifier.
				if (column.getSummaryFieldType().indexOf("CNT") != -1) {
					columnsCounters.add(i, column);// counter column
				}
				else {
					columnsIdentifiers.add(i, column);
				}
				i++;
			}
			// The list and both maps are replaced and refilled through addColumn, so identifiers
			// take locations from 0 upward and counters follow them.
			columns = new ArrayList<ColumnData>(columnsCounters.size() + columnsIdentifiers.size());
			fieldsLocationByName = new HashMap<String, Integer>();
			columnsByName = new HashMap<String, ColumnData>();
			// add all to columns by order (first identferas and than counters)
			itr = columnsIdentifiers.iterator();
			i = 0;
			while (itr.hasNext()) {
				columnsIdentifiers.get(i).setLocationInArray(i);
				addColumn(columnsIdentifiers.get(i));
				i++;
			}
			itr = columnsCounters.iterator();
			j = 0;
			while (itr.hasNext()) {
				columnsCounters.get(j).setLocationInArray(i);
				addColumn(columnsCounters.get(i));
				i++;
				j++;
			}
		}
	}

	public boolean addColumn(ColumnData column) {
		// LoadDictionary advances its default location only when this returns true, so no-load
		// columns take no slot in the row.
		if (column.isNoLoad()) {
			return false;
		}
		columns.add(column);
		columnsByName.put(column.getTagName(), column);
		fieldsLocationByName.put(column.getTagName(), column.getLocationInArray());
		// Only the first matching flag is recorded, in the order sla, execution, client IP, app
		// time, location, filter. A later SLA, IP or location column overwrites the stored
		// position.
		if (column.isSla()) {
			slaClassifiedLocation = column.getLocationInArray();
			hasSla = true;
		}
		else
			if(column.isExecution()){
				if (executionClassifiedLocation == null) {
					executionClassifiedLocation = new int[1];
					executionClassifiedLocation[0] = column.getLocationInArray();
				}
				else {
					// The array grows by one per execution column, copying the old entries, so
					// positions keep insertion order: execution columns at 4 then 7 give {4, 7}.
					int tempExecutionLocation[] = new int[executionClassifiedLocation.length + 1];
					for (int i = 0; i < executionClassifiedLocation.length; i++) {
						tempExecutionLocation[i] = executionClassifiedLocation[i];
					}
					executionClassifiedLocation = tempExecutionLocation;
					executionClassifiedLocation[executionClassifiedLocation.length - 1] = column.getLocationInArray();	
				}
			
			}
			else
				if (column.isIp()) {
					ipClassifiedLocation = column.getLocationInArray();
				}
				else {
					if (column.isAppTime()) {
						if (appTimeLocations == null) {
							appTimeLocations = new int[1];
							appTimeLocations[0] = column.getLocationInArray();
						}
						else {
							// Same one-slot growth as the execution array.
							int tempAppTimeLocation[] = new int[appTimeLocations.length + 1];
							for (int i = 0; i < appTimeLocations.length; i++) {
								tempAppTimeLocation[i] = appTimeLocations[i];
							}
							appTimeLocations = tempAppTimeLocation;
							appTimeLocations[appTimeLocations.length - 1] = column.getLocationInArray();
						}

					}
					else
						if (column.isLocation()) {
							hasLocation = true;
							locationClassifiedLocation = column.getLocationInArray();
						}
						else
							if (column.isfilered()) {
								filterIdentiferNameList.add(column.getTagName());
							}
				}

		return true;
	}

	public List<String> getFilterIdentiferNameList() {// sort the parameters by
		// location in row
		if (!filterIdentiferNameListSorted) {
			FilterIdentiferNameListComparator comparator = new FilterIdentiferNameListComparator(fieldsLocationByName);
			Collections.sort(filterIdentiferNameList, comparator);
			filterIdentiferNameListSorted = true;
		}
		return filterIdentiferNameList;
	}

	public boolean hasSla() {
		return hasSla;
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	public ColumnData getColumn(String tagName) {
		ColumnData cData = columnsByName.get(tagName);
		if (cData != null) {
			return cData;
		}
		else {
			return null;
		}
	}

	public int getFieldLocaion(String tagName) {
		// Unboxing throws NullPointerException for a tag name not in the map.
		return fieldsLocationByName.get(tagName);
	}

	public Map<String, Integer> getFieldsLocationByName() {
		return fieldsLocationByName;
	}

	public String getSource() {
		return source;
	}

	public String getTableName() {
		return tableName;
	}
	
	public String getTechCode() {
		return techCode;
	}
	
	public List<ColumnData> getColumns() {
		return columns;
	}

	public String getThreadGroup() {
		return threadGroup;
	}

	/**
	 * The method returns all collected columns that should be delivered to an Asset definition 
	 * This will contain all columns besides those columns specified as no output
	 * 
	 * @return Object[] with the names of all output columns, ordered by location in array
	 */
	public Object[] getOutputColumns() {
		// The array is sized by the count of output columns, and each name goes to its own
		// location. A location at or past that count is dropped: with locations 0, 1, 2 and
		// location 1 no-output, size is 2 and slot 1 stays null.
		int listSizeOutput = 0;

		for (int i = 0; i < columns.size(); i++) {
			if (!columns.get(i).isNoOutput())
				listSizeOutput++;
		}

		Object[] columnsOutput = new Object[listSizeOutput];

		for (int i = 0; i < columns.size(); i++) {
			if (!columns.get(i).isNoOutput()) {
				int index = columns.get(i).getLocationInArray();

				if (index < listSizeOutput)
					columnsOutput[index] = columns.get(i).getColumnName();

			}
		}
		return columnsOutput;
	}

	/**
	 * The method returns all columns that are collected from an Asset configuration (collector), 
	 * including those specified as no output
	 * 
	 * @return Object[] with the names of all columns, ordered by location in array
	 */
	public Object[] getAllColumns() {
		// Every stored location must be below the column count or the write throws
		// ArrayIndexOutOfBoundsException. Two columns with one location leave the later name.
		int listSizeOutput = columns.size();

		Object[] columnsOutput = new Object[listSizeOutput];

		for (int i = 0; i < columns.size(); i++) {
			int index = columns.get(i).getLocationInArray();
			columnsOutput[index] = columns.get(i).getColumnName();
		}
		return columnsOutput;
	}
	
	public String[] getAllColumnsAsString(){
		Object[] columns = getAllColumns();		
		// Copying into String[].class works because every slot holds a column-name String or null.
		return Arrays.copyOf(columns, columns.length, String[].class);
	}

	public String[] getOutputColumnsAsString() {
		Object[] columns = getOutputColumns();		
		return Arrays.copyOf(columns, columns.length, String[].class);
	}
	
	private class FilterIdentiferNameListComparator implements Comparator<String> {
		private Map<String, Integer> fieldsLocationByName;

		FilterIdentiferNameListComparator(Map<String, Integer> fieldsLocationByName) {
			this.fieldsLocationByName = fieldsLocationByName;
		}

		public int compare(String str1, String str2) {

			// Locations are unboxed from the map, so a missing name throws NullPointerException.
			// addColumn stores each location before it adds the name to the filter list.
			if (fieldsLocationByName.get(str1) > fieldsLocationByName.get(str2)) {
				return 1;
			}
			else
				if (fieldsLocationByName.get(str1) < fieldsLocationByName.get(str2)) {
					return -1;
				}
				else {
					return 0;
				}
		}
	}
}
