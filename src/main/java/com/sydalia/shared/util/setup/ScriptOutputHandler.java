/*
 * Formats the status lines that a setup or progress script reports to its caller, and writes them
 * to a print stream that defaults to standard output. Each report goes through writeLine, which
 * prefixes "+ " and flushes at once, so a reader sees every line as soon as it is written. Two
 * flags pick the format. Setup mode writes a keyword line such as PROGRESS or FAIL-RESOURCE
 * followed by detail lines, while the other modes write terse single lines. Setup mode is chosen
 * by passing null to the constructor, or by calling setSetupMode at any time.
 */
package com.sydalia.shared.util.setup;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

public class ScriptOutputHandler {
    public final static String RESULT_FAIL_RESOURCE      = "FAIL-RESOURCE";
    public final static String RESULT_ACTION_RESOURCE    = "ACTION-RESOURCE";
    public final static String RESULT_ACTION_TEXT_START  = "ACTION-TEXT-START";
    public final static String RESULT_PROGRESS           = "PROGRESS";
    public final static String RESULT_PROGRESS_RESOURCE  = "PROGRESS-RESOURCE";
    public final static String RESULT_DETECTED           = "DETECTED";
    public final static String RESULT_XML                = "XML";

    /**
     * Either setOutput replaces this, and every report goes here, including the unprefixed "Done"
     * line.
     */
    private PrintStream m_output = System.out;
    private boolean     m_progressScript;
    private boolean     m_setupMode;
    
    public ScriptOutputHandler() {
        init(false);
    }

    public ScriptOutputHandler(Boolean progressScript) {
        init(progressScript);
    }

    public void setOutput(PrintStream out) {
        m_output = out;
    }

    /**
     * Wraps the raw stream in an auto-flushing UTF-8 print stream, so message text is encoded the
     * same way whatever the platform default is.
     */
    public void setOutput(OutputStream out) throws PssInternalException {
        setOutput(new EnhancedOutputStream(out).getUtf8PrintStream());
    }

    protected void writeLine(String line) {
        m_output.println("+ " + line);
        m_output.flush();
    }

    /**
     * A null flag selects setup mode and leaves the progress format off. Any non-null value turns
     * setup mode off, and false means done() prints a plain "Done".
     */
    private void init(Boolean progressScript) {
        if (progressScript == null) {
            m_setupMode = true;
            m_progressScript = false;
            return;
        }
        m_progressScript = progressScript;
        m_setupMode = false;
    }

    public void setSetupMode(boolean setupMode) {
        m_setupMode = setupMode;
    }

    /**
     * Writes a two-line block: reportProgress(3, 10) gives "+ PROGRESS" and then "+ 3 10". No mode
     * check is made here.
     */
    public void reportProgress(int current, int outOf ) {
        writeLine(RESULT_PROGRESS);
        writeLine("" + current + " " + outOf );
    }

    /**
     * Setup mode ends with a PROGRESS block at 100 of 100. The plain mode writes a bare "Done"
     * without the "+ " prefix.
     */
    public void done() throws PssInternalException {
        if (m_setupMode) {
            writeLine(RESULT_PROGRESS);
            writeLine("100 100");
            return;
        }

        if(m_progressScript) {
            // In progress-script mode this yields the line "+ 100 100 STEPX END Done".
            reportProgress(100, 100,"STEPX","END","Done");
        } else {
            m_output.println("Done");
        }
    }

    public void reportProgressDescription(UiMessage message) {
        writeLine(RESULT_PROGRESS_RESOURCE);
        dumpUiMessage(message);
    }

    /**
     * In setup mode the description becomes a message with code 11100 that also carries it as the
     * details parameter. That message is sent as a PROGRESS-RESOURCE block followed by a PROGRESS
     * block, and stepCode and stepStatus are dropped. Otherwise all five values go on one
     * space-separated line.
     */
    public void reportProgress(int current, int outOf, String stepCode, String stepStatus, String description) throws PssInternalException {
        if (m_setupMode) {
            UiMessage message = new UiMessage(11100,description);
            message.setParameter("details", description);
            reportProgressDescription(message);
            reportProgress(current, outOf);
        } else {
            writeLine("" + current + " " + outOf + " " + stepCode + " " + stepStatus + " " + description);
        }
    }

    public void reportActionItem(UiMessage message) {
        if (m_setupMode) {
            writeLine(RESULT_ACTION_RESOURCE);
            dumpUiMessage(message);
        } else
            dumpUiMessage(message);
    }

    /**
     * Setup mode writes DETECTED followed by NAME and VALUE lines. The other modes write "name
     * value" and then SUCCESS.
     */
    public void reportDetection(String name, String value) {
        if (m_setupMode) {
            writeLine(RESULT_DETECTED);
            writeLine("NAME " + name);
            writeLine("VALUE " + value);
        } else {
            writeLine(name + " " + value);
            writeLine("SUCCESS");
        }
    }

    public void reportError(UiMessage message) {
        if (m_setupMode) {
            writeLine(RESULT_FAIL_RESOURCE);
            dumpUiMessage(message);
        } else {
            writeLine("FAIL");
            dumpUiMessage(message);
        }
    }

    /**
     * Outside setup mode, a failure line at 0 of 100 with step ST1 comes before the FAIL marker
     * and the message dump, so a progress reader sees the step fail before the details.
     */
    public void reportProgressError(UiMessage message) {
        if (m_setupMode) {
            reportError(message);
        } else {
           writeLine("0 100 ST1 FAIL " + message.getDefaultText());
           writeLine("FAIL");
           dumpUiMessage(message);
        }
    }

    /**
     * Writes "code:text" and then one "PARAM name=value" line per parameter key. A message without
     * parameters stops after the first line.
     */
    private void dumpUiMessage(UiMessage uiMessage ) {
        writeLine(uiMessage.getCode()+ ":"+uiMessage.getDefaultText());
        Parameters parameters=uiMessage.getParameters();
        if(parameters==null) return;
        Iterator<?> iterKeys=parameters.getParameters().keySet().iterator();
        while(iterKeys.hasNext()) {
            String name=(String) iterKeys.next();
            String value = parameters.getParameterNotMandatory(name).getValue();
            writeLine("PARAM " + name + "=" + value);
        }
    }

    /**
     * Sends the setup-mode completion block, "+ PROGRESS" and "+ 100 100", to the given stream
     * through a throwaway handler.
     */
    public static void reportDone(OutputStream out) throws PssInternalException
    {
        ScriptOutputHandler handler = new ScriptOutputHandler(null);
        handler.setOutput(out);
        handler.setSetupMode(true);
        handler.done();
    }
}
