/*
 * Lists the instance's files using a query chosen by operating system: an HP-UX variant, or the
 * default query. Each row is written both as text to one file and as a binary record to another,
 * in the same order. Rows of type 17 are written as type 16, with ids moved past the database
 * files. The database file count is fetched once and cached in numOfDbFiles. If the OS type cannot
 * be detected, the method returns -1 before any query runs.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.oracle.collector.start.GlobalVariables;
import com.sydalia.oracle.collector.start.actions.data.OracleFileRecord;
import com.sydalia.oracle.collector.start.files.FileManager;
import com.sydalia.oracle.collector.start.files.FileManager.FileMode;
import com.sydalia.oracle.collector.start.queries.QueryManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.os.LocalOsDetails;

import java.io.IOException;
import java.io.RandomAccessFile;

public class OracleFiles extends StarterActions {

	/**
	 * A value of -1 means the count has not been fetched yet; any other value is reused for the
	 * life of this instance.
	 */
	private int numOfDbFiles = -1;

	public OracleFiles(GlobalVariables gb) {
		super(gb);
	}

	@Override
	public int create(QueryManager queryManager) throws Exception {
		String osType = null;

		LogServices logger = gb.getLogger();
		logger.fine(this.getClass().getSimpleName() + ": Started.");

		try {
			LocalOsDetails os = new LocalOsDetails();
			osType = os.getOsTypeString();
		} catch (PssInternalException e) {
			logger.log(1, "5000612", new Object []{this.getClass().getSimpleName()}, e);

			return -1;
		}

		// If execQuery throws here, no output file has been opened yet.
		RowSet rs;
		if (osType.equals(LocalOsDetails.TYPE_HP)) {
			rs = queryManager.execQuery("ORACLE_FILES_HPUX", null, false);

		} else {

			rs = queryManager.execQuery("ORACLE_FILES", null, false);

		}
		RandomAccessFile txtFile = null;
		RandomAccessFile binFile = null;

		try {

			txtFile = FileManager.getFileStream(super.getOracleSid(), "ORAFILES_FILE", FileMode.WRITE_CREATE_NEW);

			binFile = FileManager.getFileStream(super.getOracleSid(), "SYMM_FNAME_FILE", FileMode.WRITE_CREATE_NEW);


			// One record object is reused for every row; all four fields are set before each
			// write, so no value carries over from the previous row.
			OracleFileRecord fileData = new OracleFileRecord();

			logger.finer(this.getClass().getSimpleName() + ": Start Creating files Data structure.");



			while (rs.next()) {

				int fileType = rs.getInt(1);
				int fileId = rs.getInt(2);
				String fileName = rs.getString(3);
				int oraBlkSize = rs.getInt(4);

				// type 17 is written as type 16, with its id placed after the database files
				if (fileType == 17) {
					fileType = 16;
					// With 20 database files, a type 17 row with id 3 is written as type 16 with
					// id 23.
					fileId = fileId + getNumOfOracleFiles(queryManager);
				}

				fileData.setFileType(fileType);
				fileData.setFileId(fileId);
				fileData.setFileName(fileName);
				fileData.setOraBlkSize(oraBlkSize);

				logger.finest(this.getClass().getSimpleName() + ": " + fileData.toString());

				txtFile.writeBytes(fileData.getWrittenString());
				binFile.write(fileData.getWrittenBytes());

			}

			logger.finer(this.getClass().getSimpleName() + ": Finish Creating files Data structure.");

			// Closing again in the finally block has no effect, because closing an already closed
			// RandomAccessFile does nothing.
			txtFile.close();


		} finally {

			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {

				}
			}

			if (txtFile != null) {
				try {
					txtFile.close();
				} catch (IOException e) {

				}
			}

			if (binFile != null) {
				try {
					binFile.close();
				} catch (IOException e) {

				}
			}
		}

		return 0;

	}


	/**
	 * Runs the count query only on its first call and returns the cached value afterwards.
	 */
	private int getNumOfOracleFiles(QueryManager queryManager) throws DBLayerException {

		if (numOfDbFiles != -1) {

			return numOfDbFiles;
		}

		RowSet rs = null;

		try {
			rs = queryManager.execQuery("NUM_ORACLE_FILES", null, false);
			rs.next();
			numOfDbFiles = rs.getInt(1);

		} finally {

			try {
				// If execQuery threw, rs is null and the resulting NullPointerException is caught,
				// so the query's exception is the one that propagates.
				rs.close();
			} catch (Exception e) {

			}

		}

		return numOfDbFiles;
	}

}
