package com.sydalia.insight.agents.collector;

import com.sydalia.shared.util.sts.StsDataManager;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerOld;
import com.sydalia.shared.util.thin.InterfaceThinPackageOld;

/**
 * Parses one string payload into an activity table and its rows, then sends them to the STS in a
 * single sendData call.
 */
public class InsightConsumer implements InterfaceConsumerWorkerOld {

	String	strInstanceId;

	public void handle(InterfaceThinPackageOld data) throws Exception {
		int instanceId = data.getInstanceId();
		strInstanceId = Integer.toString(instanceId);

		//Break data into records
		String strData = data.getDataAsString();
		// The payload format is: records split by "rrr@rrr"; the first record is "table fff@fff
		// columns"; each later record is values split by "fff@fff".
		String records[] = strData.split("rrr@rrr");

		//Check if data is empty
		if ((records == null) || (records.length == 0))
			throw new Exception("Empty data in Insight Consumer.");

		//Break first record into table info
		String tableDetails[] = null;

		//Check if table details of activity table exist
		if ((records[0] == null) || (records[0].isEmpty()))
			throw new Exception("Invalid Table Details in Insight Consumer.");

		//Retrieve table name and columns
		tableDetails = records[0].split("fff@fff");

		//Check if table details are complete
		if ((tableDetails == null) || (tableDetails.length != 2))
			throw new Exception("Invalid Table Details in Insight Consumer.");

		//Check if table name exist
		String tableName = tableDetails[0];
		// A payload with only the header record still registers the table and sends no rows.
		if ((tableName == null) || tableName.isEmpty())
			throw new Exception("Empty Table Name in Insight Consumer.");

		StsDataManager stsManager = new StsDataManager();
		//Add the activity table information
		stsManager.addActivityTable(tableName, retrieveColumns(tableDetails[1]));

		//Iterate over the activity records
		for (int i = 1; i < records.length; i++) {
			//Add the activity record using record values
			stsManager.addActivityRecord(tableName, data.getInstanceId(), data.getSliceTime(), retrieveRecordValues(records[i]));
		}

		//Send all received activity data to the STS
		stsManager.sendData();
	}

	/**
	 * This method retrieve columns from column details
	 * @param columns - The columns details string
	 * @return array of columns
	 * @throws Exception - If column details are empty
	 */
	private String[] retrieveColumns(String columns) throws Exception {
		//Check if column details are empty
		if ((columns == null) || (columns.isEmpty()))
			throw new Exception("Empty Table Columns in Insight Consumer.");

		//Break columns details into single column
		String columnNames[] = columns.split("ccc@ccc");

		//Check if column exist
		if ((columnNames == null) || (columnNames.length == 0))
			throw new Exception("Empty Table Columns in Insight Consumer.");

		// Columns are split by "ccc@ccc". String.split drops trailing empty strings, so empty
		// columns at the end are lost.
		return columnNames;
	}

	/**
	 * This method retrieve record values from record string
	 * @param record - the row details string
	 * @return array of record values
	 * @throws Exception - If record details are empty
	 */
	private String[] retrieveRecordValues(String record) throws Exception {
		//Check if record details are empty
		if ((record == null) || (record.isEmpty()))
			throw new Exception("Empty Record Values in Insight Consumer.");

		//Break record details into single value
		String values[] = record.split("fff@fff");
		//Check if values exist
		if ((values == null) || (values.length == 0))
			throw new Exception("Empty Record Values in Insight Consumer.");

		//Iterate over record values
		for (int i = 0; i < values.length; i++) {
			//Translate 'null' to null
			if ("null".equals(values[i])) {
				// The literal text "null" becomes a Java null, so a real "null" string value
				// cannot be sent.
				values[i] = null;
			}
			else {
				//Translate 'iid@iid' to 'instanceId'
				if ("iid@iid".equals(values[i])) {
					// The placeholder is replaced with the decimal instance id saved in handle, so
					// handle must run first.
					values[i] = strInstanceId;
				}
			}
		}

		return values;
	}
}
