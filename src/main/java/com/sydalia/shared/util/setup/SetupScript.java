/*
 * Builds a rename-move setup script for one service and alias, collects its input lines, and runs
 * it. The constructor checks the calling thread before anything is built. Lines must be added
 * before invoke, because invoke runs the script with the input gathered so far.
 */
package com.sydalia.shared.util.setup;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptRenameMove;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupScript {
    private ScriptInput m_input;
    private ScriptRenameMove m_script;

    public SetupScript(String serviceId, String alias) throws PssInternalException {
        MainThread.verifyNotMainThread();

        ScriptInput input = new ScriptInput();
        input.setAutoInput(false);
        // The stored input is read back from the script with getStdin, and every later line goes
        // to that object.
        m_script = new ScriptRenameMove(new SetupProcessDummy(null), serviceId, input, alias, false);
        m_input = m_script.getStdin();
    }

    public void addLine(String name, String value) {
        m_input.addLine(name, value);
    }

    public void addLine(String name, int value) {
        m_input.addLine(name, value);
    }

    public void addLine(String name, boolean value) {
        m_input.addLine(name, value);
    }

    public void addLineWithoutValue(String line) {
        m_input.addLineWithoutValue(line);
    }

    public void addPasswordLine(String name, String encryptedPassword) throws PssInternalException {
        m_input.addPasswordLine(name, encryptedPassword);
    }

    /**
     * The output format flags are set just before running, so they apply to this invocation.
     */
    public void invoke(boolean old, boolean simulateScriptEnd) throws PssInternalException {
        m_script.setOldStdoutFormat(old, simulateScriptEnd);
        m_script.invoke();
    }


}
