/*
 * Command-line entry for TAC debug control. main binds the logging context and logs the arguments,
 * then sends "-start" and "-stop" to DebugSwitch with ON or OFF and "-status" to DebugStatus. It
 * prints usage when there are no arguments or the option is unknown. Any exception is logged and
 * summarized on standard output instead of escaping main.
 */
package com.sydalia.insight.focalManager.tacDebug;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.util.logger.LogContext;

public class TacDebug
{
    /**
     * The same log name appears in the error text printed by main's catch block.
     */
    private static final String TAC_DEBUG_LOG_FILE = "insight.tac.debug";

    protected void updateDebugStatus(String envName, boolean debugOn)
    {

    }


    public static void main(String[] args)
    {
        try
        {
            LogContext.bindDefaultLogContext(TAC_DEBUG_LOG_FILE, "IS", "FP", null, null);
            String tacDebugArgs = "";
            for (int i=0; i<args.length; i++)
            {
                // Each argument is prefixed with ", ", so {"-start", "ENV1"} is logged as ",
                // -start, ENV1".
                tacDebugArgs = tacDebugArgs + ", " + args[i];
            }
            PsiLog.logInfo(new PsiLogMsg("3010408", new String[]{tacDebugArgs}));
            if (args.length == 0)
            {
                printUsage();
            }
            else if (args[0].equals("-start"))
            {
                // Only args[1] is used as the environment name; any further arguments are ignored.
                if (args.length == 1)
                {
                    System.out.println("Expecting environment name.");
                }
                else
                {
                    DebugSwitch debugStarter = new DebugSwitch();
                    debugStarter.setSwitch("ON", args[1]);
                }
            }
            else if (args[0].equals("-stop"))
            {
                if (args.length == 1)
                {
                    System.out.println("Expecting environment name.");
                }
                else
                {
                    DebugSwitch debugStarter = new DebugSwitch();
                    debugStarter.setSwitch("OFF", args[1]);
                }
            }
            else if (args[0].equals("-status"))
            {
                DebugStatus debugStatus = new DebugStatus();
                // Unlike -start and -stop, -status also runs without an environment name, and then
                // passes "%" as envName.
                if (args.length == 1)
                {
                    debugStatus.getStatus("%");
                }
                else
                {
                    debugStatus.getStatus(args[1]);
                }
            }
            else
            {
                printUsage();
            }

        }
        catch (Exception e)
        {
            PsiLog.logError("3010401", e);
            System.out.println("The operation had errors. For more details refer to insight.tac.debug log file.");
        }
    }

    private static void printUsage()
    {
        System.out.println("usage:");
        System.out.println("tac_debug -start environment_name");
        System.out.println("tac_debug -stop environment_name");
        System.out.println("tac_debug -status [environment_name]");
    }

}
