/*
 * Wraps a DataScript as a pool task. run invokes it on the given folder and logs any Throwable
 * instead of letting it escape the pool thread. It then marks itself finished, whether or not the
 * script succeeded.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.supportfiles.SupportLogger;

public class DataScriptThread
    implements Runnable {

    private DataScript m_script;
    private String m_folder;
    private boolean m_done;

    public DataScriptThread(DataScript script, String folder) {
        m_done = false;
        m_script = script;
        m_folder = folder;
    }

    public void run() {
        try {
            m_script.invoke(m_folder);
        }
        catch(Throwable e) {
            SupportLogger.config(e, "error running script(" +
                m_script.getId() + ")");
        }

        m_done = true;
    }

    public boolean finished() {
        return m_done;
    }

    public DataScript getScript() {
        return m_script;
    }
}
