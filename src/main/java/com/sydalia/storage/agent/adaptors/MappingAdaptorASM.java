/*
 * Maps one file held in an Oracle ASM disk group with external redundancy to its physical extents.
 * It reads the ASM connection settings from the registry and connects to the local ASM instance as
 * SYSDBA over JDBC. It then looks up the file's size and allocation unit data, and builds a table
 * from disk number to OS disk name by combining an ASM disk query with the output of an external
 * psst_emc command. Finally it streams one ExtentData per ASM extent into a serialized temp file.
 * The response carries the file data and the extent count, which OsConverterAdaptor needs to read
 * that file back.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.storage.agent.adaptors.requests.MapperAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.MapperAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.objects.FileData;
import com.sydalia.storage.agent.tasks.objects.ExtentData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.File;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MappingAdaptorASM implements AdaptorAPI<MapperAdaptorRequest, MapperAdaptorResponse> {

	

	@Override
	public MapperAdaptorResponse execute(MapperAdaptorRequest request) throws AdaptorException {
		LogServices logger = request.getLogger();
		MapperAdaptorResponse response = null;
		Connection conn = null;
		try {
			// Get ASM instance related data
			I3Encrypt myI3Encrypt = new I3Encrypt();
			// The password is kept encrypted in the registry and is decrypted before use.
			String asmPassword = myI3Encrypt.decrypt(Util.getRegistryParameter("emc-asm-password", false, "", request.getLoggerType(), request.getLoggerIdentifier()));
			String asmUser = Util.getRegistryParameter("emc-asm-user", false, "", request.getLoggerType(), request.getLoggerIdentifier());
			String asmPort = Util.getRegistryParameter("emc-asm-port", false, "", request.getLoggerType(), request.getLoggerIdentifier());
			String asmInstance = Util.getRegistryParameter("emc-asm-instance", false, "", request.getLoggerType(), request.getLoggerIdentifier());
			// Collapses runs of whitespace, trims, and drops any " as <word>" role suffix, so "sys
			// as sysdba" becomes "sys". The SYSDBA role is requested through the internal_logon
			// property instead.
			asmUser = asmUser.replaceAll("\\s+", " ").trim().replaceAll(" as \\w+", "");
			
			// Connecting to the ASM instance as SYSDBA
			logger.fine("Connecting to ASM instance");
			// Loads the Oracle thin JDBC driver so that DriverManager can resolve the
			// jdbc:oracle:thin URL built below.
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			Properties info = new Properties();
			info.put("internal_logon", "sysdba");
			info.put("user", asmUser);
			info.put("password", asmPassword);
			
			// The URL targets the local host name on the configured port, with the ASM instance as
			// the service name. For example, host db1, port 1521 and instance +ASM give
			// jdbc:oracle:thin:@//db1:1521/+ASM.
			String connString = "jdbc:oracle:thin:@//" + new SiteConfigParms().getLocalName() +":" + asmPort + "/" + asmInstance;
			conn = DriverManager.getConnection(connString, info);
			// If no connection comes back, the method returns the response, which is still null at
			// this point.
			if(conn==null) return response;
			logger.fine("Connected successfully");
		
			
			/***** METADATA QUERIES *****/
			// Get FileData and Total Number of extents
			logger.fine("Retreiving ASM file data.");
			Statement stmt = conn.createStatement();
			// Walks the ASM alias tree with CONNECT BY to build upper-cased full paths that start
			// with + and the disk group name. It keeps only datafiles and tempfiles in EXTERN disk
			// groups. EXTENTS_NO is the number of whole allocation units plus one, so 10 MB over 4
			// MB units gives 2 + 1 = 3.
			String queryFileData = 
					"SELECT	FULL_ACCESS_PATH, \n" +
					"			FILE_TYPE, \n" +
					"			BYTES, \n" +
					"			EXTENTS_NO, \n" +
					"			EXTENT_SIZE, \n" +
					"			BLOCKS_NO, \n" +
					"			BLOCK_SIZE, \n" +
					"			FILE_NUMBER, \n" +
					"			GROUP_NUMBER \n" +
					"FROM \n" +
					"   (SELECT  UPPER(concat('+'||b.name, sys_connect_by_path(a.name, '/'))) full_access_path, \n" +
					"	         b.name gname, \n" +
					"			 a.parent_index pindex, \n" +
					"            a.name aname, \n" +
					"            a.reference_index rindex , \n" +
					"            c.GROUP_NUMBER, \n" +
					"            c.FILE_NUMBER , \n" +
					"            c.BLOCK_SIZE, \n" +
					"            c.BLOCKS as BLOCKS_NO, \n" +
					"            b.ALLOCATION_UNIT_SIZE as EXTENT_SIZE, \n" +
					"            trunc(c.BYTES / b.ALLOCATION_UNIT_SIZE) + 1 as EXTENTS_NO, \n" +
					"            c.BYTES, \n" +
					"            c.type FILE_TYPE, \n" +
					"            b.type DEVICE_TYPE \n" +
					"    FROM    v$asm_alias a, \n" +
					"            v$asm_diskgroup b, \n" +
					"            v$asm_file c \n" +
					"    WHERE a.group_number = b.group_number \n" +
					"    AND   a.group_number = c.group_number(+) \n" +
					"    AND   a.file_number = c.file_number(+) \n" +
					"    AND   a.file_incarnation = c.incarnation(+) \n" +
					"    AND   (c.type = 'DATAFILE' or c.type='TEMPFILE') \n" +
					"    AND   b.type = 'EXTERN' \n" +
					"    START WITH (      mod(a.parent_index, power(2, 24))) = 0 \n" +
					"    CONNECT BY prior a.reference_index = a.parent_index)\n " +
					"WHERE FULL_ACCESS_PATH = UPPER(?)" ;
			PreparedStatement fileDataStmt = conn.prepareStatement(queryFileData);
			// The request's logger identifier is bound as the file path to match. The match
			// ignores case because both sides are upper-cased.
			fileDataStmt.setString(1, request.getLoggerIdentifier());
			ResultSet filedataResultSet = fileDataStmt.executeQuery();
			// No matching row means the file is not a datafile or tempfile in an EXTERN group, so
			// the else branch returns null rather than a failure response.
			if(filedataResultSet.next()){
				FileData fileData = new FileData(request.getFileRow());
				response = new MapperAdaptorResponse(logger);
				fileData.setAbs_pathname(request.getLoggerIdentifier());
				fileData.setFileName(request.getLoggerIdentifier());
				fileData.setOra_blk_size(filedataResultSet.getLong("BLOCK_SIZE"));
				fileData.setNum_extents(filedataResultSet.getLong("EXTENTS_NO"));
				fileData.setFile_size(filedataResultSet.getLong("BYTES"));
				response.setFileData(fileData);
				logger.fine("File data retreived.");
				
				// If file was created on an ASM instance returned data will be gathered. 
				int byteSizeOfExtent  = filedataResultSet.getInt("EXTENT_SIZE");
				// Converts the allocation unit from bytes to Oracle blocks using the block size
				// from the same row, so 1048576 / 8192 gives 128 blocks per extent.
				int blockSizeOfExtent = (int) (byteSizeOfExtent / fileData.getOra_blk_size());
				long fileNumber = filedataResultSet.getLong("FILE_NUMBER");
				long groupNumber = filedataResultSet.getLong("GROUP_NUMBER");
			
				// The external command runs before the disk query so that each ASM disk path can
				// be translated to an OS disk name.
				Map<String, String> asmToDisks = getAsmToOsDisksMap(logger, request.getLoggerType(), request.getLoggerIdentifier());
		
				logger.fine("Populating disk data structures.");
				// Disks DataStructure
				String queryAsmDisksData = 
						"SELECT		v_disk.DISK_NUMBER, \n" +
						"            v_disk.PATH \n" +
						"FROM        V$ASM_DISK v_disk, \n" +
						"            V$ASM_DISKGROUP v_dg \n" +
						"WHERE       v_disk.MOUNT_STATUS <> 'MISSING' \n" +
						"AND         v_disk.MOUNT_STATUS <> 'CLOSED' \n" +
						"AND 		v_disk.HEADER_STATUS = 'MEMBER' \n" +
						"AND			v_disk.MODE_STATUS = 'ONLINE' \n" +
						"AND			(v_disk.STATE = 'NORMAL' or v_disk.STATE = 'HUNG') \n" +
						"AND			v_disk.GROUP_NUMBER = v_dg.GROUP_NUMBER \n" +
						"AND			v_disk.GROUP_NUMBER = " + groupNumber + " \n" +
						"AND			v_dg.TYPE = 'EXTERN'";
				ResultSet asmDiskResultSet = stmt.executeQuery(queryAsmDisksData);
				// Populating disks data structure
				Map<Integer, String> asmDisks = new HashMap<Integer, String>();
				// Maps DISK_NUMBER to an OS disk name for the online member disks of this group.
				// When the command gave no name, or an empty one, the ASM path itself is kept.
				while(asmDiskResultSet.next()){
					String asmDiskName = asmDiskResultSet.getString("PATH");
					String osDiskName = asmToDisks.get(asmDiskName);
					if(osDiskName == null || osDiskName.equalsIgnoreCase("")){
						osDiskName = asmDiskName;	
					}
					logger.fine("(Extent) Asm Disk Name: " + asmDiskName + "\tOsDiskName: "+osDiskName);
					asmDisks.put(asmDiskResultSet.getInt("DISK_NUMBER"), osDiskName);
				}
				logger.fine("Disk data structures populated.");
				
				
				/***** ACTUAL MAPPING *****/
				logger.fine("Reading extents of ASM file");
				// Reads one row per extent of this file, ordered by PXN_KFFXP, giving the extent
				// number and the number of the disk that holds it.
				String queryExtentData = 
						"SELECT	XNUM_KFFXP, DISK_KFFXP \n" +
						"FROM  x$kffxp \n" +
						"WHERE GROUP_KFFXP = " + groupNumber + " and \n" +
						"		NUMBER_KFFXP = " + fileNumber + " and \n" +
						"		XNUM_KFFXP != 2147483648 and \n" +
						"		LXN_KFFXP = 0 \n" +
						"ORDER BY PXN_KFFXP";
				ResultSet extentsResultSet = stmt.executeQuery(queryExtentData);
				
				// The temp file name is the instance ID, an underscore, the file name stripped of
				// special characters, then .emc.extent.ser. OsConverterAdaptor opens the same name
				// to read these extents back.
				ObjectOutputStream extentOutput = FileUtil.openObjectOutput(Util.STORAGE_TEMP_FOLDER, request.getInstanceId() + "_"
						+ FileUtil.removeSpecialChars(fileData.getFileName()) + ".emc.extent" +".ser");
				long numExtentsData = 0;
				while(extentsResultSet.next()) {
					ExtentData currExtent = new ExtentData();					
					currExtent.setFileId(request.getFileRow().getFileId());
					currExtent.setIsLv(0);
					// Start and end are block offsets within the file. With 128 blocks per extent,
					// extent 3 covers blocks 384 to 511.
					currExtent.setStart(extentsResultSet.getInt("XNUM_KFFXP") * blockSizeOfExtent);
			        currExtent.setEnd((extentsResultSet.getInt("XNUM_KFFXP") + 1) * blockSizeOfExtent - 1);
			        currExtent.setStart(extentsResultSet.getInt("XNUM_KFFXP") * blockSizeOfExtent);
			        currExtent.setDevNr(extentsResultSet.getInt("DISK_KFFXP"));
			        currExtent.setBytes(byteSizeOfExtent);
			        // Looks up the disk number in the table built above. A disk that is not in
			        // that table yields a null device name.
			        currExtent.setDeviceName(asmDisks.get(new Integer((int) currExtent.getDevNr())));
			        // Using writeUnshared with a reset every 10000 objects stops the stream's
			        // back-reference table from holding every extent. The check runs before the
			        // increment, so resets happen at counts 0, 10000, 20000 and so on.
			        extentOutput.writeUnshared(currExtent);
					if( (numExtentsData % 10000) ==0 ) extentOutput.reset();
					numExtentsData++;
				}
				// This count is the only record of how many objects the temp file holds, so the
				// reader must be given it.
				response.setNumExtentsData(numExtentsData);
				extentOutput.flush();
				extentOutput.reset();
				extentOutput.close();
				
				// Closing connection
				if(conn != null && !conn.isClosed()){
					conn.close();
				}
				logger.fine("Extents were read successfully.");
				return response;
			} else{
				logger.fine("File " + request.getLoggerIdentifier() + " is not an external ASM file, and it is not supported.");			
				if(!conn.isClosed()){
					conn.close();
				}
				return null;
			}
		} catch (Exception e) {
			// On any failure the connection is closed if it is still open. An error while closing
			// is only logged, so it does not replace the original exception.
			try{
			if(conn != null && !conn.isClosed()){
				conn.close();
			}
			} catch(SQLException e1){
				logger.fine("Couldn't close DB connection.");
			}
			logger.log(1 , "7900302", new Object[] { request.toString()}, e);
			// Failures return a response with map set to false and the exception attached, instead
			// of throwing.
			return emptyAnswerFail(logger, e);
		}
	}

	/**
	 * Runs the external psst_emc disk-to-name function and parses its stdout into pairs of ASM
	 * disk name and OS disk name.
	 */
	private Map<String, String> getAsmToOsDisksMap(LogServices logger, AspectLogger.LoggerType loggerType,
			String loggerIdentifier) throws AdaptorException {
		logger.fine("Getting list of ASM - OS disks");
		Map<String, String> asmOsDisks = new HashMap<String, String>();
		// Calling the psst_emc disk-to-name function with the configured EMC version
		int seEmcSolutionEnablerVersion = Util.getRegistryParameterInt("EmcSolutionsEnablerVersion", true, 73, loggerType, loggerIdentifier);
		// The configured version is capped at 73, so a registry value of 80 still selects the .73
		// binary. Lower versions pass through unchanged.
		if(seEmcSolutionEnablerVersion > 73){
			seEmcSolutionEnablerVersion = 73;
		}
		
		int seEmcSolutionEnablerBitLevel = Util.getRegistryParameterInt("EmcSolutionsEnablerBitLevel", true, 32, loggerType, loggerIdentifier);
		String emcDbFile = Util.getRegistryParameter("emc-database-file", true, "", loggerType, loggerIdentifier);
		
		//Execute command
		Command diskToName = new Command(Util.BIN_FOLDER + File.separator + "psst_emc." + seEmcSolutionEnablerBitLevel+ "." + seEmcSolutionEnablerVersion + new LocalOsDetails().getBinaryExtension() 
				+ " function=2 seBitLevel=" + seEmcSolutionEnablerBitLevel+ " seVersion=" + seEmcSolutionEnablerVersion + " seDbFile=" + emcDbFile);
		// The binary name is built from the bit level, the version and the OS binary extension,
		// and the same values are also passed as arguments. The command runs from the root folder.
		diskToName.setWorkingFolder(Util.I3_ROOT_FOLDER);
		try {
			diskToName.run();
			logger.fine("Command [" + diskToName.getCommandLine() + "] was run");
			String[] Disks = diskToName.getStdout().split("\n");
			logger.fine("Found " + Disks.length + " lines.");
			for(String disk : Disks){
				// Each stdout line is split on single spaces and kept only when it has exactly two
				// tokens, the ASM name and then the OS name. Other lines are ignored, and if an
				// ASM name repeats, the last pair wins.
				String [] diskDetails = disk.split(" ");
				if(diskDetails.length ==2){
					asmOsDisks.put(diskDetails[0], diskDetails[1]);
					logger.fine("(EMC) Asm Disk Name: " + diskDetails[0] +"\tOsDiskName: "+diskDetails[1]);
				}
			}
			logger.fine("Found " + asmOsDisks.size() + " disks.");
			
		} catch (PssInternalException e) {
			// Command failures become an AdaptorException, which the catch in execute turns into a
			// failed response.
			throw new AdaptorException(e.getMessage());
		}
		logger.fine("Returning list of ASM - OS disks.");
		return asmOsDisks;
	}
	
	@Override
	public String getIdentifier() {
		return null;
	}
	/**
	 * Returns a response marked as not mapped, with no file data set.
	 */
	public MapperAdaptorResponse emptyAnswer(LogServices logger) {
		MapperAdaptorResponse response = new MapperAdaptorResponse(logger);
		response.setMap(false);
		return response;
	}
	
	/**
	 * Attaching the exception lets callers tell a failure apart from an unsupported file, which
	 * returns null.
	 */
	public MapperAdaptorResponse emptyAnswerFail(LogServices logger, Exception e) {
		MapperAdaptorResponse response = emptyAnswer(logger);
		response.setException(e);
		return response;
	}

}
