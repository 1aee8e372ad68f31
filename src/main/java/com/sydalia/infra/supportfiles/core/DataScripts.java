/*
 * Collects the support scripts configured for a mode and runs them in parallel. append reads the
 * <script> children of the element named after the configuration mode, while the real mode is what
 * each script receives on stdin. Scripts are keyed by name, so a later one with the same name
 * replaces an earlier one. invoke starts a task pool sized from the registry and submits one
 * DataScriptThread per script. It blocks until the pool reports no unfinished tasks, and stops the
 * pool in a finally block.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class DataScripts {

    private Hashtable<String, DataScript> m_scripts;

    public DataScripts() {
        m_scripts = new Hashtable<String, DataScript>();
    }

    public void append(Element settings, Mode configurationMode, Mode realMode,
                        Server server, String instanceName)
                      throws PssInternalException {
        if (settings == null) {
            // nothing to do
            return;
        }

        Element list = settings.getChild(configurationMode.toString());
        if (list == null) {
            // no scripts to run
            return;
        }

        Iterator<?> iter = list.getChildren("script").iterator();

        while (iter.hasNext()) {
            Element currentSet = (Element)iter.next();
            DataScript script = new DataScript(currentSet, server, instanceName,
                                                realMode);
            m_scripts.put(script.getId(), script);
        }
    }

    public void append(DataScripts scripts) {
        SupportUtil.addHashtable(m_scripts, scripts.m_scripts);
    }

    public void invoke(String outputFolder, ServerHandler handler)
        throws PssInternalException {

        TaskPool scriptsPool = createTaskPool();
        try {
            handleScripts(scriptsPool, outputFolder);
        }
        finally {
            scriptsPool.stop(0);
        }
    }

    private void handleScripts(TaskPool scriptsPool, String outputFolder)
        throws PssInternalException {

        HashSet<DataScriptThread> threads = new HashSet<DataScriptThread>();

        Iterator it = m_scripts.values().iterator();

        while (it.hasNext()) {
            DataScript script = (DataScript)it.next();
            DataScriptThread thread = new DataScriptThread(
                script, outputFolder);
            threads.add(thread);

            // Each script writes straight into outputFolder, to a file named after itself.
            scriptsPool.addTask(thread);
        }

        waitForScripts(scriptsPool);
    }

    public TaskPool createTaskPool()
        throws PssInternalException {
        // The pool size is read from the registry on every call, so a change takes effect on the
        // next invoke.
        int size = QuickRegistry.getValueInt(
            "/registry/products/infrastructure/support/settings/" +
            "scripts-threads-pool-size");

        TaskPoolSettings settings = new TaskPoolSettings(
            "scripts-support",
            0,
            size,
            0);

        TaskPool pool = new TaskPool(settings);
        // Started here so that tasks can be added straight away; invoke stops it in its finally
        // block.
        pool.start();
        return pool;
    }

    private void waitForScripts(TaskPool scriptsPool) {
        // The count is rechecked after each wake-up, so spurious or unrelated notifies are
        // harmless; it is checked again under the pool's lock before the wait, so a notify for the
        // last script that comes before the wait is not lost.
        while (scriptsPool.getNumberunFinishedThreads() > 0) {
            synchronized (scriptsPool) {
                try {
                    if (scriptsPool.getNumberunFinishedThreads() > 0) scriptsPool.wait();
                }
                catch (InterruptedException e) {
                    ; // continue waiting
                }
            }
        }
    }
}
