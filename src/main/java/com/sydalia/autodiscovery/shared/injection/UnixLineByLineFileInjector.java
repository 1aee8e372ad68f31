package com.sydalia.autodiscovery.shared.injection;

import com.sydalia.autodiscovery.shared.CopyFileException;
import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.TimeoutException;
import com.sydalia.autodiscovery.shared.session.HostsTransportCache;
import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.session.SessionContext;
import com.sydalia.autodiscovery.shared.session.StreamSession;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;
import com.sun.mail.util.UUEncoderStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;


/**
 * A file injector for unix servers that copies the files to the remote side
 * line by line.
 * 
 * <pre>
 *                 Binary files are encoded locally with uuencode and decoded on the remote
 *                 side with the uudecode utility. This injector sends the files to the remote
 *                 machine by using the cat command with the &lt;&lt; delimiter
 *                 (see INJECTION_END_TOKEN).
 * 
 *                 The file is read in chunks of the read buffer size and sent to the remote
 *                 side in pieces of the write buffer size. Whatever is left over after the last
 *                 full piece is kept and prepended to the next chunk.
 * 
 *                 After a configured number of pieces has been sent, the buffer is flushed:
 *                 everything up to the last '\n' char of the current piece is sent, the
 *                 here-document is closed with the end token and a new 'cat >>' command is
 *                 started, after which the rest of the piece is sent. If the piece contains
 *                 no '\n' char, it is sent as is and the flush is tried again with the next piece.
 * 
 *                 After all the file's contents is transferred, we send the end token of the
 *                 cat << command to signal we're done with the injection.
 * </pre>
 * 
 */

public class UnixLineByLineFileInjector extends AbstractFileInjector {

    private static String DECODER_BUFFER_FILE_NAME = "encoder.buf";
    private static final String INJECTION_END_TOKEN = "AD-END";

    private static final String SPECIAL_CHARACTERS = "$\\`";

    private static final char LBL_SECONDARY_PROMPT = '1';
    private static final int WAIT_FOR_PROMPT_SLEEP_INTERVAL = 2;
    // this allows for a waiting period of 30,000 milliseconds
    private static final int PROMPT_MAX_POLLING_TIMES = 15000;

    // stores the full path to the folder where the injection will take place on
    // the remote side
    private String m_uniqueFolderName = "";
    private boolean m_performPostInjectBinaryActions = false;

    private String m_pwdBeforeDecoder = "";

    private StreamSession m_streamSession = null;

    private int m_readBufferSize;
    private int m_writeBufferSize;
    private int m_writeChunksCounterSize;
    private long m_sleepInterval;

    private byte[] m_responseBytes = new byte[1024];

    private boolean m_fileInjected = false;
    private static final String AD_NATIVE_INJECTOR = "AD Native";

    protected UnixLineByLineFileInjector(Session session) throws SessionException,
            CopyFileException {
        super(session);

        // Only a StreamSession can carry the cat and here-document traffic, so any other session
        // type is refused.
        if (session instanceof StreamSession) {
            m_streamSession = (StreamSession) session;
            m_readBufferSize = getSessionConfig().getLBLReadBufferSize();
            m_writeBufferSize = getSessionConfig().getLBLWriteBufferSize();
            // A write piece has to fit within one read chunk, so a read size smaller than the
            // write size is rejected.
            if (m_readBufferSize < m_writeBufferSize) {
                ADLogger.sharedlogger.log(Level.CONFIG, "1005051", new Object[0]);
                throw new CopyFileException("1005051", new Object[0], ITLException.CREATE_INJECTOR_PROBLEM);
            }
            m_writeChunksCounterSize = getSessionConfig().getLBLInjectionBufferSize();
            m_sleepInterval = getSessionConfig().getLBLSleepInterval();
            m_defaultInjectionRunCommandTimeout = getSessionConfig().getInjectionRunCommandTimeout();

        } else {
            Object[] resourceArgs = { "lbl", session };
            ADLogger.sharedlogger.log(Level.CONFIG, "1005023", resourceArgs);
            throw new CopyFileException("1005023", resourceArgs, ITLException.CREATE_INJECTOR_PROBLEM);
        }
    }

    /*
     * this method encodes a binary file to ascii (for safe transfer to the remote side)
     *
     * @param binarySourceFile
     * binary file to be encoded
     */

    private File encodeBinaryToAscii(File binarySourceFile, String remoteFullFileName)
            throws SessionException, CopyFileException {
        String localTempDir = getSessionConfig().getLocalTempFolder();

        BufferedInputStream inputFromBinary = null;
        BufferedOutputStream outputToAscii = null;

        String threadName = Thread.currentThread().getName();
        // The thread name is part of the temp file name so that threads encoding files with the
        // same name do not overwrite each other's output.
        File asciiLocalFile = new File(localTempDir + File.separator + FileUtils.getSafeFileName(threadName)
                + "_" + binarySourceFile.getName() + ".ascii");
        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Encoding ascii file from binary: "
                + binarySourceFile.getAbsolutePath(), null);
        long startTime = System.currentTimeMillis();
        try {
            inputFromBinary = new BufferedInputStream(new FileInputStream(binarySourceFile));
        } catch (FileNotFoundException ex) {
            Object[] resourceArgs038 = { binarySourceFile.getAbsolutePath() };
            ADLogger.sharedlogger.log(Level.SEVERE, "1005038", resourceArgs038, ex);
            throw new CopyFileException("1005038", resourceArgs038, ITLException.ENCODE_DECODE_PROBLEM, ex);
        }

        try {
            outputToAscii = new BufferedOutputStream(new FileOutputStream(asciiLocalFile));
        } catch (FileNotFoundException ex) {
            Object[] resourceArgs013 = { asciiLocalFile.getAbsolutePath() };
            ADLogger.sharedlogger.log(Level.SEVERE, "1005013", resourceArgs013, ex);
            // The input stream was opened first, so it has to be closed here before throwing. The
            // finally block below does not cover this path.
            try {
                inputFromBinary.close();
            } catch (Exception ex2) {
            }
            throw new CopyFileException("1005013", resourceArgs013, ITLException.ENCODE_DECODE_PROBLEM,
                    ex);
        }

        try {
            UUEncoderStream encoder = new UUEncoderStream(outputToAscii, DECODER_BUFFER_FILE_NAME, 644);
            inputFromBinary.transferTo(encoder);
            encoder.flush();
            ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                    "Finished encoding binary file: " + binarySourceFile.getAbsolutePath(), null);
            long endTime = System.currentTimeMillis();
            ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[] {
                    "LBL",
                    "encoding file " + binarySourceFile.getAbsolutePath() + " to binary",
                    "" + (endTime - startTime) }, null);
        } catch (IOException ex) {
            Object[] resourceArgs = { binarySourceFile.getAbsolutePath() };
            ADLogger.sharedlogger.log(Level.WARNING, "1005052", resourceArgs, ex);
            throw new CopyFileException("1005052", resourceArgs, ITLException.ENCODE_DECODE_PROBLEM,
                    ex);
        } finally {
            try {
                inputFromBinary.close();
            } catch (IOException ioex2) {
            }
            try {
                outputToAscii.close();
            } catch (IOException ioex2) {
            }
        }

        return asciiLocalFile;
    }

    /*
     * check whether the uudecode utility exists on the remote side
     */

    private boolean uuDecodeExists() throws SessionException, TimeoutException {
        // This initial value is always replaced by the cache lookup on the next line.
        Boolean rc = new Boolean(false);

        rc = HostsTransportCache.getUudecodeExists(m_session.getConnectionProperties().getServerId(),
                m_hostName);

        // No cached decode - read the data now

        if (rc == null)
            rc = m_session.checkProgramExists("uudecode");

        // re-cache the data - even if it is not present
        HostsTransportCache.setUudecodeExists(m_session.getConnectionProperties().getServerId(),
                m_hostName, rc);

        return rc.booleanValue();
    }

    /*
     * after transferring the binary file to the remote side in ascii representation, decode it back to binary
     */
    private void decodeAsciiToBinary(String asciiFullPath, String remoteFullFileName)
            throws SessionException, CopyFileException {
        boolean sessionExceptionOccurred = false;

        StringBuffer sb = new StringBuffer();
        long startTime = System.currentTimeMillis();

        long timeout = getSessionConfig().getLBLdecodeTimeout();

        try {
            // read the encoded buffer from stdin of uudecode
            m_streamSession.runCommand("cat " + asciiFullPath + " | uudecode ", timeout, sb);
            if (sb.length() > 0) {
                ADLogger.sharedlogger.log(Level.SEVERE, "1005015", new Object[] { remoteFullFileName,
                        sb });
                throw new CopyFileException("Unable to decode ascii file " + asciiFullPath
                        + " to binary file " + remoteFullFileName
                        + ". Expected empty result buffer flushing the file to uudecode but got: "
                        + sb.toString(), ITLException.ENCODE_DECODE_PROBLEM);
            }

            sb.setLength(0);
            // inside the decoder buffer file will be the decoded file, move the file
            // to the remote full file name.
            m_streamSession.runCommand("mv -f " + DECODER_BUFFER_FILE_NAME + " " + remoteFullFileName,
                    timeout, sb);
            if (sb.length() > 0) {
                ADLogger.sharedlogger.log(Level.SEVERE, "1005015", new Object[] { remoteFullFileName,
                        sb });
                throw new CopyFileException("Unable to decode ascii file " + asciiFullPath
                        + " to binary file " + remoteFullFileName + ". Expected empty result buffer renaming "
                        + DECODER_BUFFER_FILE_NAME + " to " + remoteFullFileName + " but got: "
                        + sb.toString(), ITLException.ENCODE_DECODE_PROBLEM);
            }

            // change the permissions to 777 for the decoded file.
            setPermissions(remoteFullFileName, "777");

            long endTime = System.currentTimeMillis();

            ADLogger.performanceLogger
                    .log(
                            Level.FINER,
                            "1005026",
                            new Object[] {
                                    "LBL",
                                    "decoding file " + asciiFullPath + " to binary",
                                    "" + (endTime - startTime) }, null);
        } catch (TimeoutException ex) {
            ADLogger.sharedlogger.log(Level.SEVERE, "1005015", new Object[] { remoteFullFileName,
                    ex.getCause() }, ex);
            throw new CopyFileException("unable to decode file " + asciiFullPath + " on host "
                    + m_hostName, ITLException.ENCODE_DECODE_PROBLEM, ex);
        } catch (SessionException se) {
            sessionExceptionOccurred = true;
            throw se;
        } finally {
            // The remote temp file is removed only when the session is still connected, cleanup is
            // enabled, and no SessionException occurred. Errors during removal are only logged.
            if (m_streamSession.isConnected()) {

                sb.setLength(0);
                // finally, delete the ascii temp file
                if (getSessionConfig().getLBLenableCleanup() && !sessionExceptionOccurred) {
                    String deleteAsciiCommand = "rm -f " + asciiFullPath;
                    try {
                        sb.setLength(0);
                        m_streamSession.runCommand(deleteAsciiCommand,
                                m_defaultInjectionRunCommandTimeout, sb);
                        if (sb.length() > 0) {
                            ADLogger.sharedlogger.log(Level.WARNING, "1005035", new Object[] { "lbl",
                                    deleteAsciiCommand, m_hostName, sb });
                        }
                    } catch (Exception ex) {
                        ADLogger.sharedlogger.log(Level.WARNING, "1005035", new Object[] { "lbl",
                                deleteAsciiCommand, m_hostName, ex.getCause() }, ex);
                    }
                } // end of if
            } // end of if (m_streamSession.isConnected)
        } // end of finally
    } // end of decodeAsciiToBinary ()

    /**
     * isOriginallyBinary is not used. Both kinds of chunk get the same changes.
     */
    private String prepareChunk(String chunkToConvert, boolean isOriginallyBinary) {
        // replace the carriage return from the chunkToConvert
        chunkToConvert = StringUtils.replaceAll(chunkToConvert, "\r", "");

        // replace tabs with four spaces
        chunkToConvert = chunkToConvert.replaceAll("\t", "    ");
        StringBuffer sb = new StringBuffer();
        // The delimiters are returned as tokens, so each '$', '\' or '`' comes back on its own and
        // is prefixed with '\'. The unquoted here-document would otherwise expand them. For
        // example, "a$b" becomes "a\$b".
        StringTokenizer tokenizer = new StringTokenizer(chunkToConvert, SPECIAL_CHARACTERS, true);

        String token;
        // convert escape special characters when sending it to the remote server:
        // '$', '\', and '`'
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            if (SPECIAL_CHARACTERS.indexOf(token) > -1) {
                // append the escape character first
                sb.append("\\");
            }
            sb.append(token);
        } // end of while
        // An empty chunk gives an empty buffer, and the input is returned unchanged, which is also
        // empty.
        if (sb.length() > 0) {
            chunkToConvert = sb.toString();
        }
        return chunkToConvert;
    }

    @Override
    protected void injectFile0(String sourceFileName, boolean isAscii) throws SessionException,
            CopyFileException {
        long startTime = System.currentTimeMillis();
        File sourceFile = new File(sourceFileName);
        // NOTE: 'isOriginallyBinary' will be false for this method because
        // injectLBLBinary () calls injectLBLAscii ().
        if (isAscii) {
            injectLBLAscii(sourceFile, m_uniqueFolderName, false);
        } else {
            injectLBLBinary(sourceFile, m_uniqueFolderName);
        }
        long endTime = System.currentTimeMillis();
        ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[] {
                "LBL",
                "injecting file " + sourceFile.getAbsolutePath() + " to host " + m_hostName
                        + " target dir: " + m_uniqueFolderName, "" + (endTime - startTime) }, null);

    }

    /*
     * this method injects a file to the remote machine using the 'cat >> file << Token' method.
     * It's how to send a file from a machine to a remote machine, via telnet for example.
     */
    private void injectLBLAscii(File sourceFile, String fullPathTargetDir, boolean isOriginallyBinary)
            throws SessionException, CopyFileException {

        BufferedReader reader = null;

        ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "LBL Injector: InjectAscii "
                + sourceFile.getName() + " --> " + fullPathTargetDir, null);
        String remoteFullFileName = fullPathTargetDir + "/" + sourceFile.getName();
        boolean shouldResetSecondaryPrompt = false;

        try {
            reader = new BufferedReader(new FileReader(sourceFile));
            // set the secondary prompt to ascii characters
            shouldResetSecondaryPrompt = true;
            // PS2 is set to LBL_SECONDARY_PROMPT so that waitForSecondaryPrompt can count one '1'
            // byte for each line sent.
            setSecondaryPrompt(String.valueOf(LBL_SECONDARY_PROMPT));
            if (isOriginallyBinary) {
                // the wrap lines attribute is changed to false for the lbl binary transfer.
                m_streamSession.setWrapLines(false);
            }
            catFileRemotely(sourceFile.getName(), remoteFullFileName, reader, isOriginallyBinary);
            ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE,
                    "Finished injecting ascii file : " + remoteFullFileName, null);
            if (isOriginallyBinary) {
                m_streamSession.setWrapLines(true);
            }
            // reset the secondary prompt
            shouldResetSecondaryPrompt = false;
            setSecondaryPrompt("");

            // set the file permissions to '777'
            setPermissions(remoteFullFileName, "777");

        } catch (FileNotFoundException ex) {
            throw new CopyFileException("LBL: Could not create reader to ascii file "
                    + sourceFile.getName(), ITLException.INJECT_FILE_PROBLEM, ex);

        } catch (CopyFileException ce) {
            // set the prompt back to the default if only it had been changed
            if (shouldResetSecondaryPrompt) {
                try {
                    setSecondaryPrompt("");
                } catch (CopyFileException ce2) {
                    // in case we failed to reset the secondary prompt, log it and rethrow the original exception
                    ADLogger.sharedlogger.log(Level.WARNING, "1005041",
                            new Object[] { m_streamSession }, ce2);
                }
            }
            throw ce;

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioex2) {
                }
            }
            if (isOriginallyBinary) {
                m_streamSession.setWrapLines(true);
            }
        }

    }

    /**
     * cat the file remotely to the remote full file name
     * 
     * @param localFileName
     *            local file name
     * @param remoteFullFileName
     *            the full path of the remote file the contents will be catted to
     * @param reader
     *            to handle reading the ascii encoded file.
     * @throws SessionException
     * @throws CopyFileException
     */
    private void catFileRemotely(String localFileName, String remoteFullFileName,
            BufferedReader reader, boolean isOriginallyBinary) throws SessionException,
            CopyFileException {
        // tells how much to read from the file each time
        char[] charsReadFromFile = new char[m_readBufferSize];
        // should be equal to (0 to (writeChunksCounterSize - 1))
        int numOfChunksWrittenNotFlushed = 0;
        // temp variable that has the string chunk to send to the remote side
        String strToSendAfterPreparation = "";
        // temp variable that stores the chunk that was read from the file
        String chunkReadFromFile = "";
        // stores what's left from the last chunk (in case the chunk wasn't divisible by the chunksize)
        String remainingFromLastChunk = "";
        try {
            // The first read comes before the cat command is sent. If it returns -1 for an empty
            // file, the loop is skipped and the remote file is created holding a single newline.
            int bytesRead = reader.read(charsReadFromFile);

            // The first command uses '>' so any existing file is truncated. Later flushes use 'cat
            // >>' to append.
            String command = "cat > " + remoteFullFileName + " << " + INJECTION_END_TOKEN;
            m_streamSession.sendCommand(command);
            waitForSecondaryPrompt("catFileRemotely1", command, true);
            while (bytesRead > -1) {
                // convert the chunk read from the file to a String
                chunkReadFromFile = new String(charsReadFromFile, 0, bytesRead);

                // append to what's left from the last iteration (if there is anything left)
                strToSendAfterPreparation = remainingFromLastChunk
                        + prepareChunk(chunkReadFromFile, isOriginallyBinary);

                // resetting what's left from the last chunk written
                remainingFromLastChunk = "";

                int strSizeAfterPreparation = strToSendAfterPreparation.length();
                int numOfFullChunksToWrite = strSizeAfterPreparation / m_writeBufferSize;

                // write the chunks we have and flush the buffer to the remote side, clean up variables.
                String currChunkToWrite;
                for (int chunkWrittenCtr = 0; chunkWrittenCtr < numOfFullChunksToWrite; chunkWrittenCtr++) {
                    currChunkToWrite = strToSendAfterPreparation.substring(chunkWrittenCtr
                            * m_writeBufferSize, (chunkWrittenCtr + 1) * m_writeBufferSize);
                    // When the counter reaches m_writeChunksCounterSize, this piece is flushed
                    // instead of written. A flush that finds no '\n' still counts the piece, so
                    // the flush is tried again on the next piece.
                    if (numOfChunksWrittenNotFlushed + 1 >= m_writeChunksCounterSize) {
                        // flush the file, will flush the file up to the last EOL char
                        boolean flushed = flushFile(currChunkToWrite, remoteFullFileName);
                        if (flushed) {
                            numOfChunksWrittenNotFlushed = 0;
                        } else {
                            numOfChunksWrittenNotFlushed++;
                        }
                    } else {
                        // write the chunk to the remote side
                        m_streamSession.sendCommand(currChunkToWrite, false);
                        waitForSecondaryPrompt("catFileRemotely2", currChunkToWrite, false);
                        numOfChunksWrittenNotFlushed++;
                    }

                } // end of for loop

                // The leftover part that is shorter than m_writeBufferSize is carried into the
                // next read. For example, with 1000 prepared chars and a write size of 300, 3
                // pieces are sent and 100 chars are carried.
                if ((strSizeAfterPreparation % m_writeBufferSize) > 0) {
                    // store what's left from the last chunk for the next chunk
                    // (or whatever was not sent to the remote side from the last chunk)
                    remainingFromLastChunk = strToSendAfterPreparation
                            .substring(numOfFullChunksToWrite * m_writeBufferSize);
                }
                // read more into the file and replace the old read buffer with the new one.
                bytesRead = reader.read(charsReadFromFile);
            } // end of while loop

            // flush out whatever is left to the remote side, ending with an EOL char
            String lastCommand = remainingFromLastChunk;
            // The here-document needs the last data line to end in '\n', or the end token would be
            // joined onto it. When nothing is left over, the end of the last prepared string is
            // checked instead. For an empty file that string is "", so a single '\n' is sent.
            if (((remainingFromLastChunk.length() > 0) && !remainingFromLastChunk.endsWith("\n"))
                    || ((remainingFromLastChunk.length() == 0) && !strToSendAfterPreparation
                            .endsWith("\n"))) {
                lastCommand += "\n";
            }
            m_streamSession.sendCommand(lastCommand);

            // once the file had been read, send the eof command (INJECTION_END_TOKEN)
            waitForSecondaryPrompt("catFileRemotely3", lastCommand, true);
            m_streamSession.sendCommand(INJECTION_END_TOKEN);

            // wait until the cat command had finished
            try {
                // This waits up to 50 s for the shell output that follows the end token. A timeout
                // is turned into a CopyFileException.
                m_streamSession.readInputUntil(50000L, m_streamSession
                        .getInputStream(), null);
            } catch (TimeoutException ex) {
                throw new CopyFileException("LBL: Could not finish injecting file " + localFileName,
                        ITLException.SYNC_PROMPT_PROBLEM, ex);
            }

        } catch (IOException ex) {
            throw new CopyFileException("LBL: Could not read from ascii file " + localFileName,
                    ITLException.INJECT_FILE_PROBLEM, ex);
        }
    }

    /**
     * Returns true only when the here-document was closed and reopened, and the caller resets its
     * unflushed counter when it does. The leftover text is always sent, even when it is empty.
     */
    private boolean flushFile(String currChunkToWrite, String fileName)
            throws SessionException, CopyFileException {
        boolean flushed = false;
        String remainings = "";
        // check if the chunk contains a EOL char
        int lastEndOfLine = currChunkToWrite.lastIndexOf("\n");

        if (lastEndOfLine > -1) {
            // The chunk contained EOL char
            // store whatever's left from this chunk for the next chunk
            remainings = ((currChunkToWrite.length() > (lastEndOfLine + 1)) ? currChunkToWrite
                    .substring(lastEndOfLine + 1) : "");

            // send everything until the EOL to the remote side
            String command = currChunkToWrite.substring(0, lastEndOfLine + 1);
            m_streamSession.sendCommand(command, false);
            waitForSecondaryPrompt("flushFile1", command, false);
            // quickly sleep so the transfer wont be sent in the same packet.
            try {
                // This pause sits between the data and the end token. The end token must reach the
                // shell as a line of its own.
                Thread.sleep(m_sleepInterval);
            } catch (InterruptedException ex) {
            }
            m_streamSession.sendCommand(INJECTION_END_TOKEN);
            // wait for the cat command to finish
            waitForPrimaryPrompt();

            // resume sending with a 'cat >>' command appending to the file
            command = "cat >> " + fileName + " << " + INJECTION_END_TOKEN;
            // This sends the same text that is built in command just above, and command is used to
            // count the prompts to wait for.
            m_streamSession.sendCommand("cat >> " + fileName + " << " + INJECTION_END_TOKEN);
            // wait for the secondary prompt
            waitForSecondaryPrompt("flushFile2", command, true);
            flushed = true;
        } else {
            // With no '\n' the piece cannot end the here-document, so it is sent as plain data and
            // flushed stays false.
            remainings = currChunkToWrite;
        }

        // send out what was left from the last chunk
        m_streamSession.sendCommand(remainings, false);
        waitForSecondaryPrompt("flushFile3", remainings, false);
        return flushed;
    } // end of flushFile ()

    private void waitForSecondaryPrompt(String sourceForDebug, String currChunk, boolean addNewLine)
            throws CopyFileException, SessionException {
        try {
            // make sure the string ends with a newline.
            if (!currChunk.endsWith("\n") && addNewLine) {
                currChunk += "\n";
            }
            // The shell prints one secondary prompt for each line it takes in. A piece with no
            // '\n' leaves the shell waiting in mid-line with no prompt to wait for.
            int lineBreakIndex = currChunk.indexOf("\n");

            if (lineBreakIndex < 0) {
                // there was no need to wait for a prompt.
                return;
            }
            int numOfLineBreaks = 0, currNumOfBytesRead, i, currFirstUnexpectedCharIndex, sleepCounter;
            int currChunkSize = currChunk.length();
            while (lineBreakIndex >= 0) {
                // find out the number of prompts to wait for
                numOfLineBreaks++;
                // This guard keeps indexOf from searching past the end when '\n' is the last char.
                // For "a\nb\n" the count is 2.
                if (lineBreakIndex + 1 < currChunkSize) {
                    lineBreakIndex = currChunk.indexOf("\n", lineBreakIndex + 1);
                } else {
                    lineBreakIndex = -1;
                }
            }
            sleepCounter = 0;
            InputStream inputStream = m_streamSession.getInputStream();
            int numOfPromptsFound = 0;
            int available = 0;
            boolean isExpected;
            currFirstUnexpectedCharIndex = -1;
            StringBuffer unexpectedResponse = new StringBuffer("");
            String currUnexpectedResponse;
            // in some cases the wait for prompt returns wrongly, because the
            // response buffer could contain a result string that isn't a
            // prompt. so we wait until there's no responses left in the buffer.

            while ((numOfPromptsFound < numOfLineBreaks) || (available > 0)) {
                // poll every WAIT_FOR_PROMPT_SLEEP_INTERVAL ms, up to PROMPT_MAX_POLLING_TIMES times
                Thread.sleep(WAIT_FOR_PROMPT_SLEEP_INTERVAL);
                if (++sleepCounter > PROMPT_MAX_POLLING_TIMES) {
                    // Fails after more than PROMPT_MAX_POLLING_TIMES polls of
                    // WAIT_FOR_PROMPT_SLEEP_INTERVAL ms each, so 15000 x 2 ms gives about 30
                    // seconds, not counting the time spent reading.
                    throw new CopyFileException(sourceForDebug + ": Received only "
                            + numOfPromptsFound + "/" + numOfLineBreaks + " secondary prompts",
                            ITLException.SECONDARY_PROMPTS_MISSING);
                }
                available = inputStream.available();
                if (available > 0) {
                    // read all available responses and check the response to make sure that they are the expected
                    // prompt responses

                    currNumOfBytesRead = inputStream.read(m_responseBytes);
                    currFirstUnexpectedCharIndex = -1;
                    if (currNumOfBytesRead > 0) {
                        // Every byte read counts as a prompt at first, and each byte that is not
                        // LBL_SECONDARY_PROMPT is taken off again below. Only '1' bytes end up
                        // counted, so the count matches the number of '\n' chars sent.
                        numOfPromptsFound += currNumOfBytesRead;
                    }
                    for (i = 0; i < currNumOfBytesRead; i++) {
                        isExpected = (m_responseBytes[i] == LBL_SECONDARY_PROMPT);
                        if (!isExpected) {
                            numOfPromptsFound--;

                            // in some cases, there are white spaces before and after
                            // the prompt, so we wont log those.
                            if ((m_responseBytes[i] != '\n') && (m_responseBytes[i] != ' ')
                                    && (m_responseBytes[i] != '\r') && (m_responseBytes[i] != '\t')) {
                                if (currFirstUnexpectedCharIndex == -1) {
                                    // unexpected char found
                                    currFirstUnexpectedCharIndex = i;
                                }
                                // Control chars below 32, other than the whitespace skipped above,
                                // are also logged one by one because they would not show up in the
                                // collected response text.
                                if (m_responseBytes[i] < (byte) 32) {
                                    ADLogger.sharedlogger.log(Level.WARNING, "1005043", new Object[] { String
                                            .valueOf(m_responseBytes[i]) });
                                }
                            }
                        }
                    } // end of for loop
                    if (currFirstUnexpectedCharIndex >= 0) {
                        // there were some unexpected characters that were read from the reply
                        // log them and collect them for the error at the end
                        currUnexpectedResponse = new String(m_responseBytes, currFirstUnexpectedCharIndex,
                                currNumOfBytesRead - currFirstUnexpectedCharIndex);
                        unexpectedResponse.append(currUnexpectedResponse);
                        ADLogger.sharedlogger.log(Level.WARNING, "1005042", new Object[] { currUnexpectedResponse });
                    }
                }
            } // end of while (numOfPromptsFound < numOfLineBreaks)

            if (unexpectedResponse.length() > 0) {
                throw new CopyFileException(sourceForDebug
                        + ": Received unexpected response while waiting for secondary prompts: "
                        + unexpectedResponse, ITLException.INVALID_SECONDARY_PROMPT);
            }
        } catch (CopyFileException ce) {
            ADLogger.sharedlogger.log(Level.CONFIG, "1005044", new Object[] { m_streamSession }, ce);
            // After a wrong or missing prompt the stream may still hold leftover output, so the
            // session is resynced before the exception is passed up.
            m_streamSession.syncPromptSession(true);
            throw ce;
        } catch (IOException ioe) {
            throw new CopyFileException("Failed to read secondary prompts in " + sourceForDebug,
                    ITLException.SECONDARY_PROMPTS_MISSING, ioe);
        } catch (InterruptedException ie) {
            throw new CopyFileException("Was interrupted while reading the secondary prompts in "
                    + sourceForDebug, ITLException.SECONDARY_PROMPTS_MISSING, ie);
        }
    }

    private void waitForPrimaryPrompt() throws CopyFileException {
        try {
            int currNumOfBytesRead, sleepCounter = 0;
            InputStream inputStream = m_streamSession.getInputStream();
            int totalNumOfBytesRead = 0;
            ByteArrayOutputStream receivedBytes = new ByteArrayOutputStream();
            int available = 0;
            String primaryPrompt = getSessionConfig().getPrimaryPrompt();
            String promptFound;
            int primaryPromptSize = primaryPrompt.length();
            // This reads until at least as many bytes as the configured primary prompt have come
            // in and nothing more is waiting. The total must then equal the prompt exactly, so any
            // extra output counts as a failure.
            while ((totalNumOfBytesRead < primaryPromptSize) || (available > 0)) {
                // poll every WAIT_FOR_PROMPT_SLEEP_INTERVAL ms, up to PROMPT_MAX_POLLING_TIMES times
                Thread.sleep(WAIT_FOR_PROMPT_SLEEP_INTERVAL);
                if (++sleepCounter > PROMPT_MAX_POLLING_TIMES) {
                    throw new CopyFileException("Failed to get primary prompt: "
                            + receivedBytes.toString(),
                            ITLException.SYNC_PROMPT_PROBLEM);
                }
                available = inputStream.available();
                if (available > 0) {
                    // read all available responses
                    currNumOfBytesRead = inputStream.read(m_responseBytes);
                    // A read that returns -1 would lower the total. Only reads that follow a
                    // positive available() are made here.
                    totalNumOfBytesRead += currNumOfBytesRead;
                    if (currNumOfBytesRead > 0) {
                        receivedBytes.write(m_responseBytes, 0, currNumOfBytesRead);
                    }
                }
            }
            promptFound = receivedBytes.toString();
            if (!promptFound.equals(primaryPrompt)) {
                throw new CopyFileException("Failed to get primary prompt: "
                        + promptFound,
                        ITLException.SYNC_PROMPT_PROBLEM);
            }
        } catch (IOException ioe) {
            throw new CopyFileException("Failed to read primary prompt",
                    ITLException.SYNC_PROMPT_PROBLEM, ioe);
        } catch (InterruptedException ie) {
            throw new CopyFileException("Was interrupted while reading the primary prompt",
                    ITLException.SYNC_PROMPT_PROBLEM, ie);
        }
    }

    private void injectLBLBinary(File sourceFile, String fullPathTargetDir) throws SessionException,
            CopyFileException {

        boolean decoderExists = false;
        try {
            decoderExists = uuDecodeExists();
        } catch (TimeoutException ex) {
            ADLogger.sharedlogger.log(Level.WARNING, "1005014",
                    new Object[] { "uudecoder", m_hostName }, ex);
            throw new CopyFileException("1005014", new Object[] { "uudecoder", m_hostName },
                    ITLException.ENCODE_DECODE_PROBLEM);
        }

        if (decoderExists) {
            ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "LBL Injector: Injecting Binary "
                    + sourceFile + " --> " + fullPathTargetDir, null);
            String remoteFullFileName = fullPathTargetDir + "/" + sourceFile.getName();

            // encode the binary to ascii representation.
            File asciiFile = encodeBinaryToAscii(sourceFile, remoteFullFileName);
            // encodeBinaryToAscii either returns the file or throws, so this check only guards
            // against a file that went missing in between.
            if (asciiFile.isFile()) {
                try {
                    // inject the ascii file to the remote machine, using the 'cat >> file << Token' method
                    long startTime = System.currentTimeMillis();
                    injectLBLAscii(asciiFile, fullPathTargetDir, true);
                    long endTime = System.currentTimeMillis();
                    ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[] {
                            "LBL",
                            "injecting the ascii file " + asciiFile.getName() + " of the binary "
                                    + sourceFile.getName() + " to the remote machine " + m_hostName,
                            "" + (endTime - startTime) }, null);
                    startTime = System.currentTimeMillis();
                    // The ASCII file was written under the same name in the target folder, and
                    // that remote path is passed to uudecode.
                    decodeAsciiToBinary(fullPathTargetDir + "/" + asciiFile.getName(),
                            remoteFullFileName);
                    // if we managed to get this far, the binary file had been
                    // injected to the remote side.
                    m_fileInjected = true;
                    endTime = System.currentTimeMillis();
                    ADLogger.performanceLogger.log(Level.FINER, "1005026", new Object[] {
                            "LBL",
                            "decoding binary file " + sourceFile.getName(),
                            "" + (endTime - startTime) }, null);
                } finally {
                    // Clean up the ascii file created.
                    if (getSessionConfig().getLBLenableCleanup()) {
                        asciiFile.delete();
                    }
                }
            }
        } else {
            throw new CopyFileException("LBL: UUdecoder does not exists on machine " + m_hostName,
                    ITLException.ENCODE_DECODE_PROBLEM);
        }
    }

    @Override
    public void close() throws SessionException {
    }

    @Override
    public boolean isValid() {
        return m_streamSession.isConnected();
    }

    @Override
    protected void connectAndLogin(String userName, String password) throws SessionException,
            CopyFileException {
    }

    @Override
    public String toString() {
        return "UnixLBL Injector. \n" + "INJECTION_END_TOKEN " + INJECTION_END_TOKEN + "\n"
                + "StreamedSession: " + m_streamSession;
    }

    @Override
    protected void postInject() throws SessionException, CopyFileException {
        StringBuffer resultSB = new StringBuffer();

        // This applies only to binary injection, which used a unique folder. The state is reset
        // below even when this block is skipped or throws.
        if (m_performPostInjectBinaryActions && m_streamSession.isConnected()) {

            try {
                if (m_fileInjected) {
                    // move the file contents from the temp folder to the final output folder
                    m_streamSession.runCommand("mv -f " + m_uniqueFolderName + "/* "
                            + getFullPathTargetDir(), m_defaultInjectionRunCommandTimeout, resultSB);
                    if (resultSB.length() > 0) {
                        ADLogger.sharedlogger.log(Level.SEVERE, "1005036", new Object[] { "lbl",
                                m_uniqueFolderName + "/*", getFullPathTargetDir(), m_hostName, resultSB });
                        throw new CopyFileException("unable to move " + m_uniqueFolderName + "/*"
                                + " to " + getFullPathTargetDir() + " on host " + m_hostName
                                + ". Expected empty result buffer but got " + resultSB,
                                ITLException.COPY_FILE_PROBLEM);
                    }
                } // end of if (m_fileInjected)
            } catch (TimeoutException ex) {
                ADLogger.sharedlogger.log(Level.WARNING, "1005036", new Object[] { "lbl",
                        m_uniqueFolderName + "/*", getFullPathTargetDir(), m_hostName, ex.getCause() },
                        ex);
                throw new CopyFileException("unable to move " + m_uniqueFolderName + "/*" + " to "
                        + getFullPathTargetDir() + " on host " + m_hostName,
                        ITLException.INJECT_FILE_PROBLEM, ex);
            } finally {

                try {
                    // cd back to the folder that was current before the injection
                    changeDirectory(m_pwdBeforeDecoder);
                } catch (Exception ex) {
                    ADLogger.sharedlogger.log(Level.WARNING, "1005037", new Object[] { "lbl",
                            m_pwdBeforeDecoder, m_hostName, ex.getCause() }, ex);
                }

                // remove the temp folder on the remote side if configuration property said to 'do cleanup'
                if (getSessionConfig().getLBLenableCleanup()) {
                    try {
                        resultSB.setLength(0);
                        m_streamSession.runCommand("rm -rf " + m_uniqueFolderName,
                                m_defaultInjectionRunCommandTimeout, resultSB);

                        if (resultSB.length() > 0) {
                            ADLogger.sharedlogger.log(Level.WARNING, "1005035", new Object[] { "lbl",
                                    m_uniqueFolderName, m_hostName, resultSB });
                        }
                    } catch (Exception ex) {
                        ADLogger.sharedlogger.log(Level.WARNING, "1005035", new Object[] { "lbl",
                                m_uniqueFolderName, m_hostName, ex.getCause() }, ex);
                    }
                }
            } // end of finally
        } // end of if (m_performPostInjectBinaryActions)

        m_performPostInjectBinaryActions = false;
        m_uniqueFolderName = "";
        m_fileInjected = false;
        super.postInject();
    }

    @Override
    protected void preInject(String targetDir, boolean isAscii) throws SessionException,
            CopyFileException {

        super.preInject(targetDir, isAscii);

        if (isAscii) {
            // ASCII files are written straight to the target directory. Only binary files use a
            // unique subfolder.
            m_uniqueFolderName = getFullPathTargetDir();
        } else {
            StringBuffer resultSB = new StringBuffer();
            try {
                // create the unique folder; if it already exists, no error is returned
                m_performPostInjectBinaryActions = true;

                m_uniqueFolderName = getFullPathTargetDir() + "/" + FileUtils.generateUniqueFileName();
                m_streamSession.runCommand("mkdir -p " + m_uniqueFolderName,
                        m_defaultInjectionRunCommandTimeout, resultSB);

                if (resultSB.length() > 0) {
                    ADLogger.sharedlogger.log(Level.WARNING, "1005004", new Object[] {
                            m_uniqueFolderName, m_hostName, "lbl",
                            "Expected empty result buffer but got " + resultSB });

                    throw new CopyFileException("Unable to create unique folder " + m_uniqueFolderName
                            + " for lbl Inject. " + "Expected empty result buffer but got " + resultSB,
                            ITLException.CREATE_DIR_PROBLEM);
                }

                // set the file permissions of the unique folder to '777'
                setPermissions(m_uniqueFolderName, "777");
            } catch (TimeoutException ex) {
                ADLogger.sharedlogger.log(Level.WARNING, "1005004", new Object[] { m_uniqueFolderName,
                        m_hostName, "lbl", ex.getCause() }, ex);
                throw new CopyFileException("Couldn't create unique folder " + m_uniqueFolderName
                        + " for lbl Inject", ITLException.CREATE_DIR_PROBLEM, ex);
            }

            // The current directory is saved before the cd so that postInject can return to it.
            // The decode step then works with relative names in the unique folder.
            m_pwdBeforeDecoder = getSessionPwd();
            // now, change the current directory to the newly generated unique folder to inject into
            changeDirectory(m_uniqueFolderName);

        }
    }

    private void setSecondaryPrompt(String secondaryPrompt) throws CopyFileException {
        // Nothing is done on a disconnected session. The session context is updated only after the
        // PS2 command succeeds, so the two stay in step.
        if (m_streamSession.isConnected()) {
            StringBuffer resultSB = new StringBuffer();
            String setSecondaryPromptCommand = "PS2='" + secondaryPrompt + "'";
            try {
                m_streamSession.runCommand(setSecondaryPromptCommand,
                        m_defaultInjectionRunCommandTimeout, resultSB);
                SessionContext sessionContext = m_streamSession.getSessionContext();
                sessionContext.setSecondaryPrompt(secondaryPrompt);
            } catch (Exception e) {
                throw new CopyFileException(
                        "Couldn't set secondary prompt to " + secondaryPrompt
                                + " for LBL injection", ITLException.SET_SECONDARY_PROMPT_PROBLEM, e);
            }

            // PS2 assignment prints nothing, so any output means the command failed.
            if (resultSB.length() > 0) {
                throw new CopyFileException("Couldn't set secondary prompt to " + secondaryPrompt
                        + " for LBL injection: " + resultSB, ITLException.SET_SECONDARY_PROMPT_PROBLEM);
            }
        }
    }

    @Override
    public String getInjectorNiceName() {
        return AD_NATIVE_INJECTOR;
    }

}
