package com.sydalia.pulse.pulsefocal.action.mom;

/**
 * This class contains the configuration information of MOM connection.
 */
public class MomConfig {
	/**
	 * The path of MOM configuration saved in the Registry
	 */
	public final static String REGISTRY_PATH = "registry/products/alerts/mom/";
	/**
	 * Keys under REGISTRY_PATH followed by "global/". They are shared by every product and read
	 * once when the manager initializes.
	 */
	public final static String REGISTRY_GLOBAL_RULE_GUID = "rule-guid";
	public final static String REGISTRY_GLOBAL_REGISTRATION_TIMEOUT = "registration-timeout";
	public final static String REGISTRY_GLOBAL_INSERTION_TIMEOUT = "insertion-timeout";
	
	/**
	 * Keys under REGISTRY_PATH followed by the lower-cased product id and "/". For product
	 * "Alerts" the server key is registry/products/alerts/mom/alerts/server.
	 */
	public final static String REGISTRY_PRODUCT_FORWARDEE = "forwardee";
	public final static String REGISTRY_PRODUCT_SERVER = "server";
	public final static String REGISTRY_PRODUCT_SERVER_PORT = "port";
	public final static String REGISTRY_PRODUCT_SERVER_DOMAIN = "domain";
	public final static String REGISTRY_PRODUCT_USER_NAME = "user";
	public final static String REGISTRY_PRODUCT_USER_PASSWORD = "password";
	public final static String REGISTRY_PRODUCT_GUID = "guid";
	/**
	 * Stored as the decimal string of a MomStatus code, for example "1" for MOM_CONNECTED.
	 */
	public final static String REGISTRY_PRODUCT_STATUS = "status"; // Integer
	
	/**
	 * C'tor. Initializes all fields with empty defaults.
	 */
	public MomConfig() {
		// Every string field starts as "" rather than null, so equals, hashCode and toString can
		// call methods on them unless a setter is later given null.
		setForwardeeName("");
		setServerName("");
		// Same value as the manager's DEFAULT_PORT, which is used when the registry holds no port.
		setServerPort(1271);
		setServerDomain("");
		setUserName("");
		setUserPassword("");
		setGuid("");
		setRuleGuid("");
		// Timeouts are in seconds; the connector multiplies them by 1000 before handing them to
		// the SOAP stub.
		setInsertionTimeout(0);
		setRegistrationTimeout(0);
		setStatus(0);
	}
	
	/** the name of the server which has MOM client recorded */
	private String forwardeeName;
	
	/**
	 * 
	 * @return the name of the server which has MOM client recorded
	 */
	public String getForwardeeName() { return forwardeeName; }
	
	/**
	 * Set the name of the server which has MOM client recorded
	 */
	public void setForwardeeName(String newVal) { forwardeeName = newVal;	}
	
	/** The URL of the MOM machine */
	private String serverName;
	
	/**
	 * 
	 * @return the URL of the MOM machine
	 */
	public String getServerName() { return serverName; }
	
	/**
	 * Set the URL of the MOM machine
	 */
	public void setServerName(String newVal) { serverName = newVal;	}
	
	/** The port number of the MOM machine  */
	private int serverPort;
	
	/**
	 * 
	 * @return the port number of the MOM machine
	 */
	public int getServerPort() { return serverPort; }
	
	/**
	 * Set the port number of the MOM machine. This is an optional
	 * parameter. Default value is <code>1271</code>
	 */
	public void setServerPort(int newVal) { serverPort = newVal; }
	
	/** The Domain of the MOM server machine */
	private String serverDomain;
	
	/**
	 * 
	 * @return the Domain of the MOM server machine
	 */
	public String getServerDomain() { return serverDomain; }
	
	/**
	 * Set the Domain of the MOM server machine
	 */
	public void setServerDomain(String newVal) { serverDomain = newVal; }
	
	/** The user name to log in to the MOM machine */	
	private String userName;
	
	/**
	 * 
	 * @return the user name to log in to the MOM machine
	 */
	public String getUserName() { return userName; }
	
	/**
	 * Set the user name to log in to the MOM machine
	 */
	public void setUserName(String newVal) { userName = newVal; }
	
	/** The password to log in to the MOM machine */
	private String userPassword;
	
	/**
	 * 
	 * @return the password to log in to the MOM machine 
	 */
	public String getUserPassword() { return userPassword; }
	
	/**
	 * Set the password to log in to the MOM machine
	 */
	public void setUserPassword(String newVal) { userPassword = newVal; }
	
	/** The GUID of the MOM client to the specified MOM machine */
	private String guid;
	
	/**
	 * 
	 * @return the GUID of the MOM client to the specified MOM machine
 	 */
	public String getGuid() { return guid; }
	
	/**
	 * Set the GUID of the MOM client to the specified MOM machine
	 */
	public void setGuid(String newVal) { guid = newVal; }
	
	/** 
	 * The status of this MOM configuration. I.e. was the registration to MOM 
	 * succesful.
	 */
	private int status;
	
	/**
	 * The status of this MOM configuration. I.e. was the registration to MOM
	 * succesful. 
	 * 
	 * @return the status of this MOM configuration. I.e. was the registration
	 * to MOM successful.
	 */
	public int getStatus() { return status; }
	
	/**
	 * This method sets the status of this MOM configuration. I.e. was the 
	 * registration to MOM succesful.
	 */
	public void setStatus(int newVal) { status = newVal; }
	
	/** 
	 * The timeout in seconds of inserting an alert to MOM. 
	 * <code>Insert Alert</code> will attempts to insert an alert to MOM and
	 * will quit if it doesn't respond for this long.
	 */
	private long insertionTimeout;
	
	/**
	 * This method returns the timeout in seconds of inserting an alert to MOM. 
	 * <code>Insert Alert</code> will attempts to insert an alert to MOM and
	 * will quit if it doesn't respond for this long.
	 * 
	 * @return the timeout in seconds of inserting an alert to MOM
	 */
	public long getInsertionTimeout() { return insertionTimeout; }
	
	/**
	 * This method sets the timeout in seconds of inserting an alert to MOM. 
	 * <code>Insert Alert</code> will attempts to insert an alert to MOM and
	 * will quit if it doesn't respond for this long.
	 */	
	public void setInsertionTimeout (long newVal) { insertionTimeout = newVal; }
		
	/**
	 * The timeout in seconds of registering to MOM.
	 * <code>Configure MOM</code> will attempts to register to MOM and
	 * will quit if it doesn't respond for this long.
	 */
	private long registrationTimeout;
	
	/**
	 * This method returns the timeout in seconds of registering to MOM.
	 * <code>Configure MOM</code> will attempts to register to MOM and
	 * will quit if it doesn't respond for this long.
	 * 
	 * @return the timeout in seconds of registering to MOM
	 */
	public long getRegistrationTimeout() { return registrationTimeout; }
	
	/**
	 * This method sets the timeout in seconds of registering to MOM.
	 * <code>Configure MOM</code> will attempts to register to MOM and
	 * will quit if it doesn't respond for this long.
	 */
	public void setRegistrationTimeout(long newVal) {
		registrationTimeout = newVal;
	}
	
	/**
	 * The GUID of the MOM rule which will insert alarms from the web service
	 * to MOM.
	 */
	private String ruleGuid;
	
	/**
	 * This method returns the GUID of the MOM rule which will insert alarms
	 * from the web service to MOM.
	 * 
	 * @return the GUID of the MOM rule which will insert alarms from the web
	 * service to MOM
	 */
	public String getRuleGuid() { return ruleGuid; }
	
	/**
	 * This method sets the GUID of the MOM rule which will insert alarms
	 * from the web service to MOM.
	 */
	public void setRuleGuid(String newVal) { ruleGuid = newVal; }
	
	/**
	 * 
	 * @return a clone of this object
	 */
	public Object clone() { 
		// Copies all eleven fields, including guid and status. String fields are immutable, so
		// sharing the references is enough.
		MomConfig cloned = new MomConfig();	
		cloned.setForwardeeName (getForwardeeName());
		cloned.setServerName(getServerName());
		cloned.setServerPort(getServerPort());
		cloned.setServerDomain(getServerDomain());
		cloned.setUserName (getUserName());
		cloned.setUserPassword(getUserPassword());
		cloned.setGuid (getGuid());
		cloned.setRuleGuid(getRuleGuid());
		cloned.setInsertionTimeout(getInsertionTimeout());
		cloned.setRegistrationTimeout (getRegistrationTimeout());	
		cloned.setStatus(getStatus());
			
		return(cloned); 
	}
	
	/**
	 * Equality is defined as the serverName, serverPort, and userName are same.
	 * Note that User's password and MOM forwardee's name are NOT compared
	 * 
	 * @return boolean: true both equals is a MomConfig object and @see equality
	 * is maintained. Or false other wise
	 */
	public boolean equals(Object obj) {
		// A null argument fails instanceof and gives false. Domain, password, forwardee, guid,
		// status and timeouts are ignored, so a config differing only in those counts as equal.
		if (obj instanceof MomConfig) {
			MomConfig configB = (MomConfig)obj;
			if (getServerName().equals(configB.getServerName()) &&
					getServerPort() == configB.getServerPort() && 
					getUserName().equals(configB.getUserName()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @return the hashCode of concatenated 
	 * <code>{serverName}_{serverPort}_{userName}</code>
	 */
	public int hashCode() {
		// Built from the same three fields as equals, so equal configs hash alike. Server "mom1",
		// port 1271 and user "admin" hash the string "mom1_1271_admin".
		return (getServerName() + "_" + getServerPort() + "_" + getUserName()).
			hashCode();
	}
	
	/**
	 * 
	 * @return a string representation of this configuration object
	 */
	public String toString() {
		// The password is left out; this string is written into log messages by the manager and
		// the connector.
		return "Server: " + getServerName() + ":" + getServerPort() + "\n" +
			"User: " + getServerDomain()  + "\\" + getUserName() + "\n" + 
			"Forwardee name: " + getForwardeeName();
	}
}
