package com.sydalia.api.dataloader.infra.datarepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SafeClose {

	/**
	 * Closes given result set. SqlException it generates is ignored.
	 * 
	 * @param rs -
	 */
	public static void closeRS(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
		} finally {
			// Setting the parameter to null affects only this local copy, not the caller's
			// variable.
			rs = null;
		}
	}
	
	/**
	 * Closes given statement. SqlException it generates is ignored.
	 * @param st -
	 */
	public static void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
		} finally {
			// Setting the parameter to null affects only this local copy, not the caller's
			// variable.
			st = null;
		}
	}
}
