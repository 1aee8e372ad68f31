/*
 * Gives cluster requests the setup process, proxy, cluster name, technology and cluster record
 * that belong to the caller's session. The process is the one stored by saveProcess or, failing
 * that, the first app-tier process loaded for the session. Static helpers read instance ids from a
 * request and check the logged-in user's permission.
 */
package com.sydalia.infra.cluster.core;

import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

public class RequestHelper
{
    private static final String PROCESS = "helper_saved_process";
    private Session m_session;

    public RequestHelper(Element request) throws PssInternalException
    {
        m_session = GuiApi.getSession(request);
    }

    public RequestHelper(Session session) throws PssInternalException
    {
        m_session = session;
    }

    private SetupProcessTier getProcess() throws PssInternalException
    {
        // Use the process saved in the session, if any
        SetupProcessTier process = (SetupProcessTier) m_session.getSessionObject(PROCESS, false);
        if(process!=null)
            return process;

        // Otherwise take the first app-tier process of the session
        SetupProcesses processes = SetupProcesses.load(m_session, false);
        for(SetupProcess existing: processes.getProcesses())
        {
            if(existing instanceof SetupProcessTier)
                return (SetupProcessTier)existing;
        }
        // Reached when the session has no saved process and none of its processes is app-tier.
        // Every getter that relies on getProcess then fails with this error.
        throw new InfraException(null, "missing apptier process");
    }

    // proxy of the cluster in the session, else of the process environment or the process itself
    public DbProxy getProxy() throws PssInternalException
    {
        ClusterManager cluster = (ClusterManager) m_session.getSessionObject(ClusterManager.class, false);
        if(cluster!=null)
            return cluster.getProxy();

        SetupProcessTier process = getProcess();
        String environmentName = process.getParameters().getParameterValue("environment-name", false);
        // When an environment name is present, its environment's proxy takes precedence over the
        // process's own proxy.
        if (environmentName != null)
        {
            return DbEnvironment.loadByName(environmentName, true).getProxy();
        }
        else
        {
            return process.getProxy();
        }
    }

    public String getClusterName() throws PssInternalException
    {
        SetupProcessTier process = getProcess();
        return process.getParameters().getParameterValue("cluster-name", true);
    }

    public TechnologyCode getTechnologyCode() throws PssInternalException
    {
        SetupProcessTier process = getProcess();
        return process.getInstanceTechnology();
    }

    /**
     * Each instance-id child's text is parsed as a decimal int in document order, and duplicates
     * are kept. No children gives an empty list, and non-integer text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static LinkedList<Integer> getInstances(Element request) throws PssInternalException
    {
        LinkedList<Integer> instances = new LinkedList<Integer>();
        for (Element instance: XmlUtility.getChildren(request, "instance-id"))
        {
            int id = Integer.parseInt(instance.getText());
            instances.add(id);
        }
        return instances;
    }
    
    public static void verifyPermissions(Element request) throws PssInternalException
	{
		User user =  RequestsCommonData.getUserLoggedIn(request);
		
		// The permission checked is ADMINISTRATE_EXECUTE on the Oracle technology resource,
		// whatever the cluster's own technology is.
		user.verifyPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE , ResourceTypeTechnology.getInstance().getResourceById(RegisteredProductOracle.TECHNOLOGY_ORACLE));
	}

    public DbCluster getDbCluster() throws PssInternalException
    {
        // getTechnologyCode and getClusterName resolve the process through getProcess, while
        // getProxy first prefers a ClusterManager in the session. The proxy can therefore come
        // from a different source than the name and technology.
        return DbCluster.loadByProxyTechnologyAndName(getProxy(), getTechnologyCode(), getClusterName(), true);
    }

    public void saveProcess(SetupProcess process) throws PssInternalException
    {
        // Once stored, this process is returned by getProcess instead of searching the session's
        // processes, for any helper built on the same session.
        m_session.setSessionObject(PROCESS, process);
    }
}
