package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * This is an abstract session implementation using java streams for its input
 * and output
 */
public abstract class StreamSession extends AbstractSession {
    private static final String CREATE_DIR_COMMAND = "mkdir -p";

    /**
    * The SessionReaderThread reads input from the session stream.
    *        The input read from the data is saved into the resultStream.
    *        The reading will process until one of the following occurres:
    *        1. The reader thread has get an input which ends with 'endingReadToken'
    *        2. The reader thread has read 'readTimeout' milliseconds
    */
    protected SessionReaderThread m_sessionReaderThread;
    protected StreamSession(ConnectionProperties connectionProperties, String pElementType, SessionConfig sessionConfig)
    throws SessionException {
        super(connectionProperties, pElementType, sessionConfig);
        m_sessionReaderThread = new SessionReaderThread(this);
    }
    // whether sendCommand wraps long command lines
    private boolean m_wrapLines = true;
    public void setWrapLines(boolean pWrapLines) {
        m_wrapLines = pWrapLines;
    }
    /**
    * Reads the given input stream into the output stream until the ending token
    *        is read or the timeout expires
    * @throws TimeoutException the reading hasn't finished within readTimeout milliseconds
    * @throws SessionException the reader thread finished with an error
    */
    public void readInputUntil(String endingReadToken,long readTimeout, InputStream inputStream,
                               OutputStream outputStream)
    throws SessionException, TimeoutException {

        // set reader thread params
        m_sessionReaderThread.setParams(endingReadToken, inputStream, outputStream, m_sessionLogger);
        // Only the reader thread's monitor is used below: startReading and the wait happen under
        // one lock, so a notify from the reader can only arrive once this thread is waiting, and a
        // finish cannot be missed between the two calls.
        long remainingSleepTime = 0;
        // call for start reading. wait until timeout expired , reading finished or wake up was activated due to error
        try{
            synchronized (m_sessionReaderThread) {
                ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                          "StreamSession starts a new reading session with endingReadToken:" + endingReadToken,
                                          null);
                m_sessionReaderThread.startReading();
                ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                          "StreamSession going to wait until timeout of " + readTimeout, null);
                // start waiting
                remainingSleepTime = readTimeout;
                long startTime = System.currentTimeMillis();
                while (true) {
                    // wait can return early (spurious wakeup or a notify for another reason), so
                    // the remaining time is recomputed from the fixed start time. Example:
                    // readTimeout 5000, woke after 1200 ms, so the next wait is 3800 ms.
                    m_sessionReaderThread.wait(remainingSleepTime); //wait() may wake up before readTimeout milliseconds
                    long endTime = System.currentTimeMillis();
                    long passedTime = endTime - startTime;
                    remainingSleepTime = readTimeout - passedTime;
                    // if designated sleep time has passed or reading was finished break the while loop, else
                    // (the thread work up too early i.e before endingReadToken was found) continue if sleep time is more than 0
                    if (m_sessionReaderThread.isFinished() ||
                        (remainingSleepTime <= 0 &&
                         (readTimeout != 0))) {
                        break;
                    } else {
                        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                                                  "StreamSession Thread woke up but the reader thread hasn't " +
                                                  "finished nor timeout has arrived (remaining sleep time:" +
                                                  remainingSleepTime + "). maybe system behaviour", null);
                    }
                }
                ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                          "StreamSession woke up from waiting", null);
            }
        }
        catch (InterruptedException e) {
            ADLogger.sharedlogger.log(Level.CONFIG, "1005006", new Object[] { this },
                e);
        }
        // if thread hasn't finished its reading and sleep time has passed stop reading from the relevant thread
        // and throw timeout exception
        if (!m_sessionReaderThread.isFinished()) {
            ADLogger.sharedlogger.log(Level.CONFIG, "1005007", new Object[] { this,
                                      endingReadToken, Long.toString(readTimeout) });
            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                      "StreamSession: going to stop reader thread", null);
            m_sessionReaderThread.stopReading();
            ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "StreamSession: reader thread was stopped",
                                      null);
            throw new TimeoutException("Timeout exception is thrown. " + "reader thread of session " + this +
                                       " is interrupted since ending token " + endingReadToken +
                                       " wasn't found in output or hasn't " + "finish the reading in " +
                                       readTimeout + " milliseconds.");
        }
        // check if reading has finished successfully. if not throw SessionException
        if (m_sessionReaderThread.hasError()) {
            ADLogger.sharedlogger.log(Level.WARNING, "1005008", new Object[] { this },
                                      m_sessionReaderThread.getException());
            // the thread got an error. throw SessionException to the caller.
            throw m_sessionReaderThread.getException();
        }
    }

    /**
     * This is a convenient method only . it calls readInputUntil with endingReadToken = primary prompt taken from session context
     * @throws TimeoutException timeout expfired for reading the requested input from specified input chnnel
     * @throws SessionException
     */
    public void readInputUntil(long readTimeout, InputStream inputStream, OutputStream outputStream) throws
        SessionException, TimeoutException {
        readInputUntil(m_sessionContext.getPrimaryPrompt(), readTimeout, inputStream, outputStream);
    }
    /**
     * This method will configure the remote host bu activating all postLogin commands
     * Will throw an exception if any of the commands failed
     * to be executed
     * @throws SessionException Exception occurred while sending commands or connecting to remote service
     */
    @Override
    protected void postLogin() throws SessionException {
        List<String> commandsList = m_sessionContext.getPostLoginCommandsList();
        for (int i = 0; i < commandsList.size(); i++) {
            sendCommand(commandsList.get(i));
            try {
                Thread.sleep(m_sessionConfig.getSendCommandSleepTime());
            }
            catch (InterruptedException e) {
                ADLogger.sharedlogger.log(Level.WARNING, "1005032", new Object[] {
                                          commandsList.get(i) }, e);
            }
        }
        // The prompt is set after the configured post-login commands, so later reads can wait for
        // the primary prompt; PS2 is emptied so continuation lines add no prompt text to the
        // output.
        sendCommand("PS1='" + m_sessionContext.getPrimaryPrompt() + "';PS2=''");
        // No interrupt keys here, only the special-output sync, since nothing is running yet at
        // login.
        syncPromptSession(false, m_sessionConfig.getSyncPromptPostLoginTimeout());
    }


    @Override
    public void runCommand(Command command, Properties envp, String workingDir , long timeout, OutputStream resultOutputStream) throws
        SessionException, TimeoutException {
        // The original timeout is kept for the error message, because timeout is reduced by each
        // setup step below.
        long commnadTimeout = timeout;
        if (workingDir != null) {
            long startTime = System.currentTimeMillis();
            runCommand("cd " + workingDir, null, timeout, (OutputStream) null);
            long endTime = System.currentTimeMillis();
            if (timeout != 0) {
                // Time spent on the cd is subtracted from the budget. Example: timeout 10000, cd
                // took 300 ms, so 9700 ms remain. A timeout of 0 means no limit and is left as is.
                timeout = startTime - endTime + timeout;
                if (timeout < 0) {
                    throw new TimeoutException("Unable to run command: " +
                                               command.getCommandwithArgs() +
                                               ". Timeout of " +
                                               commnadTimeout +
                                               " ms occured on \"cd\" command for setting the working dir to:" +
                                               workingDir);
                }
            }
        }
        // Each entry becomes "key='value';" with the value single-quoted, so all variables are set
        // in one shell line before the command. Keys and values must be Strings, or the casts
        // throw ClassCastException.
        if (envp != null) {
            Enumeration<?> envpEnum = envp.keys();
            StringBuffer sb = new StringBuffer();
            while (envpEnum.hasMoreElements()) {
                String key = (String)envpEnum.nextElement();
                String value = (String)envp.get(key);
                sb.append(key + "='" + value.replace("'", "'\\''") + "';");
            }
            long startTime = System.currentTimeMillis();
            runCommand(sb.toString(), null, timeout, (OutputStream) null);
            long endTime = System.currentTimeMillis();
            if (timeout != 0) {
                // Same budget deduction as for the cd; the message still names "cd", though this
                // step sets the environment.
                timeout = startTime - endTime + timeout;
                if (timeout < 0) {
                    throw new TimeoutException("Unable to run command: " +
                                               command.getCommandwithArgs() +
                                               ". Timeout of " +
                                               commnadTimeout +
                                               " ms occured on \"cd\" command for setting the environment variables");
                }
            }
        }
        runCommand(command.getCommandwithArgs(), command.getInputStream(), timeout, resultOutputStream);
    }
    @Override
    public void runCommand(String command, InputStream commandInputStream, long timeout, OutputStream resultOutputStream)
        throws SessionException, TimeoutException {
        long startTime = System.currentTimeMillis();
        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                      "going to run command:" + command + " timeout is:" + timeout, null);
        try {
            sendCommand(command, commandInputStream);
            readInputUntil(m_sessionContext.getPrimaryPrompt(), timeout, getInputStream(), resultOutputStream);
        }
        catch (TimeoutException t) {
            try {
                syncPromptSession();
                throw new TimeoutException("Unable to run command: " + command + " with timeout of: " + timeout,
                                           t.getCause());
            }catch(SessionException se){
                ADLogger.sharedlogger.log(Level.SEVERE,"1005030",
                                             new Object[]{command,new Long(timeout),this,command});
                close();
                throw new SessionException(
                    "Unable to run command: " + command + " with timeout of: " + timeout+
                    " because of a severe problem trying to sync the session prompt.\n"+
                    "The session is invalid and is going to be closed", se.getExceptionStatus(),se.getCause());
            }
        }
        catch (SessionException se) {
            throw new SessionException("Unable to run command: " + command + " with timeout of: " + timeout,
                                       se.getExceptionStatus(), se.getCause());
        }

        ADLogger.performanceLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Running command: " + command +
                                       " execution time is: " + (System.currentTimeMillis() - startTime) +
                                       " milliseconds", null);
    }


    /**
     * This should be used for syncing remote host prompt when few responses were
     *       sent to prompt and replies from host were not read by discovery or when
     *       timeout exceoption occured. This method will allow prompt sync using
     *       special output of ctrl-c or special mark
     * @throws SessionException
     */
    public void syncPromptSession() throws SessionException {
        syncPromptSession(true, m_sessionConfig.getSyncPromptTimeout());
    }
    /**
     * This should be used for syncing remote host prompt when few responses were
     * sent to prompt
     * and replies from host were not read by discovery or when timeout exceoption occured
     * @param useInterruptProcess True for using interrupt process before doing sync special output from stream such as ^c ,false for not sending interrupt process
     * @throws SessionException
     */
    public void syncPromptSession(boolean useInterruptProcess) throws SessionException {
        syncPromptSession(useInterruptProcess, m_sessionConfig.getSyncPromptTimeout());
    }
    /**
     * This should be used for syncing remote host prompt when few responses were
     * sent to prompt
     * and replies from host were not read by discovery or when timeout exceoption occured
     * @param useInterruptProcess True for using interrupt process before doing sync special output from stream such as ^c ,false for not sending interrupt process
     * @param timeout maximum time to wait in milliseconds.
     * @throws SessionException
     */
    public void syncPromptSession(boolean useInterruptProcess, long timeout) throws SessionException {
        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                      "starting syncPromptSession. timeout is: " + timeout + " useInterruptProcess is: " +
                      useInterruptProcess, null);
        if (useInterruptProcess) {
            try {
                syncPromptSessionByCtrlC();
                syncPromptSessionBySpecialOutput(timeout);
            }
            catch (TimeoutException sessionException) {
                ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                                          "syncPromptSession has got exception trying to sync with ctrl-c\n Trying to sync with ctrl-z",
                                          null);
                try {
                    syncPromptSessionBySuspendKill(timeout);
                    syncPromptSessionBySpecialOutput(timeout);
                }
                catch (TimeoutException sessionExc) {
                    throw new SessionException("Unable to sync session prompt", ITLException.SYNC_PROMPT_PROBLEM,sessionExc);
                }

            }
        }
        else {
            try {
                syncPromptSessionBySpecialOutput(timeout);
            }
            catch (TimeoutException e) {
                throw new SessionException("Unable to sync session prompt", ITLException.SYNC_PROMPT_PROBLEM,e);
            }
        }
    }
    private void syncPromptSessionBySuspendKill(long timeout) throws SessionException {
        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                      "syncPromptSessionBySuspendKill is sending ctrl-z (suspend) and kill to the session",
                      null);
        // Fallback when ctrl-c did not free the prompt: suspend the foreground job with ctrl-z
        // (byte 26), then kill it as the current job, first normally and then with -9.
        byte[] ctrlz = { 26 };
        sendCommand(new String(ctrlz));
        try {
            Thread.sleep(m_sessionConfig.getSendCommandSleepTime());
        }
        catch (InterruptedException e) {
            ADLogger.sharedlogger.log(Level.WARNING, "1005031", new Object[] { }, e);
        }
        sendCommand("kill %%;kill -9 %%");
    }

    private void syncPromptSessionByCtrlC() throws SessionException {
        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                      "syncPromptSessionByCtrlC is sending ctrl c to the session", null);
        // Byte 3 is ctrl-c. It is sent once, the configured pause follows, then twice more, to
        // cover a job that ignores or delays the first interrupt.
        byte[] ctrlc = { 3 };
        sendCommand(new String(ctrlc));
        try {
            Thread.sleep(m_sessionConfig.getSendCommandSleepTime());
        }
        catch (InterruptedException e) {
            ADLogger.sharedlogger.log(Level.WARNING, "1005029", new Object[] { }, e);
        }
        sendCommand(new String(ctrlc));
        sendCommand(new String(ctrlc));
    }


    /**
     * This method will do a sync prompt using a special output. It takes the current time in milliseconds
     * modulo 10000, issues an "expr 1 + <time>" command and then reads until the result followed by
     * the command prompt appears.
     * @param timeout timeout time in milliseconds to wait for
     * @throws SessionException
     */
    protected void syncPromptSessionBySpecialOutput(long timeout) throws SessionException, TimeoutException {
        // Any earlier output up to this point is consumed by the read below, which waits only for
        // the expr result.
        sendCommand("echo done");
        // The token is varied by the clock, so the echo of an older sync cannot match. Example:
        // millis ending in 4271 sends "expr 1 + 4271" and waits for "4272", a line separator, then
        // the prompt. The +1 means the echoed command line itself never matches.
        long now = System.currentTimeMillis() % 10000;
        String expr = "expr 1 + " + now;
        sendCommand(expr);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        readInputUntil(now + 1 + getLineSeparetor() +
                       m_sessionContext.getPrimaryPrompt(), timeout, getInputStream(), baos);
        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                  "StreamSession: ending sync propmt session. result after waiting for expr is:" +
                                  baos.toString(), null);
    }

    /**
     * Sends the command to the session output stream
     * @param command
     * @throws SessionException when the output stream is null or when io exception occurred
     */
    public void sendCommand(String command) throws SessionException {
        sendCommand(command,null,true,false);
    }

    public void sendCommand(String command, boolean addNewLine) throws SessionException {
        sendCommand(command,null,addNewLine,false);
    }

    public void sendCommand(String command, InputStream commandInputStream) throws SessionException {
        sendCommand(command,commandInputStream,true,false);
    }

    public void sendEncryptedCommand(String command, InputStream commandInputStream,boolean addNewLine) throws SessionException {
        sendCommand(command,commandInputStream,addNewLine,true);
    }


    public void sendCommand(String command, InputStream commandInputStream,boolean addNewLine, boolean isEncrypted) throws SessionException {
        SessionConfig sessionConfig = getSessionConfig();
        Writer resultWriter = new StringWriter();
        String writtenStr = "";

        if (commandInputStream != null) {
            resultWriter = new StringWriter();
            try {
                StringUtils.readInputStreamToWriter(commandInputStream, resultWriter,sessionConfig.getEncoding());
            }
            catch (IOException ex) {
                throw (new SessionException("Unable to read input stream to writer",ITLException.GENERAL_PROBLEM, ex));
            }
            writtenStr = resultWriter.toString();
            // replace the relevant charactesrs in the command.
            writtenStr = StringUtils.replaceAll(writtenStr, "$", "\\$");
            writtenStr = StringUtils.replaceAll(writtenStr, "`", "\\`");

            int maxLineSize = sessionConfig.getMaxLineSize();
            writtenStr = wrapLines(writtenStr, maxLineSize);
        }
        // Non-empty input is sent as a here-document ended by AD_ISEOF. A trailing
        // single-character newline is dropped first, so the redirection stays on the command line.
        if (writtenStr.length() >0) {
            if (command.endsWith(getNewLineCharacter())){
                command = command.substring(0,command.length() - 1) + " << AD_ISEOF"+getNewLineCharacter();
            }else {
                command = command + " << AD_ISEOF"+getNewLineCharacter();
            }
        }else if ((!command.endsWith(getNewLineCharacter())) && addNewLine){
            command = command + getNewLineCharacter();    
        }
        // wrap lines
        if (m_wrapLines) {
            int maxLineSize = sessionConfig.getMaxLineSize();
            command = wrapLines(command, maxLineSize);
        }
        // send
        try {
            OutputStream output = getOutputStream();
            if (output != null) {
                if (isEncrypted) {
                    if (ADLogger.finerActive(m_sessionLogger)) {
                        m_sessionLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "*** encrypted command ***",null);
                    }
                    if (ADLogger.finestActive(ADLogger.sharedlogger)) {
                        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                                  "session " + this + " is sending *** encrypted command ***", null);
                    }
                } else {
                    if (ADLogger.finerActive(m_sessionLogger)) {
                        m_sessionLogger.log(Level.FINER, ADLogger.NO_RESOURCE, command,null);
                    }
                    if (ADLogger.finestActive(ADLogger.sharedlogger)) {
                        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                                  "session " + this + " is sending command:" + command, null);
                    }
                }
                
            }
            else{
                ADLogger.sharedlogger.log(Level.SEVERE,"1005010",
                                          new Object[]{this,command});

                throw new SessionException("unable to write command:" + command +
                        " to session ouputstream since it isn't available",
                        ITLException.COMMUNICATION_PROBLEM);
            }
            // write commmand to the output stream and flush the stream.
            output.write(command.getBytes(sessionConfig.getEncoding()));
            output.flush();
            if (writtenStr.length() >0){
                 output.write(writtenStr.getBytes(sessionConfig.getEncoding()));
                 output.flush();
                 output.write((getNewLineCharacter()+"AD_ISEOF"+getNewLineCharacter()).getBytes(sessionConfig.getEncoding()));
                 output.flush();
                 // the input of an encrypted command is not logged
                 if (!isEncrypted) {
                     if (ADLogger.finerActive(m_sessionLogger)) {
                         m_sessionLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "command InputStream is:"+writtenStr+"\nAD_ISEOF\n",null);
                     }
                     if (ADLogger.finestActive(ADLogger.sharedlogger)) {
                         ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE,
                                                   "session " + this + " is sending command InputStream:" + writtenStr + "\nAD_ISEOF\n",
                                                   null);
                     }
                 }
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new SessionException("unable to write command:" + command + " to session stream due to unsupported encoding "+sessionConfig.getEncoding(),
                                       ITLException.COMMUNICATION_PROBLEM, e);
        }
        catch (IOException e) {
            throw new SessionException("unable to write command:" + command +
                                       " to session stream due to IO exception",
                                       ITLException.COMMUNICATION_PROBLEM, e);
        }
    }
    /**
     * Retrieves current context which has all details of the commands and
     *        prompts that are session specific
     * @return The current context
     */
    public SessionContext getSessionContext() {
        return m_sessionContext;
    }
    /**
     * Wraps all command lines according to the max line size configured to this
     *        session and returns a command of multiple lines with wrapping chars
     * @param command
     * @return the wrapped command
     */
    private static String wrapLines(String command, int maxLineSize) {
        StringBuffer buf = new StringBuffer(command);
        // A backslash-newline is inserted every maxLineSize characters of the original length, as
        // a shell line continuation. The split point steps back past backslashes and CRs, so an
        // escape or CRLF pair is not broken. Offsets are not adjusted for earlier inserts, so
        // later breaks shift by 2 per insert. maxLineSize must be positive, or the loop never
        // ends.
        for (int i = 1; i * maxLineSize < command.length(); i++) {
            int position = i * maxLineSize;
            while ((buf.charAt(position) == '\\' || buf.charAt(position) == '\r' || buf.charAt(position - 1) == '\r' ||
                    buf.charAt(position - 1) == '\\') && position > 0) {
                position--;
            }
            buf.insert(position, "\\\n");
        }
        return buf.toString();
    }
    /**
     * @return the session output stream which channels data to the remote host
     */
    protected abstract OutputStream getOutputStream();

    /**
     * gets a session input stream which is used reading all output from remote host
     * @return the session input stream
     */
    public abstract InputStream getInputStream();

    @Override
    protected String getDirCreateCommand(){
       return CREATE_DIR_COMMAND;
    }
    protected String getNewLineCharacter(){
        return "\n";
   }
    
    protected abstract long getPostLoginTimeout();

}
