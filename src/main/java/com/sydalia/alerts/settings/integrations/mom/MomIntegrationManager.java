package com.sydalia.alerts.settings.integrations.mom;

import com.sydalia.alerts.settings.registry.AlertsMOMSettingsRegistry;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.shared.util.logger.Logger;

/**
 * This class is responsible for issuing register/unregister
 * requests to the MOM Server
 *
 */
public class MomIntegrationManager {

    /**
     * The lock guards both singleton creation and setRegistration, so a registration change cannot
     * overlap creation of the instance.
     */
    private static Logger logger = Utils.getLogger();
    private static Object lock = new Object();
    /**
     * The instance (singleton)
     */
    private static MomIntegrationManager m_instance = null;
    /**
     * The alerts settings for MOM connection
     */
    private AlertsMOMSettingsRegistry m_configuration = null;
    /**
     * The registration mechanism
     */
    private MomConnector m_connector;
    /**
     * The alerts registration status:
     * 1 - Successfully Registered
     * 0 - Never Registered / Reset
     * 1xx - MOM Communication Error
     * 2xx - Configuration Error
     * 3xx - MOM General Failure
     */
    private int m_registrationStatus;
    /**
     * The alerts insertion status:
     * 0 - Never inserted / Reset
     */
    private int m_insertionStatus;

    /**
     * Private constructor for Singleton
     *
     * @param productName Product name for default variable group
     */
    private MomIntegrationManager(String productName) {
        // silence commons-logging output of the SOAP client
        System.setProperty(
                "org.apache.commons.logging.Log",
                "org.apache.commons.logging.impl.NoOpLog");
        
        // Registration status and configuration are loaded from the alerts registry at
        // construction.
        this._init(productName);
    }

    /**
     * Gets (singleton) instance of the MomIntegrationManager.
     *
     * @param productName Product name for default variable group
     * @return The alerts instance
     */
    static public MomIntegrationManager getInstance(String productName) {
        //first locking
        if (m_instance == null) {
            // Only the first caller's productName is used. Later calls get the existing instance
            // and their argument is ignored.
            synchronized (lock) {
                //second locking for synchronization
                if (m_instance == null) {
                    m_instance = new MomIntegrationManager(productName);
                }
            }
        }

        return m_instance;
    }

    /**
     * Gets (singleton) instance (without initializing)
     */
    static public MomIntegrationManager getInstance() {
        // Returns null until getInstance(String) has been called once.
        return m_instance;
    }

    /**
     * Gets the current registration status
     *
     * @return The regsitration status:
     *      1 - Successfully Registered
     *      0 - Never Registered / Reset
     *      1xx - Communication
     *      2xx - Configuration
     *      3xx - General Failure
     */
    public int getRegistrationStatus() {
        return m_registrationStatus;
    }

    /**
     * Gets the current insertion status
     *
     * @return The insertion status:
     *      0 - Never Inserted / Reset
     */
    public int getInsertionStatus() {
        return m_insertionStatus;
    }

    /**
     * Gets the currently set MOM configuration, if not initialized return
     *        from the alerts registry.
     *
     * @return The current, or default, configuration
     */
    public AlertsMOMSettingsRegistry getConfiguration() {
        //if not initialized just return the default parameters
        if (m_registrationStatus == MomStatus.MOM_NONE) {
            // While the status is MOM_NONE, the registry's settings are returned, even though
            // m_configuration may be set.
            return AlertsRegistry.getMOMSettings();
        }

        //otherwise return current settings
        return m_configuration;
    }

    /**
     * Checks whether insertion can run based on registration status
     *
     * @return true if can run, otherwise false
     */
    public boolean canRunInsertion() {
        return this.getRegistrationStatus() == MomStatus.MOM_CONNECTED;
    }

    /**
     * Unregisters from old MOM Server, and registers to MOM Server with new parameters
     *
     * @param config The parsed and validated configuration parameters to register to MOM with
     * @return The new registration status
     */
    public int setRegistration(AlertsMOMSettingsRegistry config) {
        synchronized (lock) {
            //return old status as default return value
            int result = m_registrationStatus;

            //if same configuration already registered, return
            if (config.equals(m_configuration) && m_registrationStatus == MomStatus.MOM_CONNECTED) {
                // The same configuration is already connected, so no unregister or register
                // happens and 1 is returned.
                return result;
            }

            //unregister old connection if there is an existing one or not empty result
            if (m_configuration != null && m_registrationStatus != MomStatus.MOM_NONE) {
                //unregister
                logger.finer("Unregistering from old server: " + m_configuration);
                // A successful unregister returns MOM_CONNECTED, which is turned into MOM_NONE
                // below.
                result = m_connector.unregister(m_configuration);
                if (result != MomStatus.MOM_CONNECTED) {
                    //unregistering failed, keep the failure status
                    m_registrationStatus = result;
                } else {
                    m_registrationStatus = MomStatus.MOM_NONE;
                }
            }

            //register to new server
            logger.finer("Registering to new server: " + config);
            // Registration runs even if unregistering failed. Its result replaces any unregister
            // failure status.
            result = m_connector.register(config);
            // The status is written into the caller's configuration before it is cloned, so the
            // stored copy carries the status too.
            config.setStatus(result);
            if (result != MomStatus.MOM_CONNECTED) {
                logger.warning("1002934", "Unable to register Inform Alerts to the MOM server.\n" +
                        "For details, refer to the Inform Alerts FocalPoint log files. ", new Object[0]);
            }
            // A failure code is kept as it is, for example 201 for a duplicate forwardee.
            // canRunInsertion is true only for 1.
            m_registrationStatus = result;
            //always reset insertion status on a changed registration
            m_insertionStatus = MomStatus.MOM_NONE;

            //keep current configuration
            m_configuration = (AlertsMOMSettingsRegistry) config.clone();

            //return result
            return result;
        }
    }

    /**
     * Inner initialization function, initializes inner variables
     *
     * @param product Product name for variable groups
     */
    private void _init(String product) {
        //get from the alerts registry
        AlertsMOMSettingsRegistry configuration = AlertsRegistry.getMOMSettings();

        //save to members
        m_connector = new MomConnector(configuration);
        // The status comes from the registry, so a stored 1 counts as connected at startup without
        // registering again.
        m_registrationStatus = configuration.getStatus();
        m_insertionStatus = MomStatus.MOM_NONE;
        // A clone is stored rather than the registry instance itself.
        m_configuration = (AlertsMOMSettingsRegistry) configuration.clone();

        logger.finer("MomIntegrationManager was initialized with configuration " +
                configuration + "\n" +
                "Registration status:  " + m_registrationStatus);
    }
}
