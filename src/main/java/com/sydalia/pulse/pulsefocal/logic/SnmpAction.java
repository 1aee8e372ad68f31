/*
 * Wraps a metric under alert as an SNMP trap. activate hands this object to
 * PulseSnmpController.pulseSendTrap, and the getters expose the metric's ids, names, value, alert
 * and trap text. Many getters pass a metric field straight through, while getMetricOid,
 * getSnmpMessage, getMetricValue and getMetricAlertStr derive their text from PulseSnmpConfig
 * settings or the alert code. activate also keeps the shared SNMP status and retry count in
 * FocalController up to date.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.snmp.PulseSnmpConfig;
import com.sydalia.pulse.pulsefocal.snmp.PulseSnmpController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

/**
 * SnmpAction.java <p>
 * Purpose:
 * This class represents an SNMP trap action. It exposes the data of the Metric under alert
 * to the PulseSnmpController, which sends the trap.
 */

public class SnmpAction extends Action
{
	public Metric metric = null;

	public SnmpAction(Metric metricParameter)
	{
		super(metricParameter.instanceName, metricParameter.metricName, metricParameter.serverMachineName);
		m_actionType = "SNMP";
		this.metric = metricParameter;
	}

	/**
	 * Format 700 always yields the same fixed OID, and any other format builds one OID per metric.
	 * Example: env id -3, technology 5, instance 12 and metric 40 give
	 * .1.3.6.1.4.1.2608.1000.8.3.5.12.40, with the severity part always 8.
	 */
	public String getMetricOid()
	{
		String oidStr;

		// Which OID to send
		switch (PulseSnmpConfig.getTrapMessageOidFormat())
		{
			case 700:
				oidStr = ".1.3.6.1.4.1.2608.1000.700";
			break;

			default:
				String severity = "8";
				int env = metric.getFirstEnvironmentId();
				if (env < 0)
				{
					env *= -1;
				}
				// environment_id - Turn negative logical_env_ids to positive
				oidStr = ".1.3.6.1.4.1.2608.1000." + severity + "." + env + "." + metric.technologyId + "." + metric.instanceId + "." + metric.metricId;
			break;
		}

		return oidStr;
	}

	/**
	 * getSnmpMessage - returns the configured trap message,
	 * after translating the dynamic parameters
	 */
	public String getSnmpMessage()
	{
		String msg;
		// Handle dynamic parameters and white space
		msg = metric.translateDynamicParam(PulseSnmpConfig.getTrapMessage(), metric, "SNMP");

		// Replace tabs
		msg = msg.replace('\t', PulseSnmpConfig.getTrapWhiteSpaceReplacer());
		// Replace newlines
		msg = msg.replace('\n', PulseSnmpConfig.getTrapWhiteSpaceReplacer());

		// Make sure the message doesn't exceed max length
		int size = PulseSnmpConfig.getTrapSize();
		// Tabs and newlines are replaced before the cut, so the limit counts the replacement
		// characters. With size 10, a 14-character message keeps its first 10.
		if (msg.length() > size)
		{
			msg = msg.substring(0, size);
		}

		return msg;
	}

	public String getEnvName()
	{
		return metric.getEnvironmentName(false);
	}

	public String getTechnologyId()
	{
		return metric.technologyId;
	}

	public String getApptierId()
	{
		return metric.getApptierName(false);
	}

	public String getInstanceId()
	{
		return metric.instanceId;
	}

	public String getGroupId()
	{
		return metric.groupId;
	}

	public String getMetricId()
	{
		return metric.metricId;
	}

	public String getMetricValue()
	{
		String rc;
		// The -9999 value, in any of these three spellings, reports as N/A, as does any alert
		// other than green, yellow or red.
		if (metric.value.equals("-9999.00") || metric.value.equals("-9999.0") || metric.value.equals("-9999"))
		{
			rc = "N/A";
		}
		else
		{
			switch (metric.alert)
			{
				case Metric.GREEN_ALERT:
				case Metric.YELLOW_ALERT:
				case Metric.RED_ALERT:
					rc = metric.value;
				break;
				default:
					rc = "N/A";
			}
		}

		return rc;
	}

	public int getMetricAlert()
	{
		return metric.alert;
	}

	public String getMetricAlertStr()
	{
		String rc;
		// PC, ADT, PDT and gray alerts all read as Not Sampled, and an unknown code gives Not
		// Defined.
		switch (metric.alert)
		{
			case Metric.PC_ALERT:
				rc = "Not Sampled";
			break;
			case Metric.ADT_ALERT:
				rc = "Not Sampled";
			break;
			case Metric.PDT_ALERT:
				rc = "Not Sampled";
			break;
			case Metric.GRAY_ALERT:
				rc = "Not Sampled";
			break;
			case Metric.GREEN_ALERT:
				rc = "Normal";
			break;
			case Metric.YELLOW_ALERT:
				rc = "Near Critical";
			break;
			case Metric.RED_ALERT:
				rc = "Critical";
			break;
			default:
				rc = "Not Defined";
		}
		return rc;
	}

	public String getParentNodeId()
	{
		return metric.parentNode.nodeId;
	}

	public String getApptierName()
	{
		return metric.getApptierName(false);
	}

	public String getEnvId()
	{
		int envIdInt = metric.getFirstEnvironmentId();
		return Integer.toString(envIdInt);
	}

	public String getActualSampleTime()
	{
		return metric.getDateFormat(metric.actualSampleTime);
	}

	public String getMetricAlertFormatted()
	{
		return metric.getStatusAlertString(metric.alert);
	}

	public String getTechnologyName()
	{
		return metric.technologyName;
	}

	public String getMetricActualValue()
	{
		return metric.translateDynamicParam("$METRIC_VALUE", metric, m_actionType);
	}

	public String getThresholds()
	{
		return metric.translateDynamicParam("$THRESHOLDS", metric, m_actionType);
	}

	public void activate()
	{
		try
		{
			// When no controller is returned, nothing is sent and the SNMP status and retry count
			// stay as they were.
			PulseSnmpController snmpController = PulseSnmpController.getPulseSnmpController(DataController.connectionPool);
			if (snmpController != null)
			{
				snmpController.pulseSendTrap(this);

				String status = FocalController.getSnmpStatus();
				if (status == "DOWN")
				{
					FocalController.rLogger.log(LogServices.INFO, "3570000");
				}
				// If the status is down then it means that the previous call to this same route was UNSUCCESSFUL
				FocalController.setSnmpStatus("UP");
				// A successful send resets the retry count, so later failures are logged again.
				FocalController.setSnmpNumberOfRetries(0);
			}
		}
		catch (Exception e)
		{
			FocalController.setSnmpStatus("DOWN");
			// Each failed send adds one to the shared retry count, and the failure is logged only
			// while the count is below Util.actionManagerNumberOfRetries. With a limit of 3, the
			// first two failures can be logged and later ones are not until a send succeeds.
			FocalController.setSnmpNumberOfRetries(FocalController.getSnmpNumberOfRetries() + 1);

			String status = FocalController.getSnmpStatus();
			if ((FocalController.getSnmpNumberOfRetries() < Util.actionManagerNumberOfRetries) && (status == "DOWN"))
			{
				// Log while the number of retries is below the limit
				FocalController.rLogger.log(LogServices.INFO, "3570001", new Object[]
				{ getMetricName(), getInstanceName(), m_serverMachineName},e);
				FocalController.rLogger.log(LogServices.INFO, "3570002");
			}
		}

	} // end function
}
