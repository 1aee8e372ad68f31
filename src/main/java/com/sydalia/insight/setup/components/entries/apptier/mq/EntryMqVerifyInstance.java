/*
 * Verifies an MQ instance by running the "is-mq-verify" script on the collector DB server. The
 * scope covers every field the check depends on, and the three collected MQ values are passed to
 * the script under a per-instance transient path.
 */
package com.sydalia.insight.setup.components.entries.apptier.mq;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.insight.setup.components.processes.SetupProcessTierMq;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryMqVerifyInstance extends CollectionEntryVerifierNoResponse {
    
    public EntryMqVerifyInstance(SetupProcess process) throws PssInternalException {
        super(process, null);
        addScope("detected-proxy-id");
        addScope("collector-server-machine-name");
        addScope("instance-name");
        addScope("mq-home-directory");
        addScope("mq-library");
        addScope("mq-queue-manager-name");
    }

    @Override
    protected void execute() throws PssInternalException {
        SetupProcessTierMq process = (SetupProcessTierMq)getSetupProcess();
        DbServer dbServer = process.getCollectorDbServer();
        ScriptInput input = new ScriptInput();
        input.setAutoInput(false);
        Parameters parameters = process.getParameters();
        input.addLineWithoutValue(dbServer.getInstallationFolder());
        // For example, collector server "srv1" with instance "qm" gives
        // "/transient/instances/mq/srv1/qm/". Each value is then sent under that prefix with the
        // same keys the detection connections use, such as mq_qmgr_name.
        String path = "/transient/instances/mq/" + process.getCollectorServerName() + "/" + process.getInstanceName() + "/";
        input.addLineWithoutValue(path);
        input.addLine(path + "mq_qmgr_name", parameters.getParameterValue("mq-queue-manager-name", true));
        input.addLine(path + "mq_home", parameters.getParameterValue("mq-home-directory", true));
        input.addLine(path + "mq_lib", parameters.getParameterValue("mq-library", true));
        ScriptCollection script = new ScriptCollection(process, "is-mq-verify", input, dbServer);
        script.setOldStdoutFormat(true, false);
        script.invoke();
    }

}
