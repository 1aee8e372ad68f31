/*
 * On edit, reapplies the service authentication of a non-Unix server when the requested account
 * differs from the one stored in the server's setup file. It sends a change-authentication request
 * to the services connector and then restarts the server. The constructor resolves the requested
 * ServerParameters: in uninstall mode it registers a "<name>-server-machine-name" parameter, and
 * otherwise it reads them from the setup process's server list. Install and uninstall do nothing,
 * and every time estimate is 0.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.communication.core.streams.crypt.install.NewServer;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

public class InstallerServerAuthentication  extends InstallerComponent {

	/**
	 * The requested authentication settings, compared in isRequiredUpdate against the server's
	 * setup file.
	 */
	private ServerParameters m_parameters;
	private DbServer         m_dbServer;
	
	//**************************************************************************************
	//constructor
	//**************************************************************************************
	public InstallerServerAuthentication(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
		m_dbServer = componentInstallation.getServer();
		
		/**
		 * This installer also runs in uninstall. There the '-server-machine-name' parameter
		 * is set here in order to retrieve the authentication parameters.
		 * */
		if (setupProcess.getMode() instanceof SetupModeUninstall) {
			// For server "srv1" this sets "srv1-server-machine-name" to "srv1", the key the next
			// line passes to ServerParameters.
			setupProcess.getParameters().setParameter(m_dbServer.getName() + "-server-machine-name", m_dbServer.getName());
		 	m_parameters = new ServerParameters(setupProcess, m_dbServer.getName() + "-server-machine-name", false);
		} 
		else {
			m_parameters = setupProcess.getServers().getServerByName(m_dbServer.getName(), true).getParameters();
		}
	}

	//**************************************************************************************
	//overrides: InstallerComponent
	//**************************************************************************************
	@Override
	protected InstallerPriority getPriority() {
		// Priority is the same in every mode.
		return InstallerPriority.INSTALL_HIGH;
	}

	@Override
	protected void doInstall() throws PssInternalException {
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected void doEdit() throws PssInternalException {
		// Nothing is sent or restarted unless isRequiredUpdate finds a difference.
		if (isRequiredUpdate()) {
			sendRequestToReinstallServices();
		}
	}

	private void sendRequestToReinstallServices() throws PssInternalException {
		//Send change-authentication request to the services connector
		Element content = new ServiceConfiguration(m_parameters.getServiceAuthenticationMode().toString(), m_parameters.getServiceAuthenticationUser(), 
				m_parameters.getServiceAuthenticationEncryptedPassword(),m_parameters.getServiceAuthenticationDomain()).toXml();
		// The ServiceConfiguration XML is wrapped in a "root" element that forms the request body.
		Element parentContent = new Element("root");
		parentContent.addContent(content);
		// The request goes to the "in-services" target at the server's full name and port. The
		// restart below runs only after sendRequests returns.
		Requestor requestor = new Requestor("in-services", m_dbServer.getFullName(), m_dbServer.getPort());
	    requestor.addRequest("change-authentication", parentContent);
	    requestor.sendRequests();
	    
	    // Restart BA server
	    NewServer newBa = new NewServer(m_dbServer.getName(), m_dbServer.getFullName(), m_dbServer.getPort(), false, null);
	    // Restarts the server after the authentication request has been sent.
	    newBa.restartServer();
	}

	@Override
	protected void doUninstall() throws PssInternalException {
	}

	/**
	 * Returns false for Unix, when no mode is requested, or when the setup file has no stored
	 * mode. It returns true when the modes differ. When both modes are LOCAL_SYSTEM it returns
	 * false. Otherwise it compares user, password and domain; for example, stored LOCAL_SYSTEM
	 * with a different requested mode gives true.
	 */
	private boolean isRequiredUpdate() throws PssInternalException {
		if (m_dbServer.getOsFlavor().equals(FactoryOsFlavor.UNIX)) {
			return false;
		}
		
		if (m_parameters.getServiceAuthenticationMode() == null) { //User did not specify.- He wants to keep current authentication
			return false;
		}
		
		SetupFile setupFile = new SetupFile(m_dbServer);
		ServiceAuthenticationMode serviceAuthenticationModeExisting = setupFile.getServiceAuthenticationMode();
		if (serviceAuthenticationModeExisting == null) {
			return false;
		}

		if (!m_parameters.getServiceAuthenticationMode().equals(serviceAuthenticationModeExisting)) {
			return true;
		}
		
		// The modes are equal at this point, and LOCAL_SYSTEM has no account details to compare.
		if (m_parameters.getServiceAuthenticationMode().equals(ServiceAuthenticationMode.LOCAL_SYSTEM)) {
			return false;
		}
		
		//Get current authentication
		String password, user, domain, passwordExisted;
		user = setupFile.getServiceAuthenticationUser();
		passwordExisted = setupFile.getServiceAuthenticationEncryptedPassword();
		domain = setupFile.getServiceAuthenticationDomain();
		// Any missing stored value cannot be compared, so the requested account is applied.
		if (user == null || passwordExisted == null || domain == null) {
			return true;
		}
		
		// Both passwords are decrypted with I3Encrypt and compared as plain text rather than in
		// encrypted form.
		passwordExisted = new I3Encrypt().decrypt(passwordExisted);
		password = new I3Encrypt().decrypt(m_parameters.getServiceAuthenticationEncryptedPassword());
		// All three must match exactly and case-sensitively to skip the update. Domain "CORP"
		// against "corp" triggers one.
		if (m_parameters.getServiceAuthenticationUser().equals(user) &&
				password.equals(passwordExisted) &&
				m_parameters.getServiceAuthenticationDomain().equals(domain)) {
			return false;
		}
		
		return true;
	}
}
