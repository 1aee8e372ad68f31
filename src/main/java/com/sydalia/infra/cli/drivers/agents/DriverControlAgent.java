/*
 * Starts, stops, checks or runs an ivp on an agent of a named server through the Agent class,
 * adding a server argument and the ivp operation to the local driver. doWork must run
 * loadArguments first, because sanityTests and controlAgent read the fields it sets. sanityTests
 * then confirms the installation is an agent and that an instance is given exactly when the agent
 * is per instance. It also resolves that instance's ID for controlAgent.
 */
package com.sydalia.infra.cli.drivers.agents;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverControlAgent extends DriverControlAgentLocal {
    private DbServer m_server;
    /**
     * Stays 0 unless an instance name is given and matched in sanityTests; it is only read when
     * m_instance is not null.
     */
    private int m_instanceId = 0;

    /**
     * Add all valid arguments of the method.
     */
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("server");
        getArguments().addValidArgument("proxy-alias");
        super.addValidArguments();
    }

    protected boolean isPreviousVersionAllowed() throws PssInternalException {
        return true;
    }

    public void doWork() throws PssInternalException {
        loadArguments();
        sanityTests();
        controlAgent();
    }

    protected void loadArguments() throws PssInternalException {
        // The base class fills product, installation, instance and type first; the server is then
        // resolved, using a proxy when required.
        super.loadArguments();
        m_server = getArguments().getServerByArgumentUsingProxyIfRequired(true, false);
    }

    private void controlAgent() throws PssInternalException {
        Agent agent;

        // Without an instance the agent is built for the whole installation; sanityTests has
        // already rejected that case for per-instance agents.
        if (m_instance == null) {
            agent = new Agent(m_server, m_product, m_installation);
        } else {
            agent = new Agent(m_server, m_product, m_installation, m_instanceId);
        }

        if (m_type.equalsIgnoreCase(START)) {
            agent.start();
        } else if (m_type.equalsIgnoreCase(STOP)) {
            agent.stop();
        } else if (m_type.equalsIgnoreCase(IVP)) {
            // 11546 is handed to reportIvp as the message number printed when the ivp returns no
            // messages.
            reportIvp(agent.ivp(), 11546);
        } else { // Operation was status
            reportStatus(agent.getStatus(null));
        }
    }

    private void sanityTests() throws PssInternalException {
        validateType(true);
        ProductCode productCode = RegisteredProducts.getInstance().produceProduct(m_product);
        InstallationCode installationCode = RegisteredProducts.getInstance().produceInstallation(m_installation);

        DbInstallation dbInstallation =
                DbInstallation.loadByServerProductAndType(m_server, productCode, installationCode, false, true);

        if (dbInstallation.getType().getIsAgent() == false) {
            InfraException ex = new InfraException(null, "not agent");
            ex.setErrorNumber(11541);

            throw ex;
        }

        // An instance name must be given exactly when the installation type is per instance;
        // either mismatch stops with its own error number.
        boolean perInstance = AgentWithStatus.isPerInstance(dbInstallation.getType());

        if (m_instance == null) {
            if (perInstance == true) {
                InfraException ex =
                        new InfraException(null, "instance must be specified");
                ex.setErrorNumber(11542);

                throw ex;
            }
        } else {
            if (perInstance == false) {
                InfraException ex =
                        new InfraException(null, "instance must NOT be specified");
                ex.setErrorNumber(11543);

                throw ex;
            }

            // Find out the instance installation ID.
            for (DbInstanceInstallation dbInstance :
                    dbInstallation.getInstallationInstances(false)) {
                // Instances are matched by exact, case-sensitive name; the first match supplies
                // the ID and returns, so the error below is reached only when none matches.
                if (dbInstance.getInstance().getName().equals(m_instance)) {
                    m_instanceId = dbInstance.getInstance().getId();

                    return;
                }
            }

            InfraException ex = new InfraException(null, "agent not defined per this instance");
            ex.setErrorNumber(11544);
            ex.setParameter("instance", m_instance);

            throw ex;
        }
    }

}
