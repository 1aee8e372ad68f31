/*
 * Splits and builds report identifiers of the form context_report, such as "12_345", and looks up
 * a report's display name. The parsing helpers split at the first underscore, but only when that
 * underscore is not the first character. reportFileName joins the two parts back together with the
 * same delimiter. reportName queries the report table by numeric id and maps the stored name
 * through the given dictionary.
 */
package com.sydalia.fs.util;

import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ReportUtil {
	public static final String DELIMITER = "_";
	
	public static final String  GET_REPORT_NAME=  "select FSRP_NAME from PS_FSRP_REPORTS where FSRP_ID=?";
	
	public static String getReportShortName(String fullReportName) {
		int iPos = fullReportName.indexOf(DELIMITER);
		String reportName = fullReportName;
		// Requiring iPos > 0 means a leading underscore, as in "_7", is not a separator, so the
		// whole string is kept.
		if ( iPos > 0 ) {
			reportName = fullReportName.substring(iPos+1);
		}
		return reportName;
	}
	
	public static int getReportId(String fullReportName) {
		int id = 0;
        int iPos = fullReportName.indexOf(DELIMITER);
        String reportName = fullReportName;
        if ( iPos > 0 ) {
            reportName = fullReportName.substring(iPos+1);
        }
        try { 
        	// "12_345" parses 345, a string with no underscore is parsed whole, and "12_x" or
        	// "abc" yields -1.
        	id = Integer.parseInt(reportName);
        } catch(NumberFormatException exp ) {
        	id = -1;
        }
 		return id;
	}
	
	public static int getCtxId(String fullReportName) {
		int id = 0;
        int iPos = fullReportName.indexOf(DELIMITER);
        String ctxId = fullReportName;
        if ( iPos > 0 ) {
            // For "12_345" this takes "12", so the call returns 12, while "345" with no underscore
            // returns 345.
            ctxId = fullReportName.substring(0, iPos);
        }
        try {
        	id = Integer.parseInt(ctxId);
        } catch(NumberFormatException exp ) {
        	id = -1;
        }
        return id;
 	}
	
	public static String getCtxStringId(String fullReportName) {
        int iPos = fullReportName.indexOf(DELIMITER);
        String ctxId = fullReportName;
        if ( iPos > 0 ) {
            ctxId = fullReportName.substring(0, iPos);
        }
        return ctxId;
 	}
	 
	public static String reportFileName(String ctxId, String reportId) {
		return ctxId + DELIMITER + reportId;
	}
	
	public static String reportFileName(int ctxId, int reportId) {
		return "" + ctxId + DELIMITER + reportId;
	}

	public static String reportName(String reportId, MultiLevelDictionary repDict) throws SQLException, ConnectionPoolException {
		Connection con = null;
		PreparedStatement pstmt = null;
		String reportName = null;
		
		// A non-numeric reportId throws NumberFormatException here, before the try block, so no
		// connection is taken.
		int my_reportId =new Integer(reportId).intValue(); 
		try {
			con = PWUtil.getPWConnection();
			pstmt = con.prepareStatement(GET_REPORT_NAME);
			pstmt.setInt(1, my_reportId);
			ResultSet rset = pstmt.executeQuery();
			// If several rows match, the last one read wins; if none match, null is returned.
			while(rset.next()) {
				reportName = repDict.get(rset.getString(1));
			}				
			rset.close();
			pstmt.close();
			pstmt = null;
			PWUtil.freePWConnection(con);
			con = null;
			return reportName;
		} catch (Exception exp) {
			exp.printStackTrace();
			if (pstmt != null)
				pstmt.close();
			if (con != null)
				PWUtil.freePWConnection(con);
			if (exp instanceof SQLException)
				throw ((SQLException)exp);
			if (exp instanceof ConnectionPoolException)
				throw ((ConnectionPoolException)exp);
			return null;
		}
	}

}
