package com.sydalia.alerts.settings.integrations.mom;

import com.sydalia.alerts.settings.registry.AlertsMOMSettingsRegistry;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2Locator;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2Soap;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2SoapStub;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ForwardeeInfo;

/**
 * SOAP client for the MOM 2005 connector service. It registers this product as a forwardee and
 * keeps the GUID returned by setup.
 */
public class MomConnector {

    /**
     * Url after port
     */
    private static final String MOM_2005_URL = "/connectorserviceV2.asmx";
    /**
     * Registration GUID is stored here
     */
    private String guid = null;
    /**
     * MOM connector is in this variable
     */
    private ConnectorServiceV2Soap soap = null;
    /**
     * Alerts logger 
     */
    private static Logger logger = Utils.getLogger();
    /**
     * Timeout in seconds. It is multiplied by 1000 because the stub takes milliseconds, so 30
     * becomes 30000.
     */
    private long registrationTimeout;
    
    public MomConnector(AlertsMOMSettingsRegistry config) {
        setParameters(config);
        this.guid = config.getGuid();
    }
    
    /**
     * Only the timeout is refreshed here. The GUID stays as it was.
     */
    public void setParameters(AlertsMOMSettingsRegistry config) {
        this.registrationTimeout = config.getRegistrationTimeout();
    }



    /**
     * Gets the registration GUID
     * 
     * @return The guid retrieve from MOM
     */
    public String getGuid() {
        // A null GUID is reported as the empty string, so callers test against a single value.
        if (guid == null) {
            return "";
        }
        return guid;
    }

    /**
     * Tries to unregister from MOM-2005 Server
     *
     * @return The status:
     *        1 - Unregistered,  0 - Not registered,  1xx - Communication failure,
     *        2xx - Configuration failure,  3xx - General failure.
     */
    int unregister(AlertsMOMSettingsRegistry config) {
        //check if already got a guid,
        //no guid means no registration
        if (this.getGuid() == "") {
            logger.finer("Inform Alerts can't unregister because GUID is empty.");
            return MomStatus.MOM_NONE;
        }

        logger.finer("Inform Alerts is trying to unregister from:\n " + config);

        //initialize communication
        boolean initSuccess = this._initConnection(config);
        if (!initSuccess) {
            logger.severe("1002900", null);
            return MomStatus.MOM_GENERAL_FAILURE;
        }

        try {
            //set timeout after we have the connection
        	ConnectorServiceV2SoapStub portStub = (ConnectorServiceV2SoapStub)soap;
        	// The stub exists only after _initConnection, so the timeout can only be set after
        	// that call.
        	portStub.setTimeout((int) (this.registrationTimeout * 1000));
        	
            //try unregistering            
            soap.uninitialize(this.guid, new String[]{"NewAlerts"});
            soap.cleanup(this.guid);
            config.setGuid("");
            
        } catch (AxisFault af) {
            //communication failure
            logger.config("1002904", "", new Object[]{af.getMessage()}, af);
            
            // AxisFault is caught before RemoteException because it is a subclass. The fault's
            // reason text decides the status code.
            return this._analyzeAxisFault(af);
        } catch (RemoteException re) {
            //other communication failure
            logger.warning("1002904", "", new Object[]{re.getMessage()}, re);
            return MomStatus.MOM_SOAP_FAULT;
        }

        //all is well, unregistered succesfully
        logger.finer("Inform Alerts has unregistered succesfully.");
        // Success returns MOM_CONNECTED (1), the same code register uses. The caller maps this
        // value to MOM_NONE after an unregister.
        return MomStatus.MOM_CONNECTED;
    }

    /**
     * Tries to register to the MOM-2005 Server with the provided parameters
     *
     * @param config The configuration parameters
     * @return The registration status:
     *        1 - Registered,  1xx - Communication failure,
     *        2xx - Configuration failure,  3xx - General failure.
     */
    int register(AlertsMOMSettingsRegistry config) {
        logger.finer("Inform Alerts is trying to register to MOM Server:\n " + config);

        //initialize communication
        boolean initSuccess = this._initConnection(config);
        if (!initSuccess) {
            logger.warning("1002900", null);
            return MomStatus.MOM_GENERAL_FAILURE;
        }

        try {
            //set timeout after we have the connection
        	ConnectorServiceV2SoapStub portStub = (ConnectorServiceV2SoapStub)soap;
        	portStub.setTimeout((int) (this.registrationTimeout * 1000));
            
            
            //try registering
            ForwardeeInfo forwardeeInfo = new ForwardeeInfo();
            forwardeeInfo.setForwardeeName(config.getForwardeeName());
            // The stored GUID is cleared before setup, so any failure below leaves it empty rather
            // than holding the old value.
            config.setGuid("");
            this.guid = soap.setup(forwardeeInfo);
            soap.initialize(this.guid, new String[]{"NewAlerts", "UpdatedAlerts"});
        	// The configuration gets the GUID only after both setup and initialize succeed.
        	// this.guid is already set once setup returns.
        	config.setGuid(this.guid);
        } catch (AxisFault af) {
            //communication failure
            logger.config("1002909", "", new Object[]{af.getMessage()}, af);
            
            return this._analyzeAxisFault(af);
        } catch (RemoteException re) {
            //other communication failure
            logger.warning("1002909", "", new Object[]{re.getMessage()}, re);
            return MomStatus.MOM_SOAP_FAULT;
        }

        //all is well, registered succesfully
        logger.finer("Inform Alerts has registered succesfully.");
        return MomStatus.MOM_CONNECTED;
    }

    /**
     * Initializes the connection variables for the communication
     *
     * @param configuration Registry instance for alerts configuration
     * @return true if succeeded, otherwise false
     */
    private boolean _initConnection(AlertsMOMSettingsRegistry configuration) {
        String webServiceAddress = "http://" + configuration.getServer() + ":" +
                configuration.getPort() + MOM_2005_URL;

        
        //get the service interface
        URL endpoint = null;
        try {
            endpoint = new URL(webServiceAddress);
        } catch (MalformedURLException ex) {
            logger.config("1002901", ex);
            return false;
        }

        try {
            ConnectorServiceV2 service = new ConnectorServiceV2Locator(webServiceAddress);
            soap = service.getConnectorServiceV2Soap(endpoint);

        } catch (ServiceException serEx) {
            logger.config("1002902", serEx);
            return false;
        }

        // Add authentication username and password
        ConnectorServiceV2SoapStub portStub = (ConnectorServiceV2SoapStub)soap;
        portStub.setUsername(configuration.getDomain() + "\\" + configuration.getUsername());
        String clearText = "";
		// A decryption failure is only logged. The password stays empty and this method still
		// returns true, so the problem surfaces only when the server rejects a call.
		try {
			clearText = new I3Encrypt().decrypt(configuration.getPassword());
		} catch (PssInternalException ee) {
			logger.warning("1002931", ee);
		}
        portStub.setPassword( clearText );

        //no problems
        return true;
    }

    /**
     * Analyze the axis fault to find out what type of issue is in question
     *
     * @param af The axis fault
     * @return The status code
     */
    private int _analyzeAxisFault(AxisFault af) {
        // Checks run in order and the first match wins. "(401)Unauthorized" must match exactly;
        // the other checks look for a substring. Because "." does not match line breaks here, a
        // reason spanning several lines matches none of the patterns.
        String reason = af.getFaultReason();

        //check invalid user/password
        if (reason.equals("(401)Unauthorized")) {
            logger.config("1002919", af);
            return MomStatus.MOM_INVALID_PASSWORD;
        }

        //check timeout exception - reason includes exception name
        Pattern p = Pattern.compile(".*SocketTimeoutException.*");
        Matcher m = p.matcher(reason);
        if (m.matches()) {
            logger.config("1002923", af);
            return MomStatus.MOM_COMMUNICATION_TIMEOUT;
        }

        //check invalid guid - reason includes exception name
        p = Pattern.compile(".*InvalidOperation_InvalidForwardeeId.*");
        m = p.matcher(reason);
        if (m.matches()) {
            logger.config("1002924", af);
            return MomStatus.MOM_INVALID_GUID;
        }

        //check forwardee name already exists - reason includes exception name
        p = Pattern.compile(".*InvalidOperation_DuplicateForwardeeName.*");
        m = p.matcher(reason);
        if (m.matches()) {
            logger.config("1002920", af);
            return MomStatus.MOM_DUPLICATE_FORWARDEE;
        }

        //check connector not initialized - reason includes exception name
        p = Pattern.compile(".*InvalidOperation_NotInitialized.*");
        m = p.matcher(reason);
        if (m.matches()) {
            logger.config("1002921", af);
            return MomStatus.MOM_CONNECTOR_NOT_INITIALIZED;
        }

        //check soap envelope xml parsing error
        p = Pattern.compile(".*The root element is missing.*");
        m = p.matcher(reason);
        if (m.matches()) {
            logger.config("1002922", af);
            return MomStatus.MOM_SOAP_XML_ERROR;
        }

        
        //unknown error
        logger.config("1002918", af);
        // Any reason not recognised above maps to MOM_SOAP_FAULT (102).
        return MomStatus.MOM_SOAP_FAULT;
    }
}
