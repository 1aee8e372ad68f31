/*
 * Prints an alerts verification report to standard output. It starts with a fixed header, then
 * three sections built from SQL queries whose text is read from supportQueries.properties, then a
 * points table from BuildSupportPoints and a summary of counts. Each section walks its result set
 * row by row and emits an environment header, a server/instance header and a metric entry. These
 * are numbered section.env.node.metric through static counters that main resets and the print
 * helpers advance. Status substrings of each row feed local tallies that appear only in the final
 * summary, and all three statements run on one pooled connection that the finally block frees.
 */
package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.shared.connectionpool.ConnectionManager;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class BuildSupport {
	/**
	 * Query text for the three sections, filled from the properties file before the statements are
	 * prepared.
	 */
	private static String disabledMetrics = "";
	private static String unsampledMetrics = "";
	private static String downTimeMetrics = "";
	private static FileInputStream fis = null;
	
	/**
	 * Numbering state shared by main and the print helpers: envNum counts environment headers,
	 * serverMachineInstanceNum counts node headers within the current environment, and metricNum
	 * counts metrics within the current node.
	 */
	private static int envNum;
	private static int serverMachineInstanceNum;
	private static int metricNum;
	
	public static void main(String[] args) {
		PreparedStatement disabledMetricsPS = null;
		PreparedStatement unsampledMetricsPS = null;
		PreparedStatement downTimeMetricsPS = null;
		ConnectionManager connectionPool = null;
		Connection con = null;
		ResultSet rs = null;
		try {
            
			// Loaded first, because each row's product name and InformPoint server are looked up
			// from it and display() later prints its table.
			BuildSupportPoints buildSupportPoints = new BuildSupportPoints();	
			buildSupportPoints.load();
			System.out.println(getReportHeader());
			String disabledMetricsText;
			String unsampledMetricsText;
			String downTimeMetricsText;
			String verificationSummeryText;
            
			// These tallies accumulate across all three sections and appear only in the
			// verification summary.
			int plannedDownTime = 0;
			int actualDownTime = 0;
			int productControl = 0;
			int unsampled = 0;
			int sampleFailed = 0;
			int uninstalled = 0;
			int disabledSummary = 0;
            
			// Reset because the counters are static and would otherwise carry over from an earlier
			// call of main in the same JVM.
			envNum = 0;
			serverMachineInstanceNum = 0;
			metricNum = 0;
			
			String propFile = "supportQueries.properties";
			String separator = System.getProperty("file.separator");
			// The path is relative to the working directory, so it resolves only when the tool
			// starts from the directory holding products/pulse/pulsefocal/etc. A missing file
			// throws FileNotFoundException, which the catch below prints.
			String propFilePath = "." + separator + "products" + separator
				+ "pulse" + separator + "pulsefocal" + separator + "etc"
				+ separator + propFile;

			File file = new File(propFilePath);

			fis = new FileInputStream(file); // open for reading

			Properties props = new Properties();

			props.load(fis);

			disabledMetrics = props.getProperty("disabledMetricsQuery");
			unsampledMetrics = props.getProperty("unsampledMetricsQuery");
			downTimeMetrics = props.getProperty("downTimeMetricsQuery");
            
			// disabled metrics
			boolean metricChanged = false;
			boolean nodeChanged = false;
			boolean envChanged = false;
			// Previous-row values start empty, so the first row compares as different and opens
			// both an environment and a node header, unless its own columns are empty as well.
			String pointServer = "";
			String productType = "";
			String nodeId = "";
			String productName = "";
			String status = "";
			String serverName = "";
			String groupName = "";
			String apptierName = "";
			String envName = "";
			String instanceId = "";
			String instanceName = "";
			String metricId = "";
			String metricName = "";

			connectionPool = ConnectionManager.getInstance();
			// Each statement is prepared once up front, and all three share this connection.
			con = connectionPool.getConnection("pf", true);
			disabledMetricsPS = con.prepareStatement(disabledMetrics);
			unsampledMetricsPS = con.prepareStatement(unsampledMetrics);
			downTimeMetricsPS = con.prepareStatement(downTimeMetrics);
            
			rs = disabledMetricsPS.executeQuery();
			disabledMetricsText = "";
            
			// A header is emitted whenever the apptier/environment pair or the server/instance-ID
			// pair differs from the previous row, compared case-insensitively. A group therefore
			// appears once only when the query returns its rows adjacently. A null column counts
			// as a change, because equalsIgnoreCase(null) is false.
			while (rs.next()) {
				metricChanged = false;
				nodeChanged = false;
				envChanged = false;
				if (!apptierName.equalsIgnoreCase(rs
                                                  .getString("apptier_name"))
				    || !envName.equalsIgnoreCase(rs
                                                 .getString("environment_name"))) {
					envChanged = true;
				}

				if (!serverName.equalsIgnoreCase(rs
                                                 .getString("server_machine_name"))
				    || !instanceId.equalsIgnoreCase(rs
                                                    .getString("instance_id"))) {
					nodeChanged = true;
				}

				// Every row yields a metric entry; only the two header flags depend on the
				// comparison.
				metricChanged = true;
				metricName = rs.getString("indicator_name");
				metricId = rs.getString("indicator_id");
				instanceName = rs.getString("instance_name");
				instanceId = rs.getString("instance_id");
				envName = rs.getString("environment_name");
				groupName = rs.getString("group_name");
				serverName = rs.getString("server_machine_name");
				apptierName = rs.getString("apptier_name");
				nodeId = rs.getString("node_id");
				productType = rs.getString("product_type");
				productName = buildSupportPoints
					.getProductName(productType);
				pointServer = buildSupportPoints.getNodePoint(nodeId);
				status = rs.getString("status");

				// The checks run case-sensitively in this order, so a status containing both
				// substrings counts only as uninstalled, and one containing neither is listed but
				// not counted. A null status throws NullPointerException, which the catch at the
				// end prints.
				if (status.indexOf("not installed") >= 0) {
					uninstalled++;
				} else if (status.indexOf("disabled") >= 0) {
					disabledSummary++;
				}

				if (envChanged) {
					disabledMetricsText += printEnv(envName, apptierName,
                                                    "1");
				}
				if (nodeChanged) {
					disabledMetricsText += printNode(serverName,
                                                     instanceName, instanceId, "1");
				}
				if (metricChanged) {
					disabledMetricsText += printMetric(productName,
                                                       groupName, metricName, metricId, status,
                                                       "1", pointServer);
				}
			}
			// The section heading is added only when rows were printed; an empty result prints
			// just the no-metrics message.
			if (disabledMetricsText.length() != 0) {
				disabledMetricsText = "\n\n1. Disabled Metrics\n"
					+ "=====================\n"
					+ disabledMetricsText;
			} else {
				disabledMetricsText = "There are no disabled metrics.";
			}
			System.out.println(disabledMetricsText);

			// Closed before rs is reassigned to the next query's result set.
			rs.close();
            
			// not sampled
			rs = unsampledMetricsPS.executeQuery();
			unsampledMetricsText = "";
			// Numbering and previous-row values are reset so this section counts from 2.1. Its
			// first row also opens fresh headers even when it matches the last row of the previous
			// section.
			envNum = 0;
			serverMachineInstanceNum = 0;
			metricNum = 0;
			pointServer = "";
			productType = "";
			nodeId = "";
			productName = "";
			status = "";
			serverName = "";
			groupName = "";
			apptierName = "";
			envName = "";
			instanceId = "";
			instanceName = "";
			metricId = "";
			metricName = "";
			while (rs.next()) {
				metricChanged = false;
				nodeChanged = false;
				envChanged = false;
				if (!apptierName.equalsIgnoreCase(rs
                                                  .getString("apptier_name"))
				    || !envName.equalsIgnoreCase(rs
                                                 .getString("environment_name"))) {
					envChanged = true;
				}

				if (!serverName.equalsIgnoreCase(rs
                                                 .getString("server_machine_name"))
				    || !instanceId.equalsIgnoreCase(rs
                                                    .getString("instance_id"))) {
					nodeChanged = true;
				}
				metricChanged = true;
				metricName = rs.getString("indicator_name");
				metricId = rs.getString("indicator_id");
				instanceName = rs.getString("instance_name");
				instanceId = rs.getString("instance_id");
				groupName = rs.getString("group_name");
				serverName = rs.getString("server_machine_name");
				envName = rs.getString("environment_name");
				apptierName = rs.getString("apptier_name");
				nodeId = rs.getString("node_id");
				productType = rs.getString("product_type");
				productName = buildSupportPoints
					.getProductName(productType);
				pointServer = buildSupportPoints.getNodePoint(nodeId);
				status = rs.getString("status");

				if (envChanged) {
					unsampledMetricsText += printEnv(envName,
                                                     apptierName, "2");
				}
				if (nodeChanged) {
					unsampledMetricsText += printNode(serverName,
                                                      instanceName, instanceId, "2");
				}
				if (metricChanged) {
					unsampledMetricsText += printMetric(productName,
                                                        groupName, metricName, metricId, status,
                                                        "2", pointServer);
				}
				// The tests run case-sensitively in this order, so a status containing both 'Not
				// sampled' and 'failed' counts only as unsampled. Statuses matching none are
				// listed but not counted.
				if (status.indexOf("Not sampled") >= 0) {
					unsampled++;
				} else if (status.indexOf("failed") >= 0) {
					sampleFailed++;
				} else if (status.indexOf("Product") >= 0) {
					productControl++;
				}
			}

			if (unsampledMetricsText.length() != 0) {
				unsampledMetricsText = "\n\n2. Not sampled Metrics\n"
					+ "========================\n"
					+ unsampledMetricsText;
			} else {
				unsampledMetricsText = "\n\n"
					+ "There are no unsampled metrics.";
			}
			System.out.println(unsampledMetricsText);
            
			// down time
			rs = downTimeMetricsPS.executeQuery();
			downTimeMetricsText = "";
			// Same reset as for section 2, giving numbers from 3.1.
			envNum = 0;
			serverMachineInstanceNum = 0;
			metricNum = 0;
			pointServer = "";
			productType = "";
			nodeId = "";
			productName = "";
			status = "";
			serverName = "";
			groupName = "";
			apptierName = "";
			envName = "";
			instanceId = "";
			instanceName = "";
			metricId = "";
			metricName = "";
			while (rs.next()) {
				metricChanged = false;
				nodeChanged = false;
				envChanged = false;
				if (!apptierName.equalsIgnoreCase(rs
                                                  .getString("apptier_name"))
				    || !envName.equalsIgnoreCase(rs
                                                 .getString("environment_name"))) {
					envChanged = true;
				}

				if (!serverName.equalsIgnoreCase(rs
                                                 .getString("server_machine_name"))
				    || !instanceId.equalsIgnoreCase(rs
                                                    .getString("instance_id"))) {
					nodeChanged = true;
				}
                
				metricChanged = true;
				metricName = rs.getString("indicator_name");
				metricId = rs.getString("indicator_id");
				instanceName = rs.getString("instance_name");
				instanceId = rs.getString("instance_id");
				envName = rs.getString("environment_name");
				groupName = rs.getString("group_name");
				serverName = rs.getString("server_machine_name");
				apptierName = rs.getString("apptier_name");
				nodeId = rs.getString("node_id");
				productType = rs.getString("product_type");
				productName = buildSupportPoints
					.getProductName(productType);
				pointServer = buildSupportPoints.getNodePoint(nodeId);
				status = rs.getString("status");
                
				// 'Actual' wins over 'Planned' if both appear; other statuses are listed but not
				// counted.
				if (status.indexOf("Actual") >= 0) {
					actualDownTime++;
				} else if (status.indexOf("Planned") >= 0) {
					plannedDownTime++;
				}
				if (envChanged) {
					downTimeMetricsText += printEnv(envName,
                                                    apptierName, "3");
				}
				if (nodeChanged) {
					downTimeMetricsText += printNode(serverName,
                                                     instanceName, instanceId, "3");
				}
				if (metricChanged) {
					downTimeMetricsText += printMetric(productName,
                                                       groupName, metricName, metricId, status,
                                                       "3", pointServer);
				}
                
			}
			if (downTimeMetricsText.length() != 0) {
				downTimeMetricsText = "\n\n3. Down-Time Metrics\n"
					+ "=====================\n"
					+ downTimeMetricsText;
			} else {
				downTimeMetricsText = "There are no down-time metrics.";
			}

			System.out.println(downTimeMetricsText);
			rs.close();

            
			System.out.println("\n\n\n\n");
			// Prints the points table after the three sections; the header describing it comes
			// from getPointReportHeader inside getReportHeader.
			buildSupportPoints.display();
            
			// Numbered 5 to match the section list in getReportHeader.
			verificationSummeryText = "\n\n\n\n5. Verification Summary";
			verificationSummeryText += "\n==========================";
			verificationSummeryText += "\n\nNumber of disabled metrics - "
				+ disabledSummary;
			verificationSummeryText += "\nNumber of metrics disabled because their monitoring product is not installed - "
				+ uninstalled;
			verificationSummeryText += "\n\nNumber of metrics not sampled - "
				+ unsampled;
			verificationSummeryText += "\nNumber of metrics whose sample failed - "
				+ sampleFailed;
			verificationSummeryText += "\nNumber of metrics not sampled because of product control - "
				+ productControl;
			verificationSummeryText += "\n\nNumber of metrics experiencing an actual downtime - "
				+ actualDownTime;
			verificationSummeryText += "\nNumber of metrics experiencing a planned downtime - "
				+ plannedDownTime;
			System.out.println(verificationSummeryText);
            
			// Reached only when every step above succeeded; any exception jumps to the catch and
			// leaves the later sections unprinted.
			fis.close();
			connectionPool.freeConnection(con);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Close datasource;
			try {
				// Cleanup runs on every path. Each resource is closed only if it was created, and
				// any SQLException raised here is ignored.
				if (disabledMetricsPS != null) {
					disabledMetricsPS.close();
				}
				if (unsampledMetricsPS != null) {
					unsampledMetricsPS.close();
				}
				if (downTimeMetricsPS != null) {
					downTimeMetricsPS.close();
				}
				if (rs != null) {
					rs.close();
				}
				if (connectionPool != null) {
					connectionPool.freeConnection(con);
				}
			} catch (SQLException ex) {
			}
		}
	}
    
	private static String printMetric(String monitoringProdustName,
                                      String setName, String metricName, String metricId, String status,
                                      String prefixNum, String pointServer) {
		metricNum++;
		String result = "\n\n\t\t" + prefixNum + "." + envNum + "."
			+ serverMachineInstanceNum + "." + metricNum + " ";
		result += monitoringProdustName;
		result += "\n\t\t" + setName + " - " + metricName + " ("
			+ metricId + ")";
		result += "\n\t\t" + status;
		if (pointServer != null) {
			result += "\n\t\t" + "InformPoint is running on server "
				+ pointServer;
		}
		return result;
	}
    
	/**
	 * Starts a node: it clears metricNum and advances serverMachineInstanceNum, producing, for
	 * example, 1.2.3 followed by 'server - instance (id)' at one tab indent.
	 */
	private static String printNode(String serverName, String instanceName,
                                    String instanceId, String prefixNum) {
		metricNum = 0;
		serverMachineInstanceNum++;
		String result = "\n\n\t" + prefixNum + "." + envNum + "."
			+ serverMachineInstanceNum + " ";
		result += serverName + " - " + instanceName + " ("
			+ instanceId + ")";
		return result;
	}
    
	/**
	 * Starts an environment: it clears both lower counters and advances envNum, producing, for
	 * example, '3.2. env - apptier', with a trailing dot that node and metric numbers lack.
	 */
	private static String printEnv(String envName, String apptierName,
                                   String prefixNum) {
		metricNum = 0;
		serverMachineInstanceNum = 0;
		envNum++;
		String result = "\n\n" + prefixNum + "." + envNum + ". ";
		result += envName + " - " + apptierName;
		return result;
	}
    
	/**
	 * Fixed description of the report. The text from BuildSupportPoints.getPointReportHeader()
	 * sits between the section 3 and section 5 descriptions.
	 */
	private static String getReportHeader() {
		String result = "\t\t\t\tAlerts Verification Report\n"
			+ "\t\t\t\t==========================\n"
			+ "The following report details the status of Inform/Alerts' metrics. The report is divided into four sections:\n\n"
			+ "1. Disabled Metrics - This section lists all metrics that are either disabled or whose monitoring product is not installed. Following is a description of the section's contents:\n\n"
			+ "\tEach environment begins with the following header:\n\n"
			+ "\t\tEnvironment name - AppTier name\n\n"
			+ "\tEach server machine and instance begin with the following header:\n\n"
			+ "\t\tServer machine name - Instance name (Instance ID)\n\n"
			+ "\tEach metric within the environment is detailed in the following format:\n"
			+ "\t\tMonitoring Product name\n"
			+ "\t\tSet name - Metric name (Metric ID)\n"
			+ "\t\tMetric status\n"
			+ "\t\tThe server name that the InformPoint is running on\n\n"
			+ "The metric status for each metric entry can have one of the following values:\n\n"
			+ "\tMetric disabled - A metric is disabled if the \"Enable Metric\" setting is not set for this metric. To enable a metric, open the Metric Settings dialog box and select the \"Enable Metric\" check box.\n\n"
			+ "\tMonitoring Product not installed - The product that monitor this metric is not installed, or the InformPoint that monitors the product has not started up. Make sure that the monitoring product has been properly installed, that the instance is connected to Inform/Alerts (via the Instance Configuration screen in Agent Installer), and that the InformPoint monitoring this product and instance has started up (via AdminPoint). To find out which InformPoint is responsible for sampling a specific instance and product on server, use the InformPoints configuration table below.\n"
			+ "\t\tThe name of the server the InformPoint is running on does not appear in the report for a user-defined metric or metrics of the Precise i3 status set. In these cases, the server machine is either the server where the instance is installed or the server where the FocalPoint of the product sampling the instance is installed.\n"
			+ "\tFor more information regarding the InformPoint you might look on the InformPoint log files on the InformPoint server.\n\n\n"
			+ "2. Not sampled Metrics - This section lists enabled metrics that are not sampled for some reason. The list has the same format as the list in the Disabled Metrics section.\n\n"
			+ "The metric status for each metric entry in this section can have one of the following values:\n\n"
			+ "\tSample failed - The sampling of the metric failed. For more information, refer to the appropriate InformPoint log file. To find out which InformPoint on which server is responsible for sampling a specific instance and product, use the InformPoints configuration table below.\n\n"
			+ "\tNot sampled - The metric has not been sampled since the InformPoint responsible for sampling it last started up. Make sure enough time has passed since the InformPoint started up. For more information, refer to the appropriate InformPoint log file and to the FocalPoint log file. To find out which InformPoint on which server is responsible for sampling a specific instance and product, use the InformPoints configuration table below.\n\n"
			+ "\tProduct Control - The metric was not sampled because the product was not available. If the product does not answer for a time of 'maximum allowed failures' to a sampling request, the InformPoint knows that the product is not available. This state remains until the product answers to a keep-alive request from the InformPoint. To find out which InformPoint on which server is responsible for sampling a specific instance and product, use the InformPoints configuration table below.\n\n\n"
			+ "3. Down-Time Metrics - This section lists enabled metrics that are not sampled because of down time in the instance. The list has the same format as the list in the Disabled Metrics section.\n\n"
			+ "The metric status for each metric entry in this section can have one of the following values:\n\n"
			+ "\tActual Downtime - The metric was not sampled because the instance currently experiences an actual downtime. For more information, refer to the appropriate InformPoint log file. To find out which InformPoint on which server is responsible for sampling a specific instance and product, use the InformPoint configuration table below.\n\n"
			+ "\tPlanned Downtime - The metric was not sampled because the instance currently experiences a planned downtime. For more information, refer to the appropriate InformPoint log file and to the FocalPoint log file. To find out which InformPoint on which server is responsible for sampling a specific instance and product, use the InformPoint configuration table below."
			+ BuildSupportPoints.getPointReportHeader()
			+ "\n\n\n5. Verification Summary - This section is a summary report that lists the total number of metrics for each status.\n\n";
		return result;
	}

}
