/*
 * Handles a recommendation request for one statement. readRequest stores the cluster id and
 * statement hash value from the request XML, and doLogic relies on them, so it must run first.
 * doLogic checks the user's permission and takes the named lock WHATIF_RECOMMEND so only one such
 * request runs at a time. It then connects to the first reachable instance of the cluster and runs
 * an explain of type "recommend". Every outcome is written to the output stream as a small XML
 * reply carrying only an error code.
 */
package com.sydalia.db2.tuner.util.tunerRequest;

import com.sydalia.db.roles.RolesManager;
import com.sydalia.db.roles.UserRequestPermission;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.tuner.NamedTunerCriticalSection;
import com.sydalia.db2.tuner.explain.logicalPlan.ClusterManager;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.logicalPlan.ExplainManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class RecommendRequest implements InputRequest {

	private ExplainManager m_explainManager;

	private int m_clusterID;

	private long m_statementHV;

	private final String OK_AND_STOP = "ok_and_stop";

	private final String m_requestType = "RECOMMEND";

	private final String ELEMENT_STATEMENT_HV = "statement-hv";

	private static final String RECOMMEND = "recommend";

	private DB2ConnectionManager m_db2ConnectionMgr;

	@Override
	public void doLogic(Document inXml, Element tunerElement, OutputStream outXML)
			throws ExplainException {

		try {

			// Because the manager is non-null from here on, explainSingleStatement switches it
			// between instances with CreateInstanceConnection rather than building a new one.
			m_db2ConnectionMgr = new DB2ConnectionManager();
			
            ArrayList<String> connectionArray = null;
			
            Logger log = TunerLoggerManager.getInstance().getLogger();
            RequestsParser requestsParser = new RequestsParser(inXml, log);
            // Only the first entry of the parsed request table is checked; an empty table makes
            // next() throw NoSuchElementException.
            RequestParser rp = (RequestParser) requestsParser.getRequestsTable().values().iterator().next();
        
            RolesManager rolesManager = RolesManager.getInstance();
            UserRequestPermission userPermission 
                        = rolesManager.checkPermission(
                                rolesManager.getUserId(inXml), 
                                rp.getRequestElement());
            
            // A permission of 0 means denied: the reply carries code 34851, and the method returns
            // before any lock is taken.
            if (userPermission.getPermission() == 0){
                Element errorElement = userPermission.getDisplayedErrorElement();
                    
                createErrorXML(34851, errorElement.getChildText("description"), outXML);
                return;
            }
			
			boolean isAcquired = false;
			// These wait values are passed straight to NamedTunerCriticalSection.lock, which
			// decides how they combine.
			int millsecondsWaitTime = 5000;
			int cycleRounds = 4;

			try {
				isAcquired = NamedTunerCriticalSection.lock("WHATIF_RECOMMEND",
						millsecondsWaitTime, cycleRounds);
				if (!isAcquired) {
					createErrorXML(
							32600,
							"Only one What-if or Recommendation can run at the same time. Please try again later.",
							outXML);
					return;
				}

			} catch (Exception e) {
				// A lock failure is wrapped so the outer catch below writes its error XML before
				// rethrowing.
				throw new ExplainException(
						"Failed to lock WHATIF_RECOMMEND request"
								+ e.getMessage(),
						TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}
			
			try {
				connectionArray = ClusterManager.getClusterInstances(m_clusterID);
				
				explainSingleStatement(connectionArray, RECOMMEND,
						outXML);
			} finally {
				// The lock is freed only if it was taken, and even when the explain throws.
				if (isAcquired) {
					NamedTunerCriticalSection.free("WHATIF_RECOMMEND");
				}
			}
			
		} catch (ExplainException e) {
			// The caller gets both an error reply and the exception; createErrorXML may still turn
			// the code into EC_DB2_INTERNAL_EXPLAIN_ERROR.
			createErrorXML(e.getErrorCode(), e.getMessage() + ".\n Cause: "
					+ e.getCause(), outXML);
			throw e;
		}
	}

	public void explainSingleStatement(ArrayList<String> connectionArray, String explainType,
				OutputStream outXML) throws ExplainException {

			boolean success = false;
	
			// Tries instances in list order and stops at the first one with a live instance
			// connection. For example, with three instances where the first two fail, success is
			// set at i=2. A failure on the last instance releases connections and throws
			// EC_DB2_CONNECT_ERROR.
			for (int i=0; i<connectionArray.size() && !success; i++) {
				try {
                    if (m_db2ConnectionMgr==null)
                    {
                        //Creating instance
                        m_db2ConnectionMgr = new DB2ConnectionManager(connectionArray.get(i) );
                    }
                    else
                    {
                        //Changing instances
                        m_db2ConnectionMgr.CreateInstanceConnection(connectionArray.get(i));
                    }
				} catch (ExplainException e) {
					TunerLoggerManager.getInstance().log(0,
							TunerLoggerManager.LOG_SEVERITY_FINE,
							e.getDebugMessage() + ". " + e.getMessage());
					if (i == connectionArray.size()-1) {
						m_db2ConnectionMgr.releaseConnections();
						TunerLoggerManager.getInstance().log(0,
								TunerLoggerManager.LOG_SEVERITY_INFO,
								e.getDebugMessage() + ". " + e.getMessage());
						throw new ExplainException(
								"Failed to get connection to all the instances or to the PW",
								TunerErrorCodes.EC_DB2_CONNECT_ERROR, e);
					}
				}
				// Success needs a non-null instance connection, not merely the absence of an
				// exception.
				if (m_db2ConnectionMgr != null && (m_db2ConnectionMgr.getInstanceConnection() != null))
				{
					success = true;
				}
			}
			
			m_explainManager = new ExplainManager();
	
			try {
				m_explainManager.doExplain(m_statementHV, m_clusterID, m_db2ConnectionMgr,
						explainType);
					// An unchanged access path hash value is reported as code 32505; otherwise
					// code 0 signals success.
					if (!m_explainManager.isAccessPathHVChanged()){
						createErrorXML(32505, "No recommendations found", outXML);
					}else{
						// No errors
						createErrorXML(0, " ", outXML);
					}
			} catch (ExplainException e) {
				// ExplainException is rethrown unchanged to keep its own code; anything else is
				// wrapped with EC_DB2_ERROR_DURING_DB2_EXPLAIN.
				throw e;
			} catch (Exception e) {
				throw new ExplainException(
						"Exception created in the doExplain function\n"
								+ e.getMessage() + "\n" + e.getCause(),
						TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
	
			} finally {
				// Connections are released whether the explain succeeded or failed.
				m_db2ConnectionMgr.releaseConnections();
			}
	
			
		}

	@Override
	public String getState() {
		// Always answers "ok_and_stop", whatever happened in doLogic.
		return OK_AND_STOP;
	}

	@Override
	public String getType() {
		return m_requestType;
	}

	public void createErrorXML(int exceptionErrorCode, String errorMessage,
			OutputStream outXML) throws ExplainException {

	    // Unknown error codes are reported as a general failure
	    if (!(exceptionErrorCode == TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN
				|| exceptionErrorCode == TunerErrorCodes.EC_DB2_CONNECT_ERROR
				|| exceptionErrorCode == TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR
				|| exceptionErrorCode == TunerErrorCodes.EC_DB2_NOT_DML
				|| exceptionErrorCode == 32505 
                || exceptionErrorCode == 34851
                || exceptionErrorCode == 0
				|| exceptionErrorCode == 32600)) {
		    
			// For example, EC_DB2_INTERNAL_RECOMMEND_ERROR from readRequest is reported as
			// EC_DB2_INTERNAL_EXPLAIN_ERROR unless its value matches one in the list.
			exceptionErrorCode = TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR;
		}

		// The reply is a fixed, empty get-recommendations rowset plus the code; 0 means no error.
		String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<rowsets><rowset id=\"get-recommendations\"></rowset>"
				+ "<error><code>" + exceptionErrorCode + "</code>"
				+ "</error>" + "</rowsets>";

		try {
			outXML.write(error.getBytes());
		} catch (Exception e) {
			throw new ExplainException("Failed in outXML.write(error.getBytes())" + e.getMessage(), TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e );
		}
	}

	@Override
	public void readRequest(Element tunerElement, OutputStream outXML)
			throws ExplainException {

		try {
			Element serverParamsElement = tunerElement
					.getChild("statement-server-parms");
			// cluster-id and statement-hv must both be present and numeric. A missing element or
			// text such as "abc" throws, and the catch below handles it.
			m_clusterID = new Integer(serverParamsElement.getChildText("cluster-id")).intValue();
			m_statementHV = Long.parseLong(serverParamsElement.getChildText(ELEMENT_STATEMENT_HV));
		} catch (Exception e) {
			// An error reply is written and an exception is also thrown, so the caller sees the
			// failure both ways.
			createErrorXML(TunerErrorCodes.EC_DB2_INTERNAL_RECOMMEND_ERROR, e
					.getMessage(), outXML);
			throw new ExplainException("Failed to read request."
					+ e.getMessage(), TunerErrorCodes.EC_DB2_INTERNAL_RECOMMEND_ERROR, e);
		}

	}

}
