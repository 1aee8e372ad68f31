package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.data.Query;
import com.sydalia.pulse.pulsefocal.util.IsChangedItemsContainer;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the metrics of one node, keyed by metric id, and loads them, with their actions, history
 * and in-process status, from the database queries below.
 */
public class Node
{
	public String nodeId;
	public String serverMachineName;
	public String nodeInstallationId;
	public Hashtable<String, Metric> m_metrics; // maps metric id to its representing Metric instance
	public String nodeIp;
	public String nodePort;

	// queries names and statuses
	public static final int INIT_METRIC_QUERY = 26;

	public static final int INIT_ACTIONS_QUERY = 27;

	public static final int INIT_DATA_HISTORY_QUERY = 1210;

	public static final int INIT_STATUS_DEFINITIONS_QUERY = 1211;

	public static final String INDICATOR_ID_COLUMN = "indicator_id";

	public static final String INDICATOR_TYPE_COLUMN = "indicator_type";

	public static final String INDICATOR_SONS_COLUMN = "indicator_sons";

	// technology ids: maps the technology code to its id number (kept as a string)
	public static Hashtable<String, String> technologyIdHash = new Hashtable<String, String>();

	// ========================
	// logger
	private static LogServices rLogger = FocalController.rLogger;

	// ----------------------------------------------------------------------------------------------------
	// Constructor: initialize the metrics hashtable
	// ----------------------------------------------------------------------------------------------------

	public Node()
	{
		m_metrics = new Hashtable<String, Metric>();
	}

	/**
	 * This block must stay after the technologyIdHash field, since static initializers run in
	 * textual order and the table must exist before it is filled.
	 */
	static
	{
		initTechnologyHash();
	}

	// ----------------------------------------------------------------------------------------------------
	// Initializing all node's metric objects and thresholds objects with info received from the database
	// ----------------------------------------------------------------------------------------------------
	public void init(Elements elements)
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		try
		{
			String metricId;
			String metricType;
			String numOfItemNamesStr;
			ResultSet rs = null;

			// The same connection is shared by both try blocks and by the history and status
			// loads. It is freed only in the final finally block.
			conn = DataController.getConnection();

			nodeId = elements.node_id;

			// metric initialization from the database
			Query qry = new Query(INIT_METRIC_QUERY);
			pStmt = qry.prepareQuery(conn);
			rs = qry.processQuery(conn, pStmt, elements);

			while(null != rs && rs.next())
			{
				// getting the metric id string
				metricId = GetColumnValue(rs, INDICATOR_ID_COLUMN, "");

				// A row without an id cannot be keyed into m_metrics, so it is skipped.
				if(metricId.equals(""))
				{
					rLogger.log(LogServices.WARNING, "3570041", new Object[]
					{ metricId });
					continue; // cant do anything about the metric - skipping it
				}

				Metric metric = new Metric();
				metric.parentNode = this;
				metric.metricId = metricId;

				metric.metricName = GetColumnValue(rs, "indicator_name", "");

				metricType = GetColumnValue(rs, INDICATOR_TYPE_COLUMN, "");
				metric.setMetricType(metricType);

				// PARENT SAMPLE ( FOLDER)
				metric.sonsNames = GetColumnValue(rs, INDICATOR_SONS_COLUMN, "");
				metric.isList = GetColumnValue(rs, "is_list", "");
				metric.serverMachineName = GetColumnValue(rs, "server_machine_name", ""); // String
				// Every row overwrites the node's machine name, so the node keeps the value of the
				// last row read.
				this.serverMachineName = metric.serverMachineName; // set Node's member
				metric.instanceName = GetColumnValue(rs, "instance_name", ""); // String
				metric.instanceId = GetColumnValue(rs, "instance_id", "");
				metric.technologyId = this.getTechnologyHashId(GetColumnValue(rs, "technology_id", ""));
				metric.technologyName = Util.getTechnologyIdNamea(GetColumnValue(rs, "technology_id", ""));
				metric.actionStatusChange = GetColumnValue(rs, "action_status_change", "");

				metric.warningThreshold = GetColumnValue(rs, "warning_threshold", "");

				metric.criticalThreshold = GetColumnValue(rs, "critical_threshold", "");

				// how many item names exists
				numOfItemNamesStr = GetColumnValue(rs, "num_of_item_names", "");
				// An empty or non-numeric count throws here. That ends the whole metric loop, and
				// the metrics already put stay in m_metrics.
				metric.numOfItemNames = Integer.parseInt(numOfItemNamesStr);

				// got the first item_name_text_id, no way else to handle at the first time
				metric.itemNameTextIds.add(0, GetColumnValue(rs, "item_name_text_id", ""));
				// we now know how many item names, we can check the others
				for(int item = 0; item < ((metric.numOfItemNames) - 1); item++)
				{
					// The extra item name columns are numbered from 2. For example, 3 item names
					// are read from item_name_text_id, item_name_text_id2 and item_name_text_id3.
					metric.itemNameTextIds.add(item + 1, GetColumnValue(rs, "item_name_text_id" + (item + 2), ""));
				}

				// got the one and only item_value_text_id, no way else to handle at the first time
				metric.itemValueTextId = GetColumnValue(rs, "item_value_text_id", "");

				metric.groupName = GetColumnValue(rs, "group_name", ""); // String
				metric.groupId = GetColumnValue(rs, "group_id", ""); // String
				metric.displayType = Integer.parseInt(GetColumnValue(rs, "display_type", "")); // int
				metric.minValue = GetColumnValue(rs, "min_value_to_sample", ""); // String
				metric.samplingRate = GetColumnValue(rs, "sampling_rate", "");
				metric.samplingPeriod = GetColumnValue(rs, "sampling_period", ""); // String
				metric.timingBase = GetColumnValue(rs, "timing_base", ""); // String
				metric.isEnabled = GetColumnValue(rs, "is_enabled", ""); // String
				metric.isReversed = GetColumnValue(rs, "reversed_threshold", ""); // String

				metric.unChangedStatusCounter = 0;
				// look for the ItemsInfluenceObject to get the right item's isItemInfluenceChangedValue
				IsChangedItemsContainer container = Util.metricsWithActionsTriggeredOnItems.get(metricId);
				// Only metrics registered with item-triggered actions get per-item influence
				// flags, one per item name.
				if(container != null)
				{
					for(int idx = 0; idx < metric.numOfItemNames; idx++)
					{
						metric.isItemInfluenceChange.add(idx, container.getItemi(idx));
					}
				}
				// A duplicate metric id replaces the earlier Metric.
				m_metrics.put(metricId, metric);
			} // end while

			rs.close();
			pStmt.close();


			// call the prepareParent method , thresholds was alreaady set at this point
			prepareSonsMetrics();

		}
		catch(Exception e)
		{
			// An internal error occurred while retrieving metrics data from the Performance Warehouse database.
			// The metrics of the %P1% %P2% instance, running on the %P3% server may display incorrect information.
			// To solve this problem:
			// 1. Make sure that the Performance Warehouse database is available.
			// 2. Stop and restart the Inform Alerts FocalPoint agent, using AdminPoint.
			IVPErrorMessage msg = new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.logic.Node.initialization.metricSettings",
				elements.node_id,
				"Initialize node problem",
				"2242",
				IVP_INIT_ERROR,
				new Object[]
				{ Util.getTechnologyIdNamea(elements.technology_id), elements.instance_name, elements.server_machine_name });
			IVPController.getInstance().insertHookedIVPMessage(msg);
			rLogger.log(LogServices.CONFIG, "3570042", e);

		}
		// metric initialization from the database, of metrics specific actions definitions
		try
		{
			String metricId;
			Metric metric = null;

			ResultSet rs = null;

			Query qry = new Query(INIT_ACTIONS_QUERY);
			// pStmt is reassigned here, so the finally block closes only this statement. The first
			// block closes its own statement on success.
			pStmt = qry.prepareQuery(conn);
			rs = qry.processQuery(conn, pStmt, elements);

			while(null != rs && rs.next())
			{
				// getting the metric id string
				metricId = GetColumnValue(rs, INDICATOR_ID_COLUMN, "");

				if(metricId.equals(""))
				{
					rLogger.log(LogServices.CONFIG, "3570043");
					continue; // cant do anything about the metric - skipping it
				}

				// Actions for an id not loaded above are only logged and dropped.
				if(true == m_metrics.containsKey(metricId))
				{
					metric = m_metrics.get(metricId);
					// add the new actionDefinition to the metric's set
					ActionDefinition actionDef = getActionDefinition(rs, metric);
					metric.addActionDefinition(actionDef);
				}
				else
				{
					if(rLogger.finerActive())
					{
						rLogger.finer("3570044: Error : recieved an action request for metric id-(" + metricId
							+ ") which doesn't exist in metrics list");
					}
				}
			}

			rs.close();
			pStmt.close();

			// Bring the historical and status data for this node
			buildHistoricalData(elements, conn);
			buildStatusDefinition(elements, conn);

		}
		catch(Exception e)
		{
			// An internal error occurred while retrieving metrics data from the Performance Warehouse database.
			// The metrics of the %P1% %P2% instance, running on the %P3% server may display incorrect information.
			// To solve this problem:
			// 1. Make sure that the Performance Warehouse database is available.
			// 2. Stop and restart the Inform Alerts FocalPoint agent, using AdminPoint.
			IVPErrorMessage msg = new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.logic.Node.initialization.metricActions",
				elements.node_id,
				"Initialize node problem",
				"2242",
				IVP_INIT_ERROR,
				new Object[]
				{ Util.getTechnologyIdNamea(elements.technology_id), elements.instance_name, elements.server_machine_name });
			IVPController.getInstance().insertHookedIVPMessage(msg);
			rLogger.log(LogServices.CONFIG, "3570045", e);
		}
		finally
		{
			// The connection is freed before the statement is closed. Both happen even when either
			// try block failed.
			try
			{
				if(conn != null)
				{
					DataController.freeConnection(conn);
				}
				if(pStmt != null)
				{
					pStmt.close();
				}
			}
			catch(Exception ex)
			{
				FocalController.rLogger.log(LogServices.INFO, "3570046", ex);
			}
		}
	}

	/**
	 * Build all the known Metric relevant historical data
	 * 
	 * @param elements
	 * @param con
	 * @throws PssException
	 */
	protected void buildHistoricalData(Elements elements, Connection con) throws PssException
	{
		// clear any previous historical data of the metrics
		Iterator<Metric> iter = m_metrics.values().iterator();
		while(iter.hasNext())
		{
			Metric tmpMetric = iter.next();
			tmpMetric.historicalData.clear();
		}
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Elements tmpElements = new Elements();
		tmpElements.node_id = elements.node_id;

		// For example, if the current time is 1000000 and the frame is 3600000, the timestamp is
		// -2600000.
		long timeStamp = Util.getCurrentTime() - Util.historicalTimeFrame;
		tmpElements.timestamp = String.valueOf(timeStamp);
		Metric metric = null;

		try
		{
			String metricId = null;
			Query qry = new Query(INIT_DATA_HISTORY_QUERY);
			pStmt = qry.prepareQuery(con);
			rs = qry.processQuery(con, pStmt, tmpElements);
			// last metric id found unknown, its following rows are skipped
			String unknownMetric = "";

			while(null != rs && rs.next())
			{
				// getting the metric id string
				metricId = GetColumnValue(rs, INDICATOR_ID_COLUMN, "");
				if(metricId.equals(""))
				{
					rLogger.log(LogServices.WARNING, "3570047");
					continue; // cant do anything about the metric - skipping it
				}
				if(metricId.equals(unknownMetric))
				{
					// we already encountered a problem concerning the same unknown metric so continue with next metric
					continue;
				}
				unknownMetric = "";
				// The cached metric is reused while consecutive rows carry the same id. The id is
				// compared ignoring case, but the map lookup is exact.
				if(null == metric || false == metricId.equalsIgnoreCase(metric.metricId))
					metric = m_metrics.get(metricId);
				if(null == metric)
				{
					rLogger.log(LogServices.WARNING, "3570048", new Object[]
					{ metricId, nodeId });
					unknownMetric = metricId;
					continue;
				}
				// adding to the metricsHistory the 'ALERT' value and 'SAMPLE_RANGE_END_TIME'
				// for the specific metric of the specific node
				String sampleAlert = GetColumnValue(rs, "ALERT", "");
				Date sampleDate = rs.getTimestamp("SAMPLE_RANGE_END_TIME");
				long sampleTimeLongValue = sampleDate.getTime();
				// An ALERT value outside the byte range, or not numeric, throws and stops the
				// loading of the remaining history.
				metric.historicalData.addSample(sampleTimeLongValue, Byte.parseByte(sampleAlert));
			}
		}
		catch(Exception ex)
		{
			// An internal error occurred while retrieving metrics data from the Performance Warehouse database.
			// The metrics of the %P1% %P2% instance, running on the %P3% server may display incorrect information.
			// To solve this problem:
			// 1. Make sure that the Performance Warehouse database is available.
			// 2. Stop and restart the Inform Alerts FocalPoint agent, using AdminPoint.
			IVPErrorMessage msg = new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.logic.Node.initialization.historicalData",
				elements.node_id,
				"Initialize node problem",
				"2242",
				IVP_INIT_ERROR,
				new Object[]
				{ Util.getTechnologyIdNamea(elements.technology_id), elements.instance_name, elements.server_machine_name });
			IVPController.getInstance().insertHookedIVPMessage(msg);
			rLogger.log(LogServices.CONFIG, "3570049", new Object[]
			{ elements.node_id }, ex);
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
				if(pStmt != null)
				{
					pStmt.close();
				}
			}
			catch(Exception ex)
			{
				rLogger.log(LogServices.WARNING, "3570050", ex);
			}
		}
	}


	/**
	 * Copies the in-process status, updating user and update time of each metric from the status
	 * query. Absent or empty values keep the metric's current ones.
	 */
	protected void buildStatusDefinition(Elements elements, Connection con) throws PssException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		String status = null;
		String user = null;
		String time = null;

		// set the request's node id
		Elements tmpElements = new Elements();
		tmpElements.node_id = elements.node_id;
		Metric metric = null;

		try
		{
			String metricId = null;
			Query qry = new Query(INIT_STATUS_DEFINITIONS_QUERY);
			pStmt = qry.prepareQuery(con);
			rs = qry.processQuery(con, pStmt, tmpElements);

			while(null != rs && rs.next())
			{
				// getting the metric id string
				metricId = GetColumnValue(rs, INDICATOR_ID_COLUMN, "");
				if(metricId.equals(""))
				{
					rLogger.log(LogServices.WARNING, "3570051");
					continue; // cant do anything about the metric - skipping it
				}
				// Like the history load, this keeps the last found metric while consecutive rows
				// share its id.
				if(null == metric)
				{
					metric = m_metrics.get(metricId);
				}
				else if(false == metricId.equalsIgnoreCase(metric.metricId))
				{
					metric = m_metrics.get(metricId);
				}
				if(null == metric)
				{
					rLogger.log(LogServices.WARNING, "3570052", new Object[]
					{ metricId });
					continue; // continue to iterate on the resultset
				}
				// adding the next parameters for the current Metric
				status = GetColumnValue(rs, "STATUS", null);
				if(status == null || status.equals("") == true)
				{
					// no status - keep the current value
				}
				else
				{
					metric.inProcessStatus = Integer.valueOf(status);
				}

				user = GetColumnValue(rs, "UPDATING_USER", null);
				if(user == null || user.equals("") == true)
				{
					// no user - keep the current value
				}
				else
				{
					metric.inProcessUpdatingUser = user;
				}
				time = GetColumnValue(rs, "STATUS_UPDATE_TIME", null);
				if(time == null || time.equals("") == true)
				{
					// no time - keep the current value
				}
				else
				{
					// set update time to be milliseconds since GMT epoch
					metric.inProcessUpdateTime = Long.toString(PsDateFormat.parseGMT(time).getTime());
				}
				// Unlike the three fields above, the estimated time is always overwritten, with
				// null when the column is absent.
				metric.inProcessEstimatedTime = GetColumnValue(rs, "ESTIMATED_PROCESS_TIME", null);
			}
		}
		catch(Exception ex)
		{
			// An internal error occurred while retrieving metrics data from the Performance Warehouse database.
			// The metrics of the %P1% %P2% instance, running on the %P3% server may display incorrect information.
			// To solve this problem:
			// 1. Make sure that the Performance Warehouse database is available.
			// 2. Stop and restart the Inform Alerts FocalPoint agent, using AdminPoint.
			IVPErrorMessage msg = new IVPErrorMessage(
				"com.sydalia.pulse.pulsefocal.logic.Node.initialization.statusDefinition",
				elements.node_id,
				"Initialize node problem",
				"2242",
				IVP_INIT_ERROR,
				new Object[]
				{ Util.getTechnologyIdNamea(elements.technology_id), elements.instance_name, elements.server_machine_name });
			IVPController.getInstance().insertHookedIVPMessage(msg);
			rLogger.log(LogServices.CONFIG, "3570053", new Object[]
			{ elements.node_id }, ex);
		}
		finally
		{
			try
			{
				if(rs != null)
				{
					rs.close();
				}
				if(pStmt != null)
				{
					pStmt.close();
				}
			}
			catch(Exception ex)
			{
				rLogger.log(LogServices.WARNING, "3570054", ex);
			}
		}
	}


	/**
	 * Links each PARENT_SAMPLE or PARENT_SON_SAMPLE metric to its son Metric objects, found by the
	 * ids in its sonsNames list. Other types are left untouched.
	 */
	protected void prepareSonsMetrics()
	{

		Iterator<Metric> iter = m_metrics.values().iterator();
		while(iter.hasNext() == true)
		{
			String metricType;
			Set<String> sonsNames;

			Metric metric = iter.next();
			metricType = metric.getMetricType();
			if(false == metricType.equals("PARENT_SAMPLE") && false == metricType.equals("PARENT_SON_SAMPLE"))
				continue;

			// find the metric sons id's
			sonsNames = parseSons(metric.sonsNames);
			// populate the metric sons hashtable from the Node's m_metrics hashtable

			Iterator<String> sonsNamesIter = sonsNames.iterator();
			while(sonsNamesIter.hasNext() == true)
			{
				String sonName = sonsNamesIter.next();
				// A son id not loaded on this node gives null here.
				Metric sonMetric = m_metrics.get(sonName);
				metric.getSons().put(sonName, sonMetric);
			}

		}
	}

	/**
	 * @param sonsStr
	 * @return list of the sons names strings
	 */
	protected Set<String> parseSons(String sonsStr)
	{
		Set<String> sons = new HashSet<String>(13);
		int psik;
		String tmp = null;
		while(true)
		{
			if((psik = sonsStr.indexOf(',')) == -1)
				break;
			tmp = sonsStr.substring(0, psik);
			sons.add(tmp);
			sonsStr = sonsStr.substring(psik + 1);
		}
		if(sonsStr != null)
		{
			// left with the last one
			sons.add(sonsStr);
		}
		return sons;
	}

	protected ActionDefinition getActionDefinition(ResultSet rs, Metric metric)
	{
		ActionDefinition actionDef = new ActionDefinition();
		actionDef.m_actionType = GetColumnValue(rs, "action_type", "");
		actionDef.m_alertStatus = GetColumnValue(rs, "alert_status", "");
		actionDef.m_lastingPeriod = GetColumnValue(rs, "lasting_period", "");
		actionDef.m_parameters = GetColumnValue(rs, "parameters", "");
		actionDef.setDefinitionText(GetColumnValue(rs, "text", ""));
		// start false value.
		actionDef.setActionHandled(false);
		return actionDef;
	}


	// take column's value if it's not null, else take defaultValue
	private String GetColumnValue(ResultSet rs, String ColumnName, String DefaultValue)
	{
		String ret = null;
		try
		{
			ret = rs.getString(rs.findColumn(ColumnName));
		}
		catch(SQLException sqExcp)
		{
			if(rLogger.finerActive())
			{
				rLogger.finer("3570055: Unable to retrive parameters from rs. column name-"
					+ ColumnName
					+ " default-"
					+ DefaultValue
					+ ": "
					+ sqExcp.getMessage(), sqExcp);
			}
		}

		if(null == ret)
			return DefaultValue;
		return ret;
	}


	/**
	 * Builds a metric from a creation request. Failures are logged, and the metric is then not
	 * added.
	 */
	public void addNewMetric(Elements elements)
	{
		try
		{
			Metric metric = new Metric();
			metric.parentNode = this;
			metric.serverMachineName = this.serverMachineName;
			metric.technologyId = getTechnologyHashId(elements.technology_id);
			metric.instanceId = elements.instance_id;
			metric.metricId = elements.indicator_id;
			metric.metricName = elements.indicator_name;
			metric.isList = elements.is_list;
			metric.dataSource = elements.data_source;
			metric.api = elements.api;
			// instance_id must be numeric, or the metric is not added.
			metric.instanceName = InstanceAppCache.getInstance().getInstanceName(Integer.parseInt(elements.instance_id));
			metric.technologyName = Util.getTechnologyIdNamea(elements.technology_id);
			metric.itemNameTextIds.add(0, elements.item_name_text_ids.get(0));
			metric.itemValueTextId = elements.item_value_text_id;
			metric.groupId = elements.group_id;
			metric.groupName = elements.group_name;
			metric.metricType = elements.indicator_type;
			metric.samplingRate = elements.sampling_rate;
			metric.samplingPeriod = elements.sampling_period;
			metric.timingBase = elements.timing_base;
			// Only the first item name id is copied, matching this count.
			metric.numOfItemNames = 1; // not a relevant Elements memeber - one creation always set to 1 item name
			metric.isReversed = elements.reversed_threshold;
			metric.unChangedStatusCounter = 0;

			m_metrics.put(metric.metricId, metric);
		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570056", new Object[]
			{ elements.indicator_id, elements.node_id }, e);
		}
	}

	// returns the technology id number given its technology code
	public String getTechnologyHashId(String technologyName)
	{
		return technologyIdHash.get(technologyName);
	}

	public static void initTechnologyHash()
	{
		technologyIdHash.put("OR", "1");
		technologyIdHash.put("SY", "2");
		technologyIdHash.put("SQ", "3");
		technologyIdHash.put("TU", "4");
		technologyIdHash.put("WW", "5");
		technologyIdHash.put("JE", "6");
		technologyIdHash.put("SP", "7");
		technologyIdHash.put("OA", "8");
		technologyIdHash.put("DN", "9");
		technologyIdHash.put("R2", "10");
		technologyIdHash.put("ST", "11");
        technologyIdHash.put("OT", "12");
        technologyIdHash.put("OS", "13");
        technologyIdHash.put("AM", "14");
        technologyIdHash.put("MQ", "15");
        technologyIdHash.put("UD", "16");
		technologyIdHash.put("RS", "17");
        

	}

	/**
	 * Reverse lookup from id number to technology code, ignoring case. It gives "NONE" when no
	 * code matches.
	 */
	public static String getTechnologyStr(String techIdNumber)
	{

		String key;
		String techStr;
		Enumeration<String> techEnam = null;

		techEnam = technologyIdHash.keys();
		while(techEnam.hasMoreElements() == true)
		{
			key = techEnam.nextElement();
			techStr = technologyIdHash.get(key);
			if(techIdNumber.equalsIgnoreCase(techStr) == true)
				return key;
		}
		return "NONE";
	}

	public void handleTestAction(Elements elements, ActionDefinition actionDefinition)
	{

		try
		{
			m_metrics.get(elements.indicator_id).handleTestAction(actionDefinition);
		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570057", new Object[]
			{ elements.indicator_id, elements.node_id }, e);
		}
	}

	/**
	 * @param indicatorId
	 * @return the metric of the given id, or null if it doesn't exist
	 */
	public Metric getMetric(String indicatorId)
	{
		if(m_metrics.containsKey(indicatorId))
		{
			return m_metrics.get(indicatorId);
		}
		return null;
	}

	/**
	 * @param indicatorId
	 */
	public void deleteMetric(String indicatorId)
	{
		if(m_metrics.containsKey(indicatorId))
		{
			Metric metricForDeletion = m_metrics.get(indicatorId);
			metricForDeletion.cleanup();
			if(null == m_metrics.remove(indicatorId))
			{
				// This should never happen
				rLogger.log(LogServices.WARNING, "3570058", new Object[]
				{ indicatorId });
			}
		}
	}

	/**
	 * @param elements
	 */
	public void updateMetric(Elements elements)
	{
		try
		{
			// Assumption: must be present in the node metrics list.
			if(false == m_metrics.containsKey(elements.indicator_id))
			{
				rLogger.log(LogServices.WARNING, "3570059", new Object[]
				{ elements.indicator_id });
				return;
			}
			Metric metric = m_metrics.get(elements.indicator_id);
			this.insertMetricValues(metric, elements);
			metric.unChangedStatusCounter = 0;// reset the unchanged state
		}
		catch(Exception e)
		{ // don't let the exception propagate to the caller
			rLogger.log(LogServices.WARNING, "3570060", e);
		}
	}

	/**
	 * Update the metric and its thresholds with the properties that has changed only.
	 * 
	 * @param metric
	 * @param elements
	 */
	public void insertMetricValues(Metric metric, Elements elements)
	{
		int displayType;

		// Each changed flag is applied on its own, so a request touches only the groups it marks.
		if(true == elements.isUdfChanged)
		{
			metric.instanceId = elements.instance_id;
			metric.metricId = elements.indicator_id;
			metric.isList = elements.is_list;
			metric.metricName = elements.indicator_name;
			metric.isReversed = elements.reversed_threshold;
		}
		if(true == elements.isSampleChanged)
		{
			metric.samplingRate = elements.sampling_rate;
			metric.samplingPeriod = elements.sampling_period;
			metric.dataSource = elements.data_source;
			metric.api = elements.api;
			metric.timingBase = elements.timing_base;
			metric.isEnabled = elements.is_enabled;

			displayType = Integer.parseInt(elements.display_type);
			metric.displayType = displayType;
		}
		if(true == elements.isThresholdsChanged)
		{
			// PARENT
			if(metric.getMetricType().startsWith("PARENT"))
			{
				Iterator<?> iter = elements.parent.iterator();
				while(iter.hasNext())
				{
					Map<String, Metric> metricSons = metric.getSons();
					Elements.Parent sonMetricChanges = (Elements.Parent) iter.next();
					Metric sonMetric = metricSons.get(sonMetricChanges.son_indicator_id);

					// check that update child exist
					if(null == sonMetric)
					{
						// Exception could be ignored.
						rLogger.log(LogServices.CONFIG, "3570061", new Object[]
						{ sonMetricChanges.son_indicator_id });
						continue;
					}
					sonMetric.criticalThreshold = sonMetricChanges.critical_threshold;
					sonMetric.warningThreshold = sonMetricChanges.warning_threshold;
					sonMetric.isEnabled = sonMetricChanges.is_enabled;
				}
			}
			else
			{
				metric.warningThreshold = elements.warning_threshold;
				metric.criticalThreshold = elements.critical_threshold;
				metric.includeList = elements.include_list;
				metric.excludeList = elements.exclude_list;
				metric.minValue = elements.min_value_to_sample;
			}
		}
		if(true == elements.isActionsChanged)
		{
			// Only actions of the requested type are replaced. Other action types stay on the
			// metric.
			metric.clearActionsOfType(elements.action_type);

			for(int i = 0; i < elements.action.size(); i++)
			{
				ActionDefinition acDef = elements.action.elementAt(i);

				// make a copy, the metric needs its own copy of elements.action
				ActionDefinition newAcDef =
					new ActionDefinition(
						acDef.m_actionType,
						acDef.m_lastingPeriod,
						acDef.m_triggeredOnItems,
						acDef.m_definitionText,
						acDef.m_parameters);
				newAcDef.setAlertStatus(acDef.m_alertStatus);
				newAcDef.setActionHandled(acDef.m_actionHandled);
				metric.addActionDefinition(newAcDef);
			}
		}
	}

	public int getDisplayType(Elements elements)
	{
		int displayType;
		try
		{
			if(false == m_metrics.containsKey(elements.indicator_id))
			{
				rLogger.log(
					LogServices.WARNING,
					"3570062",
					new Object[]
					{ elements.indicator_id, nodeId });
				// 1 is returned for an unknown metric and on any error.
				return 1; // default value for possible exception
			}
			Metric metric = m_metrics.get(elements.indicator_id);
			displayType = metric.getDisplayType();
			return displayType;
		}
		catch(Exception e)
		{
			rLogger.log(
				LogServices.WARNING,
				"3570063",
				new Object[]
				{ elements.indicator_id, nodeId },
				e);
			return 1; // default value for possible exception
		}
	}

	public void updateSample(Elements elements) throws PssException
	{
		try
		{
			Metric metric = m_metrics.get(elements.indicator_id);

			// An unknown metric is reported using the instance and server of any metric of this
			// node. The exception thrown is caught below and only logged. On a node with no
			// metrics, next() throws instead and is caught the same way.
			if(null == metric)
			{
				// Useful info for tracking the error
				Metric randomMetric = m_metrics.values().iterator().next();

				String errMsg =
					"93196"
						+ ":"
					+ "Error performing an action for metric "
					+ elements.indicator_id
					+ " in InformPoint that samples instance "
					+ randomMetric.instanceName
					+ " on server "
					+ randomMetric.serverMachineName
						+ ".";
				rLogger.log(LogServices.WARNING, "3570064", new Object[]
				{ errMsg });
				throw new PssException(98765, "Node:updateSample", errMsg);
			}
			// ON PARENT SAMPLE UPDATE
			else if(EnhancedString.upper(metric.metricType).startsWith("PARENT"))
			{
				// Insert the special PARENT values and thresholds
				metric.updateSample(elements, false);
				Metric childMetric;
				// Item counts of all sons are reset before the sons in this request are updated,
				// so a son missing from the request keeps a count of zero.
				Iterator<?> iterator = metric.m_sons.values().iterator();
				while(iterator.hasNext())
				{
					childMetric = (Metric) iterator.next();
					childMetric.ItemCount = 0;
				}
				Elements childElement = null;
				Iterator<?> childIterator = elements.metricSons.iterator();
				while(childIterator.hasNext())
				{
					childElement = (Elements) childIterator.next();
					m_metrics.get(childElement.indicator_id).updateSample(childElement, true);
				}
				// The parent's items are gathered only after all sons were updated.
				metric.metricItems = metric.getAllItems(metric);

			}
			// NOT A PARENT METRIC
			else
			{
				metric.updateSample(elements, true);
			}

			// Actions are sent only after the sample, and for a parent its sons, were applied.
			boolean isUrgent = elements.is_urgent.equalsIgnoreCase("Y");
			metric.sendActions(isUrgent);

		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570065", new Object[]
			{ elements.indicator_id, elements.node_id }, e);
		}
	}

	/**
	 * @param elements
	 * @param currentTime
	 * @throws PssException
	 */
	public void updateHistory(Elements elements, long currentTime) throws PssException
	{
		try
		{
			Metric metric = m_metrics.get(elements.indicator_id);

			if(null == metric)
			{
				// Useful info for tracking the error
				Metric randomMetric = m_metrics.values().iterator().next();

				String errMsg =
					"3570066" + ": " + "Error updating historical data for metric " + elements.indicator_id
						+ " in InformPoint that samples instance "
						+ randomMetric.instanceName
						+ " on server "
						+ randomMetric.serverMachineName
							+ ".";
				rLogger.log(LogServices.WARNING, "3570066", new Object[]
				{ errMsg });
				throw new PssException(97765, "Node:updateHistory", errMsg);
			}
			m_metrics.get(elements.indicator_id).updateHistory(elements, currentTime);
		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570067", new Object[]
			{ elements.indicator_id, elements.node_id }, e);
		}
	}

	public int getAlertLevel(Elements elements)
	{
		int alertLevel;
		try
		{
			if(false == m_metrics.containsKey(elements.indicator_id))
			{
				rLogger.log(LogServices.WARNING, "3570068", new Object[]
				{ elements.indicator_id, nodeId });
				// -1 marks an unknown metric or an error.
				return -1; // default value for possible exception
			}
			Metric metric = m_metrics.get(elements.indicator_id);
			alertLevel = metric.getAlert();
			return alertLevel;
		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570069", new Object[]
			{ elements.indicator_id, nodeId }, e);
			return -1; // default value for possible exception
		}
	}

	public String getEventID(Elements elements)
	{
		String EventID;
		try
		{
			if(false == m_metrics.containsKey(elements.indicator_id))
			{
				rLogger.log(LogServices.WARNING, "3570070", new Object[]
				{ elements.indicator_id, nodeId });
				// "-1" marks an unknown metric or an error.
				return "-1"; // default value for possible exception
			}
			Metric metric = m_metrics.get(elements.indicator_id);
			EventID = metric.getEventID();
			return EventID;
		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570071", new Object[]
			{ elements.indicator_id, nodeId }, e);
			return "-1"; // default value for possible exception
		}
	}

	// set the metric's in-process status from the given elements
	public int setInProcessStatus(Elements elements)
	{
		int returnValue;
		try
		{
			if(false == m_metrics.containsKey(elements.indicator_id))
			{
				rLogger.log(LogServices.WARNING, "3570072", new Object[]
				{ elements.indicator_id, nodeId });
				// -1 marks an unknown metric or an error.
				return -1; // default value for possible exception
			}
			Metric metric = m_metrics.get(elements.indicator_id);
			returnValue = metric.setInProcessStatus(elements);
			return returnValue;
		}
		catch(Exception e)
		{
			rLogger.log(LogServices.WARNING, "3570073", new Object[]
			{ elements.indicator_id, nodeId }, e);
			return -1; // default value for possible exception
		}
	}

	public String getMachineName()
	{
		if(null == serverMachineName)
		{
			return "";
		}
		return this.serverMachineName;
	}

	public String getInstanceName()
	{
		if(m_metrics.size() == 0)
		{
			return "";
		}
		// The name is taken from whichever metric the table yields first, so it assumes all
		// metrics of a node share one instance.
		Metric metric = m_metrics.values().iterator().next();
		if(null == metric.instanceName)
		{
			return "unknown Instance name";
		}
		return metric.instanceName;
	}

	public String getInstanceID()
	{
		if(m_metrics.size() == 0)
		{
			return "unknown Instance ID";
		}
		Metric metric = m_metrics.values().iterator().next();
		return metric.instanceId;
	}

	public void enableSNMPtoAllMetrics()
	{
		boolean flag = false;
		// Each metric lacking an SNMP action gets its own new ActionDefinition instance.
		ActionDefinition newAcDef = new ActionDefinition("SNMP", "0", "", "");

		Iterator<Metric> iter = m_metrics.values().iterator();
		while(iter.hasNext() == true)
		{
			flag = false;
			Metric metric = iter.next();

			// check if snmp exists in actions
			ListIterator<?> actionIter = metric.actionDefinitions.listIterator();
			while(actionIter.hasNext() == true)
			{
				ActionDefinition acDe = (ActionDefinition) actionIter.next();
				// Any SNMP action already present, whatever its settings, counts as found.
				if(acDe.getActionType().equalsIgnoreCase("SNMP") == true)
				{
					flag = true; // snmp action
					break;
				}
			}
			// snmp action wasn't found in the list of actions of
			// the indicator
			if(flag == false)
			{
				newAcDef = new ActionDefinition("SNMP", "0", "", "");
				newAcDef.setAlertStatus("1");
				newAcDef.setActionHandled(false);
				metric.addActionDefinition(newAcDef);
			}
		}
	}

	public void disableSNMPtoAllMetrics()
	{
		Iterator<Metric> iter = m_metrics.values().iterator();
		while(iter.hasNext() == true)
		{
			Metric metric = iter.next();

			// check if snmp exists in actions
			ListIterator<?> actionIter = metric.actionDefinitions.listIterator();
			while(actionIter.hasNext() == true)
			{
				ActionDefinition acDe = (ActionDefinition) actionIter.next();
				if(acDe.getActionType().equalsIgnoreCase("SNMP") == true)
				{
					metric.actionDefinitions.remove(acDe);
					// Only the first SNMP action of each metric is removed. Breaking right after
					// the removal keeps the list iterator from being used on the changed list.
					break;
				}
			}
		}
	}

	public void shutDown()
	{
		Iterator<Metric> iter = m_metrics.values().iterator();
		while(iter.hasNext() == true)
		{
			Metric metric = iter.next();
			metric.shutdown();
		}
	}

	// ================================================================================================================
	public static final String IVP_INIT_ERROR =
		"\n" + "An internal error occurred while retrieving metrics data from the Performance Warehouse database.\n"
			+ "The metrics of the %P1% %P2% instance, running on the %P3% server may display incorrect information.\n"
			+ "To solve this problem:\n" + "\n" + "\t1. Make sure that the Performance Warehouse database is available.\n"
			+ "\t2. Stop and restart the Inform Alerts FocalPoint agent, using AdminPoint.";

} /* end of class 'Node' */
