package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.data.Query;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Action that inserts an Elements row into the alerts table through query 28.
 */
public class MessageAction extends Action {

	protected Elements m_element;

	/**
	 * Constructor for the MessageAction class.
	 * 
	 * @param element
	 *            - The element that is to be inserted into the ALERTS database
	 *            table
	 * @param displayText -
	 *            Text of the action as seen in the actionsTxt table
	 * @param MetricName -
	 *            Metric Name (to attach to the log message if there is a
	 *            problem sending the mail)
	 */

	public MessageAction(Elements element, String displayText,
			String instanceName, String MetricName, String serverMachineName) {
		super(instanceName, MetricName, serverMachineName);
		m_actionType = "MSGBOX";
		m_displayText = displayText;
		m_element = element;
	}

	public Elements getElement() {
		return m_element;
	}

	public void setElement(Elements element) {
		m_element = element;
	}

	public void activate() {
		Elements element = getElement();
		PreparedStatement pStmt = null;
		Connection con = null;
		try {
			Query query = new Query(28);
			con = DataController.getConnection();
			pStmt = query.prepareQuery(con);
			if (FocalController.rLogger.finerActive())
				FocalController.rLogger
						.finer("3570016: Adding the message into Alerts database: "
								+ getDisplayText() + ", metric name:"
								+ getMetricName() + ", instance name:"
								+ getInstanceName() + ", server machine name:"
								+ m_serverMachineName);

			/*
			 * Truncate alert messages which exceed the maximum message
			 * length of 4000 characters.
			 */
			if (element.text.length() > 4000) {
				String truncationStr = "...[truncated because the message exceeded the maximum message length of 4000 characters.]";
				int newSize = 4000
						- truncationStr.length();
				// The result is exactly 4000 characters: the cut leaves room for the suffix. A
				// 5000-character text keeps its first 4000 minus suffix-length characters, then
				// the suffix. element.text is changed in place, so the caller's object sees the
				// shorter text.
				element.text = element.text.substring(0, newSize)
						+ truncationStr;

				/* Log the truncation */
				FocalController.rLogger.config("3575101");
			}

			query.processQuery(con, pStmt, element);

		} catch (Exception e) {
			// Insert failures are logged with the indicator and node ids and are not rethrown.
			FocalController.rLogger.log(LogServices.WARNING,
					"3570017",
					new Object[] { element.indicator_id, element.node_id,
							getMetricName(), getInstanceName(),
							m_serverMachineName }, e);

		} finally {
			// Closing and freeing use separate try blocks, so a failed close still returns the
			// connection to the pool.
			try {
				if (pStmt != null)
					pStmt.close();
			} catch (SQLException se) {
				if (FocalController.rLogger.finerActive())
					FocalController.rLogger
							.finer(
									"3565012: Error - Sql Exception :" + se.getMessage(),
									se);
			}

			try {
				DataController.connectionPool.freeConnection(con);
			} catch (Exception e) {
				if (FocalController.rLogger.finerActive())
					FocalController.rLogger
							.finer(
									"3565011: Error in freeConnection :" + e.getMessage(),
									e);
			}
		}
	}
}
