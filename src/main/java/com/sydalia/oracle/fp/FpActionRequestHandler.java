/*
 * Handles XML action requests by dispatching each parsed request on its referral method; only
 * "kill-session" is recognised, and it runs an ALTER SYSTEM KILL SESSION batch with parameters
 * taken from the request's navigation conditions. Each request yields a rowset element tagged with
 * its request id and holding one error element. All rowsets go under a single rowsets root that is
 * written to the output stream. A database failure during a kill is reported inside its rowset,
 * while any other throwable aborts the whole response and comes back as an internal-error element.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.dblayer.CannotConnectException;
import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.batch.SQLBatch;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

public class FpActionRequestHandler extends com.sydalia.db.shared.FpRequestHandler
{

	/**
	 * Statement template with tilde-delimited placeholders for the session id, the serial number
	 * and the immediate option.
	 */
	private static final String killSessionStmt = "ALTER SYSTEM KILL SESSION '~session-id~,~session-serial-num~' ~kill-immediate~";

	private static final int SID_NOT_EXISTS = 30;

	private static final int INVALID_PWD = 1017;

	public FpActionRequestHandler()
	{
		// Sets the inherited flag before any request is handled.
		useStream = false;
	}

	public XMLErrorElement executeLogic(Document inpDoc, OutputStream xmlOutputStream)
	{
		Document resDoc = new Document();

		Element rowsets = new Element("rowsets");

		resDoc.addContent(rowsets);

		try
		{
			RequestsParser requestsParser = new RequestsParser(inpDoc, log);

			if (isLogFine)
				log.fine("requestsParser created");

			Iterator i = requestsParser.getRequestsTable().values().iterator();
			// One rowset per parsed request, appended in the iteration order of the requests
			// table.
			while (i.hasNext())
				rowsets.addContent(executeAction(((RequestParser) i.next())));

			outputXMLResponse(resDoc, xmlOutputStream);

			// Null tells the caller the request succeeded; output happens only after every action
			// has returned.
			return null;
		}
		catch (Throwable t)
		{
			log.severe("5000953", null, new Object[] { "Failed to process request 'or-instances-properties'" }, t);
			return new XMLErrorElement(InspectConstants.ERR_INTERNAL_ERROR, t);
		}
	}

	public Logger getLogger()
	{
		return PssOracleFpLoggers.guiLogger;
	}

	protected Element executeAction(RequestParser actionReq)
	{
		// Matched below with an exact, case-sensitive comparison.
		String action = actionReq.getReferral().getMethod();
		if (isLogFine)
			log.fine("Executing request " + actionReq.getRequestId() + " action " + action);

		Properties actionParams = new Properties();
		Iterator i = actionReq.getContext().getNavConditions().iterator();
		while (i.hasNext())
		{
			ConditionEntity cond = (ConditionEntity) i.next();
			// A later condition with the same name replaces an earlier one; Properties rejects
			// null, so a missing name or value throws NullPointerException, which fails the whole
			// request in executeLogic.
			actionParams.put(cond.getName(), cond.getSingleValue());
		}

		if (action.equals("kill-session"))
			return killSession(actionReq, actionParams);

		// Propagates to executeLogic, so one unknown action fails every request in the document.
		throw new IllegalArgumentException("Unsupported action required " + action);
	}

	protected Element killSession(RequestParser actionReq, Properties actionParams)
	{
		Element response = new Element("rowset");
		response.setAttribute("id", actionReq.getRequestId());

		// Remains NO_ERROR on success and when the SID-not-found error is ignored.
		XMLErrorElement error = XMLErrorElement.NO_ERROR;
		try
		{

			// These entries override any condition with the same key.
			actionParams.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
			actionParams.put("password_decrypted", "false");

			SQLBatchFactory f = SQLBatchFactory.getInstance();
			// The batch is fetched from the factory and is created from the template only when
			// none exists yet.
			Object batch = f.getBatch("kill-session", true);
			if (batch == null)
				batch = f.createStatement("kill-session", killSessionStmt, (short) 1, "instance");

			((SQLBatch) batch).execute(actionParams, null);
		}
		catch (CannotConnectException e)
		{
			// Label for messages; for example, instance "orcl" on host "db1" gives "orcl(db1)".
			String database = actionParams.getProperty("instance") + "(" + actionParams.getProperty("host") + ")";
			// Show invalid username or password error
			if (e.getErrorCode() == INVALID_PWD)
				error = new XMLErrorElement(628, e.getMessage());
			else
				error = new XMLErrorElement(261, e.getMessage(), new String[] { "database", "oraerror" }, new String[] {
						database, e.getErrorCode() == -1 ? e.getMessage() : e.getCause().getMessage() });

			log.warning("5001126", null, new Object[] { database }, e);
		}
		catch (DBLayerException e)
		{
			// A SID_NOT_EXISTS error is swallowed: the rowset reports no error and nothing is
			// logged.
			if (e.getErrorCode() != SID_NOT_EXISTS)
			{
				String database = actionParams.getProperty("instance") + "(" + actionParams.getProperty("host") + ")";
				error = new XMLErrorElement(258, e.getMessage(), new String[] { "database", "description" }, new String[] {
						database, e.getErrorCode() == -1 ? e.getMessage() : e.getCause().getMessage() });

				log.warning("5001126", null, new Object[] { database }, e);
			}
		}

		response.addContent(error.toElement());

		return response;
	}

}
