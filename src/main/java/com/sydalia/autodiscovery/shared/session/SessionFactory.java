package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory implementation to create a new session <br>
 * The factory tries the sessions available for the host in order and
 * uses the first one that connects. The chosen session type is saved
 * in {@link HostsTransportCache}.
 * 
 */
public class SessionFactory {

	/**
	 * This path is relative to the process working directory.
	 */
	private static final String DEFAULT_CONFIG_FILE = "./sessionConfiguration.xml";
	/**
	 * This is a path inside the registry, not on the local file system.
	 */
	private static final String DEFAULT_REGISTRY_CONFIG_FILE = "/registry/products/auto-discovery/sessionConfiguration.xml";

	/**
	 * Get an instance of the factory
	 * @param configurationFileName - the configuration file name of the session Configuration.xml
	 */
	public static SessionFactory getInstance(String configurationFileName){
		return getFactoryInstance(configurationFileName,false);
	}
	/**
	 * Use this method to get the Session Factory using the default expected session configuration file ({@link SessionFactory#DEFAULT_CONFIG_FILE})
	 * @return the SessionFactory
	 */
	public static SessionFactory getInstance(){
		return getFactoryInstance(DEFAULT_CONFIG_FILE, false);
	}
	/**
	 * Getting {@link SessionFactory} Instance reading config file from
	 * i3 registry
	 * The method is expected to receive the registry file path
	 * in format "/registry/products/auto-discovery/sessionConfiguration.xml"
	 * @param configurationFileName the registry configuration file name
	 * @return the {@link SessionFactory}
	 */
	public static SessionFactory getInstanceByi3RegistryConfig(String configurationFileName){
		return getFactoryInstance(configurationFileName,true);
	}
	
	/**
	 * Getting {@link SessionFactory} Instance reading config file from
	 * i3 registry root host 
	 * @return the {@link SessionFactory}
	 */
	public static SessionFactory getInstanceByi3RegistryConfig(){
		return getInstanceByi3RegistryConfig(DEFAULT_REGISTRY_CONFIG_FILE);
	}
	
	
	/**
	 * private method to get the instance based on configuration 
	 * @param configurationFileName the configuration file name
	 * @return the session factory for this configuration
	 */
	private static synchronized SessionFactory getFactoryInstance(String configurationFileName, boolean fromRegistry) {
		// The suffix keeps a file and a registry configuration with the same name as separate
		// factories. For example, the default file gives the key
		// "./sessionConfiguration.xml_File".
		String factoriesKey = fromRegistry?configurationFileName+"_Registry":configurationFileName+"_File";
		//use key as configuration file on local machine, comparing to registry that consists of the absolute path
		SessionFactory sessionFactory = m_factoriesConfigMap.get(factoriesKey); 
		// Each key gets one factory whose configuration is loaded once. Later calls with the same
		// key reuse it without rereading the file, and the method is synchronized because the map
		// is a shared HashMap.
		if (sessionFactory == null) {
			SessionConfig configuration = new SessionConfig(configurationFileName,fromRegistry); // load configuration
																		  // file
		
			sessionFactory = new SessionFactory(configuration);
			m_factoriesConfigMap.put(factoriesKey, sessionFactory);
		}
		return sessionFactory;
	}
	
	public SessionConfig getSessionConfig() {
		return m_sessionConfig;
	}

	/**
	 * 
	 * @param hostName
	 *            - host name of discovered server
	 * @param userName -
	 *            user name to login to the server
	 * @param password -
	 *            the login password given in un-encrypted form
	 * @throws com.sydalia.autodiscovery.shared.SessionException 
	 */
	public Session getSession(String hostName, String osType ,String userName, String password) throws SessionException{
		return 	getSession(hostName, osType ,userName, password,false);	
	}
	/**
	 * Create connection according to the server in the configuration file by default all server listed there are ordered
	 * according to propriety.
	 * 
	 * @param hostName
	 *            - host name of discovered server
	 * @param userName
	 *            - user name to login to the server
	 * @param password
	 *            - the login password given in un-encrypted form
	 * 
	 */	
	public Session getSession(String hostName, String osType , String userName, String password, boolean enforceSecuredSession) throws SessionException {
		return getSession(null, hostName, osType ,userName, password,enforceSecuredSession);
	}
	
	/**
	 * Create a session to the given host
	 * 
	 * @param serverId
	 *            - the server ID as registered in EVM - may be null if we are
	 *            talking about ad-hoc session to be created (not linked to any
	 *            server)
	 * @param hostName
	 *            - host name of discovered server
	 * @param userName -
	 *            user name to login to the server
	 * @param password -
	 *            the login password given in un-encrypted form
	 * @throws com.sydalia.autodiscovery.shared.SessionException 
	 */
	public Session getSession(Integer serverId, String hostName, String osType , String userName, String password, boolean enforceSecuredSession) throws SessionException{
		ConnectionProperties connectionProperties = new ConnectionProperties(serverId, hostName, osType ,userName, password,enforceSecuredSession);
		return getSession(connectionProperties);
	}
		

	/**
	 * Create a session according to the given connection properties
	 * 
	 * @param connectionProperties
	 *            the properties of this connection
	 * @return Session object
	 * @throws com.sydalia.autodiscovery.shared.SessionException 
	 */
	public Session getSession(ConnectionProperties connectionProperties) throws SessionException {
		Session session = null;
		Throwable sessionCreationThrowable = null;
		
		String operatingSystem = connectionProperties.getHostOSType();
		if(operatingSystem != null)
		{
			boolean enforceSecuredSession = connectionProperties.getEnforceSecuredSession();
			// The order of this list is the order in which session types are tried, and the first
			// one to connect wins.
			List<String> serversList = m_sessionConfig.getAvailableSessions(connectionProperties.getHostOSType(), connectionProperties.getServerId(), connectionProperties.getHostName(), enforceSecuredSession);
			for (int k = 0; k < serversList.size(); k++) {
				ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "Starting to create " + "session: " + serversList.get(k) + " on host:" + connectionProperties.getHostName(), null);
				
				// Every attempt gets its own clone because session constructors change the
				// properties, for example by filling in the port and timeout. Creation is outside
				// the try, so a reflection failure ends the loop at once without trying the next
				// type.
				session = createSessionObject(serversList.get(k), (ConnectionProperties) connectionProperties.clone());
				try {
					session.connectAndLogin();
					// This is cleared on success so the final check cannot report an earlier
					// attempt's failure.
					sessionCreationThrowable = null;
					break; // if we completed creating the session we are done and
						   // no need to continue and try more servers
				} catch (Throwable e) {
					sessionCreationThrowable = e;
					ADLogger.sharedlogger.log(Level.CONFIG, "1005009", new Object[] { session }, e); // not severe as we might try other servers
																						  // or default
					if (session != null)
						session.close();
					session = null;
					// If the host cannot be resolved, no other session type can reach it, so the
					// loop stops.
					if (e.getCause() instanceof UnknownHostException)
						break;
					// A login failure is rethrown as is rather than wrapped, and no further
					// session types are tried.
					if( e instanceof SessionException && ((SessionException)e).getExceptionStatus() == ITLException.LOGIN_PROBLEM)
						throw (SessionException) e;
				}
			}
			// The session is null when the list is empty or every attempt failed. The cause is the
			// last failure, or null for an empty list.
			if (session == null) {
				ADLogger.sharedlogger.log(Level.SEVERE, "1005021", new Object[] { connectionProperties.getHostName() });
				throw new SessionException("Unable to create session to remote host:" + connectionProperties.getHostName() + ". Check the trace log file", ITLException.CREATE_SESSION_PROBLEM,
						sessionCreationThrowable);
			}
			if (ADLogger.finerActive(ADLogger.sharedlogger))
				ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "SessionFactory has created " + "session:" + session.getSessionType() + " to host:" + connectionProperties.getHostName(), null);
			//After a session is created, save it in cache.
			HostsTransportCache.setChosenSessionForHost(session.getConnectionProperties().getServerId(), session.getConnectionProperties().getHostName(), session.getClass().getName());
			
			
		}
		else {
			// Without an OS type no session list can be chosen, so the call fails before any
			// attempt is made.
			Object[] resourceArgs = {connectionProperties.getHostName()};
			ADLogger.sharedlogger.log(Level.SEVERE, "1005060", resourceArgs);
			throw new SessionException("1005060", resourceArgs, ITLException.CREATE_SESSION_PROBLEM);
			
		}
		return session;
	}

	
	/**
	 * Actually create the session object according to the session type
	 */
	private Session createSessionObject(String sessionName, ConnectionProperties connectionProperties) throws SessionException {
		Class<?>[] paramClassArray = {ConnectionProperties.class, SessionConfig.class};
		Object[] paramArray = {connectionProperties, m_sessionConfig };
		return (Session) createObject(sessionName, paramClassArray, paramArray );
	}

	/**
	 * Generic create object - use this method if you want to create other types of objects
	 * @throws SessionException 
	 */
	public Object createObject(String className, Class<?>[] paramClassArray, Object[] paramArray ) throws SessionException{
		Object result = null;
		try {
			Class<?> classToCreate = Class.forName(className);
			// getDeclaredConstructor also finds non-public constructors, such as the protected one
			// in SSHSessionWindows. The parameter types must match exactly.
			Constructor<?> constructor = classToCreate.getDeclaredConstructor(paramClassArray);
			result = createObject(constructor, paramArray);
		} catch (ClassNotFoundException e) {
			throw new SessionException("Class not found exception trying to load class:"+className, ITLException.GENERAL_PROBLEM, e);
		} catch (NoSuchMethodException e) {
			throw new SessionException("Constructor method was not found when creating constructor for class:"+className, ITLException.GENERAL_PROBLEM, e);
		}
		return result;
	}	

	/**
	 * Create a new object based on a given constructor
	 * @param constructor to use to create the objects, one should make sure it is the same class
	 * he expect to get
	 * @param paramArray the arguments that will be passed into the class constructor
	 * @return the object that was created
	 * @throws SessionException
	 */
	public Object createObject(Constructor<?> constructor, Object[] paramArray ) throws SessionException{
		Object result = null;
		try {
			// A constructor that throws, for example a SessionException from a session
			// constructor, arrives here wrapped in InvocationTargetException. It is wrapped again
			// as the cause.
			result = constructor.newInstance(paramArray);
		} catch (InstantiationException e) {
			throw new SessionException("Unable to instantiate new object", ITLException.CREATE_SESSION_PROBLEM, e);
		} catch (IllegalAccessException e) {
			throw new SessionException("Unable to instantiate new object due to IllegalAccessException", ITLException.CREATE_SESSION_PROBLEM, e);
		} catch (IllegalArgumentException e) {
			throw new SessionException("Unable to instantiate new object due to IllegalArgumentException", ITLException.CREATE_SESSION_PROBLEM, e);
		} catch (InvocationTargetException e) {
			throw new SessionException("Unable to instantiate new object due to InvocationTargetException", ITLException.CREATE_SESSION_PROBLEM, e);
		}
		return result;
	}

	
 /**
  * Get {@link SSHSessionWindows} By sending necessary parameter.
  * @param serverId the server id
  * @param hostName the host name or ip address 
  * @param userName the user name
  * @param password the password
  * @return SSHSessionWindows
  * @throws SessionException
  */
	public SSHSessionWindows getSSHSessionWindows(Integer serverId, String hostName, String userName, String password) throws SessionException {
		// This skips the configured session list and the retry loop and always builds an SSH
		// session. The result is not recorded in HostsTransportCache.
		ConnectionProperties connectionProperties = new ConnectionProperties(serverId, hostName, Session.WINDOWS_OS, userName, password);
		SSHSessionWindows session = new SSHSessionWindows(connectionProperties, m_sessionConfig);
		session.connectAndLogin();
		return session;
	}
	
	 /**
	  * Get {@link SSHSessionWindows} By sending necessary parameter.
	  * @param hostName the host name or ip address 
	  * @param userName the user name
	  * @param password the password
	  * @return SSHSessionWindows
	  * @throws SessionException
	  */
	public SSHSessionWindows getSSHSessionWindows( String hostName, String userName, String password) throws SessionException {
		return  getSSHSessionWindows(null, hostName, userName, password);
	}
	
	/**
	 * Data members
	 */
	private static Map<String, SessionFactory> m_factoriesConfigMap = new HashMap<String, SessionFactory>(); // factories map, identify factory by it's configuration file
	private SessionConfig m_sessionConfig;

	/**
	 * @param sessionConfig
	 *            session configuration
	 */
	private SessionFactory(SessionConfig sessionConfig) {
		m_sessionConfig = sessionConfig;
	}

	
}
