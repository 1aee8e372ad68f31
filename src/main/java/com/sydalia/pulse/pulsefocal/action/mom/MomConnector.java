package com.sydalia.pulse.pulsefocal.action.mom;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsert;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsertError;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2Locator;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2Soap;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2SoapStub;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ForwardeeInfo;
import www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.InsertAlertsResults;

/**
 * This class is a facade to the MOM web service.<br>
 * It contains only the day to day functionality of the MOM Integration Pack.<br>
 * This class is instantiated by the MomIntegrationManager.
 */
public class MomConnector {
	/** Static part of the connector's proxy URL String */
	public static final String MOM_2005_URL = "/connectorserviceV2.asmx";

	/** Logger object */
	private static LogServices rLogger = FocalController.rLogger;

	/** The GUID of the MOM client on the MOM server machine */
	private String guid = null;

	/** The timeout in seconds of registering to MOM */
	private long registrationTimeout;

	/** The timeout in seconds of inserting an alert to MOM */
	private long insertionTimeout;

	/** The MOM alert rule GUID to which insertion of alarms will be done */
	private String ruleGuid;

	/** The proxy object of the MOM server machine's web service.
	 * It is created anew on each connection initialization. */
	private ConnectorServiceV2Soap soap = null;

	/**
	 * C'tor. Set the parameters of this connector. This includes the
	 * time outs and rule GUID information.
	 *
	 * @param config
	 * 		the configuration object
	 */
	public MomConnector(MomConfig config) {
		setParameters(config);
	}

	/**
	 * Sets the parameters of this connector. This includes the
	 * time outs and rule GUID information.
	 *
	 * @param config
	 * 		the configuration object
	 */
	public void setParameters(MomConfig config) {
		// Only the rule GUID and timeouts are taken. The client GUID is held separately and is set
		// only by the setup call in register.
		ruleGuid = config.getRuleGuid();
		registrationTimeout = config.getRegistrationTimeout();
		insertionTimeout = config.getInsertionTimeout();
	}

	/**
	 * This method returns the GUID of the MOM client on the machine of the
	 * specified MOM server.
	 *
	 * @return  the GUID of the MOM client on the machine of the specified MOM
	 * server
	 */
	public String getGuid() {
		// Never returns null: "" until register has obtained a GUID.
		if (guid == null) {
			return "";
		} else {
			return guid;
		}
	}

	/**
	 * This method unregisters this pack with the MOM server machine.
	 * Note, that unregister is being done also when we register to a new MOM
	 * server
	 *
	 * @param config the configuration object for the server to which we want
	 * to unregister
	 * @return one of the MomStatus.X constants #MomStatus
	 */
	int unregister(MomConfig config) {
		// If guid is empty there is nothing to unregister.
		// Continue running without unregister to MOM.
		if (getGuid() == "") {
			if (rLogger.finerActive()) {
				rLogger.finer("3590006: Inform Alerts can't unregister" +
					" because GUID is empty.");
			}
			return MomStatus.MOM_NONE;
		}

		if (rLogger.finerActive()) {
			rLogger.finer("3590045: Inform Alerts is trying to unregister" +
				" from:\n " + config);
		}

		// Init connection
		boolean initSuccess = _initConnection(config);

		if (!initSuccess) {
			rLogger.severe("3590000");
			return MomStatus.MOM_GENERAL_FAILURE;
		}

		int status;

		// Try to connect to the server.
		// If connection was good, we could unregister.
		try {
			// Set timeout value on soap.
			ConnectorServiceV2SoapStub portStub =
				(ConnectorServiceV2SoapStub) soap;
			// Seconds to milliseconds, e.g. 30 becomes 30000. Above 2147483 seconds the product no
			// longer fits an int and the cast wraps it.
			portStub.setTimeout((int) (registrationTimeout * 1000));

			// Uninstall
			soap.uninitialize(guid, new String[]{"NewAlerts"});
			// The alert subscription is dropped before cleanup removes the forwardee under the
			// same GUID. Only the config's GUID is cleared below; this connector's own guid field
			// keeps its value.
			soap.cleanup(guid);

			// Unregister success
			config.setGuid("");

		}

		catch (AxisFault af) {
			// AxisFault extends RemoteException, so it must be caught first; the reverse order
			// would not compile.
			rLogger.config("3590004", "",
			               new Object[]{af.getMessage()}, af);
			status = _analyzeAxisFault(af);
			return status;
		}
		catch (RemoteException re) {
			rLogger.warning("3590004", "",
			                new Object[]{re.getMessage()}, re);
			return MomStatus.MOM_SOAP_FAULT;
		}

		// Alerts unregistered succesfully
		if (rLogger.finerActive()) {
			rLogger.finer("3590006: Inform Alerts has unregistered succesfully.");
		}
		return MomStatus.MOM_CONNECTED;
	}

	/**
	 * This method registers this pack with the MOM server machine.
	 *
	 * @return the registration status MomStatus.X
	 */
	int register(MomConfig config) {
		if (rLogger.finerActive()) {
			rLogger.finer("3590010: Inform Alerts is trying to register to MOM Server:\n " +
				config);
		}

		// Init connection
		boolean initSuccess = _initConnection(config);

		if (!initSuccess) {
			rLogger.warning("3590000");
			return MomStatus.MOM_GENERAL_FAILURE;
		}

		int status;

		// Try to connect to the server.
		// If connection was good, we could register.
		try {
			// Set timeout value on soap.
			ConnectorServiceV2SoapStub portStub =
				(ConnectorServiceV2SoapStub) soap;
			portStub.setTimeout((int) (registrationTimeout * 1000));

			// Register
			ForwardeeInfo forwardeeInfo = new ForwardeeInfo();
			forwardeeInfo.setForwardeeName(config.getForwardeeName());

			// The existence of the GUID tells whether the pack is
			// registered, so clear it until registration succeeds.
			config.setGuid("");

			// The field is assigned before initialize runs. If initialize fails, the connector
			// holds the new GUID while the config's GUID stays "".
			guid = soap.setup(forwardeeInfo);
			soap.initialize(guid, new String[]{"NewAlerts", "UpdatedAlerts"});

			// Registration success
			config.setGuid(guid);
		}

		catch (AxisFault af) {
			rLogger.config("3590009", "",
		               new Object[]{af.getMessage()}, af);
			status = _analyzeAxisFault(af);
			return status;
		}
		catch (RemoteException re) {
			rLogger.warning("3590009", "",
					new Object[]{re.getMessage()}, re);
			return MomStatus.MOM_SOAP_FAULT;
		}

		// Registered succesfully
		if (rLogger.finerActive()) {
			rLogger.finer("3590011: Inform Alerts has registered succesfully.");
		}
		return MomStatus.MOM_CONNECTED;
	}

	/**
	 * This method inserts an alert to the MOM server.
	 *
	 * @return the connection status MomStatus.X
	 */
	int insertAlert(MomConfig config, AlertInsert alertInsert) {
		if (rLogger.finerActive()) {
			rLogger.finer("3590015: Inform Alerts is trying to insert MOM alert to:\n " +
				config);
		}

		// Init connection
		boolean initSuccess = _initConnection(config);

		if (!initSuccess) {
			rLogger.log(LogServices.WARNING, "3590000");
			return MomStatus.MOM_GENERAL_FAILURE;
		}

		// Set timeout value on soap.
		ConnectorServiceV2SoapStub portStub =
			(ConnectorServiceV2SoapStub) soap;
		portStub.setTimeout((int) (insertionTimeout * 1000));

		// Send the alarm
		InsertAlertsResults res = null;
		// Overrides any rule id the caller put on the alert.
		alertInsert.setRuleId(ruleGuid);
		int status, failedInserts;
		try {
			// Convert this into an array
			res = soap.insertAlerts(config.getGuid(),
				new AlertInsert[]{alertInsert});
		}
		catch (AxisFault af) {
			// _analyzeAxisFault writes its own log entry for the fault.
			status = _analyzeAxisFault(af);
			return status;
		}
		catch (RemoteException remEx) {
			rLogger.log(LogServices.CONFIG, "3590014" , "" ,
			            			new Object[]{remEx.getMessage()}, remEx);
			return MomStatus.MOM_SOAP_FAULT;
		}
		// connection is O.K.
		failedInserts = res.getFailedAlerts().length;

		// Alert is no good
		if (failedInserts > 0) {
			// Only the first failure's error is examined.
			AlertInsertError err =
				res.getFailedAlerts()[0].getError();

			// An error other than these three still logs 3590017 and returns MOM_GENERAL_FAILURE.
			if (err.equals(AlertInsertError.InvalidComponent)) {
				rLogger.log(LogServices.CONFIG, "3590042");
			}

			if (err.equals(AlertInsertError.InvalidRuleId)) {
				rLogger.log(LogServices.CONFIG, "3590043");
			}

			if (err.equals(AlertInsertError.InvalidServerRole)) {
				rLogger.log(LogServices.CONFIG, "3590044");
			}

			rLogger.config("3590017");
			return MomStatus.MOM_GENERAL_FAILURE;
		}
		if (rLogger.finerActive()) {
			rLogger.finer("3590016: Inform Alerts has inserted MOM alert" +
				" succesfully.");
		}
		return MomStatus.MOM_CONNECTED;
	}

	/**
	 * This method initiates the web service.
	 *
	 * @param  configuration
	 *  	the MOM configuration object
	 * @return flag success/failure
	 */
	private boolean _initConnection(MomConfig configuration) {
		String webServiceAddress = "http://" + configuration.getServerName() +
			":" + configuration.getServerPort() +
			MOM_2005_URL;

		// Encapsulate the string into a URL
		URL endpoint = null;

		try {
			// Parsing first rejects a malformed address before any locator is built.
			endpoint = new java.net.URL(webServiceAddress);
		}
		catch (MalformedURLException ex) {
			rLogger.log(LogServices.CONFIG, "3590001", ex);
			return false;
		}

		// Set the Service Location
		try {
			ConnectorServiceV2 service = new ConnectorServiceV2Locator(
				webServiceAddress);
			// A new proxy is made on every call, so a changed server, port or credentials take
			// effect on the next operation.
			soap = service.getConnectorServiceV2Soap(endpoint);
		}
		catch (ServiceException serEx) {
			rLogger.log(LogServices.CONFIG, "3590002", serEx);
			return false;
		}

		// Login to the server
		ConnectorServiceV2SoapStub portStub =
			(ConnectorServiceV2SoapStub) soap;
		portStub.setUsername(configuration.getServerDomain() + "\\" +
		                     configuration.getUserName());
		String clearText = "";
		// The registry holds the password encrypted. If decryption fails, an empty password is
		// sent and this method still returns true.
		try {
			clearText =
			    new I3Encrypt().decrypt(configuration.getUserPassword());
		}
		catch (PssInternalException ee) {
			rLogger.log(LogServices.WARNING, "3590031", ee);
		}
		portStub.setPassword(clearText);

		return true;
	}

	/**
	 * This method analyzes an AxisFault and resolves the status (i.e. - it finds
	 * the type of fault, maps it to one of the MomStatus.X constants and
	 * prints the exception)
	 *
	 * @param  af
	 *  	AxisFault to resolve
	 * @return int
	 * 		indication value for the connection status
	 *  @see MomStatus
	 */
	private int _analyzeAxisFault(AxisFault af) {

		// The web service answers (401) Unauthorized when the login fails
		String reason = af.getFaultReason();
		// Exact comparison; any other wording falls through to the pattern checks below.
		if (reason.equals("(401)Unauthorized")) {
			rLogger.log(LogServices.CONFIG, "3590019", af);
			return MomStatus.MOM_INVALID_PASSWORD;
		}

		// Any fault reason mentioning a SocketTimeoutException counts as timeout
		Pattern p = Pattern.compile(".*SocketTimeoutException.*");
		Matcher m = p.matcher(reason);
		if (m.matches()) {
			rLogger.log(LogServices.CONFIG, "3590023", af);
			return MomStatus.MOM_COMMUNICATION_TIMEOUT;
		}

		p = Pattern.compile(".*InvalidOperation_InvalidForwardeeId.*");
		m = p.matcher(reason);
		if (m.matches()) {
			rLogger.log(LogServices.CONFIG, "3590024", af);
			return MomStatus.MOM_INVALID_GUID;
		}

		p = Pattern.compile(".*InvalidOperation_DuplicateForwardeeName.*");
		m = p.matcher(reason);
		if (m.matches()) {
			rLogger.log(LogServices.CONFIG, "3590020", af);
			return MomStatus.MOM_DUPLICATE_FORWARDEE;
		}

		p = Pattern.compile(".*InvalidOperation_NotInitialized.*");
		m = p.matcher(reason);
		if (m.matches()) {
			rLogger.log(LogServices.CONFIG, "3590021", af);
			return MomStatus.MOM_CONNECTOR_NOT_INITIALIZED;
		}

		p = Pattern.compile(".*The root element is missing.*");
		m = p.matcher(reason);
		if (m.matches()) {
			rLogger.log(LogServices.CONFIG, "3590022", af);
			return MomStatus.MOM_SOAP_XML_ERROR;
		}

		// The checks run in order and the first match wins; anything unmatched becomes
		// MOM_SOAP_FAULT.
		rLogger.log(LogServices.CONFIG, "3590018", af);
		return MomStatus.MOM_SOAP_FAULT;
	}
}
