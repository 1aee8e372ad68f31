/*
 * Handles a GUI request to change the database password of the "pw" connection pool. It checks the
 * caller's permission, then either only verifies that Windows authentication is off, or decrypts
 * the submitted passwords, optionally changes the password in the database, writes the
 * re-encrypted password to pools.xml and the registry, and tests a connection with the new
 * password. Around these steps it sends focal points disable, refresh-pool and enable actions
 * through the informer, and restarts agents selected by SQL. doWork drives the sequence, instance
 * fields carry request values, the open connection and m_needNotifyEnableCon between steps, and
 * each outcome is returned to the GUI as an XML document.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.db.LocalProxy;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class GuiChangeDBPassword implements ServerClassInterface
{
	/**
	 * Root of the incoming XML; the request element and the login user id are read from it.
	 */
	protected Element m_rootElement  = null;
	/**
	 * The id and desc of the request element, kept so handleException can echo them in an error
	 * response.
	 */
	protected String m_firstRequestId = null;
	protected String m_firstRequestDesc = null;
	
	protected static final String REQUEST = "request";
	protected static final String DESC = "desc";
	protected static final String ID = "id";
	protected static final String ROOT = "root";
	protected static final String NAME = "name";
	protected static final String GUI = "gui";
	protected static final String USER = "login-user-id";
	
	protected GuiRequestParameters	m_request = null;
	/**
	 * Set by init and used by testConnection to decide whether a SQL error code means the database
	 * user is locked out.
	 */
	protected ErrorCodesHolder ec = null;
	
	private UserPermissionsManager m_userManager = null;
	private String m_userId = null;
	/**
	 * The old-password fields are assigned in init only when update-password-in-db is "true";
	 * otherwise they keep whatever an earlier request left.
	 */
	private String m_reqOldPwdEncrypted = null;
	private String m_reqNewPwdEncrypted = null;
	private String m_reqUpdateDB = null;
	private String m_reqTestConnection = null;
	private String m_reqCheckAuthentication = null;
	private String m_reqOldPwdDecrypted = null;
	private String m_reqNewPwdDecrypted = null;
	/**
	 * Encrypted password of the "pw" pool as held by ConnectionManager; init decrypts it into the
	 * next field so validatePassword can compare plain texts.
	 */
	private String m_regCurrentPassword = null;
	private String m_regCurrentPasswordDecrypted = null;
	private String m_regDbmsType = null;
	private String m_regUserName = null;
	/**
	 * No code path here assigns another text or a nonzero m_errorCode, so OK responses carry code
	 * 0 with this description.
	 */
	private String m_errorDesc = "Warehouse password was changed successfully";
	/**
	 * Opened by changePasswordInDB or testConnection and closed by doWork, both after the restart
	 * step and in its finally block.
	 */
	private Connection m_con = null;
	private Statement m_changePwdStmt = null;
	private String m_url = null;
	private String m_poolName = null;
	/**
	 * Becomes true once a DISABLE_CONNECTIONS notification is sent without error; doWork's finally
	 * block then re-enables connections and restarts the PF/PW focal points, on success as well as
	 * on failure.
	 */
	private boolean m_needNotifyEnableCon = false;
	private boolean m_isWindowsAuthentication = false;
	private int m_errorCode = 0;

	// ps values
	protected static final String DISABLE_CONNECTIONS = "disable_connections";
	/**
	 * These action values travel in the ACTION free parameter and are matched by
	 * GuiChangeDBPasswordNotify.
	 */
	protected static final String ENABLE_CONNECTIONS = "enable_connections";
	protected static final String REFRESH_POOL = "refresh_pool";
	protected static final String ACTION = "action";
	/**
	 * The first branch returns installation and instance ids of SQ/SY installations that are not
	 * FP and whose type has the PPI and process flags set. The second returns FP installations
	 * other than IN, PW and PF with 0 as the instance id, which restartFocals treats as an
	 * installation-level agent.
	 */
	protected static final String PRODUCTS_TO_RESTART_SQL_TEXT =
		"select INLL_ID, INCE_ID " +
        "from PS_INIC_INST_CONNECTION, PS_INLL_INSTALLATION, PS_INCE_INSTANCE, PS_INIT_INSTALLATION_TYPE " +
        "where INLL_ID = INIC_INLL_ID " +
        "and INIC_DELETED = 'F' " +
        "and INLL_DELETED = 'F' " +
        "and INCE_ID = INIC_INCE_ID " +
        "and INCE_DELETED = 'F' " + 
        "and INLL_INIT_CODE != 'FP' " +          //SQ/SY agents, FP excluded here
		  "and INLL_INPR_CODE in ('SQ','SY') " +
		  "and INLL_INIT_CODE = INIT_CODE " +
        "and INIT_PPI_IND = 'T' " +
        "and INIT_HAS_PROCESS = 'T' " +
        "and INIT_DELETED = 'F' " +
        "union all " +
        "select INLL_ID, 0 " +             //FP with inpr code different from: PW, IN, PF
        "from PS_INLL_INSTALLATION " +
        "where INLL_DELETED = 'F' " +
        "and INLL_INIT_CODE='FP' " +
        "and INLL_INPR_CODE not in ('IN','PW','PF')" ;
	/**
	 * FP installations for PF and PW with instance 0; restarted only from doWork's finally block,
	 * after connections are enabled again.
	 */
	protected static final String PRODUCTS_TO_RESTART_FINALLY_SQL_TEXT =
		"select INLL_ID, 0 INCE_ID " +
        "from PS_INLL_INSTALLATION " +
        "where INLL_DELETED = 'F' " +
        "and INLL_INIT_CODE='FP' " +
        "and INLL_INPR_CODE in ('PF','PW')" ;	
	protected static final Logger m_logger = LogService.loadLogger("com.sydalia.shared.pw", null, "PW", "FP", null, null, false, null);

	public GuiChangeDBPassword()
	{	
	}
	
	/**
	 * The main function of the Class
	 * 
	 * @see ServerClassInterface.serverClassFunction()
	 */
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{
	// The user id is parsed before the try, so a missing or non-numeric login-user-id propagates
	// to the caller instead of becoming an XML error response.
	Element request;
		
		m_rootElement = myData.getXml().getRootElement();
		// Check user permissions
		m_userId = m_rootElement.getChildText(USER);
		m_userManager = new UserPermissionsManager(new Integer(m_userId).intValue());
				
		request = m_rootElement.getChild(REQUEST);
 		try {

			m_firstRequestId = request.getAttributeValue(ID);
			m_firstRequestDesc = request.getAttributeValue(DESC);
	
			// Must be set before doWork runs, because handleException builds the error reply from
			// it.
			m_request = new GuiRequestParameters(m_firstRequestId, m_firstRequestDesc);
			doWork(request, myData);
			
		}
		catch(Exception exc){
			// Return error message back to the GUI client
			returnErrorResponse(myData, exc);
		}

	}

	/**
	 * The method called by serverClassFunction which is held in tight 'try...catch' block
	 */
	protected void doWork(Element request, ServerClassDataInterface myData) throws Exception
	{
		// Reset the response text and request state because the same instance may serve several
		// requests, so leftover state must not leak into the reply.
		m_errorCode = 0;
		m_errorDesc = "Warehouse password was changed successfully";
		m_needNotifyEnableCon = false;
		m_reqUpdateDB = null;
		m_reqCheckAuthentication = null;
		try
		{
			checkPermission();
			try
			{
				// A failure here is answered directly and the method returns; the finally block
				// still runs but has nothing to close or re-enable, because no connection was
				// opened and no disable notice was sent.
				checkAuthentication(request);
			}
			catch (PssInternalException exc)
			{
				//send the error message to the gui
				returnErrorResponse(myData, exc);
				return;
			}
			
			// Check-authentication mode stops after the Windows-authentication check and replies
			// OK without touching the database or registry.
			if(m_reqCheckAuthentication != null && m_reqCheckAuthentication.equalsIgnoreCase("true"))
			{
				//we got here only if doesn't use Windows authentication
				returnOkResponse(request, myData);
				return;
			}	
			
			//db and registry update
			init(request);
			// Test-connection mode only tries the new password, then still falls through to the
			// pool refresh and agent restarts below.
			if (m_reqTestConnection.equalsIgnoreCase("true"))
			{
				m_logger.fine("Testing connection to the database...");
				testConnection();
			}
			else
			{	
				validatePassword(request, myData);
				// Update mode: connections are disabled first, the database password is changed
				// while logged in with the old one, the registry gets the new one, and a
				// connection with the new password is tried last.
				if (m_reqUpdateDB.equalsIgnoreCase("true"))
				{
					m_logger.fine("Notify Focal Point to disable PW connections...");
					notifyAllFocalPoints(DISABLE_CONNECTIONS);
					ConnectionManager.getInstance().disableConnections();	
					m_logger.fine("Changing password in database...");
					changePasswordInDB();
					m_logger.fine("Changing password in registry...");
					changePasswordInRegistry();
					m_logger.fine("Testing connection to the database...");
					testConnection();					
				}
				else
				{
					// Registry-only mode tries the new password before anything is disabled; if
					// that try throws, the PssInternalException handler below still disables
					// connections and writes the registry before rethrowing.
					m_logger.fine("Testing connection to the database...");
					testConnection();
					m_logger.fine("Notify Focal Point to disable PW connections...");
					notifyAllFocalPoints(DISABLE_CONNECTIONS);
					ConnectionManager.getInstance().disableConnections();	
					m_logger.fine("Changing password in registry...");	
					changePasswordInRegistry();
				}						
			}
			// The local pool is refreshed before the focal points are told to refresh theirs.
			ConnectionManager.getInstance().refreshPWPool();
			m_logger.fine("Notify Focal Point to refresh pools...");
			notifyAllFocalPoints(REFRESH_POOL);	
			if(m_con != null)
			{
				m_con.close();
				m_con = null;
			}		
			m_logger.fine("Restarting SQ/SY agents and all Focal Points except for PW,IN,PF...");
			restartFocals(PRODUCTS_TO_RESTART_SQL_TEXT);		
			returnOkResponse(request, myData);
		}
		catch (PssInternalException exc)
		{
			// Applies only in registry-only mode; if a failure happened before init, m_reqUpdateDB
			// is still null from the reset above and this block is skipped.
			if ("false".equalsIgnoreCase(m_reqUpdateDB) && (m_reqCheckAuthentication == null || !m_reqCheckAuthentication.equalsIgnoreCase("true")))
			{
				//if not in change password in db mode, we need to enable connections in PW+FP
				m_logger.fine("Notify Focal Point to disable PW connections...");
				notifyAllFocalPoints(DISABLE_CONNECTIONS);	
				ConnectionManager.getInstance().disableConnections();	
				m_logger.fine("Changing password in registry...");		
				changePasswordInRegistry();
			}
			throw exc;
		}
		catch(SQLException e){
			// Any SQLException reaching this point, for example from closing the connection, is
			// wrapped with error number 8304 and its message as the cause.
			PssInternalException pe = new PssInternalException("Could not update password in the database due to: " + e.getMessage());
			pe.setErrorNumber(8304);
			pe.setParameter("cause", e.getMessage());
			throw pe;
		}
		finally{
			// Statement and connection are released before connections are re-enabled, so the
			// restart query runs with no connection from this request still open.
			if (m_changePwdStmt != null)
			{
				m_changePwdStmt.close();
				m_changePwdStmt = null;
			}
			if (m_con != null)
			{
				m_con.close();
				m_con = null;
			}			
			if (m_needNotifyEnableCon)
			{
				m_logger.fine("Notify Focal Point to enable PW connections...");
				ConnectionManager.getInstance().enableConnections();
				notifyAllFocalPoints(ENABLE_CONNECTIONS);
				m_logger.fine("Restarting PF/PW Focal Points...");
				restartFocals(PRODUCTS_TO_RESTART_FINALLY_SQL_TEXT);
			}
		}
	}

	protected void checkAuthentication(Element request) throws Exception
	{
		// Acts only when check-authentication is "true"; any other value or a missing element
		// leaves this method without effect.
		m_reqCheckAuthentication = request.getChildText("check-authentication");
		if(m_reqCheckAuthentication != null && m_reqCheckAuthentication.equalsIgnoreCase("true"))
		{
			try
			{ 
				String m_regWindowsAuthentication = QuickRegistry.getValue("/registry/products/pw/focalpoint/database/use_win_authentication");
				// Boolean.valueOf gives true only for the text "true" in any case; a missing
				// registry value raises PssInternalException, which is ignored, so the flag keeps
				// its previous value.
				m_isWindowsAuthentication =  Boolean.valueOf(m_regWindowsAuthentication); 
			} 
			catch(PssInternalException re){ 
				//do nothing, means the parameter is not set in registry, so we are not in windows authentication
			}				
			if (m_isWindowsAuthentication)
			{
				PssInternalException pe = new PssInternalException("The Performance Warehouse password cannot be edited using Windows authentication. For more information, see the Precise Tech Note.");
				pe.setErrorNumber(8309);
				throw pe;
			}
		}
		
	}
	
	protected void checkPermission() throws PssInternalException
	{
		String techCode = "IN";
		// The caller needs full-control administration permission on the "IN" technology resource.
		Permission permission = UserPermissionsManager.ADMINISTRATE_FULL_CONTROL;
		if (permission != null )
		{
			m_userManager.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY,
										   techCode,
										   new Permission[]{permission});
		}
	}
	
	private void init(Element request) throws PssInternalException
	{
		// The request must carry update-password-in-db, since its text is compared here without a
		// null check.
		m_reqUpdateDB = request.getChildText("update-password-in-db");
		if (m_reqUpdateDB.equalsIgnoreCase("true"))
		{
			m_reqOldPwdEncrypted = request.getChildText("password");
			m_reqOldPwdDecrypted = new I3Encrypt().decrypt(m_reqOldPwdEncrypted);
		}		
		m_reqNewPwdEncrypted = request.getChildText("new-password");
		m_reqNewPwdDecrypted = new I3Encrypt().decrypt(m_reqNewPwdEncrypted);
		m_reqTestConnection = request.getChildText("test-connection");
		// Every pool lookup below uses the fixed pool name "pw".
		m_poolName = "pw";
		ConnectionManager cm = ConnectionManager.getInstance();		
		m_regDbmsType = cm.getPoolType(m_poolName);
		m_regUserName = cm.getPoolUserName(m_poolName);
		m_regCurrentPassword = cm.getPoolPassword(m_poolName);
		m_regCurrentPasswordDecrypted =	new I3Encrypt().decrypt(m_regCurrentPassword);
		try
		{
			// Failure to obtain the error-code holder is reported as error number 8308.
			ec = ErrorCodesHolder.getInstance();
		}
		catch(Exception e)
		{
			PssInternalException pe = new PssInternalException("Internal error.");
			pe.setErrorNumber(8308);
			pe.setParameter("cause", "Could not get instance of error codes holder.");
			throw pe;
		}
	}

	protected void validatePassword(Element request, ServerClassDataInterface myData) throws PssInternalException
	{
		// Compares decrypted plain texts with case-sensitive equals, and only in update mode;
		// registry-only and test modes skip the check.
		if (m_reqUpdateDB.equalsIgnoreCase("true") && !m_regCurrentPasswordDecrypted.equals(m_reqOldPwdDecrypted))
		{
			PssInternalException pe = new PssInternalException("Current password does not match the current password in the system.");
			pe.setErrorNumber(8302);
			throw pe;
		}
	}

	// doubles single quotes so the value stays inside a T-SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		// For example, ab'c becomes ab''c, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// encloses the password in double quotes, which Oracle does not allow inside a password
	private static String quoteOraclePassword(String value) throws PssInternalException
	{
		// For example, abc becomes "abc", while a"b or a null password is rejected with error
		// number 8304.
		if (value == null || value.indexOf('"') >= 0)
		{
			PssInternalException pe = new PssInternalException("Could not update password in the database due to: the new password cannot contain double quotation marks.");
			pe.setErrorNumber(8304);
			pe.setParameter("cause", "The new password cannot contain double quotation marks.");
			throw pe;
		}
		return "\"" + value + "\"";
	}

	protected void changePasswordInDB() throws PssInternalException, SQLException
	{
		String sqlText = "";
		// For "mssql", sp_password takes the old and new password as string literals; any other
		// type gets ALTER USER with the user name unquoted and the new password in double quotes.
		if (m_regDbmsType.equals("mssql"))
		{
			sqlText = "sp_password  '" + escapeSqlLiteral(m_reqOldPwdDecrypted) + "' ,'" + escapeSqlLiteral(m_reqNewPwdDecrypted) + "'";
		}
		else
		{
			sqlText = "alter user " + m_regUserName + " identified by " + quoteOraclePassword(m_reqNewPwdDecrypted);
		}	

		m_url = QuickRegistry.getValue("/registry/connection-pools/jdbc/pools/pw/url");
		Properties m_properties = new Properties();
		m_properties.put("user", m_regUserName);
		// Logs in with the old password from the request, which validatePassword has already
		// matched against the stored one.
		m_properties.put("password", m_reqOldPwdDecrypted);
        //connect to db 
		Driver driver = DriverManager.getDriver(m_url);
		try {
			m_con = driver.connect(m_url,m_properties);
		} catch(SQLException se) {
			// A failed login is reported as 8306, a failed password statement as 8304; the open
			// connection stays in m_con for doWork to close.
			PssInternalException pe = new PssInternalException("Connection to the database failed.");
			pe.setErrorNumber(8306);
			pe.setParameter("cause", se.getMessage());
			throw pe;		
		}
		//update db
		try{
					
			m_changePwdStmt = m_con.createStatement();
			m_changePwdStmt.execute(sqlText);				
		}
		catch(SQLException e){
			PssInternalException pe = new PssInternalException("Could not update password in the database due to: " + e.getMessage());
			pe.setErrorNumber(8304);
			pe.setParameter("cause", e.getMessage());
			throw pe;					
		}
	}
	
	/**
	 * Rewrites pools.xml under the working directory: the pw pool's password becomes the encrypted
	 * new password, and for "mssql" the pw-sts pool gets the same value.
	 */
	private void changePasswordDirect() throws PssInternalException
	{ 
		String path = "./products/i3fp/registry/connection-pools/jdbc/pools.xml";
		Element root = new XmlBuilder(path).getRoot();
		
		Element pw = root.getChild("pw");
		Element password = pw.getChild("password");
		password.setText(m_reqNewPwdEncrypted);
		
		if (m_regDbmsType.equals("mssql"))
		{
			Element pwSts = root.getChild("pw-sts");
			password = pwSts.getChild("password");
			password.setText(m_reqNewPwdEncrypted);		
		} 
			
		new XmlPrinter(root).print(path);
	}
	
	protected void changePasswordInRegistry() throws PssInternalException
	{
		// Re-encrypts the decrypted new password, so the stored value is this encryptor's output
		// rather than the text the client sent.
		m_reqNewPwdEncrypted = new I3Encrypt().encrypt(m_reqNewPwdDecrypted);
		this.changePasswordDirect();
		// Local connections are enabled again as soon as pools.xml is written, before the registry
		// key is updated.
		ConnectionManager.getInstance().enableConnections();
		try{
			//update registry
			if (m_regDbmsType.equals("mssql"))
			{
				// For "mssql" the value goes to dba-password, for other types to password; a
				// registry failure becomes error number 8303 naming focalpoint.xml.
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/dba-password", m_reqNewPwdEncrypted);
			}
			else
			{
				QuickRegistry.setValue("/registry/products/pw/focalpoint/database/password", m_reqNewPwdEncrypted);			
			}
		}
		catch(PssInternalException re){
			PssInternalException pe = new PssInternalException("Could not update registry file: focalpoint.xml.");
			pe.setErrorNumber(8303);
			pe.setParameter("name", "focalpoint.xml");
			pe.setParameter("cause", re.getMessage());
			throw pe;
		}
	}

	private void returnOkResponse(Element request, ServerClassDataInterface myData) throws PssInternalException, JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder();
		// The reply is built as XML text and parsed back: id and desc echo the request attributes,
		// and code and description come from m_errorCode and m_errorDesc.
		Document guiResponse = 
			builder.build(new StringReader(		 	
			   "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			   "<root name=\"GUI\">" +
			   "<response id=\"" + request.getAttributeValue("id") + "\" desc=\"" +
				 request.getAttributeValue("desc") + "\">" +
 				 "<rowsets>" + 
			   "<error>" +
			   "<code>" + m_errorCode + "</code>" +
			   "<description>" + m_errorDesc + "</description>" +
				 "</error>" +			  				 
		     "</rowsets>" + 
		     "</response>" +
			   "</root>"));

		myData.putXml(guiResponse);
	}
	
	private void returnErrorResponse(ServerClassDataInterface myData, Exception exc) throws PssInternalException, JDOMException, IOException
	{
		
		// handleException logs the exception and wraps it in the same root/response structure as
		// an OK reply.
		Document guiResponse = handleException(exc);
		myData.putXml(guiResponse);
		
	}
	
	private void testConnection() throws PssInternalException
	{
			//create the connection properties
		try {
			m_url = QuickRegistry.getValue("/registry/connection-pools/jdbc/pools/pw/url");
			Properties m_properties = new Properties();
			m_properties.put("user", m_regUserName);
			// Logs in with the new password; on success the connection is left in m_con for doWork
			// to close.
			m_properties.put("password", m_reqNewPwdDecrypted);
        //connect to db 
			Driver driver = DriverManager.getDriver(m_url);
			m_con = driver.connect(m_url,m_properties);
		} catch(SQLException se) {
			PssInternalException pe = null;
			// A locked-user code raises 8307. Other failures raise 8305 with a hint to pick
			// another password in registry-only mode, or 8306 otherwise.
			if(ec.isUserLockedSqlCode(m_regDbmsType,m_poolName,se.getErrorCode()))
			{
				pe = new PssInternalException("The database user is locked out. Please unlock it and then click " +
										"Retry.");
				pe.setErrorNumber(8307);
				pe.setParameter("cause", se.getMessage());
				throw pe;
			}
			if (m_reqUpdateDB.equalsIgnoreCase("false")) 
			{
				pe = new PssInternalException("Connection to the database failed. Try to select a different new " +
												"password.");
				pe.setErrorNumber(8305);
				pe.setParameter("cause", se.getMessage());				
			}
			else
			{
				pe = new PssInternalException("Connection to the database failed.");
				pe.setErrorNumber(8306);
				pe.setParameter("cause", se.getMessage());											
			}
			throw pe;	
		}
	}
	
	private void notifyAllFocalPoints(String action)
	{
		// If the proxy id lookup fails, it is logged and 0 is sent as the proxy id.
		int proxyId = 0;		
		try {		
			proxyId = LocalProxy.getProxyIdOnI3fpServer();		
		} catch (PssInternalException e) {
			m_logger.config("6600100", "Failed to get proxy id", null, e);
		}					
		InformerParameters informerParameters = new InformerParameters("PW", "FP", "", Integer.valueOf(proxyId), "CHANGE-PW-PASSWORD");
		informerParameters.addFreeParameter(ACTION, action);		
		// The request is sent synchronously and with errors suppressed, so a proxy failure does
		// not abort the password change.
		informerParameters.setSynchronized(true);
		informerParameters.setSuppressError(true); //don't fail request if an error occurs in the proxy
		
		InformerRequestor requestor = new InformerRequestor();
		try {
			requestor.addRequest(informerParameters);
			requestor.send();
			// The flag is raised only when sending the disable request did not throw; a failed
			// send is logged here and not propagated.
			if (action.equals(DISABLE_CONNECTIONS))
			{
				//we may get exception later, then ensure enable pool
				m_needNotifyEnableCon = true;
			}
		} catch (PssInternalException e) {
			m_logger.config("6600102", "Failed to send pw password update to entire focal-points", null, e);
		}					
	}
	
	private void restartFocals(String query) throws PssInternalException
	{
		// Create queries builder
		QueriesBuilder qb = new QueriesBuilder("hsql", true);
		// The query runs through the focal point against the "hsql" pool; if retrieval fails, the
		// error is logged and no agent is restarted.
		qb.addFreeQuery("23", query, null);
		Element response = null;
		// Send request to the FP proxy installationLevel
		try
		{
			response = qb.sendRequestToFocal().getRootElement();
		}
		catch(RetrieverException re)
		{
			m_logger.config("6600103", "Failed to find out installation id. sql=" + query + ". pool= hsql", new Object[]{query, "hsql"}, re);
			return;
		}
		Element rowset = response.getChild("rowset");
		if (rowset != null)
		{
			String installationId = null;
			String instanceId = null;
			XmlUtility.getChildren(rowset, "row");
			List<Element> rows = XmlUtility.getChildren(rowset, "row");
			ListIterator<Element> iter = rows.listIterator();
			while (iter.hasNext())
			{
				Element currRow = iter.next();
				if (!currRow.getName().equals("row"))
				{
					continue;
				}
				installationId = currRow.getChild("INLL_ID").getText();
				instanceId = currRow.getChild("INCE_ID").getText();
				try
				{
					Agent agent = null;
					// An instance id of "0" builds an installation-level agent; any other value
					// builds an agent for that installation and instance.
					if (instanceId.equals("0"))
					{
						agent = new Agent(Integer.valueOf(installationId).intValue());
					}
					else
					{
						agent = new Agent(Integer.valueOf(installationId).intValue(), Integer.valueOf(instanceId).intValue());				
					}
					agent.setIgnoreControlErrors(true);
					String status = agent.getStatus(null);
					// Only agents reporting status "START" are stopped and started again; others
					// are left as they are.
					if (status != null && status.equals("START"))
					{
						agent.stop();
						agent.start();
					}
				}
				catch(PssInternalException e)
				{
					// Error number 11524 ends the loop quietly, leaving the remaining rows
					// unprocessed; any other agent error is rethrown to doWork.
					if (e.getErrorNumber() == 11524)
					{
						return;
					}
					else
					{
						throw e;
					}
				}	
			}
		}
	}
	protected Document handleException(Exception e){

		// The error reply mirrors the OK reply: a root named GUI holding a response with the
		// request's id and desc, plus the XML error that ExceptionHandler logs at CONFIG level.
		Element errorToGuiRoot = new Element(ROOT).setAttribute(NAME, GUI);
		
		Element errorResponse = m_request.buildResponse();
		
		if(errorResponse != null){
			errorResponse.addContent(ExceptionHandler.logAndReturnXmlError(e, m_logger, Level.CONFIG));
			errorToGuiRoot.addContent(errorResponse);
		}
		return new Document(errorToGuiRoot);
	}		
} //class
