/*
 * Runs an agent operation on the local machine by executing the product's ps_control script, then
 * interprets its text output as an agent response. doWork loads the arguments and accepts only
 * start, stop or status. It validates any instance against the local server's installation, runs
 * the script and passes the combined output to analyzeResult. analyzeResult throws when the
 * response holds an error and prints the status for a status request. The argument fields,
 * validateType, reportStatus and reportIvp are also used by the remote-server subclass.
 */
package com.sydalia.infra.cli.drivers.agents;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.FactoryAgentOperation;
import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

public class DriverControlAgentLocal extends ScriptDriver {
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String STATUS = "status";
    public static final String IVP = "ivp";
    /**
     * Set by loadArguments; m_instance is null when no instance-name argument was given, while the
     * other three are required arguments.
     */
    protected String m_product;
    protected String m_installation;
    protected String m_instance;
    protected String m_type;

    /**
     * Add all valid arguments of the method.
     */
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("product");
        getArguments().addValidArgument("installation");
        getArguments().addValidArgument("type"); // operation = start/stop/status
        getArguments().addValidArgument("instance-name");
        super.addValidArguments();
    }

    protected boolean isPreviousVersionAllowed() throws PssInternalException {
        return true;
    }

    public void doWork() throws PssInternalException {
        loadArguments();
        // Passing false keeps ivp out, so only start, stop and status reach the script.
        validateType(false);

        ProductCode productCode = RegisteredProducts.getInstance().produceProduct(m_product);
        InstallationCode installationCode = RegisteredProducts.getInstance().produceInstallation(m_installation);

        validateInstance(productCode, installationCode);

        String result = runPsControlLocally(m_type, productCode, installationCode, m_instance);

        analyzeResult(result);
    }

    private void validateInstance(ProductCode productCode, InstallationCode installationCode)
            throws PssInternalException {
        // With no instance name there is nothing to check, and the script runs without the -k
        // option.
        if (m_instance == null) {
            return;
        }

        // The instance must belong to this installation on the local server, matched by exact
        // name; otherwise error 11544 is raised with the instance as a parameter.
        DbServer dbServer = new SiteConfigParms().getLocalDbServer();
        DbInstallation dbInstallation =
                DbInstallation.loadByServerProductAndType(dbServer, productCode, installationCode, false, true);

        for (DbInstanceInstallation dbInstance : dbInstallation.getInstallationInstances(false)) {
            if (dbInstance.getInstance().getName().equals(m_instance)) {
                return;
            }
        }

        InfraException ex = new InfraException(null, "agent not defined per this instance");
        ex.setErrorNumber(11544);
        ex.setParameter("instance", m_instance);

        throw ex;
    }

    private void analyzeResult(String result) throws PssInternalException {
        // The codes and the installation ID are looked up again here, so the installation must
        // exist on the local server for the output to be analyzed.
        ProductCode productCode = RegisteredProducts.getInstance().produceProduct(m_product);
        InstallationCode installationCode = RegisteredProducts.getInstance().produceInstallation(m_installation);

        Agents agents = new Agents();
        DbServer dbServer = new SiteConfigParms().getLocalDbServer();

        int installationId = DbInstallation.
                loadByServerProductAndType(dbServer, productCode, installationCode, false, true).getId();

        AgentVirtual virtualAgent = new AgentVirtual(agents, dbServer.getName(), dbServer.getId(), productCode,
                installationCode, m_instance, "virtual_key", dbServer.getProxy().getId(), null,
                installationId);

        AgentOperation operation = new FactoryAgentOperation().produce(m_type);
        // A status response object is used for every operation, which is what lets the cast below
        // succeed when the type is status.
        AgentResponse agentResponse = new AgentResponseStatus();
        // The script output captured earlier is passed in as the result to analyze.
        agentResponse.sendAndAnalyze(virtualAgent, operation, null, result);

        Throwable resultError = agentResponse.getResultError();

        if (resultError != null) {
            throw new InfraException(resultError, "error returned from agent");
        }

        // Start and stop print nothing on success; only status reports the value parsed from the
        // output.
        if (m_type.equalsIgnoreCase(STATUS)) {
            AgentResponseStatus realAgentResponse = (AgentResponseStatus) agentResponse;
            reportStatus(realAgentResponse.getStatus());
        }
    }

    public static String runPsControlLocally(String operation, ProductCode productCode, InstallationCode installation,
                                             String instance) throws PssInternalException {
        Command command = new CommandDynamicBufferStdHandles(getCmdLine(operation, productCode, installation, instance));
        command.run();
        // Waiting for completion before reading the buffers means the whole output is captured.
        command.waitForCompletion();

        // Stderr comes first and the two are joined with no separator, so the analysis sees error
        // text ahead of normal output.
        String result = command.getStderr() + command.getStdout();

        return (result);
    }

    private static String getCmdLine(String operation, ProductCode productCode, InstallationCode installationCode,
                                     String instance) throws PssInternalException {
        LocalOsDetails osDetails = new LocalOsDetails();

        // The path is relative, so the script is resolved against the current working directory.
        String cmdLine = "." + osDetails.getPathSeparator();

        // The BA installation keeps its script under infra; every other installation uses its
        // product folder under products.
        if (installationCode.equals(RegisteredProductInfrastructure.INSTALLATION_BA)) {
            cmdLine += "infra";
        } else {
            cmdLine += "products" + osDetails.getPathSeparator() + productCode.getProductFolder();
        }

        // With separator / and extension sh, operation START and instance inst1 give
        // ./infra/bin/ps_control.sh -o start -t followed by the installation code and then -k
        // inst1; the operation is always lowercased.
        cmdLine +=
                osDetails.getPathSeparator() + "bin" + osDetails.getPathSeparator() + "ps_control." +
                        osDetails.getScriptExtension() + " -o " + EnhancedString.lower(operation) + " -t " +
                        installationCode;

        if (instance != null) {
            cmdLine += " -k " + instance;
        }

        return (cmdLine);
    }

    protected void loadArguments() throws PssInternalException {
        m_product = getArguments().getArgument("product", true);
        m_installation = getArguments().getArgument("installation", true);
        m_instance = getArguments().getArgument("instance-name", false);
        m_type = getArguments().getArgument("type", true);
    }

    protected void validateType(boolean allowIvp) throws PssInternalException {
        // Types are compared ignoring case. A type other than start, stop or status fails with
        // error 11120 when ivp is not allowed; when it is allowed, ivp returns and any other type
        // fails with 11540.
        if (!m_type.equalsIgnoreCase(START) && !m_type.equalsIgnoreCase(STOP) && !m_type.equalsIgnoreCase(STATUS)) {
            int errorNumber = 11120;

            if (allowIvp) {
                errorNumber = 11540;

                if (m_type.equalsIgnoreCase(IVP)) {
                    return;
                }
            }

            throw new InfraException(errorNumber, "invalid type");
        }
    }

    protected void reportStatus(String status) throws PssInternalException {
        // The status text is inserted as the status parameter of message 11545 and printed to the
        // screen.
        UiMessage message = new UiMessage(11545, "agent status");
        message.setParameter("status", status);

        CliLogger.infoToScreen(message.getTextSafe());
    }

    protected void reportIvp(UiMessages messages, int ivpSuccess) throws PssInternalException {
        // An empty message list means the ivp succeeded, and the caller's message number is
        // printed; otherwise message 11547 carries all the messages joined as text in the default
        // language.
        if (messages.size() == 0) {
            UiMessage message = new UiMessage(ivpSuccess, "ivp success");
            CliLogger.infoToScreen(message.getTextSafe());
        } else {
            UiMessage message = new UiMessage(11547, "ivp errors");
            message.setParameter("messages", messages.getText(UiLanguage.DEFAULT, false));
            CliLogger.infoToScreen(message.getTextSafe());
        }
    }
}
