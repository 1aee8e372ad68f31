package com.sydalia.oracle.pv;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.jdom.Attribute;

/**
 *  This Class is invoked by the AppServer, to process a data request.
 *  NOTE: AppServer invokes: serverClassFunction()
 */
public final class DataRetrieverDriver implements ServerClassInterface
{
   private boolean errorOccured = false;

   /**
    *  Class used for Unit Testing
    *  Read a stream a test input, puts the output to stdout.
    *  Arguments: The name of the input file.
    *  @param 'String[]' array containing the command-line arguments.
    *  @exception 'Exception'
    */
   public static void main(String[] args) throws Exception
   {
      // Exactly one argument, the input file name, is accepted; anything else prints usage and
      // exits without processing.
      if (args.length != 1)
      {
         wrongArguments();
         return;
      }
      final String inputFileName = args[0];
      FileInputStream dataRetInputFileStream;
      try
      {
         // The stream is opened here and handed to process; it is not closed in this method.
         dataRetInputFileStream = new FileInputStream(inputFileName);
      }
      catch (final FileNotFoundException fnfe)
      {
         // A missing file is rethrown unchecked so main stops before any output is written.
         throw new PssInspectRunTimeException("DataRetrieverDriver:main - Can't open the input file " + inputFileName, fnfe);
      }

      DataRetrieverDriver dataRetDriver = new DataRetrieverDriver();

      // Output goes to stdout, so the rowsets XML is interleaved with the progress lines that
      // process also prints there.
      dataRetDriver.process(dataRetInputFileStream, System.out);
   }

   /**
    * Class used for Unit Testing
    * Prints a simple message in case of a wrong input.
    */
   private static void wrongArguments()
   {
      System.err.println("Usage: java DataRetrieverDriver input_file");
   }

   /**
    * AppServer will invoke this method for every input request until it is terminated.
    * @param data
    * @exception Exception
    */
   public void serverClassFunction(ServerClassDataInterface data) throws Exception
   {
      // Each call handles one request; the streams belong to the data object passed in.
      PssOracleFpLoggers.guiLogger.fine("DataRetrieverDriver got new request");
      final InputStream dataRetIs = data.getInputStream();
      final OutputStream outStream = data.getOutputStream();

      try
      {
         // Only runtime exceptions are caught below; checked exceptions from the streams propagate
         // to the caller.
         process(dataRetIs, outStream);
      }
      catch (final RuntimeException rte)
      {
         // Log the exception, we don't rethrow.
         this.errorOccured = true;
         System.out.println("DataRetrieverDriver:serverClassFunction Exception occured " + rte);
         // The first argument is the message id and the array fills the single %s with the
         // exception message.
         PssOracleFpLoggers.guiLogger.severe("5000953", "Unhandled Run Time Exception %s in #installation-FP#. See #product-OR# #installation-FP# log files for more information.", new Object[]{rte.getMessage()}, rte);
      }
   }


   /**
    * Processing the request.
    * Reads the data retriever records from the input stream and writes them as xml rows to the output stream.
    *
    * @param dataRetIs
    * @param dataRetOs
    */
   private void process(final InputStream dataRetIs, final OutputStream dataRetOs) 
   {
      PssOracleFpLoggers.guiLogger.fine("Starting");
      System.out.println("DataRetrieverDriver:process Starting");

      try
      {
         // Diagnostics from the retriever go to stderr, keeping them out of the XML written to
         // dataRetOs.
         InspectDataRetriever dataRet = new InspectDataRetriever(dataRetIs, System.err, "linuxi4o", "ora817");

         PrintStream dataRetPs = new PrintStream(dataRetOs);
         // This first read consumes the header record, which supplies the table definition used
         // below; data rows start at the next read.
         dataRet.getNextRecord();
         System.out.println("DataRetrieverDriver:process getTableDefName=" + dataRet.getTableDefName());

         // No dictionary file, initiate the DataRetrieverRow Class only once.
         DataRetrieverRow.init();
         // We select all the fields.
         ArrayList selectList = new ArrayList();
         // Empty select, sort and filter lists make the base row keep every field in the order it
         // is read.
         ArrayList sortList = new ArrayList();
         ArrayList filterList = new ArrayList();
         // -1 means no maximum text length.
         DataRetrieverRow baseDataRow = new DataRetrieverRow(dataRet.getTableDefArray(), selectList, sortList, filterList, dataRet.getEncoding(), -1);

         System.out.println("DataRetrieverDriver:process starting to read records...");

         // Row numbers in this output start at 1.
         int rowNum = 1;
         XmlUtilities.outputXmlStreamStartElement(dataRetPs, "rowsets");
         XmlUtilities.outputXmlStreamStartElement(dataRetPs, "rowset");

         // The loop ends either when the stream reports end of data or when an end record is read,
         // whichever comes first.
         while (!dataRet.isEndOfData())
         {
            // Stop when the end record is read
            dataRet.getNextRecord();
            if (dataRet.isEndRecord())
            {
               System.out.println("DataRetrieverDriver:process End detected!");
               break;
            }

            Attribute[] rownumAttr = new Attribute[]{new Attribute("rownum", Integer.toString(rowNum))};
            XmlUtilities.outputXmlStreamStartElement(dataRetPs, "row", rownumAttr);
            System.out.println("DataRetrieverDriver:process rowNum=" + rowNum);

            // Each row is copied from the base row, so the field definitions are built once and
            // reused for every record.
            DataRetrieverRow newDataRow = new DataRetrieverRow(baseDataRow);
            newDataRow.getNextRow(dataRet);
            newDataRow.addXml(dataRetPs);

            XmlUtilities.outputXmlStreamEndElement(dataRetPs, "row");

            rowNum++;
         }

         // These close tags are only reached without an exception, so a failure leaves the XML
         // unterminated.
         XmlUtilities.outputXmlStreamEndElement(dataRetPs, "rowset");
         XmlUtilities.outputXmlStreamEndElement(dataRetPs, "rowsets");
         dataRetPs.println("");
      } catch (final RuntimeException rte) {
          System.out.println("DataRetrieverDriver:process Exception occured " + rte);
          // The flag is set and the exception rethrown, so serverClassFunction sees exceptions raised
          // inside process.
          this.errorOccured = true;
          throw rte;
      }
      System.out.println("DataRetrieverDriver:process Done");
   }
}
