/*
 * Runs a FilePutter either from the command line, with a file as the content source and standard
 * output for the reply, or as a server class, with the request's own streams. Both paths go
 * through process, which sends the content with a fixed host name, SID, folder and file name. It
 * then writes "Done!" whether or not the put succeeded. Failures only set errorOccured and print a
 * line to standard output.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public final class FilePutterDriver implements ServerClassInterface
{
    /**
     * Set by both catch blocks and never reset in this class.
     */
    private boolean errorOccured = false;

    public static void main(String[] args) throws Exception
    {
        // Exactly one argument is accepted; otherwise usage is printed and main returns without an
        // exception.
        if (args.length != 1)
        {
            wrongArguments();
            return;
        }

        String inputFileName = args[0];
        FileInputStream dataRetInputFileStream;

        try
        {
            dataRetInputFileStream = new FileInputStream(inputFileName);
        }
        catch (FileNotFoundException fnfe)
        {
            // A missing file ends main with an unchecked exception before any driver is created.
            throw new PssInspectRunTimeException("FilePutterDriver:main - Can't open the input file " + inputFileName, fnfe);
        }

        FilePutterDriver dataPutDriver = new FilePutterDriver();

        dataPutDriver.process(dataRetInputFileStream, System.out);
    }

    private static void wrongArguments()
    {
        System.err.println("Usage: java FilePutterDriver input_file");
    }

    // methods from ServerClassInterface

    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
        // Server-class entry point: reads the request from the data's input stream and writes the
        // reply to its output stream.
        PssOracleFpLoggers.mainLogger.fine("FilePutterDriver got new request");

        InputStream dataRetIs = data.getInputStream();
        OutputStream outStream = data.getOutputStream();

        try
        {
            // Throwable is caught, so the caller always sees a normal return; the failure shows
            // only in the flag, standard output and the severe log.
            process(dataRetIs, outStream);
        }
        catch (Throwable rte)
        {
            errorOccured = true;
            System.out.println("FilePutterDriver:serverClassFunction Exception occured " + rte);
            PssOracleFpLoggers.mainLogger.severe("5000953",
                    "Unhandled Run Time Exception %s in #installation-FP#. See #product-OR# #installation-FP# log files for more information.",
                    new Object[] { rte.getMessage() }, rte);
        }

    }

    private void process(InputStream dataRetIs, OutputStream dataRetOs)
    {
        PssOracleFpLoggers.mainLogger.fine("Starting");

        // The PrintWriter has no autoflush, so the flush below is what actually sends "Done!".
        PrintWriter printWriter = new PrintWriter(dataRetOs);

        System.out.println("FilePutterDriver:process Starting");

        try
        {
            // create an file putter object, then call its execute method

            FilePutter filePutter = new FilePutter("testhost.example", "ora92064", "data", "test.txt", dataRetIs);

            // Failures from both the FilePutter constructor and execute are caught below.
            filePutter.execute();
        }
        catch (RuntimeException rte)
        {
            System.out.println("FilePutterDriver:process Exception occured " + rte);

            errorOccured = true;
        }

        // Written even after a failure, so the reply alone does not show whether the put worked.
        printWriter.println("Done!");

        printWriter.flush();

        System.out.println("FilePutterDriver:process Done");
    }
}
