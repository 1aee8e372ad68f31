package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts.CCMSGetter;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.JobLogEntry;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessLog;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sydalia.sap.bi.rfc.GetTable;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.sap.bi.rfc.SapBiIsDownException;
import com.sydalia.sap.bi.rfc.SapInfoService;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * The class checks BI-related alerts and collects the results in a SmartAlertResponse
 *
 */

public class SmartAlert implements Serializable{

	private static final long serialVersionUID = 4896992420665169410L;
	public static final String CONNECTIVITY_TEST = "Connectivity";	
	public static final String TRFC_TEST = "RFC and iDocs Analysis";
	public static final String CCMS_TEST = "CCMS Analysis";
	
	private String mPC, mLogID, mSID;
	/**
	 * Connection handles are transient, so a deserialized SmartAlert keeps its ids and response
	 * but has null handles.
	 */
	private transient FunctionModuleHandler mBIfm = null;
	private transient SAPInstanceParams mBIsystem, mSource;
	private SmartAlertResponse mResponse;
	
	
	/**
	 * Class constructor
	 * @param sid BI system SID
	 * @param PC process chain
	 * @param execution execution 
	 * @throws SapBiException 
	 */
	public SmartAlert(String sid, String PC, String execution) throws SapBiException{
		mPC = PC;
		mLogID = execution;
		mSID = sid;
		try {
			mBIsystem = new SAPInstanceParams(sid);
			mBIfm = new FunctionModuleHandler(mBIsystem.getParams());
			mResponse = new SmartAlertResponse();
		} catch (PssInternalException e) {
			throw new SapBiException("Unable to get instance details from Precise FP",e);
		}
		
		
		
	}
	
	/**
	 * Run a series of analysis tests 
	 * @param variant InfoPachage variant
	 * @param instance InfoPackage instance
	 * @return SmartAlertResponse object
	 * @throws SapBiException 
	 */
	public SmartAlertResponse runTests(String variant, String instance) throws SapBiException{
		
		// The order of steps decides the summary message: connectivity results replace it, while
		// the first other test only sets it if nothing has set it yet.
		checkConnections(variant);
		
		checktRFC(variant, instance);
		
		getExecutionAlertsFromCCMS();
		getSysAlertsfromCCMS();
		getCIPCAlertsfromCCMS();
		SmartAlertMessage msg = SmartAlertMessage.getInstance();
		// The summary is stored under the execution id for later lookup. If no test has added a
		// result, the summary is null and any stored entry for that id is removed.
		msg.put(mLogID, mResponse.getShortMessage());
		return mResponse;
	}
	
	/**
	 * Return the response generated from the tests
	 * @return SmartAlertResponse object
	 */
	public SmartAlertResponse getResponse(){
		return mResponse;
	}
	
	/**
	 * Basic RFC function module to check communication for the given Logical system (variant) 
	 * @param variant  
	 * @throws SapBiException 
	 */
	private void checkConnections(String variant) throws SapBiException {
		
		String msg ="";
		
		try {
			mBIfm.connect("RFC_GET_SYSTEM_INFO");
			mBIfm.send_parm("DESTINATION", SapInfoService.getLogicalSystem(mBIsystem.getParams(),variant));
			mBIfm.execute();
			
			msg =mBIfm.get_string("DEST_COMMUNICATION_MESSAGE").trim();
			if(msg.length()>0){
				// A non-empty communication message from RFC_GET_SYSTEM_INFO is taken as failure;
				// an empty one adds no result.
				mResponse.addTest(variant, CONNECTIVITY_TEST, "BI system can’t communicate with source system");
			}
		} catch (SapBiException e) {
			
			// Errors are reported as results instead of being thrown, so the remaining tests still
			// run.
			if(e instanceof SapBiIsDownException){
				mResponse.addTest(variant, CONNECTIVITY_TEST, "Can't connect to the BI system. The System may be down");
			}else{
				mResponse.addTest(variant, CONNECTIVITY_TEST, "Unknown error");
			}
		}
		
		
	}
	
	/**
	 * Get errors occurred during this execution associated with the provided instance
	 * @param variant InfoPackage variant
	 * @param instance InfoPackage instance
	 * @throws SapBiException 
	 */
	private void checktRFC(String variant, String instance) throws SapBiException  {
		
		String tid;
		Parameters params = mBIsystem.getParams();
		
		// This changes the shared BI system parameters, so later calls that use
		// mBIsystem.getParams() also see these keys.
		params.setParameter("InfoPackage", variant);
		try {
			mSource = new SAPInstanceParams(SapInfoService.getSourceSystemSID(params));
		} catch (PssInternalException e1) {
			throw new SapBiException("Unable to get instance details from Precise FP",e1);
		}catch (SapBiException e) {
			// If the source system cannot be resolved, the tRFC check is reported and skipped
			// without failing the whole run.
			mResponse.addTest(variant, TRFC_TEST, e.getMessage()+", InfoPackage "+variant);
			return;
		}
	
		
		params.setParameter("LOG_TYPE", "sourceSystemJobLog");
		params.setParameter("processType", "LOADING");
		params.setParameter("variant", variant);
		params.setParameter("requestId", instance);

		try {
			ProcessLog plog = new ProcessLog(params);
			
			for(JobLogEntry entry: plog){
				String line = entry.getLine();
				
				int index = line.indexOf("TID");
				// -1 (not found) and position 0 are both skipped.
				if(index<1){
					continue;
				}else{
					// The TID value is read from 5 characters past "TID" up to the next comma. A
					// line with no such comma after it is skipped.
					int comma = line.indexOf(",",index);
					if(comma<index+5){
						continue;
					}
					tid=line.substring(index+5,comma).trim();
					if(line.contains("SYSFAIL")){
						
						// A SYSFAIL is looked up on both sides, the sending state table and the
						// receiving one.
						getSourceErrorMsg(tid, variant);
						getBIErrorMsg(tid, variant);
						
					}else if(line.contains("CPICERR")){
						mResponse.addTest(variant, TRFC_TEST, "CPIC error for TID: "+ tid +". Use transaction SM59 to verify "
								+ "that the source system can communicate with the BI system");
					}
				}
			
			}
			
		} catch (SapBiException e) {
			// no job log available, nothing to analyse
		}
		
	
	}

	
	/**
	 * Get alerts for the specific execution
	 * @throws SapBiException
	 */
	private void getExecutionAlertsFromCCMS() throws SapBiException{
		
		CCMSGetter ccms = new CCMSGetter(mBIsystem.getParams());
		String mtuid = null;
		
		Iterable<String[]> nodes = ccms.getMonitorTreeNodes("BI Monitor", "SAP BI Monitors");
		for(String[] node: nodes){
			
			//checking if this node is for the desired instance
			if(node[12].contains(mLogID) && node[11].equalsIgnoreCase(mPC) && node[0].equalsIgnoreCase(mSID) &&
					(node[1].equalsIgnoreCase("Process Chains"))){
				
	
				//finding out the mtuid	
				mtuid = node[3];
				
				//checking that there is an mtuid
				if(mtuid!=null){
					
					//getting alerts from CCMS
					Iterable<String[]> alerts = ccms.getAlerts("SAP BI Monitors", "BI Monitor", "Process Chains", mtuid);
					
				
					//populate results
					for(String[] alert : alerts){
						mResponse.addTest(mLogID, CCMS_TEST, alert[29]);
					}
					
				}
				
			}	
	
		}
		

		
	}
	
	/**
	 * Get CPICERR alerts of outbound tRFC calls from CCMS
	 * @throws SapBiException
	 */
	private void getCIPCAlertsfromCCMS() throws SapBiException{
		
		CCMSGetter ccms = new CCMSGetter(mBIsystem.getParams());
		String mtuid = null;
		
		Iterable<String[]> nodes = ccms.getMonitorTreeNodes("Communications", "SAP CCMS Monitor Templates");
		for(String[] node: nodes){
			
			//checking if this node is for the desired instance
			if(node[12].contains("Calls w/Communication Errors - CPICERR") && node[11].contains("ARFCSSTATE: Outbound tRFC Calls") &&
					node[1].contains("Transactional RFC and Queued RFC") && node[0].equalsIgnoreCase(mSID)){
				
	
				//finding out the mtuid	
				mtuid = node[3];
					
				//checking that there is an mtuid
				if(mtuid!=null){
					
					//getting alerts from CCMS
					Iterable<String[]> alerts = ccms.getAlerts("SAP CCMS Monitor Templates", "Communications", "Transactional RFC and Queued RFC", mtuid);
				
					//populate results
					for(String[] alert : alerts){
						// An empty object id groups these system-wide alerts apart from any single
						// InfoPackage.
						mResponse.addTest("", CCMS_TEST+" - CIPC Alerts", alert[29]);
					}
					
				}
				
			}	
	
		}
		

		
	}
	
	/**
	 * Get SYSFAIL alerts of outbound tRFC calls from CCMS
	 * @throws SapBiException 
	 */
	private void getSysAlertsfromCCMS() throws SapBiException{
		
		CCMSGetter ccms = new CCMSGetter(mBIsystem.getParams());
		String mtuid = null;
		
		Iterable<String[]> nodes = ccms.getMonitorTreeNodes("Communications", "SAP CCMS Monitor Templates");
		for(String[] node: nodes){
			
			//checking if this node is for the desired instance
			if(node[12].contains("Calls w/Execution Errors - SYSFAIL") && node[11].contains("ARFCSSTATE: Outbound tRFC Calls") &&
					node[1].contains("Transactional RFC and Queued RFC") && node[0].equalsIgnoreCase(mSID)){
				

				//finding out the mtuid	
				mtuid = node[3];
				
				//checking that there is an mtuid
				if(mtuid!=null){
					
					//getting alerts from CCMS
					Iterable<String[]> alerts = ccms.getAlerts("SAP CCMS Monitor Templates", "Communications", "Transactional RFC and Queued RFC", mtuid);
					
				
					//populate results
					for(String[] alert : alerts){
						mResponse.addTest("", CCMS_TEST+" - SYSFAIL Alerts", alert[29]);
					}
					
				}
				
			}	
	
		}
		

		
	}
	

	/**
	 * Query the ARFCSSTATE table in the source system to get the error message related to the corresponding TID
	 * @param tid Unique transactional identifier
	 * @param variant InfoPackage variant
	 * @throws SapBiException 
	 */
	private void getSourceErrorMsg(String tid, String variant) throws SapBiException {
		
		// The TID must be at least 24 characters; it is split 8/4/8/4 into the ARFCSSTATE key
		// columns and throws StringIndexOutOfBoundsException when shorter.
		String[] valArr = {tid.substring(0, 8),tid.substring(8, 12),tid.substring(12, 20),tid.substring(20, 24) };
		String[] selectList = {"ARFCFNAM","ARFCDEST","ARFCMSG"} ;
		// The WHERE clause is split across two entries, and the second begins with " AND", so the
		// pieces are joined in order.
		String[] wherePredicates= {"ARFCIPID = '"+valArr[0]+"' AND ARFCPID = '"+valArr[1]+"'"," AND ARFCTIME = '"+valArr[2]+"' AND ARFCTIDCNT = '"+valArr[3]+"'"} ; 
		
		GetTable idocs = new GetTable(mSource.getParams().getConnectionParams(), "ARFCSSTATE", selectList, wherePredicates);
		
		for(String[] col: idocs){
			mResponse.addTest(variant, TRFC_TEST+" - Source system", "tRFC failure detected. An error ocurred when running the "+col[0].trim()+
					" function module in the "+col[1].trim()+" system. Error message is: "+
					col[2].trim()+". Next step: Rerun or cancel transaction "+ tid +" using transaction SM58"+
					", or change the destination parameters using transaction SM59.");
		}
		
	}
	
	/**
	 * Query the ARFCRSTATE table in the BI system to get the error message related to the corresponding TID
	 * @param tid Unique transactional identifier
	 * @param variant InfoPackage variant
	 * @throws SapBiException 
	 */
	private void getBIErrorMsg(String tid, String variant) throws SapBiException {
		
		String[] valArr = {tid.substring(0, 8),tid.substring(8, 12),tid.substring(12, 20),tid.substring(20, 24) };
		String[] selectList = {"ARFCFNAM","ARFCDEST","ARFCMSG"} ;
		String[] wherePredicates= {"ARFCIPID = '"+valArr[0]+"' AND ARFCPID = '"+valArr[1]+"'"," AND ARFCTIME = '"+valArr[2]+"' AND ARFCTIDCNT = '"+valArr[3]+"'"} ; 
		
		// Same key split as the source query, run on the BI system's ARFCRSTATE table.
		GetTable idocs = new GetTable(mBIsystem.getParams().getConnectionParams(), "ARFCRSTATE", selectList, wherePredicates);
		
		for(String[] col: idocs){
			mResponse.addTest(variant, TRFC_TEST+" - BI System", "tRFC failure detected. An error ocurred when running the "+col[0].trim()+
					" function module in the "+col[1].trim()+" system. Error message is: "+
					col[2].trim()+". Next step: Rerun or cancel transaction "+ tid +" using transaction SM58"+
					", or change the destination parameters using transaction SM59.");
			
		}
		
	}
	
}
