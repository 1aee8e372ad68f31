/*
 * On install or edit, compares the requested SSL, SSL port, consumer mode, consume target and, in
 * edit only, bind-listener settings with the stored DbServer. When something differs, it saves the
 * new values, syncs the server through ServerInformer and restarts it. It then informs the server
 * with "REINSTALL" and, for SSL servers, polls until SSL runs or a timeout throws. The order is
 * database save, sync, restart, inform and SSL check. Uninstall does nothing.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.agents.core.analyzer.workers.AnalyzerSslRunning;
import com.sydalia.infra.communication.ba.BasicAgent;
import com.sydalia.infra.communication.proxy.ProxyRestart;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.thin.core.server.ThinRegistrySettings;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class InstallerServerIndications extends InstallerComponent {

	/**
	 * Progress units for install and edit. They are reported only after a change has been applied;
	 * a run with no changes reports nothing.
	 */
	private static final int TIME = 30;

	//*******************************************************************************************
	//constructor
	//*******************************************************************************************
	public InstallerServerIndications(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException {
		super(setupProcess, componentInstallation);
	}
	
	//*******************************************************************************************
	//overriding: InstallerComponent
	//*******************************************************************************************
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return TIME;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		return TIME;
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException {
		return InstallerPriority.INSTALL_ABOVE_NORMAL;
	}

	@Override
	protected void doInstall() throws PssInternalException {
		handleInstallation();
	}

	@Override
	protected void doEdit() throws PssInternalException {
		handleInstallation();
	}

	protected void handleInstallation() throws PssInternalException {
		// Uninstall is excluded here even though both entry points call this method.
		if (getSetupProcess().getMode().equals(FactorySetupMode.UNINSTALL)) {
			return;
		}

		DbServer dbServer = getComponentInstallation().getServer();
		// Without a change there is no sync, restart or SSL wait.
		boolean changesMade = updateDb(dbServer);
		if (!changesMade) {
			return;
		}

		// Inform the server of identity on its consume target
		//
		ServerInformer serverInformer = new ServerInformer(dbServer);
		serverInformer.sync();

		// Restart server after the change
		//
		restart(dbServer);
		// Informed only after the restart has been requested.
		serverInformer.inform("REINSTALL");
		// The SSL wait runs after the restart, since it polls the restarted server.
		checkSsl(dbServer);
		getSetupProcess().progressReportCompleted(TIME, "BA indications update");
	}

	private void checkSsl(DbServer dbServer) throws PssInternalException {
		if (!dbServer.getSsl()) {
			return;
		}

		// The registry setting is added to currentTimeMillis, so it is in milliseconds. Each check
		// comes after a 5000 ms sleep. With a 12000 ms timeout, checks run at about 5, 10 and 15
		// seconds; a timeout of 0 or less throws without any check.
		long timeOutTime = System.currentTimeMillis() + ThinRegistrySettings.getInstance().getSettingLong("wait-for-ssl-timeout");
		while (System.currentTimeMillis() < timeOutTime) {
			EnhancedTime.sleep(5000);
			if (isSslRunning(dbServer)) {
				return;
			}

		}

		// Reports the SSL port that updateDb has just saved.
		throw new InfraException(AnalyzerSslRunning.getError(dbServer.getSslPort()));
	}

	private boolean isSslRunning(DbServer dbServer) throws PssInternalException {
		// Asks the "in-thin-simple" target for its SSL status and reads the mandatory boolean
		// child "is-ssl-running" from the first response.
		Requestor r = new Requestor("in-thin-simple", dbServer);
		r.addRequest("get-ssl-status");
		r.sendRequests();

		return XmlUtility.getChildTextMandatoryAsBoolean(r.getFirstResponse(), "is-ssl-running");
	}

	private boolean updateDb(DbServer dbServer) throws PssInternalException {
		ServerParameters parameters = getSetupProcess().getServers().getServerByName(dbServer.getName(), true).getParameters();
		boolean ssl = parameters.getSsl();
		int sslPort = parameters.getSslPort();
		boolean isConsumer = parameters.getConsumerMode();
		String consumerIps = parameters.getConsumeTarget();
		boolean bind = parameters.getBindListenerAddress();

		// Check what changed - relevant for ALL cli-based setups
		//
		boolean changesMade = false;
		if (dbServer.getSsl() != ssl) {
			changesMade = true;
		}

		// The port counts only while SSL is requested. With SSL off, 443 against 8443 is not a
		// change, though the port is still saved if something else changed.
		if (ssl && dbServer.getSslPort() != sslPort) {
			changesMade = true;
		}

		if (dbServer.getConsumer() != isConsumer) {
			changesMade = true;
		}

		// The consume target is compared through EnhancedString.equalsIgnoreNull.
		if (!(new EnhancedString(consumerIps).equalsIgnoreNull(dbServer.getConsumeTarget()))) {
			changesMade = true;
		}

		// Check what changed - for cli-based EDIT setup
		// Since we run this installed in cli-based INSTALL setup too, we must qualify that this is the edit setup
		// or one of the upper stuff will suffice
		//
		boolean isBindChanged = false;
		// Bind changes count only in EDIT mode. In install mode the bind value is still written
		// below, but it never triggers the update by itself.
		if (dbServer.getBind() != bind && FactorySetupMode.EDIT.equals(getSetupProcess().getMode())) {
			isBindChanged = true;
			changesMade = true;
		}

		if (!changesMade) {
			return false;
		}

		// Save changes
		//
		if (isBindChanged) {
			// The bind-update request is sent before the database save, so a failing request
			// leaves the stored server unchanged.
			sendUpdateBind(bind, dbServer);
		}
		// All five values are written even when only one of them changed.
		dbServer.setBind(bind);
		dbServer.setSsl(ssl);
		dbServer.setSslPort(sslPort);
		dbServer.setConsumer(isConsumer);
		dbServer.setConsumeTarget(consumerIps);
		dbServer.update();
		return true;
	}

	private void sendUpdateBind(boolean bind, DbServer dbServer) throws PssInternalException {
		// The address is empty when binding is off, otherwise the server's full name. It is sent
		// as a "bind" element under a "dummy" root.
		String address = "";
		if (bind) {
			address = dbServer.getFullName();
		}
		Element root = new Element("dummy");
		root.addContent(new Element("bind").setText(address));
		Requestor bindRequestor = new Requestor("in-setup-simple", dbServer);
		bindRequestor.addRequest("bind-update", root);
		bindRequestor.sendRequests();
	}

	/**
	 * Restarts through the proxy when FOCAL is installed on this server, otherwise through the
	 * basic agent.
	 */
	public static void restart(DbServer dbServer) throws CommunicationException, PssInternalException {
		if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(dbServer, false)) {
			new ProxyRestart(dbServer).restart();
		} else {
			new BasicAgent(dbServer).restart();
		}
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		// Nothing to do
	}

}
