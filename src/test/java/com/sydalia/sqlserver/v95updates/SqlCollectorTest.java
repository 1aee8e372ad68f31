package com.sydalia.sqlserver.v95updates;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.update.InterfaceUpdateServer;

/** The SQL Server update steps of an agent: which packages they extract, and the storage agent reinstall of the collector. */
public class SqlCollectorTest {

    /** Update utilities of one agent that record what the update asks of them. */
    private static InterfaceUpdateClassUtilities agent(final String osFlavor, final boolean storageInstalled, final List<String> log) {
        final InterfaceUpdateServer server = (InterfaceUpdateServer) Proxy.newProxyInstance(
                InterfaceUpdateServer.class.getClassLoader(), new Class<?>[] {InterfaceUpdateServer.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getOsFlavor".equals(method.getName()) ? osFlavor : null;
                    }
                });
        return (InterfaceUpdateClassUtilities) Proxy.newProxyInstance(
                InterfaceUpdateClassUtilities.class.getClassLoader(), new Class<?>[] {InterfaceUpdateClassUtilities.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getServerDetailsCurrent")) {
                            return server;
                        }
                        if (name.equals("getInstallationInstances")) {
                            return Collections.emptyList(); // no collector instance yet on this agent
                        }
                        if (name.equals("isInstallationOnCurrentServer")) {
                            log.add("is " + args[0] + "/" + args[1]);
                            return storageInstalled;
                        }
                        if (name.equals("packageExtractOnCurrentServer")) {
                            log.add("extract " + args[0]);
                        } else if (name.equals("runUpdateScriptOnCurrentServerWizardApi")) {
                            log.add("script " + args[0] + " " + args[4] + "/" + args[5] + " " + args[6]);
                        } else if (name.equals("commitCreateForCurrentServer")) {
                            log.add("commit " + args[0]);
                        }
                        return null;
                    }
                });
    }

    @Test
    public void collectorUpdateExtractsItsPackagesAndReinstallsTheStorageAgent() throws Exception {
        List<String> log = new ArrayList<String>();
        new SqlCollector().install(agent("WIN", true, log));
        assertEquals("[extract pssq_collector_WIN.zip, extract psst_collector_WIN.zip, extract psst_collector_ALL.zip, "
                + "is ST/STMAP, script 04 SQ/SQCOL 3000000, commit uninstallSQLStorageService, "
                + "is ST/STMAP, script 05 SQ/SQCOL 3000000, commit installSQLStorageService]", log.toString());
    }

    @Test
    public void windowsPackagesAndStorageScriptsOnlyWhereTheyApply() throws Exception {
        List<String> log = new ArrayList<String>();
        new SqlCollector().install(agent("Linux", false, log));
        assertEquals("[extract psst_collector_ALL.zip, is ST/STMAP, commit uninstallSQLStorageService, "
                + "is ST/STMAP, commit installSQLStorageService]", log.toString());

        log.clear();
        new SqFpags().install(agent("WIN", false, log));
        assertEquals("[extract pssq_shared_WIN.zip, extract pssq_resources_ALL.zip, extract psst_resources_ALL.zip]", log.toString());
        log.clear();
        new SqFpags().install(agent("Linux", false, log));
        assertEquals("[extract pssq_resources_ALL.zip, extract psst_resources_ALL.zip]", log.toString());
    }
}
