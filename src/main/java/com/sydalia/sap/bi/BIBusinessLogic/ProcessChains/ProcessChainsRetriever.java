package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.FunctionModuleHandler;
import com.sap.mw.jco.JCO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * A class that retrieves PC general list.
 *
 */
public class ProcessChainsRetriever implements Iterable<Execution> {

	/** Collections of executions retrieved from SAP. */
	private List <Execution> m_executions = new ArrayList<Execution>();
	/** RFC Function module of the process chains. */
	private FunctionModuleHandler m_fmHandler;
	/** A Simple Date formatter for PC */
	private SimpleDateFormat m_dfm ;

	/**
	 * Constructor.
	 * Sends an RFC to SAP and retrieves all new PC executions on the server.
	 * 
	 * @param params
	 *            Agent parameters.
	 * @param fromDate
	 *            The baseline date to start to collect data from.
	 * @throws SapBiException
	 *             In case of agent error.
	 */
	public ProcessChainsRetriever(final Parameters params,final Date fromDate) throws SapBiException {
		long chainsTS = System.currentTimeMillis();

		// set the request range
		m_dfm = new SimpleDateFormat("yyyyMMddHHmmss");
		// Both ends of the request range are formatted in GMT, and the same formatter later parses
		// the returned times, so sent and received times share one zone and layout.
		m_dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
		String fromDateStr = m_dfm.format(fromDate);
		// The upper bound is the moment of the call, so each run covers everything from the
		// baseline up to now.
		String toDateStr = m_dfm.format(new Date());

		// open a metadata DB of the chains
		ProcessChainsData processChainData = new ProcessChainsData(params);
		SLA computeSLA = new SLA();

		// create the RFC and wrap the chains results
		m_fmHandler = new FunctionModuleHandler(params);
		m_fmHandler.connect("/PRECISE/GET_CHAINS");
		m_fmHandler.send_parm("START_TIME",fromDateStr);
		m_fmHandler.send_parm("END_TIME",toDateStr);
		// The filter and row limit are sent as their string form; the function module sees the
		// text value of each configuration parameter.
		m_fmHandler.send_parm("FILTER",String.valueOf(SapBiUtil.getConfigParameter("perfFilter")));
		m_fmHandler.send_parm("MAX_ROWS",String.valueOf(SapBiUtil.getConfigParameter("perfMaxRows")));


		// retrieving the RFC's results
		m_fmHandler.execute();
		// Column order in the CHAINS table is fixed by position: 0 chain, 1 log id, 2 state, 3
		// start, 4 end marker, 5 end time.
		for(JCO.Record rec : m_fmHandler.getTable("CHAINS")) {
			String startTimeStr = rec.getString(3);
			String endMarker = rec.getString(4);
			String endTimeStr = rec.getString(5);
			Date startTime = sapTimeToDate(startTimeStr);
			Date endTime = sapTimeToDate(endTimeStr);
			String actualState = rec.getString(2);

			Execution e = new Execution();
			m_executions.add(e);

			e.setLogID(rec.getString(1));
			e.setStartTime(startTime);
			e.setEndTime(endTime);
			// An end marker of "0" means the execution has not finished unless the state is "R" or
			// "G", so the end time is cleared and the execution counts as still running.
			if ("0".equals(endMarker) && !actualState.equals("R") && !actualState.equals("G")){
				e.setEndTime(null);
			}
			
			String chain = rec.getString(0);
			e.setTechnicalName(chain);

			// set the other attributes. Look at the chain definition only if it exist in the meta-data,
			// as there is a possibility that a broken chain will be reference by the results.
			ProcessChainsData.ChainAttributes chainAttributes = processChainData.getChainAttibutes(chain);
			// A result row can point to a chain that is missing from the meta-data, so the
			// friendly and group names may stay unset.
			if (chainAttributes != null){
				e.setFriendlyName(chainAttributes.getName());
				e.setGroupName(chainAttributes.getGroup());
			}
			
			// An empty state leaves the status at its default value.
			if (actualState.length() > 0){
				e.setStatus(actualState.charAt(0));
			}
			
			// compute the SLA
			computeSla(computeSLA,e);
		}
		SapBiUtil.logger.fine("ProcessChainsRetriever: " + (System.currentTimeMillis() - chainsTS));

	}
 
	/**
	 * Sets the SLA attributes of an Execution.
	 * 
	 * @param slaFactory the SLA calculator
	 * @param exceution the execution object to decorate
	 */
	private void computeSla(SLA slaFactory,Execution exceution){
		// The duration is measured up to now for running executions, so the SLA result depends on
		// when this runs.
		SLA.SLADefinitionResult slaDefinition = slaFactory.getPCSLA(exceution.getTechnicalName(),exceution.getDuration());
		exceution.setSLA(slaDefinition.getSla());
		exceution.setNearBreachThreshold(slaDefinition.getNearBreachThreshold());
		exceution.setBreachThreshold(slaDefinition.getBreachThreshold());
	}
	
	/**
	 * @return The retrieved executions.
	 */
	public Collection<Execution> getExecutions() {
		return m_executions;
	}

	/**
	 * Utility method. Converting the SAP date presentation to Java Date.
	 * 
	 * 
	 * @param timeStr
	 * @return
	 */
	private Date sapTimeToDate(String timeStr) {
		// A leading blank marks an empty SAP timestamp and gives null. An empty string would throw
		// here, because charAt(0) is called before any length check.
		if (timeStr.charAt(0) == ' ') {
			return null;
		} else {
			try {
				// A value that cannot be parsed also gives null instead of failing the whole
				// retrieval.
				return m_dfm.parse(timeStr);
			} catch (ParseException e) {
				return null;
			}
		}
	}


	@Override
	public Iterator<Execution> iterator() {
		return m_executions.iterator();
	}

	/**
	 * @return Number of retrieved executions.
	 */
	public int size(){
		return m_executions.size();
	}


	/**
	 * @return True if the Function module returned as many records as possible also triggered a flag that
	 * may have more results. Agent may consider doing another loop. 
	 */
	public boolean isMoreRows(){
		// The handler is set in the constructor, so this guard matters only if the constructor
		// threw before connecting.
		if (m_fmHandler == null){
			return false;
		}
		// null-safe
		String isMoreRows = m_fmHandler.get_string("IS_MORE_ROWS");
		// Only the exact flag "1" counts as more rows; a null or any other value gives false.
		return "1".equals(isMoreRows);
		
	}

}
