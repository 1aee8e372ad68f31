/*
 * Runs parsed queries against SAP systems over RFC and stores an XML result or error response on
 * each query. executeQueries takes the first single query of each QueryInfo and pulls the target
 * instance id from its INSTANCE_ID condition. It then calls getSAPConnectionParameters, which
 * looks the instance up in InstancesCache and the registry and stores five connection settings in
 * this object's members. Next it picks the ABAP function name by SAP version, builds a subclass
 * executer from the logical function name, copies the members onto it and calls its execute.
 * Failures become error responses with a numeric code instead of reaching the caller.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.I3RegistryHandler;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.RFC.RfcFunction;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.encryption.I3Encrypt;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.Element;

public class SAPExecuter extends RfcFunction {

	 public SAPExecuter(){}

	 public SAPExecuter(String a_host, String a_sysno, String a_client,String a_password,String a_username)
		{
		super(a_host,a_sysno,a_client,a_username,a_password);
		}

	 public void executeQueries(Vector QueryList)
	 {
		 ISLogger.writeLogStart();

		 Enumeration enumeration = QueryList.elements();
		 while(enumeration.hasMoreElements())
		 {
			 QueryInfo query = (QueryInfo)enumeration.nextElement();
			 // Only the first single query of each query and its first FROM item are used; the
			 // physical source name read here is replaced below once the SAP version is known.
			 SingleQueryInfo sgq = (SingleQueryInfo)query.getAllSingleQueries().next();
			 String phys_functioname = ((FromInfo)sgq.singleQueryIteratorFactory(" FROM ").next()).getSourceName();
			 String logic_functioname = ((FromInfo)sgq.singleQueryIteratorFactory(" FROM ").next()).getQueryName();
			 ArrayList arr = sgq.getWhereItems();
			 String dbserver = null;
			 String SID = null;
			 String SapVersion = null;
			 ConditionInfo cond = null;
			 String instance_id = null;
			 boolean found = false;

			 // the INSTANCE_ID condition only selects the target system, so formatters skip it
			 for(int i=0;arr.size()>i;i++)
			 {
				 // If several conditions name INSTANCE_ID, the last one's right operand wins; each
				 // matching condition is flagged, and found is reset so the next condition is
				 // tested afresh.
				 cond = (ConditionInfo)arr.get(i);
				 if(cond.getLeftOperand().getPhyName().equalsIgnoreCase("INSTANCE_ID"))
				 {
					 instance_id = cond.getRightOperand().getPhyName();
					 found = true;
				 }
				 if(found)
				 {
					 cond.setIgnoreByFormatters(true);
					 arr.set(i,cond);
					 found = false;
				 }
			 }

			 // A query with no INSTANCE_ID condition gets error 25210 in the else branch and is
			 // never executed.
			 if(instance_id != null)
			 {
				 try{
					 // dbserver and SID are still null here; the callee fills its own copies from
					 // the cache. The call also sets this object's connection members, which
					 // setClassMembers copies below, so it must come first.
					 SapVersion = getSAPConnectionParameters(dbserver,SID,instance_id);
				 }
				 catch(FocalPointException fexc){
					 // This branch runs on a thrown exception, including a cache lookup
					 // failure.
					 QueryResponseBuilder.generateErroneousQueryResponse(query,25210);
					 query.getResultSet().setAttribute("id",query.getId());
					 // Skips to the next query, leaving the error response as this query's result.
					 continue;
				 }

				 phys_functioname = determineABAPFunctionByVersion(SapVersion,logic_functioname);
				 // GET_CURRENT_BATCHES gives a SAPBatchListExecuter and GET_RFC_AVAILABILITY gives
				 // a SAPRFCPingExecuter.
				 SAPExecuter spex = SAPExcuterFactory(logic_functioname);
				 // Arguments follow setClassMembers order (host, sysno, client, password,
				 // username), which differs from the order this class's constructor passes to
				 // super (host, sysno, client, username, password).
				 spex.setClassMembers(m_host_name,m_system_number,m_client_id,m_password,m_user_id);

				 try{
					 Element el = spex.execute(phys_functioname,sgq.getSelectedItems(),query.getId());
					 // A result with no row children is still kept, but the text of its error/code
					 // element is set to 110.
					 if(!hasAnyAffectedRows(el))
					 {
						 el.getChild("error").getChild("code").setText("110");
					 }
					 el.setAttribute("id",query.getId());
					 query.setResultSet(el);
				 }
				 catch(FocalPointException fexp){
					 // Error 25216 from execute is passed through unchanged; any other failure
					 // becomes 25213 for batch list executers and 25212 for the rest.
					 if(fexp.getExternalErrorId() == 25216)
					 {
						 QueryResponseBuilder.generateErroneousQueryResponse(query,25216);
						 query.getResultSet().setAttribute("id",query.getId());
						 continue;
					 }
					 if(spex instanceof SAPBatchListExecuter)
					 {
						 QueryResponseBuilder.generateErroneousQueryResponse(query,25213);
					 }
					 else
					 {
						 QueryResponseBuilder.generateErroneousQueryResponse(query,25212);
					 }
					 query.getResultSet().setAttribute("id",query.getId());
				 }
			 }
			 else
			 {
				 QueryResponseBuilder.generateErroneousQueryResponse(query,25210);
				 query.getResultSet().setAttribute("id",query.getId());
			 }
		 }

		 ISLogger.writeLogEnd();
	 }

	 /**
	  * Subclasses override this to run the named function and build the response; this base
	  * version returns null.
	  */
	 public Element execute(String functioname,HashMap columns,String query_id)throws FocalPointException
	 {
		 return null;
	 }

	 /**
	  * this function selects the correct function to execute depending on the instance version
	  */
	 public String determineABAPFunctionByVersion(String SapVersion, String logic_functioname )
	 {
		 // Worked example: for version 4.6C, firstNum is 4 and the '.' at index 1 gives -1, so
		 // secondNum comes from index 2 and is 6; 4.6 is not below 4.5, so the namespaced name is
		 // returned. For 3.1I, firstNum 3 gives Z_LSC_BATCH_ACTIVE.
		 if (logic_functioname.equalsIgnoreCase("GET_CURRENT_BATCHES"))
		 {
		    int firstNum = Character.getNumericValue(SapVersion.charAt(0));          // get the first digit of the version number
			int secondNum = Character.getNumericValue(SapVersion.charAt(1));         // get the second digit of the version number
			if (( secondNum == -1) ) 								    // check if the version is in the format of x.xx
				secondNum = Character.getNumericValue(SapVersion.charAt(2));          // if it is, then get the third digit instead

			if  (( firstNum < 4) || ( ( firstNum == 4) && ( secondNum < 5 ) ) ) 	// check if the version is lower than 4.5
					                              // if it is, execute the function without namespace
					return "Z_LSC_BATCH_ACTIVE";

			else    return "/PRECISE/Z_LSC_BATCH_ACTIVE";                                // otherwise, execute the namespaced function
		 }
		    // Every other logical name runs RFCPING, whatever the version.
		    return "RFCPING";
	 }


		/**
		 * Returns null for any name other than the two handled below.
		 */
		public SAPExecuter SAPExcuterFactory(String functioname)
		{
			ISLogger.writeLogStart();

			SAPExecuter sapex = null;
			if(functioname.equalsIgnoreCase("GET_CURRENT_BATCHES"))
			{
				sapex = new SAPBatchListExecuter();
			}

			else if(functioname.equalsIgnoreCase("GET_RFC_AVAILABILITY"))
			{
				sapex = new SAPRFCPingExecuter();
			}

			ISLogger.writeLogEnd();

			return sapex;
		}

	 	public boolean getSAPConnecion()
	 	{
	 		return true;
	 	}

		public int getDataType(String type){ return 0;}

		/**
		 * Assigns the inherited RFC connection members that a subclass's execute reads.
		 */
		public void setClassMembers(String host,String sysno, String client, String password,String username)
		{
			ISLogger.writeLogStart();

			m_client_id = client;
			m_host_name = host;
			m_user_id = username;
			m_password = password;
			m_system_number = sysno;

			ISLogger.writeLogEnd();
		}

		/**
		 * Sets the five connection members on this object as a side effect and returns the sap-ver
		 * value. A null value for any setting throws 25210. A cache lookup failure also throws
		 * 25210.
		 */
		public String getSAPConnectionParameters(String dbserver,String SID,String instance_id)throws FocalPointException
		{
			ISLogger.writeLogStart();
			String SapVersion = null;


			try{
				InstancesCache isc=InstancesCache.getInstnace();
				// The dbserver and SID arguments are overwritten here; only instance_id is used as
				// input.
				dbserver=isc.getDBServerByID(instance_id);
				SID = isc.getSIDByID(instance_id);
			}
			catch(FocalPointException fexp){
				throw FocalPointException.createException(25210);
			}




			if(dbserver!=null&&SID!=null)
			{

				try{
				I3RegistryHandler i3registry=I3RegistryHandler.getInstance();

				// Loads the registry branch for this server and SID; every read below comes from
				// its general sub-branch.
				i3registry.loadSAPInstanceMainRegistryBranch(dbserver,SID);
			/*
			 * m_client_id,m_user_id,m_password,m_host_name,system_number are the parameters
			 * Assembled from the I3Registry and become members of the executer - for sending
			 * with the ABAP call.
			 */


				 m_client_id = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"client-id");
				 if (m_client_id==null)
				 {
					 ISLogger.writeLogString(Level.SEVERE,"client parameter is NULL");
					 throw FocalPointException.createException(25210);
				 }

				String temp_hostname = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"default-app-server");
				 if (temp_hostname==null)
				 {
					 ISLogger.writeLogString(Level.SEVERE,"default-app-server parameter is NULL");
					 throw FocalPointException.createException(25210);
				 }

				String temp_routing_str = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"routing-string");
				if (temp_routing_str==null)
				{
					ISLogger.writeLogString(Level.SEVERE,"routing-string parameter is NULL");
					throw FocalPointException.createException(25210);
				}

				 // An empty default-app-server falls back to the routing string; a null value for
				 // either has already thrown above.
				 m_host_name = ((temp_hostname.equalsIgnoreCase(""))?
						 										temp_routing_str:
						 										temp_hostname);

				 m_system_number = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"system-number");
				 if (m_system_number==null)
				 {
					 ISLogger.writeLogString(Level.SEVERE,"system-number parameter is NULL");
					 throw FocalPointException.createException(25210);
				 }

				  m_password = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"password");
				  if (m_password==null)
				  {
					  ISLogger.writeLogString(Level.SEVERE,"password parameter is NULL");
					  throw FocalPointException.createException(25210);
				  }

				 // The registry holds the password encrypted; the member keeps the decrypted form,
				 // and only a masked value is logged below.
				 m_password = new I3Encrypt().decrypt(m_password);
				  m_user_id = i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"username");
				  if (m_user_id==null)
				  {
					  ISLogger.writeLogString(Level.SEVERE,"username parameter is NULL");
					  throw FocalPointException.createException(25210);
				  }

			 	  SapVersion =  i3registry.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH,"sap-ver");
				  if (SapVersion==null)
				  {
					  ISLogger.writeLogString(Level.SEVERE,"sap-ver parameter is NULL");
					  throw FocalPointException.createException(25210);
				  }

					ISLogger.writeLogString(Level.FINE,"The connection parameters are:\n"+
							 		 "host_name="+m_host_name+"\n"+
							   		 "client="+m_client_id+"\n"+
							   		 "system_number="+m_system_number+"\n"+
							   		 "password="+"*****"+"\n"+
							   		 "user_id="+m_user_id+"\n"+
							   		 "SapVersion="+SapVersion);

				}catch(Exception fff){
					// Every exception in the block above, including the 25210s thrown for null
					// settings, lands here, is logged again and is rethrown as a new 25210.
					ISLogger.writeLogString(Level.SEVERE,"failed while collecting connection parameters for:\ndbserver:"+dbserver+"\nsid:"+SID);
					throw FocalPointException.createException(25210);
				}

				// The log end is written only on success; every throwing path skips it.
				ISLogger.writeLogEnd();
			}
			else{
				ISLogger.writeLogString(Level.SEVERE,"One of the folowing connection parameters were NULL:"
						+"dbserver:"+dbserver+"SID:"+SID);
				throw FocalPointException.createException(25210);
			}

			return SapVersion;
		}

		public static boolean hasAnyAffectedRows( Element result )
		{
			// Counts only direct row children of the result element.
			return (result.getChildren("row").size() > 0);
		}
}
