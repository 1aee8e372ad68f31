package com.sydalia.oracle.fp;

import com.sydalia.db.shared.RequestsParser;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.OutputStream;
import java.io.PrintStream;

import org.jdom.Document;

/***************************************************************************
*
*  This class implements the logic that "executes" the Data-Requests sent to
*  the #product-IS# #installation-ISOA# Java process.
*  Mostly it takes care of extracting context params, building a XML response
*  buffer, etc.
*  The actual request processing logic is done in the
*  InsightRequestsProcessor class
*
*/

final public class FpInsightRequestHandler extends FpRequestHandler
{

//-----------------------------------------------------------------------------
//                             Static methods
//-----------------------------------------------------------------------------
  /**
   * main(String[]) The method executed when this class is the main class name.
   * It starts the support of running it as a stand alone class instead of
   * being called from the engine
   *
   */
  public static void main(String[] args) throws Exception
  {
    // The arguments are stored in the static base-class field before the thread starts, so the
    // handler sees them when it runs.
    threadArgs = args;

    ThreadGroup pssThreadGroup =
      new LogThreadGroupExtension( "oracle.focal" );

    new Thread( pssThreadGroup, new FpInsightRequestHandler() ).start();
  }
//-----------------------------------------------------------------------------
//                             Dynamic methods
//-----------------------------------------------------------------------------

  /**
   * executeLogic(Document) - The actual execution logic.
   *
   * See base class for more details on the params
   *
   */
  protected void executeLogic( Document inpDoc, OutputStream xmlOutputStream )
  {
    //Implement Data Requests handling specific logic

    PrintStream xmlOutputPrintStream =
      new PrintStream( xmlOutputStream );

    //Print XML header regardless if an output handler requested
    xmlOutputPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    // The order matters: process, then postProcess, then putXmlOutput. The output is built from
    // the processed results, so it must come after both steps.
    RequestsParser requestsParser =
      new RequestsParser( inpDoc,
                                  PssOracleFpLoggers.mainLogger );

    //Create a request processor object
    InsightRequestsProcessor requestsProcessor =
      new InsightRequestsProcessor( requestsParser,
                                    xmlOutputPrintStream );

    // The flag check skips building the message string when FINE logging is off.
    if ( PssOracleFpLoggers.mainLogFine )
    {
      PssOracleFpLoggers.mainLogger.fine("requestsProcessor created");
    }

      //Do the work. regardless of the output type
      requestsProcessor.process();

    if ( PssOracleFpLoggers.mainLogFine )
    {
      PssOracleFpLoggers.mainLogger.fine("requestsProcessor finished processing");
    }

      //Construct the output document
      requestsProcessor.postProcess();

    if ( PssOracleFpLoggers.mainLogFine )
    {
      PssOracleFpLoggers.mainLogger.fine("requestsProcessor finsihed post processing");
    }

      //Get all data requests results
      requestsProcessor.putXmlOutput();

    if ( PssOracleFpLoggers.mainLogFine )
    {
      PssOracleFpLoggers.mainLogger.fine("requestsProcessor XML output prepared");
    }
  } //executeLogic

} //End of class FpInsightRequestHandler
