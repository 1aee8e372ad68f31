/*
 * Describes how rows go into PW_TEST_IN_STS_S as a statistics table: a four-parameter insert with
 * no summary, no extra DML, no temporary-table script and an empty snapshot map. StsLoaderPW's
 * DBMS type selects the Oracle or non-Oracle temp-table name, logging clause and query option.
 */
package com.sydalia.shared.dbms.nrt.loader.TE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_TEST_IN_STS_S_2f72c02d5ea20eb0 implements LoadClassInterface {
	private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5){
		private static final long serialVersionUID = 1L;
	};
	
	private static final String m_SqlInsertTextBody = " (TEST_RECIEVED_TIMESTAMP, TEST_PWHG_ID, TEST_TIMESTAMP, TEST_PWII_INSTANCE_ID ) VALUES(?,?,?,?)";	
	private static final String[] m_AdditionalTexts = new String[0];
	
	/**
	 * Assembled once at class initialization, so whether NOLOGGING follows the table name depends
	 * on the DBMS type at that time.
	 */
	private static final String m_SqlInsertText =
		"INSERT INTO " + "PW_TEST_IN_STS_S " + (PW_TEST_IN_STS_S_2f72c02d5ea20eb0.getNoLogging()) + m_SqlInsertTextBody;	

	protected static String getTempTableName() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
			return "TMP_TEST_IN_STS_S";
		} else {
			return "#TMP_TEST_IN_STS_S";
		}

	}

	protected static String getOptionFunction() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
			return "";
		}
		else {
			return " OPTION (KEEPFIXED PLAN) ";
		}
	}

	private static String getNoLogging() {
		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
			return "NOLOGGING ";
		}
		else {
			return "";
		}
	}

	@Override
	public String[] getAdditionalDMLsTexts(long sliceStartTime) {
		return m_AdditionalTexts;
	}

	@Override
	public String getSqlInsertStatementText(long sliceStartTime) {
		return m_SqlInsertText;
	}

	@Override
	public String getTableType() {
		return "STATISTICS";
	}

	@Override
	public String getCreateTemporaryTableText() {
		return null;
	}

	@Override
	public HashMap<String, String> getSnapshotTables()
    {
        return m_snapshotMap;
    }


	@Override
	public boolean hasSummary() {
		return false;
	}

	@Override
	public void setParameters(PreparedStatement ps, String[] values)
			throws Exception {
				
		// Only parameters 3 and 4 come from the row, with parameter 2 set by StsLoaderStatisticPW.
		// values[0] becomes the timestamp and values[1] the instance id, so "1016" yields 1016;
		// non-numeric text throws NumberFormatException.
		ps.setTimestamp(3, PsDateFormat.parse(values[0]));
		ps.setInt(4, Integer.parseInt(values[1]));
			}

	
}
