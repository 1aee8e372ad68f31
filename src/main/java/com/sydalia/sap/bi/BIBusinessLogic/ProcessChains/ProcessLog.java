/*
 * Loads one log of a process-chain step from an SAP BI system and exposes it as an iterable list
 * of JobLogEntry lines, each flagged bold when it looks like an error. The log type is kept in the
 * parameters under LOG_TYPE, and init uses it together with an ExecutionContext built from the
 * same parameters to choose a reader. The readers cover the BI background job log, the job log of
 * the source-system job behind an InfoPackage load, and a request log. Each reader calls function
 * modules through FunctionModuleHandler and appends to m_logLines, except the extended-log branch,
 * which replaces the list. Error flagging checks the XML error-list resource, and isImportant
 * reports whether any line was flagged.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.BIBusinessLogic.RecordSet;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sydalia.sap.bi.rfc.ProcessExtendedLog;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.sap.bi.rfc.SapBiFunctionModuleException;
import com.sydalia.sap.bi.rfc.SapInfoService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class ProcessLog implements Iterable<JobLogEntry> {

	/**
	 * Parameter key under which the requested log type is stored and later read back by init.
	 */
	public static final String	LOG_TYPE					= "LOG_TYPE";

	public static final String	BI_JOB_LOG					= "biJobLog";

	public static final String	SOURCE_SYSTEM_JOB_LOG		= "sourceSystemJobLog";

	public static final String	REQUEST_LOG					= "requestLog";

	/**
	 * Lines in the order the readers appended them; starts empty, so a reader that returns early
	 * leaves an empty log.
	 */
	private List<JobLogEntry>	m_logLines					= new ArrayList<JobLogEntry>();

	/**
	 * Writes logType into the caller's params before loading; any SapBiException raised while
	 * loading is dropped here, so the object may hold no lines or only the lines read before the
	 * failure.
	 */
	public ProcessLog(Parameters params, String logType) {
		params.setParameter(LOG_TYPE, logType);
		try {
			init(params);
		}
		catch (SapBiException e1) {
		}
	}

	/**
	 * Expects the log type to be present already in params under LOG_TYPE, and passes loading
	 * failures on to the caller.
	 */
	public ProcessLog(Parameters params) throws SapBiException {
		init(params);
	}

	private void init(Parameters params) throws SapBiException {
		String logType = params.getParamByKey(LOG_TYPE);

		ExecutionContext context = new ExecutionContext(params);

		// Compared by value against the three constants; any other string reaches the
		// unsupported-type exception at the end.
		if (logType.equals(BI_JOB_LOG)) {
			getJoblog(params, context.getJobName(), context.getJobCount());
		}
		else if (logType.equals(SOURCE_SYSTEM_JOB_LOG)) {
			if (context.getProcessType().equals("DTP_LOAD")) {
				throw new SapBiException("Data Transfer Process (DTP) does not have a source system job.");
			}
			else {
				// The variant is stored as the InfoPackage parameter so getSourceSystemSID can
				// resolve the source system for it; the source job name is "BI" plus the request
				// id, so request R1 gives job BIR1.
				params.setParameter("InfoPackage", context.getVariant());
				String sourceSystemSid = SapInfoService.getSourceSystemSID(params);
				getSourceSystemJoblog(params, sourceSystemSid, "BI" + context.getRequestId());
			}
		}
		else if (logType.equals(REQUEST_LOG)) {
			// LOADING requests are read as request-status text; every other process type gets the
			// entries of a ProcessExtendedLog, which replace the list.
			if (context.getProcessType().equals("LOADING")) {
				getRequestLog(params, context.getRequestId());
			}
			else {
				ProcessExtendedLog plog = new ProcessExtendedLog(params, context.getLogID(), context.getProcessType(), context.getVariant(), context.getRequestId());
				m_logLines = plog.getLogEntries();
			}
		}
		else {
			throw new SapBiException("Unsupported Log Type '" + logType + "'.");
		}
	}

	/**
	 * Reads the log of one background job identified by name and count; a null or empty name or
	 * count returns without adding lines.
	 */
	private void getJoblog(Parameters params, String jobname, String jobcount) throws SapBiException {
		if (jobname == null || jobname.length() < 1)
			return;
		if (jobcount == null || jobcount.length() < 1)
			return;

		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		fmHandler.connect("BAPI_XBP_JOB_JOBLOG_READ");

		fmHandler.send_parm("JOBNAME", jobname);
		fmHandler.send_parm("JOBCOUNT", jobcount);
		fmHandler.send_parm("EXTERNAL_USER_NAME", params.getSAPBiUser());
		fmHandler.send_parm("PROT_NEW", "X");

		try {
			fmHandler.execute(true);
		}
		catch (SapBiFunctionModuleException e) {
			// Message number 049 becomes a readable "no job found" exception; every other
			// function-module error is rethrown unchanged.
			if (e.getMsgNo().equals("049"))
				throw new SapBiException("No job was found that corresponds to the specification.", e);
			else
				throw e;
		}

		String[] fieldNameArr = new String[] { "ENTERDATE", "ENTERTIME", "TEXT", "MSGTYPE", "MSGID", "MSGNO" };
		RecordSet sapRs = fmHandler.table_to_record_set("JOB_PROTOCOL_NEW", fieldNameArr);

		for (int row = 0; row < sapRs.getRowsNr(); row++) {
			JobLogEntry logEntry = new JobLogEntry();
			// The date shown is the enter date and enter time joined by a space.
			logEntry.setDate(sapRs.getObject(row, 0).toString() + " " + sapRs.getObject(row, 1).toString());
			String textLine = sapRs.getObject(row, 2).toString();
			// Appends the message reference, so text "Job started" with type S, id 00 and number
			// 516 becomes "Job started [S00-516]."
			logEntry.setLine(textLine + " [" + sapRs.getObject(row, 3).toString() + sapRs.getObject(row, 4).toString() + "-" + sapRs.getObject(row, 5).toString() + "].");
			// Bold rules are tried in order: message type E, then a text match against the JobLog
			// strings, then a message id and number match; the first rule that matches decides.
			if (sapRs.getObject(row, 3).equals("E"))
				logEntry.setIsBold(true);
			else if (checkLogLine(textLine, BI_JOB_LOG))
				logEntry.setIsBold(true);
			else if (checkLogMessageId(sapRs.getObject(row, 4).toString(), sapRs.getObject(row, 5).toString()))
				logEntry.setIsBold(true);
			else
				logEntry.setIsBold(false);
			m_logLines.add(logEntry);
		}
	}

	/**
	 * Finds the child of JobLog named after the message id and compares its text with the message
	 * number, so each id can name only one number.
	 */
	private boolean checkLogMessageId(String messageId, String messageNumber) {
		// The resource file is loaded again on every call, once per log row.
		Element elm = SapBiUtil.getXmlElementFromFile("products/sap/focalpoint/bi/resources/SAPProcessLogErrorList.xml");
		Element msgElm = elm.getChild("JobLog");
		if (msgElm == null)
			return false;
		msgElm = msgElm.getChild(messageId);
		if (msgElm == null)
			return false;
		if (msgElm.getText().equals(messageNumber))
			return true;
		return false;
	}

	// Returns whether the line contains one of the configured error strings
	private boolean checkLogLine(String line, String logType) {

		// Check if this message should always be caught
		String tag = logType.equals(REQUEST_LOG) ? "RequestLog" : "JobLog";
		// The resource is loaded again for every line checked.
		Element elm = SapBiUtil.getXmlElementFromFile("products/sap/focalpoint/bi/resources/SAPProcessLogErrorList.xml");
		Element errorsElements = elm.getChild(tag);

		if (errorsElements == null)
			return false;

		// Ignore lines that always indicate no error
		if (line.contains("No errors occurred"))
			return false;

		// Plain substring match: a line is flagged if it contains the text of any String element
		// under the tag.
		List<Element> errorStringsList = errorsElements.getChildren("String");
		for (Element errorStringElm : errorStringsList) {
			if (line.contains(errorStringElm.getText()))
				return true;
		}

		return false;
	}

	/**
	 * Selects jobs with the given name for any user on the source system, takes the count of the
	 * first job, and then reuses getJoblog with the source system's parameters; a null sid or job
	 * name adds nothing.
	 */
	private void getSourceSystemJoblog(Parameters params, String sid, String jobname) throws SapBiException {
		if (sid == null || jobname == null)
			return;

		SAPInstanceParams insParams;
		try {
			// Any failure while building the instance parameters is wrapped with the sid in the
			// message.
			insParams = new SAPInstanceParams(sid);
		}
		catch (Exception e) {
			throw new SapBiException("Could not instantiate Parameters for sid: " + sid, e);
		}
		Parameters sourceSysParams = insParams.getParams();
		FunctionModuleHandler fmHandler = new FunctionModuleHandler(sourceSysParams);
		fmHandler.connect("BAPI_XBP_JOB_SELECT");
		// The external user name still comes from the BI parameters, not from the source system's.
		fmHandler.send_parm("EXTERNAL_USER_NAME", params.getSAPBiUser());

		String[] fieldNameArr = new String[] { "JOBNAME", "USERNAME" };
		String[] valArr = new String[] { jobname, "*" };
		fmHandler.send_struct("JOB_SELECT_PARAM", fieldNameArr, valArr);

		try {
			fmHandler.execute(true);
		}
		catch (SapBiFunctionModuleException e) {
			// For job selection the "no job found" message number is 057.
			if (e.getMsgNo().equals("057"))
				throw new SapBiException("No job was found that corresponds to the specification.", e);
			else
				throw e;
		}

		String[] fieldNameArrOut = new String[] { "JOBCOUNT" };

		RecordSet sapRs = fmHandler.table_to_record_set("SELECTED_JOBS", fieldNameArrOut);
		// Only the first selected job is used; other jobs with the same name are ignored.
		String jobcount = sapRs.getObject(0, 0).toString();
		if (jobname.length() > 0 && jobcount.length() > 0) {
			getJoblog(sourceSysParams, jobname, jobcount);
		}
	}

	/**
	 * An empty request id raises an exception asking the user to refresh rather than returning an
	 * empty log.
	 */
	private void getRequestLog(Parameters params, String request) throws SapBiException {
		if (request.length() < 1)
			throw new SapBiException("Request not found. Please refresh the screen.");

		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		fmHandler.connect("RSSM_GET_REQUEST_STATUS");
		fmHandler.send_parm("I_REQUEST", request);
		try {
			fmHandler.execute();
		}
		catch (SapBiFunctionModuleException e) {
			if (e.getMsgNo().equals("126"))
				throw new SapBiException("No request was found that corresponds to the specification.", e);
			else
				throw e;
		}
		String[] fieldNameArr = new String[] { "LINE" };

		RecordSet sapRs = fmHandler.table_to_record_set("E_T_TEXT", fieldNameArr);

		for (int row = 0; row < sapRs.getRowsNr(); row++) {
			JobLogEntry logEntry = new JobLogEntry();

			String line = sapRs.getObject(row, 0).toString();
			// Blank text lines are skipped and never reach the log.
			if (line.length() < 1)
				continue;
			logEntry.setLine(line);
			// Request lines carry no message type, so only the RequestLog strings can flag them.
			if (checkLogLine(line, REQUEST_LOG)) {
				logEntry.setIsBold(true);
			}
			else
				logEntry.setIsBold(false);
			m_logLines.add(logEntry);
		}
	}

	/**
	 * Returns an iterator over the live list, in the order the lines were read.
	 */
	public Iterator<JobLogEntry> iterator() {
		return m_logLines.iterator();
	}

	/**
	 * Returns true at the first bold entry; an empty log is not important.
	 */
	public boolean isImportant() {
		for (JobLogEntry entry : this) {
			if (entry.isBold())
				return true;
		}
		return false;
	}
}
