package com.sydalia.db.roles;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Singleton that loads the request permission table once and decides, per GUI request, whether a
 * user may run it. A missing or unparsable configuration file leaves the table null, and every
 * later check then returns the three-argument fallback result.
 */
public class RolesManager {
	private static final String PATH_SEP = System.getProperty("file.separator");
	private static final String REQUEST_PERMISSION_CONF_FILE = "permissions_config.xml";
	private static final String REQUEST_PERMISSION = "request-permission";
	private static final String INSTANCE_NAME_NOT_FOUND = "INSTANCE_NAME_NOT_FOUND";
	private static final String INSTANCE_ID_NOT_FOUND = "INSTANCE_ID_NOT_FOUND";
	
	/**
	 * Must stay declared above m_manager. The constructor fills this table, so it has to be
	 * initialised before the instance is built.
	 */
	private static Hashtable<String, RequestPermission> m_requestsPermission = new Hashtable<String, RequestPermission>(10);	
	private static RolesManager m_manager = new RolesManager();
	private String m_permissionConfFile = null;
	
	/**
	 * private CTor.
	 */
	private RolesManager() {
		// Parsing happens only here, when the class loads, so edits to the configuration file take
		// effect only after a restart.
		parsePermissionsConfiguration();
	}
	
	public static RolesManager getInstance() {
		return m_manager;
	}
	
	/**
	 * initialize the available permissions from the permissions
	 * configuration file.
	 */
	private void parsePermissionsConfiguration(){		
		String productDir = GlobalParamsMgr.getParams().getParam("product-folder");
		// The path is relative, so it resolves against the working directory. Example:
		// products/<product-folder>/conf/permissions_config.xml.
		String permissionConfDir  = "products" + PATH_SEP  + productDir + PATH_SEP + "conf" + PATH_SEP;
		
		m_permissionConfFile = permissionConfDir + REQUEST_PERMISSION_CONF_FILE;
		File permissionConfFile = new File(m_permissionConfFile);
		
		RolesLogger.getLogger().fine("Initializing the roles mechanism using the configuration file: '" + permissionConfFile + "'.");
		
		if (permissionConfFile.exists()) {			
			//parse it
			try {
				SAXBuilder builder = new SAXBuilder();	
				Document permissionConfDoc = builder.build(permissionConfFile);				
				
				//build the m_requestsPermission table
				List<Element> requests = permissionConfDoc.getRootElement().getChildren(REQUEST_PERMISSION);
				Iterator<Element> requestsItr = requests.iterator();
				while (requestsItr.hasNext()) {
					Element currRequest = requestsItr.next();
					try {
						RequestPermission requestPermission = new RequestPermission(currRequest);
						// With duplicate request ids, the later entry replaces the earlier one.
						m_requestsPermission.put(requestPermission.getRequestId(), requestPermission);						
					}
					catch (RolesException re) {
						String requestId = re.getRequestId();
						if (requestId != null) {
							// A malformed entry whose id is known is still registered. This stops
							// the request from being treated as unconfigured, which would
							// authorise it. Malformed entries without an id are dropped.
							m_requestsPermission.put(requestId, new RequestPermission());
						}
					}
				}						
			}
			catch (Exception exc) {
				// Any failure throws away the entries already read. A null table is the
				// "configuration unusable" marker that checkPermission tests.
				m_requestsPermission = null;
				RolesLogger.getLogger().severe("5500300", 
						null, new Object[] {m_permissionConfFile}, exc);
			}
		}
		else {
			m_requestsPermission = null;
			RolesLogger.getLogger().severe("5500300", 
					null, new Object[] {m_permissionConfFile});
		}
	 }
	 
	/**
	 * Get the instance Id from the XML request
	 * 
	 * @param guiRequestXML The GUI's XML request
	 * @param requestPermission The permission configuration for the request
	 * @return the instance Id for the instance that is tunned by the request, 
	 * INSTANCE_NAME_NOT_FOUND if the instance name wasn't found in the request.
	 */
	private String getRequestInstance(Element guiRequestXML, RequestPermission requestPermission) {
		// Returns an instance id, INSTANCE_NAME_NOT_FOUND when no name can be read, or
		// INSTANCE_ID_NOT_FOUND when the name matches no known instance.
		RolesLogger.getLogger().fine("Getting the instance ID from the xml request.");
		
		String instanceNamePath = null;
		String instanceName = null;
		String instanceId = null;
		
		try {
			//initialize the instance name from the request
			instanceName = null; 
			instanceNamePath = requestPermission.getInstnaceNameElement();
		
			Element instanceNameElement = (Element) XPath.selectSingleNode(guiRequestXML, instanceNamePath);
			String instanceNameAttr = requestPermission.getInstanceNameAttribute();
			if (instanceNameElement != null) {			
				if (instanceNameAttr == null) {
					instanceName = instanceNameElement.getText();						
				}
				else {
					instanceName = instanceNameElement.getAttributeValue(instanceNameAttr);
				}	
			}			
			//if the instance name wasn't found, or it's one of the defualt integration values -
			//don't check the instance in the repository. As a default we only check per instance.
			if ((instanceNameElement == null) || (instanceName == null) || (requestPermission.getInstnaceWrongValues().indexOf(instanceName) >= 0)) {
				RolesLogger.getLogger().fine("Primary instance location was not found, " +
						"looking for the secondary instance location");
				
				instanceName = null; 
				instanceNamePath = requestPermission.getSecondaryInstnaceNameElement();
			
				// If the secondary path selects nothing, the element is null, and the call below
				// ends in the catch, which returns INSTANCE_NAME_NOT_FOUND.
				instanceNameElement = (Element) XPath.selectSingleNode(guiRequestXML, instanceNamePath);
				instanceNameAttr = requestPermission.getSecondaryInstanceNameAttribute();

				if (instanceNameAttr != null) {
					instanceName = instanceNameElement.getAttributeValue(instanceNameAttr);
				}	
				else {
					instanceName = instanceNameElement.getText();
				}					
			}
		}
		catch (Exception e) {
			RolesLogger.getLogger().warning("5500302", 
					null, new Object[] {instanceNamePath}, e);			
			return INSTANCE_NAME_NOT_FOUND;
		}
		
		RolesLogger.getLogger().fine("The request's instance name is: " + instanceName + ".");
		
		//if the instance name wasn't found, don't check the instance in the repository
		if (instanceName == null) {
			RolesLogger.getLogger().warning("5500302", 
					null, new Object[] {instanceNamePath});
			return INSTANCE_NAME_NOT_FOUND;
		}
		
		//try to match the instance from the request to one of the i3 instances
		String instance;
		String server;
		// Splits on "(". Example: "ORCL(dbhost)" gives instance "ORCL" and server "dbhost". The
		// server keeps its case in this branch only.
		StringTokenizer instanceTokens = new StringTokenizer(instanceName, "(");
		
		//If name was provided as (server)instance.
		if (instanceTokens.countTokens() > 1) {
			instance = instanceTokens.nextToken();
			//Remove the ")" at the end of the server name.
			server = instanceTokens.nextToken().replace(")", "");
		}
		else {
			//If only instance name was provided.
			//Note: There is no way to figure out the server name, so we'll try to get it from the instance name.
			//For MS SQL Server instance looks like: ServerName\InstanceName
			if (instanceName.indexOf("\\") == -1) {
				// This a single node sql instance name or oracle instance name, server can be any name for the logic tried below.
				instance = instanceName;
				// With no server part, the whole name, lowercased, is used as the server. Example:
				// "ORCL" gives server "orcl".
				server = instanceName.toLowerCase(Locale.ENGLISH);
			}
			else {
				// This is sql server instance name.
				instance = instanceName;
				// Example: "HOST\INST" gives server "host", while the instance stays "HOST\INST".
				server = instanceName.substring(0, instanceName.indexOf("\\")).toLowerCase(Locale.ENGLISH);
			}
		}
		
		instanceId = INSTANCE_ID_NOT_FOUND;
		try {
			//try to get the instance id matching the server name and instance name. In order to 
			//do so we need to create an instance of the i3 global params with the given server 
			//and instance.
			instanceId = GlobalParamsMgr.getParams(server, instance).getParam("instance-id");
		} catch (IllegalArgumentException iae) {
			//no instance matches the server and instance.
			//The instance is not an i3 instance :( - we'll not authenticate it.			
			RolesLogger.getLogger().fine("The instance " + instanceName + " is not part of i3");
			instanceId = INSTANCE_ID_NOT_FOUND;
		}
		
		return instanceId;
	}
			
	/**
	 * Checks if the given user has the permission to execute the given request.
	 * 
	 * @param userId the user id.
	 * @param guiRequestXML The requests's XML.
	 * @return a user permission result holding the permission to execute this request
	 */
	public UserRequestPermission checkPermission(String userId, Element guiRequestXML) {	
		// The product code is used both for the technology-level check and for choosing the
		// default error code in fallback results.
		String productParam = GlobalParamsMgr.getParams().getParam("product");
		
		String requestId = getRequestId(guiRequestXML);
		RolesLogger.getLogger().fine("Checking if the user " + userId + " has the " +
				"permission to execute the request " + requestId + " on the specified instance.");
		
		//Check if the permissions_config file had problems when parsing (then allow to run the request)
		if (m_requestsPermission == null) {
			RolesLogger.getLogger().warning("5500300", 
					null, new Object[] {m_permissionConfFile});			
			// The three-argument result keeps the default UNAUTHORIZED permission and carries the
			// product's default error code.
			return new UserRequestPermission(userId, requestId, productParam);
		}		
		
		//is this request configured in the permissions_config file
		RequestPermission requestPermission = null;
		if (requestId != null) {
			requestPermission = m_requestsPermission.get(requestId);
		}
		if (requestPermission == null) {
			RolesLogger.getLogger().fine("The request id is not specified in the request - the " +
					"request execution is permitted.");
			// Requests with no id, or with an id absent from the table, are authorised with a null
			// error code.
			return new UserRequestPermission(userId, requestId, UserRequestPermission.AUTHORIZED, null);
		}
		
		//check if there is a problem with the requestPermission (then allow to run the request
		//and give us a default effective access code).
		if(requestPermission.getRequestId() == null) {
			RolesLogger.getLogger().warning("5500301", 
					null, new Object[] {requestId});
			return new UserRequestPermission(userId, requestId, productParam);
		}
		
		//get the required permission type and permission operation for the request.
		String requiredPermission = requestPermission.getMinimalPermission();				
		// The minimal permission must read "type.operation". Example: "A.B" gives type "A" and
		// operation "B". With fewer than two tokens, nextToken throws NoSuchElementException,
		// which is not caught here. Extra tokens are ignored.
		StringTokenizer permissionTokens = new StringTokenizer(requiredPermission, ".");
		String permissionType = permissionTokens.nextToken();
		String permissionOperation = permissionTokens.nextToken();
		
		UserPermissionsManager manager = null;
		Permission permission;
		boolean permitted = false;
		try {
			manager = new UserPermissionsManager(userId);
			permission = PermissionsFactory.produce(permissionType, permissionOperation);
			
		} catch (PssInternalException e) {
			RolesLogger.getLogger().severe("5500303", 
					null, new Object[0], e);				
			return new UserRequestPermission(userId, requestId, productParam);
		}
		
		//Get the instance name(or resource id) for the given request
		String instanceId = getRequestInstance(guiRequestXML, requestPermission);
		
		// If no instance name was found, or the id is unknown and product checking is off,
		// permitted stays false. The request then falls through to the force-execution or
		// unauthorised result.
		try {
			//if the repository exists and the instance name was found in the request,
			//check if the user has permission on the instance tune by the request
			if (!instanceId.equals(INSTANCE_NAME_NOT_FOUND)) {
				//if the instance name was found
				if (!instanceId.equals(INSTANCE_ID_NOT_FOUND)) {
					RolesLogger.getLogger().fine("Checking permissions per instance.");
					
					//User has permission to touch this request instance.
					permitted = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, 
							instanceId, new Permission[] {permission});				
				}
				//if the repository doesn't contain the instance - check the product permission 
				//if the checkProductPermission flag is on
				else if (requestPermission.checkProductPermission()){					
					RolesLogger.getLogger().fine("Checking permissions per technology.");
					
					//User has permission to touch a request that is tunning a foreign instance, 
					//only if he has permission on the product.
					permitted = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, 
									productParam, new Permission[] {permission});
				}
			}
		}	
		catch (PssInternalException e) {				
			RolesLogger.getLogger().severe("5500303", 
					null, new Object[0], e);
			return new UserRequestPermission(userId, requestId, productParam);			
		}
		
		String isPermitted = "permitted";
		if(!permitted) {
			isPermitted = "not permitted";
		}
		RolesLogger.getLogger().fine(new StringBuilder().append("The request execution is ").append(isPermitted).append(". [")
												  .append("Permission Type: ").append(permissionType).append("; ")
												  .append("Permission Operation: ").append(permissionOperation).append("; ")
												  .append("User ID: ").append(userId).append("; ")
												  .append("Instance ID: ").append(instanceId).append("; ")
												  .append("Product: ").append(productParam).append("]").toString());
		
		//if the user is permitted to execute the request, the execution is permitted.
		//if he's not permitted, check the effective access code and the force execution flag to decide
		//if the request is permitted
		if (permitted) {
			return new UserRequestPermission(userId, requestId, 
					UserRequestPermission.AUTHORIZED, 
					requestPermission.getResourceId());
		}
		else {
			//check if we should let the request to run, although the user is not permitted.
			if (requestPermission.forceExecution()) {
				return new UserRequestPermission(userId, requestId, UserRequestPermission.FORCE_EXECUTION, 
						requestPermission.getResourceId());
			}
			//return a not permitted result with the request errorCodes
			else {
				return new UserRequestPermission(userId, requestId, UserRequestPermission.UNAUTHORIZED, 
						requestPermission.getResourceId());
			}
		}		
	}	
	
	/**
	 * Gets the user id that sent the request.
	 *  
	 * @param guiRequestsXML The GUI's XML request.
	 * @return the User Id.
	 */
	public String getUserId(Document guiRequestsXML) {
		Element root = guiRequestsXML.getRootElement();
		// Returns null when the root has no login-user-id child.
		return root.getChildText("login-user-id");
	}
	
	
	/**
	 * Gets the request ID from the request xml.
	 * 
	 * @param guiRequestXML The request's XML.
	 * @return The request ID.
	 */
	private String getRequestId(Element guiRequestXML) {
		// The db-request-id attribute takes precedence over the tuner elements.
		String requestId = guiRequestXML.getAttributeValue("db-request-id");

		// When request is performed by a TUNER, db-request-id is not set, but the following arguments are.
		if (requestId == null) {
			try {
				Element tunerElement = (Element) XPath.selectSingleNode(guiRequestXML, "tuner");
				if (tunerElement != null) {
					String requestNum = tunerElement.getChildText("request-num");
					String parsingType = tunerElement.getChildText("parsing-type");
	
					if ((requestNum != null) && (parsingType != null)) {
						// Example: request-num "12" and parsing-type "A" give the id "12A".
						requestId = requestNum + parsingType;
					}						
				}							
			}
			catch (JDOMException e) {
				// A null id makes checkPermission treat the request as unconfigured, so it is
				// authorised.
				return null;
			}
		}
		
		return requestId;
	}
}
