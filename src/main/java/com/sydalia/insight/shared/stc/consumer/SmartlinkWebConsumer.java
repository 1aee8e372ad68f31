/*
 * Converts each row of a "smartlink" table into a WebRecord and passes it to one online collector
 * for technology "WW". For each table, it opens a slice, adds the records, then calls finish.
 */
package com.sydalia.insight.shared.stc.consumer;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkSummaryWebRecord;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.hash.ConsistentHashValue;
import com.sydalia.shared.util.thin.InterfaceThinPackageNew;
import com.sydalia.shared.util.thin.InterfaceThinTable;

import java.util.List;

public class SmartlinkWebConsumer extends AbstractSmarlinkConsumer {
	
	public SmartlinkWebConsumer(){
		super("WW","products/www/data/sts");
	}
	
	/**
	 * The record is given both the consistent hash of the instance name, formatted by
	 * E2EUtils.bigIntToString, and the package's numeric instance id.
	 */
	protected SmartlinkSummaryWebRecord createRecord(String[] row,InterfaceThinPackageNew data) throws PssInternalException {
		SmartlinkSummaryWebRecord record = new WebRecord(row);
		long localInstanceId = ConsistentHashValue.getHashValue(data.getInstanceName());
		((WebRecord)record).replaceInstanceId(E2EUtils.bigIntToString(localInstanceId), String.valueOf(data.getInstanceId()));
		return record;
	}

	@Override
	protected void sendData(InterfaceThinPackageNew data, InterfaceThinTable smartlinkTable) throws PssInternalException 
	{
		if (smartlinkCollectorObj == null) {
			smartlinkCollectorObj = SmartlinkCollectors.newOnlineCollector(technology, String.valueOf(data.getInstanceId()), filesPath, CollectorUtils.CONSUMER_LOGGER);
		}
		// The slice time is divided by 1000 before use. The slice is opened even when the table
		// has no rows, but finish is then never called.
		smartlinkCollectorObj.initSlice(technology, data.getInstanceId(), data.getSliceTime()/1000, 30);
		List<String[]> rows = smartlinkTable.getRows();
		if (rows.size() == 0)
			return;
		for (int row = 0; row < rows.size(); row++) 
		{
			smartlinkCollectorObj.addRecord(createRecord(rows.get(row),data));
		}
		smartlinkCollectorObj.finish();
	}
}
