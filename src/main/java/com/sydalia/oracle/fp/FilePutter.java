/*
 * Packs a target Oracle SID, destination folder, file name and file contents into one in-memory
 * request and sends it to a host through a ClientRequestor under the or-data-put message code. The
 * constructor stores the target and sets up the requestor for an alias built from the host name,
 * and execute builds the body, sends it and checks the reply. The reply counts as success only
 * when its first line reads SUCCESS. Each failure, whether from setup, I/O or the remote side,
 * surfaces as an unchecked PssInspectRunTimeException.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

final class FilePutter
{

    private static final String pathSep = System.getProperty("file.separator");

    private static final String OR_DATA_PUT_MSG_CODE = "or-data-put";

    private static final String OR_DATA_PUT_SUCCESS_MSG = "SUCCESS";

    /**
     * Size, in characters, of the buffer used to copy the file contents into the request body.
     */
    private static final int MAX_STRING_LEN = 1000;

    /**
     * Request body: three header lines (SID, folder, file name), then the raw contents; it is
     * built completely before anything is sent.
     */
    private final ByteArrayOutputStream inputAttrs = new ByteArrayOutputStream();

    private final ClientRequestor dataPutRequestor;

    private final String oracleSid;

    private final String hostName;

    private final String destFolder;

    private final String destFileName;

    /**
     * Read to its end by execute, which does not close it here.
     */
    private final InputStream fileIs;

    public FilePutter(
            String hostName,
            String oracleSid,
            String destFolder,
            String destFileName,
            InputStream fileIs)
    {
        PssOracleFpLoggers.mainLogger.fine("Starting, " + "hostName" + "=" + hostName + "," + "oracleSid" + "=" + oracleSid + "," + "destFolder"
                + "=" + destFolder + "," + "destFileName" + "=" + destFileName);

        this.hostName = hostName;
        this.oracleSid = oracleSid;
        this.destFolder = destFolder;
        this.destFileName = destFileName;
        this.fileIs = fileIs;

        // For example, host name "db1" gives the alias "/server_n_code/db1/IN".
        String alias = "/server_n_code/" + hostName + "/IN";

        PssOracleFpLoggers.mainLogger.fine("alias=" + alias);

        try
        {
            // A setup failure is rethrown unchecked, so the constructor fails and no half-built
            // instance exists.
            dataPutRequestor = new ClientRequestor(OR_DATA_PUT_MSG_CODE, alias);
        }
        catch (PssInternalException e)
        {
            throw new PssInspectRunTimeException("FilePutter:FilePutter - I3 internal error ", e);
        }
    }

    public void execute()
    {
        PssOracleFpLoggers.mainLogger.fine("Started");

        // The BufferedWriter and the raw OutputStreamWriter both feed inputAttrs: the header goes
        // through the writer, and the contents go straight through dataPutOs.
        OutputStreamWriter dataPutOs = new OutputStreamWriter(inputAttrs);
        BufferedWriter writer = new BufferedWriter(dataPutOs);

        // write the OR_DATA_PUT input data

        PssOracleFpLoggers.mainLogger.fine("Writing target file params");

        try
        {
            // write the target file's properties first

            writer.write(oracleSid + "\n");
            writer.write(destFolder + "\n");
            writer.write(destFileName + "\n");
            // This flush must come before the content copy; otherwise the header lines would still
            // sit in the BufferedWriter's buffer and reach inputAttrs after the contents, or not
            // at all.
            writer.flush();

            // write the target file's contents

            PssOracleFpLoggers.mainLogger.fine("Writing file contents ...");

            // Decodes with the platform default charset and is re-encoded with the same default by
            // dataPutOs, so the contents travel as text, not as raw bytes.
            InputStreamReader sourceFileIs = new InputStreamReader(fileIs);

            char[] charBuffer = new char[MAX_STRING_LEN];

            int numReadBytes;
            // Copies up to 1000 characters per read until read returns -1; an empty source leaves
            // only the three header lines in the body.
            while ((numReadBytes = sourceFileIs.read(charBuffer, 0, charBuffer.length)) != -1)
                dataPutOs.write(charBuffer, 0, numReadBytes);

            // Pushes the encoder's pending bytes into inputAttrs; without it the tail of the
            // contents could be missing from toByteArray.
            dataPutOs.flush();

            PssOracleFpLoggers.mainLogger.fine("Output flushed");

        }
        catch (IOException ioe)
        {
            throw new PssInspectRunTimeException("FilePutter:execute - I/O error occured while trying to write parameters", ioe);
        }

        PssOracleFpLoggers.mainLogger.fine("After writing input to pss_data_put");

        try
        {
            // Takes a snapshot of the whole body and sends it as a single request.
            ClientData dataRetInData = new ClientData(new ByteArrayInputStream(inputAttrs.toByteArray()));
            ClientData dataPutOutData = dataPutRequestor.sendAndReceive(dataRetInData);
            BufferedReader dataPutOutBuf = new BufferedReader(new InputStreamReader(dataPutOutData.getReturnedInputStream()));
            // Only the first reply line is checked; an empty reply gives null, which also fails
            // the test below.
            String successLine = dataPutOutBuf.readLine();

            if (!OR_DATA_PUT_SUCCESS_MSG.equals(successLine))
            {
                // This is not an IOException, so it passes the catches below unchanged.
                throw new PssInspectRunTimeException("FilePutter:execute - pss_data_put failed, successLine=" + successLine);
            }

            dataPutOutBuf.close();
        }
        catch (IOException ioe)
        {
            throw new PssInspectRunTimeException("FilePutter:execute - I/O error occured while trying to read success line from pss_data_put", ioe);
        }
        catch (PssInternalException ie)
        {
            throw new PssInspectRunTimeException("FilePutter:execute - I3 Internal error ", ie);
        }

        PssOracleFpLoggers.mainLogger.fine("Done");
    }

}
