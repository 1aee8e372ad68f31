/*
 * Generates synthetic rows for one fixed dictionary table, using a fresh StsDataManager for each
 * handled package. handle registers the table and its two columns, then doInjectLogic adds
 * activity records followed by dictionary records. Only after that is sendData called, so
 * everything added goes out in one send.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;
import com.sydalia.shared.util.thin.InterfaceConsumerWorkerOld;
import com.sydalia.shared.util.thin.InterfaceThinPackageOld;
import com.sydalia.shared.util.time.I3Time;

import java.util.Random;

public class ConsumeWorkTesterOld implements InterfaceConsumerWorkerOld
	{
	public static final String			TABLE	= "PW_TEST_IN_STS_S";
	public static final String[]	COLUMNS	= { "TEST_TIMESTAMP", "TEST_PWII_INSTANCE_ID" };

	public ConsumeWorkTesterOld()
		{
		ThinServerLogger.getLogger().fine(" new consumer instance created");
		}

	@Override
	public void handle(InterfaceThinPackageOld data) throws PssInternalException
		{
		StsDataManager dataManager = new StsDataManager();
		dataManager.addDictionaryTable(TABLE, COLUMNS);

		// With these arguments one call adds 500 activity records and then 500 dictionary records
		// under a single shared hash, all carrying the package's instance id.
		doInjectLogic(dataManager, 500, 1, TABLE, data.getInstanceId(), data.getSliceTime());
		dataManager.sendData();
		}

	public static void doInjectLogic(StsDataManager dataManager, int recordsAmount, int dictionaryAmount, String table,
					int instanceId, long sliceTime) throws PssInternalException
		{
		for (int i = 0; i < recordsAmount; i++)
			{
			dataManager.addActivityRecord(table, instanceId, sliceTime, getRecord(instanceId));
			}
		injectDictionaryRecords(dataManager, recordsAmount, dictionaryAmount, table, instanceId);
		}

	private static void injectDictionaryRecords(StsDataManager dataManager, int recordsAmount, int dictionaryAmount,
					String table, int instanceId) throws PssInternalException
		{
		for (int dictionary = 0; dictionary < dictionaryAmount; dictionary++)
			{
			// Each dictionary group gets one random hash shared by every record in it, so a
			// dictionaryAmount of 2 with 500 records yields 1000 dictionary records under two
			// hashes.
			long hash = new Random().nextLong();
			for (int record = 0; record < recordsAmount; record++)
				{
				dataManager.addDictionaryRecord(table, I3Time.getTime(), getRecord(instanceId), hash);
				}
			}
		}

	/**
	 * Values follow the COLUMNS order: the current time formatted for the database, then the
	 * instance id as text.
	 */
	public static String[] getRecord(int instanceId)
		{
		return new String[] { DbField.toTime(I3Time.getTime()), String.valueOf(instanceId) };
		}
	}
