/*
 * Pulls the value of one named argument out of a process or service command line. Subclasses
 * supply the command line and the process name for a probe result and instance index.
 * getCommandLineArg reads the argument name from the "arg" parameter and passes all three to
 * extractArgFromCmdLine. The process name decides how the line is parsed: for java launchers a -D
 * name is matched as name=value, and otherwise the name must be followed by a space.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.Map;

public abstract class CommandLineHelper{
    private static final String COMMAND_LINE_ARG = "arg";
    private static final String NEXT_ARG_DELIMITER1 = " -";
    private static final String NEXT_ARG_DELIMITER2 = " \"-";

    public abstract String getCommandLine(ProbeResult probeResult, int instanceIdx, Map<String, String> params);
    protected abstract String getProcessName(ProbeResult probeResult, int instanceIdx, Map<String, String> params);

    public String getCommandLineArg(ProbeResult probeResult, int instanceIdx, Map<String, String> params){
        String cmdLine = getCommandLine(probeResult, instanceIdx, params);
        String processName = getProcessName(probeResult, instanceIdx, params);
        String argName = params.get(COMMAND_LINE_ARG);
        return extractArgFromCmdLine(cmdLine, argName, processName);
    }

    /**
     * Returns "" when the name is not found or the value is empty. Example: for "srv -f a.conf -k
     * start" and name "-f", "-f " is found at 4, so the value starts at 7; the next " -" is at 13,
     * which gives "a.conf".
     */
    protected static String extractArgFromCmdLine(String cmdLine, String argName, String processName){
        String rcArgValue = "";
        int indexOfArgNameStart = -1;
        int indexOfArgValueStart = -1;
        int indexOfArgValueEnd = -1;
        boolean isJavaSystemProperty = false;
        boolean isJavaProcess = isJavaProcess(processName);

        String argWithDelimiter;
        // For "java -Dfoo=bar -cp x Main" and name -Dfoo, "-Dfoo=" is found at 5, the value starts
        // at 11 and ends at the space before -cp at 14, which gives bar.
        if ( (isJavaProcess) && (argName.startsWith("-D")) ){
            isJavaSystemProperty = true;
            argWithDelimiter = argName + "=";
            indexOfArgNameStart = cmdLine.indexOf(argWithDelimiter);
        } else {
            argWithDelimiter = argName + " ";
            indexOfArgNameStart = cmdLine.indexOf(argWithDelimiter);
            // A quoted name followed by a space, such as "-f" in quotes, is tried only when the
            // unquoted form is absent.
            if (indexOfArgNameStart == -1){
                argWithDelimiter = "\"" + argName + "\" ";
                indexOfArgNameStart = cmdLine.indexOf(argWithDelimiter);
            }
        }

        if (indexOfArgNameStart >= 0){
            indexOfArgValueStart =  indexOfArgNameStart + argWithDelimiter.length();
            // The value ends where the next argument starts: at a space followed by a dash, or by
            // a quote and a dash. A value that itself contains " -" is cut at that point.
            indexOfArgValueEnd = StringUtils.indexOf(cmdLine, NEXT_ARG_DELIMITER1, NEXT_ARG_DELIMITER2, indexOfArgValueStart);
            if (indexOfArgValueEnd == -1){
                if (isJavaProcess){
                    //the last token of a java command line is taken as the main class, not part of the value
                    int indexOfLastSpace = cmdLine.lastIndexOf(' ');
                    // If the only space is at position 0, or there is none, the end stays -1 and
                    // the result is "".
                    if (indexOfLastSpace > 0){
                        indexOfArgValueEnd = indexOfLastSpace;
                    }
                } else {
                    indexOfArgValueEnd = cmdLine.length();
                }
            }

            // An end at or before the start, including -1, leaves the result as "".
            if (indexOfArgValueEnd > indexOfArgValueStart){
                // In a quoted java system property such as "-Dfoo=bar", the opening quote sits
                // before the name, so only the closing quote is dropped. For any other value, a
                // quote at both ends is stripped from both ends.
                if ( (isJavaSystemProperty) && (indexOfArgNameStart > 0) && (cmdLine.charAt(indexOfArgNameStart - 1) == '\"') && (cmdLine.charAt(indexOfArgValueEnd - 1) == '\"')){
                    indexOfArgValueEnd--;
                } else if ( (cmdLine.charAt(indexOfArgValueStart) == '\"') && (cmdLine.charAt(indexOfArgValueEnd - 1) == '\"')){
                    indexOfArgValueStart++;
                    indexOfArgValueEnd--;
                }
                rcArgValue = cmdLine.substring(indexOfArgValueStart, indexOfArgValueEnd).trim();
            }
        }

        return rcArgValue;
    }

    /**
     * This is an exact, case-sensitive match on four launcher names; any other name, including "",
     * uses the space-delimited style.
     */
    private static boolean isJavaProcess(String processName){
        return processName.equals("javaw") || processName.equals("javaw.exe") || processName.equals("java") || processName.equals("java.exe");
    }

}
