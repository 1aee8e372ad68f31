/*
 * Script input that holds two separate strings, one written to logs and one fed to the script, so
 * the logged text can differ from the real input.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.setup.core.scripts.ScriptInput;

public class UpdateScriptStdin extends ScriptInput
{
    private String m_inputForLog;
    private String m_inputForScript;

    public UpdateScriptStdin(String inputForLog, String inputForScript)
    {
        m_inputForLog = inputForLog;
        m_inputForScript = inputForScript;
    }
    
    @Override
    public String getInputForLog()
    {
        return m_inputForLog;
    }

    @Override
    public String getInputForScript()
    {
        return m_inputForScript;
    }

}
