/*
 * Fetches the step executions of a process chain that fall between a given date and now, through
 * one function-module call that also passes the chain id and the configured filter and row limit.
 * Each returned row becomes a ProcessExecution in m_processes, and the row's chain status is
 * stored in m_chains under its log id for getStatusForChain. Times are formatted and parsed in GMT
 * as yyyyMMddHHmmss by one shared formatter. If the module reports that more rows exist, the
 * constructor throws instead of keeping a partial list.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sap.mw.jco.JCO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ProcessesRetriever implements Iterable<ProcessExecution> {

	/**
	 * Maps a log id to column 8 of its row; a later row with the same log id overwrites the
	 * earlier value.
	 */
	private Map<String, String>			m_chains		= new HashMap<String, String>();

	private List<ProcessExecution>		m_processes		= new ArrayList<ProcessExecution>();

	/**
	 * Formats the query bounds and parses the returned times; the constructor sets its zone to GMT
	 * before first use.
	 */
	private SimpleDateFormat			m_dfm			= new SimpleDateFormat("yyyyMMddHHmmss");

	public ProcessesRetriever(Parameters params, Date fromDate) throws SapBiException {
		m_dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
		String fromDateStr = m_dfm.format(fromDate);
		// The range always ends at the moment of construction.
		String toDateStr = m_dfm.format(new Date());

		FunctionModuleHandler fmHandler = new FunctionModuleHandler(params);
		fmHandler.connect("/PRECISE/GET_CHAIN_PROCESSES");

		fmHandler.send_parm("START_TIME", fromDateStr);
		fmHandler.send_parm("END_TIME", toDateStr);
		fmHandler.send_parm("CHAIN_ID", params.getProcessChainName());
		fmHandler.send_parm("FILTER", String.valueOf(SapBiUtil.getConfigParameter("perfFilter")));
		fmHandler.send_parm("MAX_ROWS", String.valueOf(SapBiUtil.getConfigParameter("perfMaxRows")));

		fmHandler.execute();

		for (JCO.Record rec : fmHandler.getTable("PROCESSES")) {
			String logID = rec.getString(0);
			Date startTime = sapTimeToDate(rec.getString(1));
			Date endTime = sapTimeToDate(rec.getString(2));
			String actualState = rec.getString(3);
			char status;
			// Status is the first character of column 3, else of column 9, else a space when both
			// are empty.
			if (actualState.length() > 0)
				status = actualState.charAt(0);
			else {
				String s = rec.getString(9);
				if (s.length() > 0)
					status = s.charAt(0);
				else
					status = ' ';
			}

			String type = rec.getString(4).trim();
			String jobcount = rec.getString(5);
			String variant = rec.getString(6);
			String requestId = rec.getString(7);

			// A step whose status is neither blank nor 'A' but has no end time gets an end one
			// second after its start, so its duration is not null or zero.
			if (endTime == null && status != ' ' && status != 'A') {
				endTime = new Date(startTime.getTime() + 1000);
			}

			ProcessExecution procExe = new ProcessExecution(logID, type, startTime, endTime, status, jobcount, variant, requestId);
			m_processes.add(procExe);

			m_chains.put(logID, rec.getString(8));

		}
		// more rows?
		String isMoreRows = fmHandler.get_string("IS_MORE_ROWS");
		// Only the exact string "1" counts as more rows; the processes already read are lost with
		// the exception.
		if ("1".equals(isMoreRows)) {
			throw new SapBiException("Too many processes.");
		}
	}

	/**
	 * A value that starts with a space means no time and yields null, as does any value the
	 * formatter cannot parse.
	 */
	private Date sapTimeToDate(String s) {
		if (s.charAt(0) == ' ')
			return null;
		try {
			return m_dfm.parse(s);
		}
		catch (ParseException e) {
			return null;
		}
	}

	public Iterator<ProcessExecution> iterator() {
		return m_processes.iterator();
	}

	/**
	 * Returns null for a log id that was not in the result.
	 */
	public String getStatusForChain(String chainLogID) {
		return m_chains.get(chainLogID);
	}
}
