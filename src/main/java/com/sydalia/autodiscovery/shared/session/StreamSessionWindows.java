/*
 * Adapts the stream session to a Windows shell. It replaces the reader thread built by the parent
 * constructor with a Windows-specific one, uses "mkdir" and CRLF line ends, and after login starts
 * cmd and sets its prompt. Prompt sync echoes a time-derived number and reads until that number, a
 * line separator and the primary prompt appear.
 */
package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class StreamSessionWindows extends StreamSession {
    protected static final String CREATE_DIR_COMMAND = "mkdir";
    protected StreamSessionWindows(ConnectionProperties connectionProperties, String pElementType,
                                   SessionConfig sessionConfig) throws SessionException {
        super(connectionProperties, pElementType, sessionConfig);
        // Reassigning here means readInputUntil synchronizes on and waits for the Windows reader
        // rather than the one the parent constructor created.
        m_sessionReaderThread = new SessionReaderThreadWindows(this);
    }


    @Override
    protected String getDirCreateCommand(){
       return CREATE_DIR_COMMAND;
    }
    /**
     * Configures the windows host: sends 'cmd', sets the prompt to the primary prompt
     * and then syncs the session prompt.
     * @throws SessionException Exception occurred while sending commands or syncing the remote service propmt
     */
    @Override
    protected void postLogin() throws SessionException {
        sendCommand("cmd");
        sendCommand("prompt " + getPrimaryPrompt());
        syncPromptSession(false,m_sessionConfig.getSyncPromptPostLoginTimeout());
    }
    protected String getPrimaryPrompt() {
        String prompt = m_sessionContext.getPrimaryPrompt();
        // In cmd prompt syntax $G prints ">", so a prompt such as "X>" is sent as "X$G" before the
        // lower call.
        return EnhancedString.lower(prompt.replace(">", "$G"));
    }

    @Override
    protected void syncPromptSessionBySpecialOutput(long timeout) throws SessionException, TimeoutException {
        sendCommand("cmd");
        long now = System.currentTimeMillis() % 10000;
        String expr = "echo " + now;
        sendCommand(expr);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Unlike the parent's expr sync, echo prints the number unchanged. If the clock modulo
        // 10000 is 4321, this waits for "4321", the separator and the unmodified primary prompt.
        readInputUntil(now + getLineSeparetor() +
            m_sessionContext.getPrimaryPrompt(), timeout, getInputStream(), baos);
        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                  "StreamSession: ending sync propmt session. result after waiting for expr is:"+
                                  baos.toString(), null);
    }

    @Override
    protected String getNewLineCharacter(){
        return "\r\n";
   }

    @Override
    public void sendCommand(String command, InputStream commandInputStream) throws SessionException{
        super.sendCommand(command, commandInputStream);
        try {
            // Only this two-argument overload pauses, which runCommand uses. The one-argument form
            // used by postLogin and prompt sync goes straight to the four-argument overload and
            // does not pause.
            Thread.sleep(4000);
        }
        catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

}
