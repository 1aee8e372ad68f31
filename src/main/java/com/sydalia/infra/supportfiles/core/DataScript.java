/*
 * Runs one named support script on a server and saves what it returns. The script receives on
 * stdin the server name, the instance name if one was given, and the mode. invoke sends this
 * through a ClientRequestor addressed to the server and writes the returned stream to
 * <script>_out.txt. When no stream comes back, it writes the recorded exception's stack trace to
 * <script>_failure.txt instead.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Element;

public class DataScript {

    private String m_scriptName;
    private String m_scriptStdin;
    private Server m_server;
    /**
     * Set by runScript when the request throws, and read by updateFileContent to fill the failure
     * file.
     */
    private Exception m_sendError;


    public DataScript(Element settings, Server server, String instanceName,
                        Mode relaMode)
                      throws PssInternalException {
        m_server = server;
        m_scriptName = settings.getText();
        // Example: server db1 with instance inst1 gives stdin "db1\ninst1\n" followed by the mode
        // text, with no trailing newline. Without an instance, the mode follows the server line
        // directly.
        m_scriptStdin = server.getDbServer().getName() + "\n";
        if (instanceName != null) {
            m_scriptStdin += instanceName + "\n";
        }

        m_scriptStdin += relaMode;
    }

    public String getId() {
        return m_scriptName;
    }

    private void updateFileContent(InputStream in, OutputStream out)
        throws PssInternalException {

        if (in == null) {
            // querier failed, copy exception content
            m_sendError.printStackTrace(
                    new EnhancedOutputStream(out).getUtf8PrintStream());
        } else {
            try {
                // A copy error is written into the same file as a stack trace instead of being
                // thrown.
                SupportUtil.copyStream(out, in, true, true);
            } catch(Exception e) {
                e.printStackTrace(new EnhancedOutputStream(out)
                        .getUtf8PrintStream());
            }
        }

    }

    private void updateProgress(String scriptId, ServerHandler handler)
        throws PssInternalException {
        // Builds a message carrying the script and server names and passes it to the manager's
        // progress update before the script runs.
        UiMessage desc = new UiMessage(12108);
        desc.setParameter("script", scriptId);
        desc.setParameter("server", m_server.getDbServer().getName());
        handler.getManager().updateProgress(desc, 0);

    }

    public void invoke(String outputFolder)
                      throws PssInternalException {

        long scriptStartTime = System.currentTimeMillis();

        SupportLogger.fine("running script(" +
            m_scriptName
            + ") with stdin(" + m_scriptStdin + ")");

        updateProgress(m_scriptName, m_server.getServerHandler());

        InputStream in = runScript();
        String suffix = "_out.txt";
        // A null stream switches the output file name, so failures are visible by file name alone.
        if (in == null) {
            suffix = "_failure.txt";
        }

        String fileName = outputFolder + "/" + m_scriptName + suffix;

        try {
            FileOutputStream out = new FileOutputStream(fileName);
            updateFileContent(in, out);
            out.close();
        }
        catch(IOException e) {
            throw new InfraException(e,
                "error handling file (" + fileName + ")");
        }

        SupportLogger.fine("script(" +
            m_scriptName
            + ") with stdin(" + m_scriptStdin + ") done in " +
            (System.currentTimeMillis() - scriptStartTime));
    }

    private InputStream runScript()
        throws PssInternalException {

        try {
            ClientData data = new ClientData(new ByteArrayInputStream(
                    m_scriptStdin.getBytes("UTF-8")));
            ClientRequestor req = new ClientRequestor(m_scriptName,
                    "/server_id/" + m_server.getDbServer().getId());
            req.setTimeout(1000 * 60 * 15); // 15 minutes timeout on script
            data = req.sendAndReceive(data);
            return data.getReturnedInputStream();

        }
        catch(Exception e) {
            // Any exception while encoding, sending or receiving is logged and kept in
            // m_sendError, and null is returned instead of throwing.
            SupportLogger.warning(e, "error running support script (" +
                m_scriptName + ") on server (" +
                m_server.getDbServer().getName() + ")");
            m_sendError = e;
        }

        return null;
    }
}
