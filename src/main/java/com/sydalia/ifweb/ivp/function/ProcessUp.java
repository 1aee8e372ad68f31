package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.ifweb.ivp.util.CmdRunner;

import java.io.IOException;

/**
 * Checks if a process is up<br>
 * <p>
 * The check runs a configured command which differs from OS to OS.<br>
 * <br>
 * One example of such a difference is the need to use the tasklist command<br>
 * on Windows and ps under Unix<br>
 *
 */
public class ProcessUp extends AbstractFunction {
    
    protected String winCmd;
    protected String winOK;
    protected String unixCmd;
    
	/**
	 * Loads the check configuration
	 */
    @Override
    public void init(Conf configuration) throws Exception 
    {
        super.init(configuration);
        winCmd = configuration.getString("windows-command");
        winOK = configuration.getString("windows-ok-response");
        unixCmd = configuration.getString("unix-command");
    }

    @Override
    public Result check() {
        // 1 is Unix and 2 is Windows; any other value passes without running a command.
        switch (Const.OS) {                
            case 1:
                // unix commnd
                return checkForUnix();
            case 2:
                // windows cmd
                return checkForWindows();
            default: 
                return checkForUnknown();
        }
    }
    
    protected Result checkForWindows() {
        Logger.fine("winCmd="+winCmd);
        String cmdRes = runCmd(winCmd);
        Logger.fine("cmdRes="+cmdRes);
        // Windows passes only when the trimmed output equals the configured OK response, ignoring
        // case.
        return processResult((cmdRes != null && cmdRes.trim().equalsIgnoreCase(winOK)));
    }
    
    protected Result checkForUnix() {
        Logger.fine("unixCmd="+unixCmd);
        String cmdRes;
        try {
            cmdRes = CmdRunner.cmd(unixCmd);
        } catch (IOException ioex) {
            Logger.severe("6570011", ioex);
            return processResult(false);
        }
        Logger.fine("cmdRes="+cmdRes);
        // On Unix the logic is reversed: empty or null output passes. A command that fails to run
        // does not pass.
        return processResult((cmdRes == null || (cmdRes != null && cmdRes.trim().length() == 0)));
    }
    
    protected String runCmd (String cmd) {
        String cmdRes = null;
        try {
            // An IOException is logged and turned into null, so callers cannot tell it from no
            // output.
            cmdRes = CmdRunner.cmd(cmd);
        } catch (IOException ioex) {
            Logger.severe("6570011", ioex);
        }
        return cmdRes;
    }
    /**
     * Not much to do here - just return true<br>
     * @return
     */
    protected Result checkForUnknown() {
        return processResult(true); 
    }
}
