/*
 * On OS types that require it, runs "ulimit -d" and passes the whole output to getUlimitError,
 * adding the message it returns, if any. getUlimitError is public and static, so the same output
 * can be judged elsewhere.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerUlimit extends AbstractRemoteIvpAnalyzer
{
    public static final String SETTING_ULIMIT = "ulimit-data-required";

    public void analyzeOnLocalMachine() throws PssInternalException
    {
    	LocalOsDetails os = new LocalOsDetails();
    	if (!os.getOsType().isUlimitRequired())
    		return;

    	String commandLine = "ulimit -d";
    	CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles(commandLine);
    	command.run();

    	String result = command.getAllResult();

        UiMessage message = getUlimitError(result);

        if (message == null)
        	return;

        addMessage(message);
    }

    /**
     * Returns null for "unlimited" in any case, for output that is not all digits, and for values
     * at or above the "ulimit-data-required" setting; otherwise it returns message 11103 with the
     * current value. For example, with a required value of 1000, " 512\n" trims to 512 and yields
     * the message, while "1000" yields null. A digit string too long for a long makes
     * Long.parseLong throw.
     */
    public static UiMessage getUlimitError(String result)
    	throws PssInternalException
    {
        result = result.trim();

        if (result.equalsIgnoreCase("unlimited"))
        	return null;
        
        // Non-digit output, such as a localized word, is logged at fine level and treated as
        // acceptable.
        if (!new EnhancedString(result).isDigits())
        {
        	AgentsLogger.getLogger().fine("assuming non english result from ulimit: " + result);
        	return null;
        }

        long amount = Long.parseLong(result);
        int required = SetupRegistrySettings.getInstance().getSettingInt(SETTING_ULIMIT);

        if (amount >= required)
        	return null;

        UiMessage message = new UiMessage(11103, "increase ulimit");
        message.setParameter("current", amount);
        return message;
    }
}
