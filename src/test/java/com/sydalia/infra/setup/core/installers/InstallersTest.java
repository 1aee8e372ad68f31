package com.sydalia.infra.setup.core.installers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallersTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static String s_previousRoot;

    @BeforeClass
    public static void productRootInATemporaryFolder() {
        // the loggers write under the product root: a temporary folder here; they use their
        // local settings instead of waiting for the registry
        s_previousRoot = CommunicationRootFolder.getRootFolder();
        System.setProperty("logging.uselocal", "true");
        CommunicationRootFolder.setRootFolder(root.getRoot().getPath());
    }

    @AfterClass
    public static void restoreProductRoot() {
        CommunicationRootFolder.setRootFolder(s_previousRoot);
    }

    /** An installation step of a setup process that records what the setup asks of it. */
    private static class Step extends InstallerProcess {
        private final String m_name;
        private final InstallerPriority m_priority;
        private final List<String> m_log;
        private final boolean m_fails;

        Step(SetupProcess process, String name, InstallerPriority priority, List<String> log, boolean fails) throws PssInternalException {
            super(process);
            m_name = name;
            m_priority = priority;
            m_log = log;
            m_fails = fails;
        }
        protected int getTimeEstimationInstall() { return 1; }
        protected int getTimeEstimationUninstall() { return 1; }
        protected int getTimeEstimationEdit() { return 1; }
        protected InstallerPriority getPriority() { return m_priority; }
        protected void doInstall() throws PssInternalException {
            m_log.add("install " + m_name);
            if (m_fails) {
                throw new InfraException(null, "step failed");
            }
        }
        protected void doEdit() { m_log.add("edit " + m_name); }
        protected void doUninstall() { m_log.add("uninstall " + m_name); }
        protected void doDelete() { m_log.add("delete " + m_name); }
        protected void rollbackWorker() { m_log.add("rollback " + m_name); }
    }

    /** A step that belongs to its process once, however many components ask for it. */
    private static class Commit extends InstallerProcessOnce {
        private final List<String> m_log;

        Commit(SetupProcess process, List<String> log) throws PssInternalException {
            super(process);
            m_log = log;
        }
        protected int getTimeEstimationInstall() { return 1; }
        protected int getTimeEstimationUninstall() { return 1; }
        protected int getTimeEstimationEdit() { return 1; }
        protected InstallerPriority getPriority() { return InstallerPriority.COMMIT_INSTALL_FOCAL; }
        protected void doInstall() { m_log.add("install commit"); }
        protected void doEdit() { }
        protected void doUninstall() { m_log.add("uninstall commit"); }
    }

    @Test
    public void anInstallRunsItsStepsByPriorityAndEachRunOnceStepOnce() throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        List<String> log = new ArrayList<String>();
        Installers installers = new Installers();
        installers.addInstaller(new Step(process, "post-commit", InstallerPriority.POST_COMMIT_INSTALL_NORMAL, log, false));
        installers.addInstaller(new Commit(process, log));
        installers.addInstaller(new Step(process, "server", InstallerPriority.INSTALL_SERVER, log, false));
        installers.addInstaller(new Commit(process, log));
        installers.addInstaller(new Step(process, "files", InstallerPriority.INSTALL_NORMAL, log, false));

        installers.invoke();
        assertEquals("[install server, install files, install commit, install post-commit]", log.toString());
    }

    @Test
    public void anUninstallRunsTheStepsTheOtherWayRound() throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        process.getParameters().setParameter(SetupProcess.PARAMETER_SETUP_MODE, FactorySetupMode.UNINSTALL.toString());
        List<String> log = new ArrayList<String>();
        Installers installers = new Installers();
        installers.addInstaller(new Step(process, "server", InstallerPriority.INSTALL_SERVER, log, false));
        installers.addInstaller(new Step(process, "files", InstallerPriority.INSTALL_NORMAL, log, false));
        installers.addInstaller(new Step(process, "detach", InstallerPriority.UNINSTALL_LAST, log, false));

        installers.invoke();
        // uninstall scripts run, then the data is deleted, unless historical data is kept
        assertEquals("[uninstall files, delete files, uninstall server, delete server, uninstall detach, delete detach]", log.toString());
    }

    @Test
    public void aFailedInstallRollsBackOnlyTheStepsThatStartedLastFirst() throws Exception {
        SetupProcess process = new SetupProcessDummy(null);
        List<String> log = new ArrayList<String>();
        Installers installers = new Installers();
        installers.addInstaller(new Step(process, "late", InstallerPriority.INSTALL_LAST, log, false));
        installers.addInstaller(new Step(process, "broken", InstallerPriority.INSTALL_NORMAL, log, true));
        installers.addInstaller(new Step(process, "server", InstallerPriority.INSTALL_SERVER, log, false));
        try {
            installers.invoke();
            fail("the failing step must stop the install");
        } catch (PssInternalException expected) {
        }
        installers.rollback();
        assertEquals("[install server, install broken, rollback broken, rollback server]", log.toString());
    }
}
