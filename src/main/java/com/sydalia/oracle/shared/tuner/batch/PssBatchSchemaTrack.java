package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.tuner.schemaTrack.SchemaTrackDbLayer;
import com.sydalia.oracle.tuner.schemaTrack.SchemaTrackFileManager;
import com.sydalia.oracle.tuner.schemaTrack.SchemaTrackPwLoader;
import com.sydalia.oracle.tuner.schemaTrack.SchemaTrackTempTables;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Schema Track part of the tuner. Executes the Schema File Manager code. 
 */
public final class PssBatchSchemaTrack extends PssBatchJob {

	private static final int PRP_OBJECT_HEADER = 0x202; 
	private static final int PRP_TABLE_HEADER = 0xc0c; 
	private static final int PRP_COLUMN_HEADER = 0x404; 
	private static final int PRP_INDEX_HEADER = 0x606; 
	private static final int PRP_CONSTRAINT_HEADER = 0xb0b; 
	private static final int PRP_END_OF_OBJECT = 0x2020; 
	private static final int PRP_END_OF_FILE = 0x1010;

	public PssBatchSchemaTrack() {
		super("PssBatchSchemaTrack",false);
	}

	protected void executeLogic(OutputStream os) throws Exception {
		try	{	
			myLogger.fine ("Started");
			int status;
			// The status is only logged, so a non-OK result does not set errorCode or fail the
			// job.
			status = runSTFM(hostName, sid, instanceId, databaseId );
			if (status == 1)		
				myLogger.fine ("Done OK");
			else
				myLogger.fine ("Done with error" + status);			
			myLogger.fine ("Finished");
			return;		
		}
		catch (Exception e)	{	 
			myLogger.log(Level.SEVERE, "Error in Schema Track process: ", e );
			// Only exceptions mark the job as failed with code 100. The exception is logged and
			// then rethrown.
			errorCode = InspectConstants.ERR_INTERNAL_ERROR;// error code
			errorMessageText = e.getMessage();
			throw e;
		}
	}


	/**
	 * Returns 1 for OK (including when there is no new file), 2 when the version parameter is
	 * missing and 3 when the database is older than 9.2. Exceptions propagate to the caller.
	 */
	public int runSTFM(String prpHostName, String prpSidName, String prpInstanceId, String prpDatabaseId) {
		SchemaTrackFileManager	stfm = null;
		SchemaTrackDbLayer 		prodStdl = null;
		SchemaTrackDbLayer 		pwStdl = null;
		SchemaTrackTempTables 	sttt = null;
		SchemaTrackPwLoader 	stpl = null;

		try {
			// Get a SchemaTrackDbLayer object for the relevant database (the one which triggered the File Manager)
			prodStdl = new SchemaTrackDbLayer(prpSidName + "-" + prpHostName, myLogger);

			// Read the Oracle version of the monitored database
			GlobalParams globalParams=GlobalParamsMgr.getParams(prpHostName, prpSidName);
			String prodVersion =globalParams.getParam("oracle-version-vvr");
			// Version not available
			if (prodVersion == null) { 
				// Write next error in log: 
				myLogger.severe("5001000", "Oracle DB version did not found.", null, (Exception)null);
				return 2; //ERROR in FM
			}			

			// The version is compared as a string, so this relies on the parameter being
			// zero-padded to the same width: "101" sorts after "092", but an unpadded "92" would
			// sort after it too.
			if (prodVersion.compareTo("092") < 0) { 
				// Write next message in log: 
				myLogger.log(Level.FINE, "Oracle DB version is not matched - " + prodVersion + ". must be at least 9.2 .");
				return 3; // WARNING in FM
			}

			// Check for an existing file
			List files = SchemaTrackFileManager.getPreparedFilesList(prpHostName, prpSidName, "schema_info_", false,PssLanguageEncoding.getDefualtEncoding("oracle"), myLogger);   

			if (files.isEmpty())	{	// No file has been found								
				// Write next message in log: 
				myLogger.log(Level.FINE, "No new file found.");
				return 1; // OK in FM
			}	

			// Get a SchemaTrackDbLayer object for the relevant database (the PerformanceWiz DB)
			pwStdl = new SchemaTrackDbLayer("pw", myLogger);

			// Create the tmp tables (in the PerformanceWiz DB)
			sttt = new SchemaTrackTempTables(pwStdl, prodStdl, prpHostName, prpSidName, myLogger);

			// Create the loader into the PerformanceWiz tables
			stpl = new SchemaTrackPwLoader(sttt, prodStdl, prpInstanceId, prpDatabaseId, myLogger);

			// This runs once per call, before any file is read, and only when at least one
			// prepared file exists.
			stpl.addToSchemaControlTable();

			Iterator filesItr = files.iterator();	// Go over the files found for processing 
			while(filesItr.hasNext()) {		// For each ready file

				stfm = (SchemaTrackFileManager) filesItr.next();
				myLogger.finer(stfm.toString());

				stfm.openFile();	// Open the file

				// While there are records in the file
				int recordHeader = stfm.readNextHeader();
				// The file is read until its end-of-file marker. An unknown header falls through
				// the switch unhandled, so its record is skipped.
				while (recordHeader != PRP_END_OF_FILE)	{	

					String[] recordFields = stfm.readNextRecord();
					myLogger.finest("Record header= " + Integer.toHexString(recordHeader) + ",  Number of fields= " + recordFields.length + ".");

					// Allocate the record fields in the correct temp table
					switch (recordHeader)	{

					case PRP_OBJECT_HEADER:
						sttt.insertIntoOROB(recordFields);
						break;

					case PRP_TABLE_HEADER:
						sttt.insertIntoORAT(recordFields);
						break;

					case PRP_COLUMN_HEADER:
						sttt.insertIntoORTC(recordFields);
						break;

					case PRP_INDEX_HEADER:
						sttt.insertIntoORIN(recordFields);
						break;

					case PRP_CONSTRAINT_HEADER:
						sttt.insertIntoORCN(recordFields);
						break;

					// Rows are buffered per object and only flushed, loaded and committed at an
					// end-of-object marker. Records after the last marker are inserted into the
					// temp tables but never committed here.
					case PRP_END_OF_OBJECT:
						// Insert the relevant fields to the tmp tables with packet execution
						sttt.executeBatches();	
						// Insert the relevant fields from the tmp tables to the permanent PerformanceWiz tables
						stpl.execute(); 
						// Commit the insertions of the Load
						pwStdl.commit();
						break;
					}

					recordHeader = stfm.readNextHeader();	// Read the next record
				}	//end while has next record

				stfm.closeFile(); // End of file - Close file 
				// This is always true once the loop above has exited normally. If a read or insert
				// throws, the method leaves before this point and the file stays on disk to be
				// processed again.
				if (recordHeader == PRP_END_OF_FILE)
					stfm.deleteFile();	// All records were loaded to PW

			}	//end while has next new file

		} //end try
		finally {
			// Cleanup runs even when processing throws. The null checks cover an early return or a
			// failure before an object was created.
			if (sttt != null)	sttt.cleanup();
			if (stpl != null)	stpl.cleanup();
			if (pwStdl != null)	pwStdl.freeConnection();
			if (prodStdl != null)	prodStdl.freeConnection();
		}	

		return 1;	// OK in FM
	}

	/**
	 * Expects four arguments in order: host name, SID, instance id and database id.
	 */
	public static void main(String args[]) {

		Logger standAloneLogger = PssOracleFpLoggers.mainLogger;

		// Set the fp root directory for a standalone run
		SchemaTrackFileManager.fpRootDir = "E:\\i3v7fp\\products\\oracle\\fp";

		PssBatchSchemaTrack batchJob = new PssBatchSchemaTrack();

		// The logger returned here is assigned but not passed anywhere. runSTFM logs through the
		// job's own logger.
		standAloneLogger = PssOracleFpLoggers.getBatchLogger(args[0], args[1], "PssBatchSchemaTrack");

		batchJob.runSTFM(args[0], args[1], args[2], args[3]);

	}

}
