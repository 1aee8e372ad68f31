/*
 * Turns a HiScan XML report into device lines through PssHiscanParser, either standalone from
 * files or as a server class. main stores the command-line arguments in a static field and starts
 * run on a thread in a logging thread group. run chooses the input and output file names from
 * those arguments, opens both files and passes the streams to the parser. serverClassFunction
 * instead passes the request document and its output stream straight to the parser.
 */
package com.sydalia.oracle.hds;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.jdom.Document;

/**
 * main class for HDS HiScan support under Oracle
 * Can be used stand alone ( from dump file ) or as a server class implementation.
 *
 */
public final class PssHiscan extends Thread implements ServerClassInterface {

  private static final String defaultInputFileName = "HiScan.xml";
  private static final String defaultOutputFileName = "HiScan.out";
  /**
   * Set only by main and read by run, so main must store the arguments before run is called.
   */
  private static String[] threadArgs = null;

  /**
   * Perform any thread initialization
   *
   */
  private static void init() {
    PssHelperFileParams.init();
  }

  /**
   * Thread stand alone main
   *
   * @param args
   */
  public static void main(String[] args) throws Exception {		
    threadArgs = args;
    ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.hds");        	        
    new Thread(pssThreadGroup, new PssHiscan()).start();
  }

  /**
   * Thread Run method
   *
   */
  public void run() {
  	if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Starting");

    init();
    FileInputStream xmlInputFileStream = null;
    FileOutputStream xmlOutputFileStream = null;
    String inputFileName;
    String outputFileName;
    // Zero arguments use both defaults, one sets only the input file, two set both, and more than
    // two throw a usage exception.
    if (threadArgs.length == 0) {
      inputFileName = defaultInputFileName;
      outputFileName = defaultOutputFileName;
    }
    else if (threadArgs.length == 1) {
      inputFileName = threadArgs[0];
      outputFileName = defaultOutputFileName;
    }
    else if (threadArgs.length == 2) {
      inputFileName = threadArgs[0];
      outputFileName = threadArgs[1];
    }
    else {
      throw new PssInspectRunTimeException("PssHiscan:main - Usage: PssHiscan [XML input_file [output_file] ]");
    }

    try {
      xmlInputFileStream = new FileInputStream(inputFileName);
    } catch (FileNotFoundException fnfe) {
      throw new PssInspectRunTimeException("PssHiscan:main - Cant open the input " + inputFileName, fnfe);
    }

    // The input is opened first, so a missing input file fails before the output file is created
    // or truncated.
    try {
      xmlOutputFileStream = new FileOutputStream(outputFileName);
    } catch (FileNotFoundException fnfe) {
      throw new PssInspectRunTimeException("PssHiscan:main - Cant open the output file " + outputFileName, fnfe);
    }

    // This constructor parses the whole input file at once with external entities and DTDs
    // disabled, and throws if the XML cannot be read.
    PssHiscanParser hiscanParser = new PssHiscanParser(xmlInputFileStream,xmlOutputFileStream);
    hiscanParser.execute();
  }


  /**
   * This function is called by the DBFocalPoint Server application in the
   * case of thread implementation.
   *
   * @param data ServerClassDataInterface instance to be used (as input and
   *             output place) by the thread implementation.
   */
  public void serverClassFunction(ServerClassDataInterface data) throws Exception {
    if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Starting" );


    Document hiscanOutputDoc = data.getXml();
    OutputStream os = data.getOutputStream();


    PssHiscanParser hiscanParser = new PssHiscanParser(hiscanOutputDoc,os);
    // Parse and range errors are logged and reported as one error line instead of being thrown;
    // any lines already written stay ahead of that error line.
    try {
      hiscanParser.execute();
    }

    catch (Throwable t) {
      PssOracleFpLoggers.hdsLogger.severe("5000953",null, new Object[]{t.getMessage()}, t);
      PrintStream printStream = new PrintStream(os);
      printStream.print("Error during parsing of HiScan XML");
      printStream.print("\n");
      printStream.flush();
    }

    if (PssOracleFpLoggers.hdsLogFine) PssOracleFpLoggers.hdsLogger.fine("Ended");

  } //serverClassFunction

}
