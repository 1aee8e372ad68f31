package com.sydalia.pulse.pulsefocal.action.mom;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Calendar;

import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsert;

/**
 * This manager is a singleton class which handles the registration of a
 * product to a MOM server and the insertion of alerts to it.
 * It keeps the current MOM configuration, saves it in the registry and uses
 * a MomConnector for talking to the MOM web service.
 *
 *<p><h3>Important note on threading - </h3>
 * Changes of the registration and insertion of alerts are synchronized on a
 * single static lock.
 */
public class MomIntegrationManager {

	///////////////////////////////////////////////////////////////
	// Members declaration
	///////////////////////////////////////////////////////////////

	/** Default MOM web service port */
	private static int DEFAULT_PORT = 1271;

	/** The Logger */
	private static LogServices rLogger = FocalController.rLogger;

	/** The internal singleton instance reference */
	private static MomIntegrationManager m_instance = null;

	/** Used for locking this manager. See class javadoc for further information */
	private static Object lock = new Object();
	///////////////////////////////////////////////////////////////

	/** The manager's MOM configuration */
	private MomConfig m_configuration = null;

	/** The interface used for communicating with MOM */
	private MomConnector m_connector = null;

	/** Flag of in use registration status */
	private int m_registrationStatus = MomStatus.MOM_NONE;

	/** Flag of in use insertion status */
	private int m_insertionStatus = MomStatus.MOM_NONE;

	/** The name of the product which we are using here */
	private String m_product_id;

	/** C'tor. Initializes the manager for the given product */
	private MomIntegrationManager(String productName) {
		// disable apache commons logging used by Axis
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
		// The property is set before any Axis class is used by this manager, so Axis picks up the
		// no-op logger.
		_init(productName);
	}

    /**
     * This function will return the static, initialized instance of this class.
     * If the class is not initialized yet, an object will be created
     * @param productName
     * 		product name
     * @return the registered MomIntegrationManager
     */
    public static MomIntegrationManager getInstance(String productName) {
    	// The product name counts only on the first call; later calls with another name still get
    	// the first instance.
    	if (m_instance == null) {
    		synchronized (lock) {
    			if (m_instance == null) {
        			m_instance = new MomIntegrationManager(productName);
        		}
    		}
    	}

        return m_instance;
    }

    /**
     * This function will return the static, initialized instance of this class.
     * @return the registered MomIntegrationManager
     */
    public static MomIntegrationManager getInstance() {
        // Returns null until getInstance(String) has run.
        return m_instance;
    }

	/**
	 * This method returns the registration status of this MOM configuration.
	 *
	 * @return the registration status MomStatus.X
	 */
	public int getRegistrationStatus() {
		// Don't synchronize here since getStatus is called also from
		// synchronize block.
		return m_registrationStatus;
	}

	/**
	 * This method returns the internal status of this MomIntegrationManager,
	 * see MomStatus.
	 *
	 * @return the internal status of this MomIntegrationManager
	 */
	public int getInsertionStatus() {
		return m_insertionStatus;
	}

	/**
	 * This method retrieves the current MomConfig configuration
	 * object of the MomIntegrationManager, or an empty configuration if
	 * the registration status is NONE.
	 *
	 * @return the configuration object the MomIntegrationManager is working
	 * currently with
	 */
	public MomConfig getConfiguration() {

		// If registration fail status is NONE then probably the configuration
		// is empty.
		if (m_registrationStatus == MomStatus.MOM_NONE) {
			// A fresh empty config, not the stored one, whenever the registration status is NONE.
			return new MomConfig();
		}

		// registration failed but a configuration exists. Return it.
		else {
			// The live reference; changes made by a caller alter the manager's own configuration.
			return m_configuration;
		}
	}

	/**
	 * This method checks if the manager can handle insert alerts to MOM.
	 * The criterion for that is that we registered to the MOM server
	 * successfully.
	 *
	 * @return a flag indicating if the manager can handle connector related
	 * transactions, such as inserting an alarm
	 */
	public boolean canRunInsertion() {
		// Don't synchronize here since lock is called also from synchronize
		// block and sync. does not apply here
		return getRegistrationStatus() == MomStatus.MOM_CONNECTED;
	}

	/**
	 * This method sets new registration to MOM server.<br>
	 * The procedure for doing that is first unregister from the already registered
	 * servers - irraspective of success/fail.<br>
	 * Then register to the given new server and save the configuration in
	 * the registry together with the registration status.<br>
	 * @see unregister
	 * @see register
	 * @see saveConfigurationInRegistry
	 *
	 * @return the registration status.
	 * Note that a server unregistration could be succeeded but registration to
	 * the new server fail
	 */
	public int setRegistration(MomConfig config) {
		synchronized (lock) {
            // If the given configuration is equal to the one already used > Return
            int result = m_registrationStatus;
            // equals compares only server, port and user. A call changing just the password,
            // domain or forwardee while connected returns here without re-registering.
            if (m_registrationStatus == MomStatus.MOM_CONNECTED &&
                config != null && config.equals(m_configuration)) {

                return m_registrationStatus;
            }
            // Unregister from old servers
            if (m_configuration != null && m_registrationStatus !=
            	MomStatus.MOM_NONE) {
    			// Any status other than NONE, failures included, triggers an unregister attempt on
    			// the old server.
    			rLogger.finer("3590027: Unregistering from old server: " +
    				m_configuration);
    			result = m_connector.unregister(m_configuration);
    			// unregister failed. set fail status
    			if (result != MomStatus.MOM_CONNECTED) {
    				// This failure status stays only when config is null; otherwise the
    				// registration result below replaces it.
    				m_registrationStatus = result;
    			}

    			// unregsiter succeeded. reset status to null
    			else {
    				m_registrationStatus = MomStatus.MOM_NONE;
    			}
            }

            // Register to new server.
            // Note: If the given config info is null, skip registration
            if (config != null) {
    			rLogger.finer("3590028: Registering to new server: " +
    				config);

    			// Get back the original given forwardee name
    			config.setForwardeeName(m_configuration.getForwardeeName());

    			result = m_connector.register(config);
    			// Set before saving so the registry records the outcome of this attempt.
    			config.setStatus(result);

    			if (result != MomStatus.MOM_CONNECTED) {
    				rLogger.log(LogServices.WARNING, "3590034");
    			}

    			// Saved even when registration failed; in that case the GUID key is written as "".
    			saveConfigurationInRegistry(config);
    			m_registrationStatus = result;
    			m_insertionStatus = MomStatus.MOM_NONE;
    			// A copy, so later changes by the caller to config do not alter the manager's
    			// state.
    			m_configuration = (MomConfig) config.clone();
            }

    		// With a null config this is the unregister result, or the previous status when
    		// nothing was unregistered.
    		return result;
		}
	}

	/**
	 * This method sets the configuration used by the MomIntegrationManager.
	 * The new configuration is allso saved in the Registry.
	 *
	 * This method does NOT assume any previous or future registration status
	 * and should not be used! Othen functions should be used for changing
	 * configuration. E.g <code>setRegistration</code>.
	 *
	 *@see setRegistration
	 *@see saveConfigurationInRegistry
	 *
	 * @param config the MOM configuration to set
	 */
	public void setConfiguration(MomConfig config) {
		// The status is taken from the config as given; no call is made to the server.
		m_registrationStatus = config.getStatus();
		m_insertionStatus = MomStatus.MOM_NONE;
		m_configuration = config;

		// Set the connector's configuration
		m_connector.setParameters(config);

		// Keep the configuration in the registry
		saveConfigurationInRegistry(config);
	}

	/**
	 * This method saves a MOM configuration in the registry for later usage.
	 * This includes all the configuration fields among them GUID and status.
	 * The values are saved under REGISTRY_PATH followed by the product id.
	 *
	 * @see setProductRegistryParam
	 * @see REGISTRY_PATH
	 *
	 * @param config the MOM configuration
	 */
	private void saveConfigurationInRegistry (MomConfig config) {
		// Java monitors are reentrant, so taking the lock again from inside setRegistration is
		// allowed.
		synchronized (lock) {
			setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_SERVER,
	                         config.getServerName());
	    	setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_SERVER_PORT,
	    			String.valueOf(config.getServerPort()));
	    	setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_SERVER_DOMAIN,
	                         config.getServerDomain());
	    	setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_USER_NAME,
	                         config.getUserName());
	    	setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_USER_PASSWORD,
	                         config.getUserPassword());
	    	setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_STATUS,
	    			String.valueOf(config.getStatus()));
	    	// String.valueOf turns a null forwardee name into the text "null".
	    	setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_FORWARDEE,
	    			String.valueOf(config.getForwardeeName()));

	    	// Keep the GUID only when registered
	    	if (config.getStatus() == MomStatus.MOM_CONNECTED) {
	    		setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_GUID,
	    			config.getGuid());
	    	}
	    	else {
	    		setProductRegistryParam (MomConfig.REGISTRY_PRODUCT_GUID,"");
	    	}
		}
	}

	/**
	 * This method uses the MomConnector for inserting an alarm to MOM.
	 * The needed synchronization is made here.
	 * If the MomIntegrationManager is not registered - nothing is inserted and
	 * the insertion status is reset to NONE.
	 * If not -
	 * The manager forces some values to the Alarm from its configuration before
	 * inserting an alarm - i.e. - Forwadee id.
	 *
	 * @param alertInsert		An AlertInsert object, ref: MOM docs
	 *
	 * @return the new internal status.
	 */
	public int insertAlert(AlertInsert alertInsert) {
		synchronized (lock) {

			// Check if we can run insertion to MOM
			// if not - do nothing
			if (!canRunInsertion()) {
				if (rLogger.finerActive()) {
					rLogger.finer("3590033: InsertAlert was not performed " +
						"because Alerts is not registered properly to MOM.");
				}
				// Reset so a later successful insertion after re-registration is not reported as a
				// recovery.
				m_insertionStatus = MomStatus.MOM_NONE;
				return m_insertionStatus;
			}

			// Perform safety check. If the given alert or current configuration
			// are null, do nothing.
			if (alertInsert == null || m_configuration == null) {
				if (rLogger.finerActive()) {
					rLogger.finer("3590033: InsertAlert was not performed because" +
						" one of the parameters was null.");
				}

				// The insertion status is left unchanged here.
				return m_insertionStatus;
			}

			// Overriding details that the configuration has better knowledge about
			alertInsert.setOwnerName(m_configuration.getForwardeeName());
			alertInsert.setComputerDomain(m_configuration.getServerDomain());
			// The raise time is the moment of sending, not when the caller built the alert.
			alertInsert.setTimeRaised(Calendar.getInstance());

			// take results
			int status = m_connector.insertAlert(m_configuration, alertInsert);

			// Logs only on changes. Recovery from a failure is INFO, and each change into a
			// failure is WARNING, so a repeated identical failure is logged once. Going from NONE
			// to connected logs nothing.
			if (status != m_insertionStatus) {
				if (status == MomStatus.MOM_CONNECTED &&
					m_insertionStatus != MomStatus.MOM_NONE) {
					rLogger.log(LogServices.INFO, "3590025" );
				}

				if (status != MomStatus.MOM_CONNECTED) {
					rLogger.log(LogServices.WARNING, "3590026" );
				}
			}
			m_insertionStatus = status;
			return m_insertionStatus;
		}
	}

	/**
	 * This method sets to the registry some configuration parameter of the
	 * MOM.<p>
	 * It simply sets a key value in the registry
	 * (@see Util#setExternalParam)
	 * with path <b>REGISTRY_PATH</b> followed by the product id
	 * and the given <param> and <value>
	 * <p>Note: In case of any Pulse exception, we just log it and don't
	 * halt the process.
	 *
	 * @param tag		A String with sub registry path
	 * @param value	A String with the value to be set
	 */
	private void setProductRegistryParam(String tag, String value) {

		// For product id "alerts" and tag "server" the key is
		// registry/products/alerts/mom/alerts/server.
		String path = MomConfig.REGISTRY_PATH +
	    	m_product_id + "/";
    	// A failed write is logged, not thrown, so a save carries on with the remaining keys.
    	try { Util.setExternalParam(path , tag, value); } catch(PssException pssEx) {
    		rLogger.log(LogServices.WARNING, "3590038", pssEx);
    		if (rLogger.finerActive()) {
    			rLogger.finer("3590038: Failed setting key " + path + tag +
    			          " to value " + value + ".");
    		}
    	}
	}

    /**
     * This private method initializes all class members.
     * The connection to MOM web service is not established here.
     * @param product
     * 		product name
     */
    private void _init(String product) {
    	// Lower-cased so that "Alerts" and "alerts" share one registry path.
    	m_product_id = EnhancedString.lower(product);

    	String globalPath = MomConfig.REGISTRY_PATH + "global/";
    	String path = MomConfig.REGISTRY_PATH + m_product_id + "/";

    	MomConfig configuration = new MomConfig();
    	configuration.setServerName(Util.getExternalParam(path,
        	MomConfig.REGISTRY_PRODUCT_SERVER, ""));
    	configuration.setForwardeeName(Util.getExternalParam(path,
   			MomConfig.REGISTRY_PRODUCT_FORWARDEE, ""));
    	configuration.setServerDomain(Util.getExternalParam(path,
        	MomConfig.REGISTRY_PRODUCT_SERVER_DOMAIN, ""));
    	// A missing port falls back to 1271.
    	configuration.setServerPort(Util.getExternalIntParam(path,
           	MomConfig.REGISTRY_PRODUCT_SERVER_PORT,DEFAULT_PORT));
    	configuration.setUserName(Util.getExternalParam(path,
            MomConfig.REGISTRY_PRODUCT_USER_NAME, ""));
    	configuration.setUserPassword(Util.getExternalParam(path,
            MomConfig.REGISTRY_PRODUCT_USER_PASSWORD, ""));
    	// The status is restored from the registry, so a product saved as connected starts
    	// connected without contacting the server.
    	configuration.setStatus(Util.getExternalIntParam(path,
    		MomConfig.REGISTRY_PRODUCT_STATUS,MomStatus.MOM_NONE));
    	configuration.setGuid(Util.getExternalParam(path,
   			MomConfig.REGISTRY_PRODUCT_GUID,""));

    	// Global rules are taken from the global path
    	configuration.setRuleGuid(Util.getExternalParam(globalPath,
    		MomConfig.REGISTRY_GLOBAL_RULE_GUID,""));
    	// Timeouts are in seconds; a missing value gives 0.
    	configuration.setInsertionTimeout(Util.getExternalIntParam(globalPath,
    		MomConfig.REGISTRY_GLOBAL_INSERTION_TIMEOUT,0));
		configuration.setRegistrationTimeout(Util.getExternalIntParam(globalPath,
			MomConfig.REGISTRY_GLOBAL_REGISTRATION_TIMEOUT,0));

    	// The connector gets only the rule GUID and timeouts. The GUID read above is not passed
    	// on, so until register runs, unregister sees an empty GUID and makes no server call.
    	m_connector = new MomConnector(configuration);
        m_registrationStatus = configuration.getStatus();
        m_insertionStatus = MomStatus.MOM_NONE;
        m_configuration = configuration;

        if (rLogger.finerActive()) {
            rLogger.finer("3590032: MomIntegrationManager was initialized" +
                  " with configuration " + configuration +
                  "\nRegistration status:  " + m_registrationStatus);
        }
    }
}
