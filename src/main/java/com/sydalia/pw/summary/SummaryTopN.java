/*
 * Runs a summary through the stored function bvpack.sum_pw_orbe_bv_executions instead of in Java,
 * returning the integer the function gives back as the row count. The call is wrapped in an
 * anonymous begin...end block, so the database must accept that block syntax.
 */
package com.sydalia.pw.summary;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class SummaryTopN implements SummaryExecute 
{

	@Override
	public int runInsert(Connection con, 
			int instanceId, 
			String srcTable, 
			String dstTable, 
			float hourDiff,
			Timestamp dataStartTime, 
			Timestamp dataEndTime, 
			Timestamp startReceivedTime, 
			Timestamp now,
			Timestamp maxOldData,
			Timestamp startOfRecievedPeriod) throws SQLException 
	{
		CallableStatement cstmt = null;
		try
		{
			int rows = 0;
			String query = "begin ? := bvpack.sum_pw_orbe_bv_executions" +
					"(?, ?, ?,?,?,?,?,?,?,?); end;";
			cstmt = con.prepareCall(query);
			cstmt.registerOutParameter(1,Types.INTEGER);
			cstmt.setInt(2,instanceId);
			cstmt.setString(3, srcTable);
			cstmt.setString(4, dstTable);
			cstmt.setTimestamp(5,dataStartTime);
			cstmt.setTimestamp(6,dataEndTime);
			cstmt.setTimestamp(7,startReceivedTime);
			cstmt.setTimestamp(8,now);
			cstmt.setTimestamp(9,maxOldData);
			cstmt.setTimestamp(10,startOfRecievedPeriod);
			// hourDiff is bound last, as placeholder 11, although it comes before the timestamps
			// in this method's parameters; the binding order must match the function's signature.
			cstmt.setFloat(11, hourDiff);
			cstmt.execute();
			// Placeholder 1 holds the function's return value, which can only be read after
			// execute.
			rows = cstmt.getInt(1);
			cstmt.close();
			return rows;
		
		}
		finally 
		{
			if (cstmt!=null)
			{
				cstmt.close();						
			}	
		}
		
	}
}
