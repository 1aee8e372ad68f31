/*
 * Collects the connection settings of one SAP instance from a registry branch and offers them one
 * by one or as a Parameters object. The instance is chosen by numeric id, or by SID, which a
 * database lookup first maps to that id. init fills every field once, and nothing changes them
 * afterwards.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.focalpoint.general.Utils;
import com.sydalia.sap.focalpoint.retriever.I3RegistryHandler;
import com.sydalia.sap.focalpoint.retriever.InstancesCache;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SAPInstanceParams {

	private String mClient;
	private String mLanguage;
	private String mPassword;
	private String mHost;
	private String mSystemNumber;
	private String mUser;
	private String mSID;
	private boolean mIsBI;
	
	public SAPInstanceParams(int instanceId) throws FocalPointException, PssInternalException {
		init(instanceId);
	}
	
	/**
	 * Maps sid to SPID_SID_KEY on the "pw" pool, then initialises from that id. No matching row
	 * throws SapBiException, while an SQLException is only printed, leaving every field null.
	 */
	public SAPInstanceParams(String sid) throws FocalPointException, PssInternalException, SapBiException {
		int sapInstanceId;
		ConnectionManager cm = null;
        Connection dbConn = null;
        String sql = "SELECT SPID_SID_KEY FROM PW_SPID_AI_SIDS WHERE SPID_SID_NAME = ?";
        ResultSet rs = null ;
        PreparedStatement stmt = null;
	    try {
	        cm = ConnectionManager.getInstance();
	        dbConn = Utils.getConnection(cm, "pw", false);
	    } catch (ConnectionPoolException e) {
	       // A pool failure is wrapped before any statement is opened, so the finally block below
	       // is not reached.
	       throw new SapBiException("Couldn't get connection to system " + sid,e);
	    }
	    try {
	    	dbConn.setAutoCommit(false);
	    	stmt = dbConn.prepareStatement(sql);
	    	stmt.setString(1, sid);
	    	rs = stmt.executeQuery();
	        // Only the first matching row is used.
	        if (rs.next() == false) {
	        	throw new SapBiException("No SAMPLE CONNECTOR instance for " + sid + ".");
	        } 
        	sapInstanceId = rs.getInt("SPID_SID_KEY");
        	init(sapInstanceId);
	    } catch(SQLException e) {
	    	e.printStackTrace();
	    } finally {
	    	// Each close has its own try, so a failure closing the result set still lets the
	    	// statement close and the connection go back.
	    	try {
	    		if (rs != null) rs.close();
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
	    	try {
	    		if (stmt != null) stmt.close();
	    	} catch (SQLException e) {
	    		e.printStackTrace();
	    	}
	    	// The connection is freed and the manager released only when the manager was obtained.
	    	if (cm !=null ) {
	    		if (dbConn !=null) {
	    			cm.freeConnection("pw", dbConn);
	    		}
	    		cm.release();
                dbConn = null;
                cm = null;
            }
        }
	}
	
	/**
	 * Helper function to initialize the object from a SAP instance ID.
	 * @param instanceId
	 * @throws FocalPointException
	 * @throws PssInternalException
	 */
	private void init(int instanceId) throws FocalPointException, PssInternalException {
		// The database server and SID from the instances cache select which branch is loaded, so
		// the reads below return that instance's general settings.
		InstancesCache instances = InstancesCache.getInstnace();
        I3RegistryHandler reg =  I3RegistryHandler.getInstance();
        reg.loadSAPInstanceMainRegistryBranch(instances.getDBServerByID(Integer.toString(instanceId)), instances.getSIDByID(Integer.toString(instanceId))); // gets the main registry branch to memory according to sid.
    	mClient = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "client-id");
    	mPassword = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "password");
    	// The stored password is decrypted here, so mPassword and getPassword hold the plain
    	// value.
    	mPassword = new I3Encrypt().decrypt(mPassword);
    	// default-app-server is used only when app-rout-string-exist is "false" in any letter
    	// case; any other value, such as "true", selects routing-string.
    	if (reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "app-rout-string-exist").equalsIgnoreCase("false"))
    	{
    		mHost = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "default-app-server");
    	}
    	else
    		mHost = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "routing-string");
    	mSystemNumber = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "system-number");
    	mUser = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "username");
    	// Language is fixed at "EN" rather than read from the registry.
    	mLanguage = "EN";
    	mSID = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "sid");
    	// Only the exact value "true" sets isBI; "TRUE" gives false.
    	mIsBI = reg.getParamFromSubInstanceBranch(I3RegistryHandler.INSTANCE_GENERAL_SUB_BRANCH, "is-bi").equals("true");
	}
	
	/**
	 * Builds a new Parameters from the fields on each call; mIsBI is not carried into it.
	 */
	public Parameters getParams() {
		Parameters params = new Parameters();
		params.setSAPBiClient(mClient);
		params.setSAPBiLanguage(mLanguage);
		params.setSAPBiPassword(mPassword);
		params.setSAPBiServer(mHost);
		params.setSAPBiSystemNumber(mSystemNumber);
		params.setSAPBiUser(mUser);
		params.setSapSID(mSID);
    	return params;
	}
	
	public String getClient() {
		return mClient;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getHost() {
		return mHost;
	}

	public String getSystemNumber() {
		return mSystemNumber;
	}

	public String getUser() {
		return mUser;
	}

	public String getSID() {
		return mSID;
	}
	
	public boolean isBI() {
		return mIsBI;
	}
}
