/*
 * Creates collector records for one technology from raw character buffers, using the dictionary
 * entry for that technology's action table. The constructor looks up that entry and the mapping-id
 * offset once. createRecord pulls the IID value out of the text, derives the mapping id from it
 * and passes the text to the InsightCollectorRecord parsing constructor.
 */
package com.sydalia.insight.agents.collector.record;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.collector.records.AbstractRecordFactory;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.Utils;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.dictionary.TableData;
import com.sydalia.insight.commonutils.InsightException;

public class InsightRecordFactory extends AbstractRecordFactory {

	private String recTech;
	private TableData techDictEntry = null;
	/**
	 * Offset added to each record's instance id to form its mapping id.
	 */
	private int mappingIDAddition;

	public InsightRecordFactory(int nRecType, AppLogger logger, String tech) {
		super(nRecType, logger);

		// keep the TechId
		recTech = tech;

		// get The Dictionary Entry
		try {
			// A lookup failure is only logged, which leaves techDictEntry null for every record
			// this factory creates.
			techDictEntry = ((InsightConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
					.getSpecificConfManager()).getDictionary().getSourceTableData(tech + "_ACTION");
		} catch (InsightException e) {
			logger.severe(e);
		} catch (Exception e) {
			logger.severe(e);
		}
		this.mappingIDAddition = Utils.getMappingIDAddition(tech);
	}

	@Override
	public AbstractRecordFactory clone() {
		// The clone repeats the dictionary lookup instead of sharing techDictEntry.
		return new InsightRecordFactory(nRecType, logger, recTech);
	}

	public AbstractCollectorRecord createRecord(char[] arrRecord, long recLength, String version) {

		String record = new String(arrRecord);

		String IIDfieldName = "IID=";

		int beginIndex = record.indexOf(IIDfieldName);
		// The end is found in the text after the IID position and shifted back by beginIndex + 1;
		// for "IID=42\nD=3" this is the substring from 4 to 6, "42".
		int endIndex = record.substring(beginIndex + 1).indexOf("\n");

		String IIDfieldValue = record.substring(beginIndex + IIDfieldName.length(), endIndex + beginIndex + 1);
		IIDfieldValue = E2EUtils.removeEndLine(IIDfieldValue);
		int iid = Integer.parseInt(IIDfieldValue);

		// With iid 42 and an offset of 1000, the mapping id is 1042.
		int mapID = iid + mappingIDAddition;

		logger.finest("creating new record Instace Id=" + Integer.toString(iid));
		logger.finest("creating new record" + record);

		try {
			// Version is fixed at "1" and record type at 0; a parse failure is logged and null is
			// returned.
			return new InsightCollectorRecord(logger, iid, mapID, "1", 0, record, techDictEntry);
		} catch (InsightException e) {
			logger.severe(e);
			return null;
		}

	}
}
