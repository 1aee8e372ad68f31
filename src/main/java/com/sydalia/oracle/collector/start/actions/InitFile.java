/*
 * Writes the per-instance text init file as one value per line. create appends the first column of
 * each row from a series of named queries. Some of these queries are chosen by comparing the full
 * version held in the global variables. A Windows-only query is added when running on Windows. The
 * file ends with the event and statistic counts that other actions stored in the global variables.
 * createOracleDown instead writes a file holding only the line pss_oracle_up=false.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.os.LocalOsDetails;

import java.io.IOException;
import java.io.RandomAccessFile;

public class InitFile extends StarterActions {

	public InitFile(GlobalVariables gb) {
		super(gb);
	}

	@Override
	public int create(QueryManager queryManager) throws Exception {
		LogServices logger = gb.getLogger();
		logger.fine(this.getClass().getSimpleName() + ": Started.");

		RandomAccessFile initFile = null;
		try {

			initFile = FileManager.getFileStream(super.getOracleSid(), "INIT_FILE", FileMode.WRITE_CREATE_NEW );
			// The results of each call are appended in call order, so the order of these calls
			// fixes the line order in the file.
			writeStatementResultsToFile(queryManager, "MANDATORY_VARIABLES", initFile);
			writeStatementResultsToFile(queryManager, "KSMSGF_VARIABLES", initFile);

			// Versions are compared numerically, part by part.
			MultiLevelVersion oraFullVersion = new MultiLevelVersion(gb.get("oracleFullVersion").trim());
			if (oraFullVersion.compareTo(new MultiLevelVersion("11")) < 0) {

				writeStatementResultsToFile(queryManager, "KSMSGF_VARIABLES_UP_TO_11", initFile);

			} else {

				writeStatementResultsToFile(queryManager, "KSMSGF_VARIABLES_11_AND_UP", initFile);
				writeStatementResultsToFile(queryManager, "KSMSGF_11_OBJ_MON", initFile);


			}

			// adding 11.2.0.3 specific query if needed
			if (oraFullVersion.compareTo(new MultiLevelVersion("11.2.0.3")) >= 0){
				// This runs in addition to the 11-and-up queries; for example, 12.1 gets all
				// three.
				writeStatementResultsToFile(queryManager, "KSMSGF_11_2_0_3_USERS_OBJECTS", initFile);
			}


			LocalOsDetails localOS = new LocalOsDetails();
			if ( localOS.isWindowsMachine() ){
				writeStatementResultsToFile(queryManager, "ORACLE_WINDOWS_THREAD_ID", initFile);
			}

			// The pss_sum_events value is put into the global variables by Events.create.
			initFile.writeBytes("pss_sum_events=" + gb.get("pss_sum_events") + "\n");
			initFile.writeBytes("pss_sum_stats=" + gb.get("pss_sum_stats") + "\n");

		} finally {

			if (initFile != null){
				try {
					initFile.close();
				} catch (IOException e) {

				}
			}
		}

		return 0;

	}

	/**
	 * If opening the file throws, initFile stays null, and the NullPointerException from close is
	 * caught, so the original exception is the one that propagates.
	 */
	public void createOracleDown() throws Exception {

		RandomAccessFile initFile = null;
		try {

			initFile = FileManager.getFileStream(super.getOracleSid(), "INIT_FILE", FileMode.WRITE_CREATE_NEW );
			initFile.writeBytes("pss_oracle_up=false" + "\n");

		} finally {

			try {
				initFile.close();
			} catch (Exception e) {

			}

		}
	}

	private void writeStatementResultsToFile(QueryManager q, String queryId,
			RandomAccessFile fileToWrite) throws DBLayerException, IOException {
		RowSet rs = null;

		try {
			rs = q.execQuery(queryId, null, false);

			while (rs.next()) {
				// String concatenation turns a null column into the text "null". writeBytes keeps
				// only the low byte of each char.
				String variable = rs.getString(1) + "\n";
				fileToWrite.writeBytes(variable);
			}

		} finally {

			if (rs != null) {

				try {
					rs.close();
				} catch (Exception e) {
				}
			}


		}

	}

}
