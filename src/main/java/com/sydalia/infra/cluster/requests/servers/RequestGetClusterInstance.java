/*
 * Prepares a cluster for editing by opening its first instance from getInstances(false) in edit
 * mode. The private doWork builds a setup process with full passwords and saves it in the session
 * through RequestHelper. In cluster-advanced-edit mode it also creates a progress requestor and
 * sends start-installer, then apptier-edit, to gui-setup-handler. The instance id goes back to the
 * client, and getClusterSafe is also used by other requests here.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.cluster.core.RequestHelper;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.ProgressRequestor;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetClusterInstance implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-cluster-instance";
	/**
	 * Created by createRequestor only in advanced-edit mode; both send methods use it, so it must
	 * be set before either is called.
	 */
	private ProgressRequestor m_requestor;

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		String clusterMode = XmlUtility.getChildTextMandatory(request, "cluster-mode");
		int clusterId = XmlUtility.getChildTextMandatoryAsInt(request, "cluster-id");
		String clientMachine = XmlUtility.getChildTextMandatory(request, "setup-client-machine");
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		
		Session session = GuiApi.getSession(request);

		int instanceId = doWork(clusterId, clientMachine, session, userId, clusterMode);

		response.addContent(new Element("instance-id").setText(Integer.toString(instanceId)));
	}

	/**
	 * Loads with the flag false and turns a null result into an InfraException with error 17920.
	 * The exception carries the id and is flagged to close the GUI.
	 */
	public static DbCluster getClusterSafe(int clusterId) throws PssInternalException
	{
		DbCluster dbCluster = DbCluster.loadById(clusterId, false);
		if (dbCluster == null)
		{
			InfraException e = new InfraException(null, "cluster not found");
			e.setErrorNumber(17920);
			e.setParameter("id", clusterId);
			e.setCloseGui(true);
			throw e;
		}
		return dbCluster;
	}

	private int doWork(int clusterId, String clientMachine, Session session, int userId, String clusterMode)
			throws PssInternalException
	{
		DbCluster dbCluster = getClusterSafe(clusterId);

		DbInstances dbInstances = dbCluster.getInstances(false);
		// Only the instances from getInstances(false) count, so a cluster where that call returns
		// nothing is reported as error 17919 with the cluster's name.
		if (dbInstances.size() == 0)
		{
			InfraException e = new InfraException(17919, "cluster empty");
			e.setParameter("name", dbCluster.getName());
			throw e;
		}
		
		DbInstance dbInstance = dbInstances.getFirst();

		SetupProcess process = SetupProcessTier.produce(dbInstance, userId, FactorySetupMode.EDIT);
		// Parameters, including full passwords, are loaded before the process is saved, so the
		// session holds a filled process.
		process.loadParameters(LoadPasswords.FULL, true);

		RequestHelper helper = new RequestHelper(session);
		helper.saveProcess(process);

		// Any mode other than cluster-advanced-edit skips the handler requests and only saves the
		// process.
		if (clusterMode.equals("cluster-advanced-edit"))
		{
			createRequestor(session);
			// Order matters: start-installer carries the process name, mode, client machine and
			// instance id, while apptier-edit carries only the user id.
			sendStartSession(dbCluster, clientMachine, session, dbInstance, userId);
			sendApptierEdit(session, userId);
		}

		return dbInstance.getId();
	}

	private void createRequestor(Session session) throws PssInternalException
	{
		m_requestor = new ProgressRequestor("in-setup-progress");
		m_requestor.setAlias("/main");
		m_requestor.setSession(session.getId());
		m_requestor.setOutput(null);
	}

	private void sendApptierEdit(Session session, int userId) throws PssInternalException
	{
		Element data = new Element("root");
		data.addContent(new Element("login-user-id").setText(Integer.toString(userId)));
		m_requestor.sendRequest("gui-setup-handler", data, "apptier-edit", true);
	}

	private void sendStartSession(DbCluster dbCluster, String clientMachine, Session session, DbInstance dbInstance, int userId)
			throws PssInternalException
	{
		Element data = new Element("root");

		Parameters parameters = new Parameters();
		// The process name is apptier- followed by the cluster's technology code.
		parameters.setParameter("setup-process", "apptier-" + dbCluster.getTechnologyCode());
		parameters.setParameter("setup-mode", FactorySetupMode.EDIT);
		parameters.setParameter("setup-client-machine", clientMachine);
		parameters.setParameter("instance-id", dbInstance.getId());
		data.addContent(ParametersXml.toXml(parameters));
		
		// The login user id sits beside the parameters XML under root, not inside it.
		data.addContent(new Element("login-user-id").setText(Integer.toString(userId)));
		
		m_requestor.sendRequest("gui-setup-handler", data, "start-installer", true);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
