/*
 * Runs an external program as an alert action. activate splits the stored command line on
 * whitespace and rejoins double-quoted parts with joinApostrophes. It then starts the process with
 * Runtime.exec and closes the process's three streams right away. The action neither waits for the
 * program to finish nor reads its output. A start failure is logged with the program path, metric
 * name, instance name and server machine name.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class ProgramAction extends Action
{
    /**
     * Program and arguments in one string, separated by whitespace, with double quotes around
     * parts that contain spaces.
     */
    protected String m_programPath;
    
    /**
     * Constructor
     * @param path
     */
    public ProgramAction(String path, String instanceName, String MetricName, String serverMachineName)
    {
        super(instanceName, MetricName, serverMachineName);
        m_actionType = "PF_PROGRAM";
        m_programPath = path;
    }
    
    public String getProgramPath()
    {
        return m_programPath;
    }
    
    public void setProgramPath(String programPath)
    {
        this.m_programPath = programPath;
    }
    
    @Override
    public void activate()
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        InputStream errorStream = null;
        // The default delimiters split inside quotes too: "\"C:\\Program Files\\x.exe\" -a" gives
        // the tokens "\"C:\\Program", "Files\\x.exe\"" and "-a".
        StringTokenizer tok = new StringTokenizer(getProgramPath());
        String[] arprm = null;
        arprm = new String[tok.countTokens()];
        int i = 0;
        while (tok.hasMoreTokens())
        {
            arprm[i] = tok.nextToken();
            i++;
        }
        // Concetanate calls that get split in the middle by the StringTokenizer
        String[] goodAprm = joinApostrophes(arprm);

        try {
            
            if (FocalController.rLogger.finerActive()) {
                FocalController.rLogger.finer("3570008: about to run the program: "
                                    + getProgramPath() + ", metric name:" + getMetricName()+ ", instance name:" + getInstanceName() + ", server machine name:"+ m_serverMachineName);
            }
            // Passing an array stops exec from splitting the arguments again. The call returns
            // once the process has started.
            Process process = Runtime.getRuntime().exec(goodAprm);
            inputStream = process.getInputStream();
            outputStream = process.getOutputStream();
            errorStream = process.getErrorStream();
            // The streams are closed right after the start, so the program's output and error text
            // are never read.
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (errorStream != null)
                errorStream.close();
        } catch (Exception e) {

            // Cleanup on failure ignores close errors so the warning below is still logged. An
            // empty program path gives an empty array, which exec rejects, and that case also ends
            // up here.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (errorStream != null)
                    errorStream.close();
            } catch (IOException eIo) {
                ;
            }

            FocalController.rLogger.log( LogServices.WARNING, "3570009",
                                           new Object[]{
                                                                            getProgramPath(), getMetricName(),
                                                                            getInstanceName(),m_serverMachineName , getProgramPath() }, e);
        }
    }

    /**
     * Rejoins quoted segments. Tracing the tokens "\"C:\\Program", "Files\\x.exe\"" and "-a": the
     * first starts a segment "C:\\Program ". The second ends with a quote and completes
     * "C:\\Program Files\\x.exe". The third is stored as is. A quote only in the middle of a token
     * leaves it unchanged.
     */
    private String[] joinApostrophes(String[] tokens) {
        int originalSize = tokens.length;
        int index = 0;
        String[] newTokens = new String[originalSize];
        String underConstruction = "";
        boolean joining = false;

        try {
            for (int i = 0; i < originalSize; i++) {
                String current = tokens[i];

                int apostrophPos = current.indexOf("\"");
                int lastapostrophPos = current.lastIndexOf("\"");

                if (apostrophPos == 0) // at the first char
                {
                    if (lastapostrophPos == current.length() - 1) // also as
                                                                  // last char
                                                                  // (equals
                                                                  // also first
                                                                  // char)
                        newTokens[index++] = current.substring(1,
                                current.length() - 1); // get rid of '"'

                    else {
                        // Strips the opening quote and appends a single space in place of the
                        // removed delimiter. Runs of whitespace inside quotes therefore collapse
                        // to one space.
                        joining = true;
                        // dont save this call, wait until we get its end
                        underConstruction += current.substring(1,
                                current.length())
                                + " ";
                    }
                } else if (apostrophPos == current.length() - 1)// etc if ends
                                                                // with '"' but
                                                                // didn't start
                                                                // with '"'
                {
                    // A token ending in a quote, without one at its start, closes the current
                    // segment, and the joined text is stored as one argument.
                    joining = false;

                    underConstruction += current.substring(0,
                            current.length() - 1);
                    // save it the call up to now, from the start
                    newTokens[index++] = underConstruction;
                    underConstruction = "";
                } else { // there's no '"' at start or end of call.

                    // Tokens between the opening and closing quotes are added to the segment.
                    // Outside a segment they are stored unchanged.
                    if (joining)
                        underConstruction += current.substring(0,
                                current.length())
                                + " ";
                    else // if start this call and didn't find any begining-
                         // '"'
                        newTokens[index++] = current; // save this call to the
                                                      // array of programs to
                                                      // run
                }
            }
        }// end of try
        catch (RuntimeException e) {
            // A lone "\"" token fails on substring(1, 0) and lands here. The original tokens are
            // then returned, quotes included.
            FocalController.rLogger.log( LogServices.WARNING, "3570019",
                                           new Object[]{tokens[0]});
            if (FocalController.rLogger.finerActive()) {
                String outputTokens = "Original Tokens:\n";
                for (int counter = 0; counter < tokens.length; counter++)
                    outputTokens += "\t" + tokens[counter] + ", ";

                FocalController.rLogger.finer("3570019:" + outputTokens);
            }
            return tokens;
        }

        // Set the right size of the returned array
        String[] retVal = new String[index];
        // newTokens was sized to the input, since joining only merges tokens. Only the first index
        // entries are filled and copied.
        for (int c = 0; c < retVal.length; c++) {
            retVal[c] = newTokens[c];
        }

        // At finer level, logs the final argument list so the split can be checked against the
        // configured path.
        if (FocalController.rLogger.finerActive()) {
            String outputTokens = "Reformated Tokens:\n";
            for (int counter = 0; counter < retVal.length; counter++)
                outputTokens += "\t" + retVal[counter] + ", ";

            FocalController.rLogger.finer("3570019:" + outputTokens);
        }
        return retVal;
    }
    
}
