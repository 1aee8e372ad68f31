package com.sydalia.infra.services.core.setup;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.services.ServicesHandler;
import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.infra.services.core.ServicesManager;
import com.sydalia.infra.services.requests.RequestSpecificAuthenticationChange;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

/**
 * Makes the services of a component's server run under the operating system account given to a
 * setup process (os-user, os-encrypted-password, os-domain), when the process needs one to
 * connect (see InterfaceSetupProcessWithOsAuthetication).
 */
public class SetupProcessWithOsAuthetication
{
	public static final String PARAMETER_OS_USER = "os-user";
	public static final String PARAMETER_OS_ENCRYPTED_PASSWORD = "os-encrypted-password";
	public static final String PARAMETER_OS_DOMAIN = "os-domain";
	
	private SetupProcess m_setupProcess;
	
	public SetupProcessWithOsAuthetication(SetupProcess setupProcess)
	{
		m_setupProcess = setupProcess;
	}
	
	/**
	 * Sets the account on the server of the component when the setup process requires operating
	 * system authentication; otherwise nothing is done. Unix servers have no services to set.
	 * @param serviceName the service to run under the account; null for all the services of the
	 *        server
	 * @param isSilent passed to isOsAuthenticationRequired
	 */
	public void handleOsAuthentication(ComponentInstallation componentInstallation, String serviceName, boolean isSilent)
		throws PssInternalException
	{
		if (!(m_setupProcess instanceof InterfaceSetupProcessWithOsAuthetication))
		{
			return;
		}
		
		if (!((InterfaceSetupProcessWithOsAuthetication) m_setupProcess).isOsAuthenticationRequired(isSilent))
		{
			return;
		}
		
		DbServer dbServer = componentInstallation.getServer();
		if (dbServer.getOsFlavor().equals(FactoryOsFlavor.UNIX))
		{
			return;
		}
		
		Parameters parameters = m_setupProcess.getParameters();
		String mode = ServiceAuthenticationMode.USER.toString();
		String user = parameters.getParameterValue(PARAMETER_OS_USER, true);
		String encryptedPassword = parameters.getParameterValue(PARAMETER_OS_ENCRYPTED_PASSWORD, true);
		String domain = parameters.getParameterValue(PARAMETER_OS_DOMAIN, false);
		
		if (serviceName == null)
		{
			new ServicesManager(dbServer).update(mode, user, encryptedPassword, domain);
			return;
		}
		
		Element content = new Element("root");
		content.addContent(new ServiceConfiguration(mode, user, encryptedPassword, domain).toXml());
		content.addContent(new Element("services").addContent(new Element("service").setText(serviceName)));
		
		Requestor requestor = new Requestor(ServicesHandler.SERVICE_ID, dbServer);
		requestor.addRequest(RequestSpecificAuthenticationChange.REQUEST_TYPE, content);
		requestor.sendRequests();
	}
}
