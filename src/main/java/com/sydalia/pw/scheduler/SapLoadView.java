/*
 * Serves a request by reading and discarding its input, then streaming back one rowset. The rowset
 * holds every row of a source view, mapped onto four columns of a destination table and written
 * through a LoadBuilder on the response stream. Failures are logged and added to the same response
 * as an error entry instead of being thrown to the caller.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;

public class SapLoadView implements ServerClassInterface {

	private static final String m_sourceView = "PW_SPOV_ORGLOCALE_VIEW";
	
	private static final String m_destTable = "PW_SPOL_ORGLOCALE_STAT_D";
	
	protected Logger m_logger = LogService.loadLogger("com.sydalia.pw.scheduler", null, "PW", "FP", null, null, false, null);
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
		byte[] b = new byte[1000];
        InputStream is = myData.getInputStream();

        // Reads the request body in 1000-byte chunks until end of stream; the contents are not
        // used.
        while (is.read(b) != -1)
                ;

        OutputStream os = myData.getOutputStream();

        LoadBuilder lb = null;

        try {
			lb = new LoadBuilder(os);

			loadViewToTable(lb, os);

			lb.flushStream();
		} catch (Exception ex) {
			try {
				m_logger.log(Level.SEVERE, "2000041", null, null, ex);
				lb.addErrorToResponse(2000041, ex.toString());
				lb.flushStream();
			} catch (Exception ex1) {
			}
		}
	}
	
	public void loadViewToTable(LoadBuilder lb, OutputStream os) throws Exception {
		
		ConnectionManager cm = null;
		Connection con = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try {
			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");
			stmt = con.createStatement();

			rs = stmt.executeQuery("SELECT " +
					"SPOV_INSTANCE_KEY, " +
					"SPOV_TIMESTAMP, " +
					"SPOV_ORG_KEY, " +
					"SPOV_LOCALE_KEY FROM " + m_sourceView);

			ResultSetMetaData rsmd = rs.getMetaData();

			// Destination column names are listed in the same order as the SELECT columns. Values
			// are matched by position, so the two lists must stay aligned.
			ArrayList<Object> columns = new ArrayList<Object> (4);
			columns.add("SPOL_PWII_INSTANCE_ID");
			columns.add("SPOL_TIMESTAMP");
			columns.add("SPOL_ORG_KEY");
			columns.add("SPOL_LOCALE_KEY");
			
			
			lb.addRowset(m_destTable, columns);
			int columnsNum = rsmd.getColumnCount();
			while (rs.next()) {
				ArrayList<Object> values = new ArrayList<Object> (columnsNum);
				for (int i = 1; i <= columnsNum; i ++) {
					// Every column is read as a String whatever its SQL type; a SQL NULL becomes a
					// null entry.
					values.add(rs.getString(i));
				}
				
				lb.addRowToRowset(values);
			}
			
			// On success the statement is closed and the connection returned here. The error path
			// does the same cleanup, logs, and rethrows, so serverClassFunction logs the error
			// again and adds it to the response.
			stmt.close();
			cm.freeConnection(con);
		} catch (Exception e) {
			m_logger.log(Level.SEVERE, "2000041", null, null, e);			
			if (cm != null) {
				if (stmt != null) {
					stmt.close();
				}				
				cm.freeConnection(con);			
			}
			throw e;
		}
	}
}
