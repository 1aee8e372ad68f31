/*
 * Sends records to a remote output through AbstractRemoteOutputManager, passing the table,
 * columns, tech and action to the base class. Before each record goes to the base addRecord, its
 * IID field is overwritten with a fixed value and its MCS field with 0.5.
 */
package com.sydalia.insight.agents.collector.outputManager;

import com.sydalia.end2end.collector.OutputManager.AbstractRemoteOutputManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.InsightInstanceInfo;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.agents.collector.record.RecordFieldData;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;

public class InsightRemoteOutputManager extends AbstractRemoteOutputManager {

	protected String tableName;

    public InsightRemoteOutputManager(String mTableName, String[] mColumns,
			InsightInstanceInfo configProvider, String mTech, String action) throws Exception {
		super(configProvider, mTech, action, mTableName, mColumns);
	}

	@Override
	protected void setLogger() throws Exception {
		logger  = new AppLogger("insight.agents.collector.output");
	}

	@Override
	public void addRecords(Collection<AbstractCollectorRecord> records) throws Exception {
		// Each record goes through the overriding addRecord below, so batch records get the same
		// field rewrites as single ones.
		for (AbstractCollectorRecord rec : records){
		   	addRecord(rec);
		 }
		
	}

	@Override
	public void addRecord(AbstractCollectorRecord rec)
			throws PssInternalException {
		//Remove case sensitivity
		RecordFieldData rfd = ((InsightCollectorRecord)rec).getFieldDataByName("IID");
		// The upper-case name is tried first, so a record holding both IID and iid has only its
		// IID field rewritten.
		if (rfd == null)
			rfd = ((InsightCollectorRecord)rec).getFieldDataByName("iid");
		if (rfd != null)
			rfd.setFieldValue("iid@iid",
				2, true);
		rfd = ((InsightCollectorRecord)rec).getFieldDataByName("MCS");
		// MCS is forced to 0.5 whenever the record has that field, whatever value it arrived with.
		if (rfd != null)
			rfd.setFieldValue(new Double("0.5"),
				3,false);
		super.addRecord(rec);
	}

}
