/*
 * Dispatches SAP monitoring queries to the executer subclass that runs them and stores each
 * outcome on the query. For each query, executeQueries takes the INSTANCE_ID from the where
 * clause, and getSAPConnectionParameters resolves it through InstancesCache and the registry,
 * writing this object's connection fields and returning the SAP version. The version and logical
 * function name select the ABAP function, SAPExcuterFactory creates the subclass, setClassMembers
 * copies the fields over and the subclass's execute builds the result. Failures become error
 * responses on the query rather than exceptions, and the loop moves on to the next query.
 */
package com.sydalia.sap.focalpoint.retriever.execution;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.QueryResponseBuilder;
import com.sydalia.api.retriever.execution.IExecuter;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.FromInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.retriever.I3RegistryHandler;
import com.sydalia.sap.focalpoint.retriever.InstancesCache;
import com.sydalia.sap.focalpoint.retriever.Messages;
import com.sydalia.sap.focalpoint.retriever.rfc.RfcFunction;
import com.sydalia.shared.util.encryption.I3Encrypt;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class SAPExecuter extends RfcFunction implements IExecuter
{

	public SAPExecuter()
	{
		super();
	}

	public SAPExecuter(String host, String sysno, String client, String password, String username)
	{
		super(host, sysno, client, username, password);
	}

	public SAPExecuter(String host, String sysno, String client, String password, String username, String logonGroup,
			String sid)
	{
		super(host, sysno, client, username, password, sid, logonGroup);
	}

	public void executeQueries(List queryList, ReqInfo request)
	{
		// The jar path is relative to the working directory; request is not read.
		String jcoFileName = "java" + File.separator + "3rd_party" + File.separator + "sapjco.jar";
		executeQueries(queryList, jcoFileName);

	}

	private void executeQueries(List queryList, String jcoFileName)
	{
		Logger.fine("Start " + this.getClass().getName() + " method executeQueries");

		// Step 1 - create iterator to move in the reqInfo teg and execute each
		// query.
		Iterator queryElementItr;
		queryElementItr = queryList.iterator();
		// Step 2 - loop on all the queries:
		while (queryElementItr.hasNext())
		{
			QueryInfo query = (QueryInfo) queryElementItr.next();
			// Only the first single query of each query is used.
			SingleQueryInfo sgq = query.getAllSingleQueries().next();
			// step 3 - get function name:
			String phys_functioname = ((FromInfo) sgq.singleQueryIteratorFactory(" FROM ").next())
					.getSourceName();
			String logic_functioname = ((FromInfo) sgq.singleQueryIteratorFactory(" FROM ").next())
					.getQueryName();

			List arr = sgq.getWhereItems();
			// step 4 - get the instance id from the where condition
			String dbserver = null;
			String SID = null;
			String SapVersion = null;
			ConditionInfo cond = null;
			String instance_id = null;
			// Each INSTANCE_ID condition is flagged so formatters skip it; with several, the last
			// one's value is kept.
			for (int i = 0; arr.size() > i; i++)
			{
				cond = (ConditionInfo) arr.get(i);
				if (cond.getLeftOperand().getPhyName().equalsIgnoreCase("INSTANCE_ID"))
				{
					instance_id = cond.getRightOperand().getPhyName();
					cond.setIgnoreByFormatters(true);
				}
				arr.set(i, cond);
			}

			// step 5 - go to SAP Registry and extract the params needed to
			// execute the RFC according to function name
			if (instance_id != null)
			{
				// SapVersion is needed to determine abap function to execute
				// (fp monitoring)
				try
				{
					// dbserver and SID are still null here; the callee assigns its own parameters,
					// so these locals stay null.
					SapVersion = getSAPConnectionParameters(dbserver, SID, instance_id);
				}
				catch (FocalPointException fexc)
				{
					// if failed error id is 25210
					QueryResponseBuilder.generateErroneousQueryResponse(query, Messages.UIMSG_25210);
					query.getResultSet().setAttribute("id", query.getId());
					continue;
				}
			}
			else
			{
				// A query without an INSTANCE_ID condition gets the same 25210 response as a
				// failed lookup.
				QueryResponseBuilder.generateErroneousQueryResponse(query, Messages.UIMSG_25210);
				query.getResultSet().setAttribute("id", query.getId());
				continue;
			}

			// step 6 - determine abap function to execute based on sap version
			phys_functioname = determineABAPFunctionByVersion(SapVersion, logic_functioname);

			// step 7 - create the class according to the function
			SAPExecuter spex = SAPExcuterFactory(logic_functioname);

			// step 8 - set the params of the SAPExecuter
			if (m_logon_group != null && !m_logon_group.isEmpty())
			{
				spex.setClassMembers(m_host_name, m_system_id, m_client_id, m_password, m_user_id, m_logon_group);
			}
			else
			{
				spex.setClassMembers(m_host_name, m_system_number, m_client_id, m_password, m_user_id);
			}

			Element el;
			// step 9 - execute
			try
			{
				// The selected-items map is passed as the column map, and the batch executer
				// writes data types back into it.
				el = spex.execute(phys_functioname, sgq.getSelectedItems(), query.getId(), jcoFileName);

				// A result without any row child is still stored, with its error code set to 110.
				if (!hasAnyAffectedRows(el))
					el.getChild("error").getChild("code").setText("110");
				// step 10 - set the query resultSet to the returned element.
				el.setAttribute("id", query.getId());
				query.setResultSet(el);
			}
			catch (FocalPointException fexp)
			{
				if (fexp.getExternalErrorId() == Messages.getID(Messages.MSG_2325216)) // jco
				// was
				// not
				// found
				{
					QueryResponseBuilder.generateErroneousQueryResponse(query, Messages.UIMSG_25216);
					query.getResultSet().setAttribute("id", query.getId());
					continue;
				}

				else if (spex instanceof SAPBatchListExecuter)
				{
					QueryResponseBuilder.generateErroneousQueryResponse(query, Messages.UIMSG_25213);
				}
				else
				{
					QueryResponseBuilder.generateErroneousQueryResponse(query, Messages.UIMSG_25212);
				}

				query.getResultSet().setAttribute("id", query.getId());
				continue;

			}

		}
		Logger.fine("End " + this.getClass().getName() + " method executeQueries");
	}

	/**
	 * The base forms return null; each subclass overrides the form it supports.
	 */
	public Element execute(String functioname, HashMap columns, String query_id) throws FocalPointException
	{
		return null;
	}

	public Element execute(String functioname, HashMap columns, String query_id, String jcoFileName)
			throws FocalPointException
	{
		return null;
	}

	/**
	 * For GET_CURRENT_BATCHES, reads a major digit and a minor digit from the version, skipping a
	 * non-digit separator in second position. Versions below 4.5 get Z_LSC_BATCH_ACTIVE and the
	 * rest the /PRECISE/ name: 4.6D gives 4 and 6, so the prefixed name; 40B gives 4 and 0, so the
	 * plain name; 700 gives 7, so the prefixed name. Every other logical name maps to RFCPING.
	 */
	public String determineABAPFunctionByVersion(String SapVersion, String logic_functioname)
	{
		if (logic_functioname.equalsIgnoreCase("GET_CURRENT_BATCHES"))
		{

			int firstNum = Character.getNumericValue(SapVersion.charAt(0));
			int secondNum = Character.getNumericValue(SapVersion.charAt(1));
			if (secondNum == -1)// version with a separator, e.g. 4.6D
				secondNum = Character.getNumericValue(SapVersion.charAt(2));

			if (firstNum <= 4 && (firstNum != 4 || secondNum < 5))
				return "Z_LSC_BATCH_ACTIVE";
			return "/PRECISE/Z_LSC_BATCH_ACTIVE";
		}
		return "RFCPING";
	}

	/**
	 * Chooses the subclass by logical name, case-insensitively; any name other than the two listed
	 * returns null. The new instance has no connection fields set, which is why executeQueries
	 * copies them next.
	 */
	public SAPExecuter SAPExcuterFactory(String functioname)
	{
		Logger.fine("Start " + this.getClass().getName() + " method SAPExcuterFactory");

		SAPExecuter sapex = null;
		if (functioname.equalsIgnoreCase("GET_CURRENT_BATCHES"))
			sapex = new SAPBatchListExecuter();
		else if (functioname.equalsIgnoreCase("GET_RFC_AVAILABILITY"))
			sapex = new SAPRFCPingExecuter();

		Logger.fine("End " + this.getClass().getName() + " method SAPExcuterFactory");
		return sapex;
	}

	public boolean getSAPConnecion()
	{
		return true;
	}

	/**
	 * Base type code is 0; SAPBatchListExecuter overrides it.
	 */
	public int getDataType(String type)
	{
		return 0;
	}

	/**
	 * Sets the system-number route fields; m_system_id and m_logon_group keep their previous
	 * values.
	 */
	public void setClassMembers(String host, String sysno, String client, String password, String username)
	{
		Logger.fine("Start " + this.getClass().getName() + " method setClassMembers");
		m_client_id = client;
		m_host_name = host;
		m_user_id = username;
		m_password = password;
		m_system_number = sysno;
		Logger.fine("End " + this.getClass().getName() + " method setClassMembers");

	}

	/**
	 * Sets the system-id and logon-group route fields; m_system_number keeps its previous value.
	 */
	public void setClassMembers(String host, String sysid, String client, String password, String username,
			String logonGroup)
	{
		Logger.fine("Start " + this.getClass().getName() + " method setClassMembers");
		m_client_id = client;
		m_host_name = host;
		m_user_id = username;
		m_password = password;
		m_system_id = sysid;
		m_logon_group = logonGroup;
		Logger.fine("End " + this.getClass().getName() + " method setClassMembers");

	}

	/**
	 * Resolves instance_id to a database server and SID, loads that instance's registry branch,
	 * and assigns this object's client, host, system number, logon group, system id, password and
	 * user fields as it reads them, then returns the sap-ver value. The dbserver and SID arguments
	 * are overwritten before use. Fields assigned before a failure keep their new values.
	 */
	public String getSAPConnectionParameters(String dbserver, String SID, String instance_id) throws FocalPointException
	{
		Logger.fine("Start " + this.getClass().getName() + " method getSAPConnectionParameters");
		String SapVersion = null;

		// 1- need to get the SID and DBserver by the instance_id:
		try
		{
			// If the cache throws, the failure is reported to the caller as 2325210.
			InstancesCache isc = InstancesCache.getInstnace();
			dbserver = isc.getDBServerByID(instance_id);
			SID = isc.getSIDByID(instance_id);
		}
		catch (FocalPointException fexp)
		{
			throw FocalPointException.createException(Messages.MSG_2325210);
		}

		// 2 - without dbserver and SID the registry branch cannot be loaded
		if (dbserver == null || SID == null)
		{
			Logger.severe(Messages.MSG_2325712, new Object[]
			{ "Parameters are dbserver:" + dbserver + " sid:" + SID }, null);
			throw FocalPointException.createException(Messages.MSG_2325210);
		}

		// Every failure inside this block ends as MSG_2325210, whether thrown directly or through
		// the catch at its end.
		try
		{
			I3RegistryHandler i3registry = I3RegistryHandler.getInstance();
			i3registry.loadSAPInstanceMainRegistryBranch(dbserver, SID);
			m_client_id = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"client-id");
			if (m_client_id == null)
			{
				Logger.severe(Messages.MSG_2325712, new Object[]
				{ "Client parameter is NULL" }, null);
				throw FocalPointException.createException(Messages.MSG_2325210);
			}

			// Only the value false selects the default application server; any other value uses
			// the routing string.
			if (i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"app-rout-string-exist").equalsIgnoreCase("false"))
			{
				m_host_name = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
						"default-app-server");
			}
			else
			{
				m_host_name = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
						"routing-string");
			}

			m_system_number = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"system-number");

			if (m_system_number == null)
			{
				Logger.severe(Messages.MSG_2325712, new Object[]
				{ "system-number parameter is NULL" }, null);
				throw FocalPointException.createException(Messages.MSG_2325210);
			}

			// logon-group is not checked for null; a null or empty value later selects the
			// system-number route.
			m_logon_group = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"logon-group");

			m_system_id = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"system-name");

			if (m_system_id == null)
			{
				Logger.severe(Messages.MSG_2325712, new Object[]
				{ "system-name parameter is NULL" }, null);
				throw FocalPointException.createException(Messages.MSG_2325210);
			}

			m_password = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"password");

			if (m_password == null)
			{
				Logger.severe(Messages.MSG_2325712, new Object[]
				{ "password parameter is NULL" }, null);
				throw FocalPointException.createException(Messages.MSG_2325210);
			}
			I3Encrypt encrypt = new I3Encrypt();
			// The registry holds the password encrypted; it is decrypted here, and the log lines
			// below mask it.
			m_password = encrypt.decrypt(m_password);

			m_user_id = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"username");

			if (m_user_id == null)
			{
				Logger.severe(Messages.MSG_2325712, new Object[]
				{ "username parameter is NULL" }, null);
				throw FocalPointException.createException(Messages.MSG_2325210);
			}

			SapVersion = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,
					"sap-ver");

			if (SapVersion == null)
			{
				Logger.severe(Messages.MSG_2325712, new Object[]
				{ "sap-ver parameter is NULL" }, null);
				throw FocalPointException.createException(Messages.MSG_2325210);
			}

			if (m_logon_group != null && !m_logon_group.isEmpty())
			{
				Logger.fine("The connection parameters are:\nhost_name=" + m_host_name + "\nclient=" + m_client_id
						+ "\nsystem_id=" + m_system_id + "\nlogon_group=" + m_logon_group + "\npassword=*******"
						+ "\nuser_id=" + m_user_id + "\nSapVersion=" + SapVersion);
			}
			else
			{
				Logger.fine("The connection parameters are:\nhost_name=" + m_host_name + "\nclient=" + m_client_id
						+ "\nsystem_number=" + m_system_number + "\npassword=*******" + "\nuser_id=" + m_user_id
						+ "\nSapVersion=" + SapVersion);
			}
		}
		catch (Exception ex)
		{
			Logger.severe(Messages.MSG_2325712, new Object[]
			{ "Parameters are dbserver " + dbserver + " sid:" + SID }, new Object[]
			{ ex });
			throw FocalPointException.createException(Messages.MSG_2325210);
		}

		Logger.fine("End " + this.getClass().getName() + " method getSAPConnectionParameters");
		return SapVersion;
	}

	public static boolean hasAnyAffectedRows(Element result)
	{
		// Counts only direct children named row.
		return result.getChildren("row").size() > 0;
	}

}
