/*
 * Builds a description of one process-chain step from the execution context read out of the agent
 * parameters, with all work done in the constructor and the results exposed through getters.
 * LOADING steps get the info package name, its source system and the status messages of the load
 * request. DTP_LOAD steps get the DTP name, its source system and the error text from the
 * process's extended log. Any other type only gets the variant text and a fixed "Not supported."
 * message, so its technical name and source system fields stay null.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sydalia.sap.bi.rfc.ProcessExtendedLog;
import com.sydalia.sap.bi.rfc.ProcessGetInfo;
import com.sydalia.sap.bi.rfc.SapInfoService;
import com.sap.mw.jco.JCO;

public class ProcessDetails{
	private String  m_fullName;
	private String  m_technicalName;
	private String  m_sourceSystemName;
	private String  m_sourceSystemTechName;
	private String	m_errorMessage;


	/**
	 * Constructor.
	 * 
	 * @param p
	 */
	public ProcessDetails( Parameters p)  throws SapBiException{
		ExecutionContext context = new ExecutionContext(p);
		// The process type is compared case-insensitively, so "loading" and "LOADING" take the
		// same branch.
		if (context.getProcessType().equalsIgnoreCase("LOADING"))
		{
			m_technicalName = context.getVariant();
			m_fullName = SapInfoService.getInfoPackageName(p,m_technicalName);
			m_sourceSystemTechName = SapInfoService.getLogicalSystem(p,m_technicalName);
			// The displayed name is the source system description followed by its technical name
			// in square brackets.
			m_sourceSystemName = SapInfoService.getSourceSystemDescription(p,m_sourceSystemTechName) + " [" + m_sourceSystemTechName +"]";
			
			String requestId = SapInfoService.getRequestId(p, context.getProcessChainName(), context.getLogID(), m_technicalName);
			// When no request id is found the error message stays null, whereas an empty request
			// id yields "".
			if(requestId != null)
				m_errorMessage = setLoadingErrorMessage(p,requestId);
		}
		else if (context.getProcessType().equalsIgnoreCase("DTP_LOAD"))
		{
			m_technicalName = context.getVariant();
			m_fullName = SapInfoService.getDTPName(p, m_technicalName);
			m_sourceSystemTechName = ""; //no tech name for source system from DTP
			m_sourceSystemName = SapInfoService.getDTPSourceSystem(p,m_technicalName);
			m_errorMessage = setDTPErrorMessage(p);
		}
		else
		{
			// For unsupported types only the variant text is fetched; the technical and source
			// system names are never assigned.
			ConnectionParameters connectionParams = p.getConnectionParams();
			ProcessGetInfo processGetInfo = new ProcessGetInfo(connectionParams, context.getProcessType(), context.getVariant());
			m_fullName = processGetInfo.getVariantText();
			m_errorMessage = "Not supported.";
		}
	}

	/**
	 * Return error message for loading process
	 * 
	 * @param p - connection parameters 
	 * @param requestId - requestId 
	 * @return errorMessage
	 * @throws SapBiException
	 */
	private String setLoadingErrorMessage(Parameters p, String requestId) throws SapBiException{
		// An empty request id returns "" without opening a function module call.
		if(requestId.length() < 1)
			return "";

		ConnectionParameters connectionParams = p.getConnectionParams();
		FunctionModuleHandler fm_handler = new FunctionModuleHandler (connectionParams);
		fm_handler.connect( "RSSM_GET_REQUEST_STATUS" );
		fm_handler.send_parm("I_REQUEST", requestId);

		try{
			fm_handler.execute();
		}
		catch(SapBiException e){
			// A failure with no cause is rethrown unchanged; otherwise the cause is treated as an
			// ABAP exception and its group decides the outcome.
			Throwable t = e.getCause();
			if (t == null)
				throw e;
			JCO.AbapException abapEx = (JCO.AbapException)t;
			int errNum = abapEx.getGroup();
			// Group 126 is mapped to an empty message instead of an error, and any other group is
			// rethrown.
			if (errNum == 126){
				return "";
			}
			throw e;
		}

		String[] field_name_arr = {"MESSAGE"};
		RecordSet sap_rs = fm_handler.table_to_record_set("E_T_MSGTAB", field_name_arr );
		String  errorMsg = "";
		// Messages are joined with ". " between rows and nothing after the last one; rows "A" and
		// "B" give "A. B", and no rows give "".
		for (int sapIdx = 0; sapIdx < sap_rs.getRowsNr(); sapIdx++){
			errorMsg = errorMsg.concat(sap_rs.getObject(sapIdx, 0).toString());
			if (sapIdx < sap_rs.getRowsNr()-1 ){
				errorMsg = errorMsg.concat(". ");
			}
		}
		return errorMsg;

	}

	/**
	 * Return error message for DTP process
	 * 
	 * @param p - connection parameters
	 * @return errorMessage
	 * @throws SapBiException
	 */
	private String setDTPErrorMessage(Parameters p) throws SapBiException{
		// A fresh context is read from the same parameters so that the log id, type, variant and
		// request id all come from it.
		ExecutionContext context = new ExecutionContext(p);
		ProcessExtendedLog plog = new ProcessExtendedLog(p, context.getLogID(), context.getProcessType(), context.getVariant(), context.getRequestId());
		return plog.getErrorMessage();
	}


	/**
	 * @return Full Name of this process
	 */
	public String getFullName() {
		return m_fullName;
	}

	/**
	 * @return Technical Name of this process
	 */
	public String getTechnicalName() {
		return m_technicalName;
	}

	/**
	 * @return Source System - name & Tech Name in brackets
	 */
	public String getSourceSystemName() {
		return m_sourceSystemName;
	}

	/**
	 * @return Source System Tech Name
	 */
	public String getSourceSystemTechName() {
		return m_sourceSystemTechName;
	}
	
	/**
	 * @return Error message
	 */
	public String getErrorMessage() {
		return m_errorMessage;
	}


}
