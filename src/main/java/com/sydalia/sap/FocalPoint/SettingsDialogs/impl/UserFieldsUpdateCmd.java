/*
 * Applies a settings-dialog choice of which user-dimension columns serve as the user-area and
 * organisation fields for one instance, then rebuilds that instance's user-locale rows. execute
 * records the two chosen column names, reads distinct client and value pairs for the area column,
 * deletes the old locale rows and batch-inserts new ones keyed from a shared sequence row. It then
 * stores the advanced sequence. All statements run in this order on the caller's connection, and
 * nothing here commits.
 */
package com.sydalia.sap.focalpoint.settingsdialogs.impl;

import com.sydalia.sap.focalpoint.settingsdialogs.DialogCmd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class UserFieldsUpdateCmd extends DialogCmd
{
	
	private static final String INSTANCE_ID_PARAM = "INSTANCE_ID";

	private static final String ORG_FIELD_PARAM = "ORG_FIELD";

	private static final String USER_AREA_FIELD_PARAM = "USER_AREA_FIELD";


	/**
	 * Codes 0 to 10 are the values expected in ORG_FIELD and USER_AREA_FIELD, and each maps to the
	 * SPUD_ column of the same suffix.
	 */
	private static final int SPUD_DEPT_CODE = 0;

	private static final int SPUD_BLDG_CODE = 1;

	private static final int SPUD_LOC_CODE = 2;

	private static final int SPUD_NAME0_CODE = 3;

	private static final int SPUD_NAME1_CODE = 4;

	private static final int SPUD_NAME2_CODE = 5;

	private static final int SPUD_NAME3_CODE = 6;

	private static final int SPUD_REGION_CODE = 7;

	private static final int SPUD_COST_CODE = 8;

	private static final int SPUD_ACCT_CODE = 9;

	private static final int SPUD_CLS_CODE = 10;


	private static final String SPUD_DEPT = "SPUD_DEPT";

	private static final String SPUD_BLDG = "SPUD_BLDG";

	private static final String SPUD_LOC = "SPUD_LOC";

	private static final String SPUD_NAME0 = "SPUD_NAME0";

	private static final String SPUD_NAME1 = "SPUD_NAME1";

	private static final String SPUD_NAME2 = "SPUD_NAME2";

	private static final String SPUD_NAME3 = "SPUD_NAME3";

	private static final String SPUD_REGION = "SPUD_REGION";

	private static final String SPUD_COST = "SPUD_COST";

	private static final String SPUD_ACCT = "SPUD_ACCT";

	private static final String SPUD_CLS = "SPUD_CLS";


	/**
	 * The first parameter takes the user-area column name, the second the org column name, and the
	 * instance id is matched against SPID_SID_KEY.
	 */
	private static final String FIELDS_UPDATE = "update PW_SPID_AI_SIDS set "
			+ "SPID_USER_LOC_FIELD = ? , SPID_USER_ORG_FIELD = ? where SPID_SID_KEY = ?";


	/**
	 * The chosen column name is placed in the select list and at the end of the group by, e.g.
	 * code 1 yields "... SPUD_CLIENT, SPUD_BLDG from ... group by SPUD_PWII_INSTANCE_ID,
	 * SPUD_CLIENT, SPUD_BLDG".
	 */
	private static final String DATA_SELECT = "select distinct SPUD_PWII_INSTANCE_ID, SPUD_CLIENT, ";

	private static final String DATA_FROM = " from PW_SPUD_USER_DIM where SPUD_PWII_INSTANCE_ID = ? group by SPUD_PWII_INSTANCE_ID, SPUD_CLIENT, ";

	private static final String SPUD_CLIENT_COLUMN = "SPUD_CLIENT";

	private static final String DATA_DELETE = "delete from PW_SPUL_USERLOCALE_DIM where SPUL_PWII_INSTANCE_ID = ?";

	private static final String DATA_INSERT = "insert into PW_SPUL_USERLOCALE_DIM values (?,?,?,?, 1 , {pss getdate()}, {pss getdate()} , null, 'F')";


	// No-op update that locks the sequence row before it is read
	private static final String LOCK_SEQ = "update PW_SPSQ_SEQ set SPSQ_NEXT_FREE_SEQ = SPSQ_NEXT_FREE_SEQ where SPSQ_TABLE_COLUMN = 'PW_SPUL_USERLOCALE_DIM:SPUL_USERLOCALE_KEY'";

	private static final String GET_SEQ = "select SPSQ_NEXT_FREE_SEQ from PW_SPSQ_SEQ where SPSQ_TABLE_COLUMN = 'PW_SPUL_USERLOCALE_DIM:SPUL_USERLOCALE_KEY'";

	private static final String UPDATE_SEQ = "update PW_SPSQ_SEQ set SPSQ_NEXT_FREE_SEQ = ? where SPSQ_TABLE_COLUMN = 'PW_SPUL_USERLOCALE_DIM:SPUL_USERLOCALE_KEY'";

	private static final String NEXT_SEQ_COLUMN = "SPSQ_NEXT_FREE_SEQ";

	@Override
	public void execute(Connection con, Map params) throws SQLException
	{
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric value, so bad
		// input stops before any statement runs.
		int orgField = Integer.valueOf((String) params.get(ORG_FIELD_PARAM));
		int userAreaField = Integer.valueOf((String) params.get(USER_AREA_FIELD_PARAM));
		long instanceId = Long.valueOf((String) params.get(INSTANCE_ID_PARAM));

		String orgFieldName = getFieldNameByCode(orgField);
		String userAreaFieldName = getFieldNameByCode(userAreaField);

		PreparedStatement stmt = con.prepareStatement(FIELDS_UPDATE);
		stmt.setString(1, userAreaFieldName);
		stmt.setString(2, orgFieldName);
		stmt.setLong(3, instanceId);
		stmt.executeUpdate();

		// The column name is concatenated because identifiers cannot be bound parameters, and only
		// names returned by getFieldNameByCode can reach this point.
		stmt = con.prepareStatement(DATA_SELECT + userAreaFieldName + DATA_FROM + userAreaFieldName);
		stmt.setLong(1, instanceId);
		ResultSet dataResultSet = stmt.executeQuery();

		// The sequence row is locked before GET_SEQ so that, within the caller's transaction, it
		// stays held from the read until UPDATE_SEQ writes it back.
		stmt = con.prepareStatement(LOCK_SEQ);
		stmt.execute();

		stmt = con.prepareStatement(GET_SEQ);
		// Falls back to 1 when no sequence row exists.
		int seq = 1;
		ResultSet seqResultSet = stmt.executeQuery();
		if (seqResultSet.next()) {
			seq = seqResultSet.getInt(NEXT_SEQ_COLUMN);
		}

		stmt = con.prepareStatement(DATA_DELETE);
		stmt.setLong(1, instanceId);
		stmt.executeUpdate();

		stmt = con.prepareStatement(DATA_INSERT);

		// Each selected row takes the next key. For example, seq 40 with three rows gives keys 40,
		// 41 and 42 and leaves seq at 43. With no rows, the batch is empty and the value is
		// written back unchanged.
		while (dataResultSet.next()) {

			stmt.setLong(1, instanceId);
			stmt.setLong(2, seq);
			stmt.setString(3, dataResultSet.getString(SPUD_CLIENT_COLUMN));
			stmt.setString(4, dataResultSet.getString(userAreaFieldName));

			stmt.addBatch();

			seq++;
		}

		stmt.executeBatch();

		stmt = con.prepareStatement(UPDATE_SEQ);
		stmt.setLong(1, seq);
		stmt.executeUpdate();

	}

	/**
	 * An unknown code throws RuntimeException, which aborts execute before any database work.
	 */
	private static String getFieldNameByCode(int code)
	{
		switch (code)
		{
		case SPUD_DEPT_CODE:
			return SPUD_DEPT;
		case SPUD_BLDG_CODE:
			return SPUD_BLDG;
		case SPUD_LOC_CODE:
			return SPUD_LOC;
		case SPUD_NAME0_CODE:
			return SPUD_NAME0;
		case SPUD_NAME1_CODE:
			return SPUD_NAME1;
		case SPUD_NAME2_CODE:
			return SPUD_NAME2;
		case SPUD_NAME3_CODE:
			return SPUD_NAME3;
		case SPUD_REGION_CODE:
			return SPUD_REGION;
		case SPUD_COST_CODE:
			return SPUD_COST;
		case SPUD_ACCT_CODE:
			return SPUD_ACCT;
		case SPUD_CLS_CODE:
			return SPUD_CLS;
		default:
			throw new RuntimeException("Unknown field code");
		}
	}

}
