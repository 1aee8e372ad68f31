/*
 * Fetches descriptive metadata from an SAP BI system over RFC: InfoPackage logical system and
 * text, source system descriptions and SIDs, process chain texts, DTP details and process-chain
 * run data. Every lookup follows the same order on a FunctionModuleHandler: connect to a function
 * module, send its import parameters, execute, then read an export structure or table into a
 * RecordSet by field names. Public overloads accept either Parameters or ConnectionParameters and
 * differ only in how the handler is built. Results are read by row and column position, so column
 * indexes follow the order of the field-name arrays passed in.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessExecution;
import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.BIBusinessLogic.SAPUtil;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.services.SAPLaunchParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SapInfoService {

	/**
	 * 
	 * @param params
	 * @param infoPackage - technical name
	 * @return - logical system
	 * @throws SapBiException
	 */
	public static String getLogicalSystem(Parameters params, String infoPackage) throws SapBiException {
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		return getLogicalSystem(fmHandler, infoPackage);
	}
	
	/**
	 * 
	 * @param cp
	 * @param infoPackage - technical name
	 * @return - logical system
	 * @throws SapBiException
	 */
	public static String getLogicalSystem(ConnectionParameters cp, String infoPackage) throws SapBiException {
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(cp);
		return getLogicalSystem(fmHandler, infoPackage);
	}
	
	/**
	 * Shared by both public overloads; the result is whatever LOGSYS holds in the DETAILS
	 * structure, so an unknown InfoPackage can yield an empty string rather than an exception,
	 * which retrieveSourceSystemSID then rejects.
	 */
	private static String getLogicalSystem(FunctionModuleHandler fmHandler, String infoPackage) throws SapBiException{
		String logicalSystem = "";
		
		fmHandler.connect("BAPI_IPAK_GETDETAIL");
		//input parameters
		fmHandler.send_parm("INFOPACKAGE", infoPackage);
		
		//call function
		fmHandler.execute();
		
		//Table parameters and their output fields
		String[] fieldNameArr = {"LOGSYS"};
		
		RecordSet sapRs = null;
		sapRs = fmHandler.struct_to_record_set("DETAILS", fieldNameArr);
		
		// A structure converts to a single-row RecordSet, so row 0 column 0 is the only LOGSYS
		// value.
		logicalSystem = sapRs.getObject(0, 0).toString();
		return logicalSystem;
	}
	/**
	 * Checking first for active source systems, then for deleted ones
	 * @param params
	 * @param SourceSystem
	 * @return Description of Source System
	 * @throws SapBiException
	 */
	public static String getSourceSystemDescription(Parameters params, String SourceSystem) throws SapBiException{
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		String sourceSystemDescription = "";
		
		//first check active source systems
		fmHandler.connect("BAPI_SRCSYSTEM_GETLIST");
		//input parameters
		fmHandler.send_parm("SYSTEMTYPE", "3");
		
		//call function
		fmHandler.execute();
		
		//Table parameters and their output fields
		String[] fieldNameArr = {"SOURCESYSTEM","TEXTLONG"};
		
		RecordSet sapRs = null;
		sapRs = fmHandler.table_to_record_set("SOURCESYSTEMLIST", fieldNameArr);
		
		// First row whose SOURCESYSTEM equals the requested name (case-sensitive) wins; its
		// TEXTLONG in column 1 is taken.
		for(int i=0; i<sapRs.getRowsNr(); i++ ){
			if(sapRs.getObject(i, 0).toString().equals(SourceSystem)){
				sourceSystemDescription = sapRs.getObject(i, 1).toString();
				break;
			}
		}
		
		// The second query runs only when the first found nothing or found an empty description;
		// the same handler is reused, so connect must be called again before new parameters are
		// sent. If neither list matches, the empty string is returned.
		if(sourceSystemDescription.length() <1){
			//check deleted source systems
			fmHandler.connect("BAPI_SRCSYSTEM_GETLIST");
			//input parameters
			fmHandler.send_parm("SYSTEMTYPE", "D");
			
			//call function
			fmHandler.execute();
			
			//Table parameters and their output fields
			String[] fieldNameArrD = {"SOURCESYSTEM","TEXTLONG"};
			
			RecordSet sapRsD = null;
			sapRsD = fmHandler.table_to_record_set("SOURCESYSTEMLIST", fieldNameArrD);
			
			for(int i=0; i<sapRsD.getRowsNr(); i++ ){
				if(sapRsD.getObject(i, 0).toString().equals(SourceSystem)){
					sourceSystemDescription = sapRsD.getObject(i, 1).toString();
					break;
				}
			}
		}

		return sourceSystemDescription;
	}
	
	/**
	 * 
	 * @param launchParams
	 * @param communicationParams
	 * @return - system id
	 * @throws SapBiException 
	 */
	public static String getSourceSystemSID(SAPLaunchParameters launchParams, ConnectionParameters communicationParams) throws SapBiException{
		// The SID lookup is two calls: InfoPackage to logical system through BAPI_IPAK_GETDETAIL,
		// then logical system to SID through RFC_GET_SYSTEM_INFO; getLogicalSystem opens its own
		// handler, and this one serves only the second call.
		String infoPackage = launchParams.getInfoPackage();
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(communicationParams);
		
		String logicalSystem = getLogicalSystem(communicationParams, infoPackage);
		
		return retrieveSourceSystemSID(fmHandler, logicalSystem, infoPackage);
	}
	
	/**
	 * Retrieves the SID of the logical system that is bound to the given InfoPackage 
	 * @param parameters
	 * @return SID of the logical system
	 * @exception SapBiException
	 */
	public static String getSourceSystemSID(Parameters parameters) throws SapBiException{

		// The InfoPackage name is taken from the parameter map under the key "InfoPackage" instead
		// of from launch parameters.
		String infoPackage = parameters.getParamByKey("InfoPackage");
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(parameters);
		
		String logicalSystem = getLogicalSystem(parameters, infoPackage);
		
		return retrieveSourceSystemSID(fmHandler, logicalSystem, infoPackage);

	}
	
	private static String retrieveSourceSystemSID(FunctionModuleHandler fmHandler,
			String logicalSystem, String infoPackage) throws SapBiException {
		// An empty logical system would leave no RFC destination to query, so the method stops
		// here with a message naming the InfoPackage.
		if(logicalSystem.length()<1){
			String msg = "Cannot find Logical System of InfoPackage '"+infoPackage+"'. BAPI used: '" + "BAPI_IPAK_GETDETAIL" +"'";
			throw new SapBiException(msg);
		}
		
		// The logical system is passed as DESTINATION, so the system info is that of the source
		// system reached through it, not of the BI system itself.
		fmHandler.connect("RFC_GET_SYSTEM_INFO");
		//input parameters
		fmHandler.send_parm("DESTINATION", logicalSystem);

		//call function
		fmHandler.execute();
		//Table parameters and their output fields
		String[] fieldNameArr = {"RFCSYSID"};
		
		RecordSet rs = null;
		rs = fmHandler.struct_to_record_set("RFCSI_EXPORT", fieldNameArr);
		
		String sid = rs.getObject(0, 0).toString();
		
		// Only a value of exactly three characters is accepted as a SID; for example "Q01" is
		// returned, while an empty or longer value raises the exception below.
		if(sid != null && sid.length() == 3){
			return sid;
		}else{
			String msg = "Cannot find SID for Logical System '"+logicalSystem+"'. BAPI used: '" + "RFC_GET_SYSTEM_INFO" +"'. Source system may be unavailable.";
			throw new SapBiException(msg);
		}
	}
	
	public static String getProcessChainDescription(Parameters params) throws SapBiException{
		// The chain name comes from the execution context built from the same parameters; only the
		// active version "A" is requested.
		ExecutionContext context = new ExecutionContext(params);
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		fmHandler.connect("RSPC_GET_CHAIN");
		//input parameters
		fmHandler.send_parm("I_CHAIN", context.getProcessChainName());
		fmHandler.send_parm("I_OBJVERS",  "A" );
		
		//call function
		fmHandler.execute();
		
		//Table parameters and their output fields
		String[] fieldNameTextArr = {"TXTLG"};
		
		// The description is the TXTLG of the first row of E_T_CHAINT.
		RecordSet rs = fmHandler.table_to_record_set("E_T_CHAINT",fieldNameTextArr);
		
		return rs.getObject(0, 0).toString();
	}
	
	public static String getInfoPackageName(Parameters params, String infoPackageTechName) throws SapBiException{
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		fmHandler.connect("BAPI_IPAK_GETDETAIL");
		//input parameters
		fmHandler.send_parm("INFOPACKAGE", infoPackageTechName );
		
		//call function
		fmHandler.execute();
		
		String[] fieldNameArr = {"TEXT"};
		
		RecordSet sapRs = null;
		// Same module as getLogicalSystem, but reads the TEXT field of DETAILS, the InfoPackage's
		// description.
		sapRs = fmHandler.struct_to_record_set("DETAILS", fieldNameArr);
		
		return sapRs.getObject(0, 0).toString();	
	}
	
	public static String getDTPName(Parameters params, String DTPTechName) throws SapBiException{
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		// getDTPName and getDTPSourceSystem call the same function module and differ only in which
		// DTP_DETAILS field they read.
		fmHandler.connect("/PRECISE/DTP_METADATA_GET");
		//input parameters
		fmHandler.send_parm("DTP_ID", DTPTechName );
		
		//call function
		fmHandler.execute();
		
		String[] fieldNameArr = {"TXTLG"};
		
		RecordSet sapRs = null;
		sapRs = fmHandler.struct_to_record_set("DTP_DETAILS", fieldNameArr);
		
		return sapRs.getObject(0, 0).toString();
	}
	
	public static String getDTPSourceSystem(Parameters params, String DTPTechName) throws SapBiException{
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		fmHandler.connect("/PRECISE/DTP_METADATA_GET");
		//input parameters
		fmHandler.send_parm("DTP_ID", DTPTechName );
		
		//call function
		fmHandler.execute();
		
		String[] fieldNameArr = {"SRC"};
		
		RecordSet sapRs = null;
		sapRs = fmHandler.struct_to_record_set("DTP_DETAILS", fieldNameArr);
		String ret =  sapRs.getObject(0, 0).toString();
		// Keeps the text after the first space, trimmed; for example "DS1 SRC1" gives "SRC1".
		return ret.substring(ret.indexOf(' ')).trim();
	}
	
	//returns request id for tech name infopackage
	public static String getRequestId(Parameters params, String chain, String logId, String infoPackage) throws SapBiException{
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		fmHandler.connect("RSPC_API_CHAIN_GET_PROCESSES");
		//input parameters
		fmHandler.send_parm("I_CHAIN", chain );
		fmHandler.send_parm("I_LOGID", logId);
		
		//call function
		fmHandler.execute();
		
		String[] fieldNameArr = {"TYPE","VARIANTE","INSTANCE"};
		
		RecordSet sapRs = null;
		sapRs = fmHandler.table_to_record_set("E_T_PROCESSLIST", fieldNameArr);
		// Scans the process list of one chain run; column 0 is TYPE, 1 VARIANTE, 2 INSTANCE,
		// matching the field array order.
		for(int i=0; i<sapRs.getRowsNr(); i++){
			// Type and variant comparisons ignore case; the first loading process whose variant is
			// the InfoPackage decides the result.
			if(sapRs.getObject(i, 0).toString().equalsIgnoreCase("LOADING") && sapRs.getObject(i, 1).toString().equalsIgnoreCase(infoPackage)){
				// This instance value marks a load that created no request, so it is reported the
				// same way as no matching process.
				if(sapRs.getObject(i, 2).toString().equalsIgnoreCase("DUMMY_NO_REQ_CREATED")){
					return null;
				}
				return sapRs.getObject(i, 2).toString();
			}
		}
		// Null also when no loading process for the InfoPackage exists in this run.
		return null;
	}
	
	public static ArrayList<ProcessExecution> getProcesses(ConnectionParameters params, String chain, String logId) throws SapBiException{
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		fmHandler.connect("RSPC_API_CHAIN_GET_PROCESSES");
		//input parameters
		fmHandler.send_parm("I_CHAIN", chain );
		fmHandler.send_parm("I_LOGID", logId);
		
		//call function
		fmHandler.execute();
		
		String[] fieldNameArr = {"TYPE","STARTTIMESTAMP", "ENDTIMESTAMP", "ACTUAL_STATE", "JOB_COUNT", "VARIANTE", "INSTANCE"};
		
		RecordSet sapRs = null;
		// Columns follow fieldNameArr: 0 TYPE, 1 start, 2 end, 3 ACTUAL_STATE, 4 JOB_COUNT, 5
		// VARIANTE, 6 INSTANCE.
		sapRs = fmHandler.table_to_record_set("E_T_PROCESSLIST", fieldNameArr);
		
		ArrayList<ProcessExecution> plist = new ArrayList<ProcessExecution>();
		for(int i=0; i<sapRs.getRowsNr(); i++){
			// Processes with a start timestamp of "0" are skipped, so only started processes are
			// returned.
			if(!sapRs.getObject(i, 1).toString().equals("0")){
				// An end timestamp of "0" becomes a null end date; an empty state becomes a blank
				// character, otherwise only its first character is kept.
				ProcessExecution pe = new ProcessExecution(logId, sapRs.getObject(i, 0).toString(), 
						new Date(SAPUtil.parseStringToDate(sapRs.getObject(i, 1).toString()).getTimeInMillis()),
						sapRs.getObject(i, 2).toString().equals("0") ? null : new Date(SAPUtil.parseStringToDate(sapRs.getObject(i, 2).toString()).getTimeInMillis()),
						sapRs.getObject(i, 3).toString().length()<1 ? ' ':  sapRs.getObject(i, 3).toString().charAt(0),
								sapRs.getObject(i, 4).toString(), sapRs.getObject(i, 5).toString(), sapRs.getObject(i, 6).toString());
				plist.add(pe);
			}
		}
		return plist;
	}
	
	public static String getJobStartEnd(Parameters params) throws SapBiException{
		String jobStart = null;
		String jobEnd = null;
		
		ExecutionContext context = new ExecutionContext(params);
		
		String chain = context.getProcessChainName();
		String logId = context.getLogID();
		String jobCount = context.getJobCount();
		String type = context.getProcessType();
		
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		
		fmHandler.connect("RSPC_API_CHAIN_GET_PROCESSES");
		//input parameters
		fmHandler.send_parm("I_CHAIN", chain );
		fmHandler.send_parm("I_LOGID", logId);
		
		//call function
		fmHandler.execute();
		
		String[] fieldNameArr = {"TYPE","JOB_COUNT", "STARTTIMESTAMP", "ENDTIMESTAMP"};
		
		RecordSet sapRs = null;
		sapRs = fmHandler.table_to_record_set("E_T_PROCESSLIST", fieldNameArr);
		
		// A process matches when both its type and job count equal the context's values, ignoring
		// case; only the first match is used.
		for(int i=0; i<sapRs.getRowsNr(); i++){
			if(sapRs.getObject(i, 0).toString().equalsIgnoreCase(type) &&
			   sapRs.getObject(i, 1).toString().equalsIgnoreCase(jobCount)){
				jobStart = sapRs.getObject(i, 2).toString();
				// An end timestamp of "0" becomes an empty string, which skips the end-offset step
				// below and leaves the part after the semicolon empty.
				jobEnd =sapRs.getObject(i, 3).toString().equals("0") ? "" : sapRs.getObject(i, 3).toString();
				GregorianCalendar gcStart = null;
				GregorianCalendar gcEnd = null;
				if(jobStart.length()>0){
					gcStart = SAPUtil.parseStringToDate(jobStart);
					
					// The configured offset is added in seconds; for example an offset of 30 moves
					// a start of 10:00:00 to 10:00:30, and a negative value moves it earlier.
					int offset = SapBiUtil.getConfigParameter("offsetBeforeJobStart");
					gcStart.add(Calendar.SECOND, offset);
					
					jobStart = SAPUtil.parseGregorianCalendarToI3Date(gcStart);
				}
				if(jobEnd.length()>0){
					gcEnd = SAPUtil.parseStringToDate(jobEnd);
					
					int offset = SapBiUtil.getConfigParameter("offsetAfterJobEnd");
					gcEnd.add(Calendar.SECOND, offset);
					jobEnd = SAPUtil.parseGregorianCalendarToI3Date(gcEnd);
				}
				// Result format is "start;end" with both values reformatted by
				// parseGregorianCalendarToI3Date.
				return jobStart+";"+jobEnd;
			}
		}		
	// An empty string, not null, signals that no process in this run matched.
	return "";	
	}

}
