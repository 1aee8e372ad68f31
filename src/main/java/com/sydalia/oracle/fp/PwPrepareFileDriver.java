/*
 * Reads a request document that names a host, a sid, option flags and a list of prepare files, and
 * turns each file's tables into load output. executeLogic parses the options and resolves the
 * instance id and encoding, then hands each file in turn to prepareFileLoad. prepareFileLoad reads
 * the file table by table and emits an optional delete statement, a rowset header and the rows.
 * Output goes through a LoadBuilder on the output stream in pw-format, otherwise as plain text
 * lines on a PrintWriter. The shared generatedColumnsDataTable carries the instance id and the
 * current file's timestamp into every row.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;


public final class PwPrepareFileDriver extends FpRequestHandler
{
	
	/**
	 * Maps generated-column tags to their values: "instance-id" is set once per request, while
	 * "timestamp" is overwritten before each file is loaded.
	 */
	private final Hashtable generatedColumnsDataTable = new Hashtable();
	private final PwTablesFile pwTablesDef = PwTablesFile.getInstance();
	/**
	 * One 65535-byte buffer is handed to every PrepareFile, so the files share it; this works
	 * because they are read one after another.
	 */
	private final byte[] byteBuffer = new byte[(65535)];
	private boolean errorOccured = false;
	private boolean errorData = false;
	private Logger myLogger = PssOracleFpLoggers.mainLogger;
	/**
	 * Defaults to true, so a request without a timestamp element keeps timestamps on.
	 */
	private boolean hasTimestamp = true;
	private boolean pwFormat = false;
	/**
	 * Created only in pw-format; in text mode it stays null and all output goes through the
	 * PrintWriter instead.
	 */
	private LoadBuilder lb = null;
	

	@Override
	protected void executeLogic(Document inpDoc, OutputStream xmlOutputStream)
	{
		myLogger.fine("Starting");
		
		// Both modes wrap the same stream: text mode writes through printWriter, while pw-format
		// lets the LoadBuilder write to xmlOutputStream directly.
		PrintStream xmlOutputPrintStream = new PrintStream(xmlOutputStream);
		PrintWriter printWriter = new PrintWriter(xmlOutputPrintStream);
		
		Element rootElement = inpDoc.getRootElement();
		
		// The host and sid elements are required, because JDOM's getChild returns null for a
		// missing child and the getText call would then fail.
		Element hostElement = rootElement.getChild("host");
		String host = hostElement.getText();
		
		Element sidElement = rootElement.getChild("sid");
		String sid = sidElement.getText();
		
		Element timestampElement = rootElement.getChild("timestamp");
		if (timestampElement != null)
		{
			// The comparison ignores case, so "YES" or "Yes" also turn the option on; any other
			// text turns it off, overriding the default.
			hasTimestamp = timestampElement.getText().toLowerCase(Locale.ENGLISH).equals("yes");
		}
		
		Element errorDataElement = rootElement.getChild("error-data");
		if (errorDataElement != null)
		{
			errorData = errorDataElement.getText().toLowerCase(Locale.ENGLISH).equals("yes");
		}
		
		Element pwformatElement = rootElement.getChild("pw-format");
		if (pwformatElement != null)
		{
			pwFormat = pwformatElement.getText().toLowerCase(Locale.ENGLISH).equals("yes");
		}
		
		// From here on, messages go to the host- and sid-specific logger; the earlier "Starting"
		// message went to the main logger.
		myLogger = PssOracleFpLoggers.getMiscLogger(host, sid);
		
		// If the LoadBuilder cannot be created, the request ends before any file is read.
		if (pwFormat)
		{
			try
			{
				lb = new LoadBuilder(xmlOutputStream);
			}
			catch (IOException ioe)
			{
				errorOccured = true;
				myLogger.severe("5000953","Unhandled Run Time Exception %s in #installation-FP#. Check #product-OR# #installation-FP# log files for more information.",
					new Object[] { ioe.getMessage() }, ioe);
				return;
			}
		}
		
		PssPwDatabaseIds dbIds = PssPwDatabaseIds.getInstance();
		String pwInstId = dbIds.getInstanceId(sid, "OR", host, true);
		// Stored once here, so every file and table in the request gets the same instance id.
		generatedColumnsDataTable.put("instance-id", pwInstId);
		
		PwTablesFile pwTablesFile = PwTablesFile.getInstance();
		GlobalParams globalParams = GlobalParamsMgr.getParams(host, sid);
		String charSet = globalParams.getParam("nls-charset");
		String encoding = PssLanguageEncoding.getPrepareEncoding("oracle", charSet);
		myLogger.fine("Using encoding " + encoding);
		// The parameter is read as minutes and converted to seconds, e.g. 5 gives 300; a
		// non-numeric value throws NumberFormatException, which is not caught here.
		int timeSliceSeconds = Integer.parseInt(globalParams.getParam("collector.time-slice-length")) * 60;
		myLogger.fine("timeSliceSeconds=" + timeSliceSeconds);
		
		Element filesElement = rootElement.getChild("file-names");
		// Files are processed in document order, and the file-names element must be present.
		Iterator fileItr = filesElement.getChildren("file-name").iterator();
		while (fileItr.hasNext())
		{
			
			Element fileNameElement = (Element) fileItr.next();
			String fileName = fileNameElement.getText();
			
			myLogger.fine("fileName=" + fileName + ", host=" + host + ", sid=" + sid + ", pwFormat=" + pwFormat
				+ ", errorData=" + errorData);
			String prpPrefix = PrepareFile.getPrepareFilePrefix(fileName);
			
			PrepareFile prepareFile = new PrepareFile(host, sid, fileName, prpPrefix, hasTimestamp, errorData, encoding);
			
			myLogger.fine("prepareFile=" + prepareFile.getFullFileName());
			
			ArrayList tableNamesList = pwTablesFile.getFilePrefixTables(prepareFile
				.getFileNamePrefix());
			
			myLogger.finer("tableNamesList=" + tableNamesList);
			// The timestamp is replaced before each load, so the generated columns of this file's
			// rows carry this file's own timestamp, formatted in GMT.
			generatedColumnsDataTable.put("timestamp", PsDateFormat.formatGMT(prepareFile.getTimeStamp()));
			myLogger.fine("generatedColumnsDataTable=" + generatedColumnsDataTable);
			
			try
			{
				// Any Throwable is caught here, so a failure in one file cannot escape
				// executeLogic.
				prepareFileLoad(prepareFile, printWriter);
			}
			catch (Throwable t)
			{
				errorOccured = true;
				// A file the failure left open is closed; one that never opened refuses the close.
				try
				{
					prepareFile.closeFile();
				}
				catch (PssInspectRunTimeException notOpen)
				{
				}
				
				myLogger.severe("5000953","Unhandled Run Time Exception %s in #installation-FP#. Check #product-OR# #installation-FP# log files for more information.",
					new Object[] { t.getMessage() }, t);
				
				// In text mode an error line is printed and the next file is tried. In pw-format
				// with a builder, the error is added to the response and the loop breaks, so the
				// remaining files are skipped.
				if (!pwFormat)
				{
					printWriter.println("Ended withe errors. " + t.toString());
					continue;
				}
				else
				{
					if (lb != null)
					{
						try
						{
							lb.addErrorToResponse(InspectConstants.ERR_INTERNAL_ERROR, t.toString());
						}
						catch (IOException ioe)
						{						
							myLogger.severe("5000953","Unhandled Run Time Exception %s in #installation-FP#. Check #product-OR# #installation-FP# log files for more information.",
									new Object[] { ioe.getMessage() }, ioe);					
						}
					}
					else
					{
						continue;
					}
				}	
				
				break;
			}
			
		}
		
		// Output is flushed only once, after all files: in pw-format through the builder,
		// otherwise through the writer.
		if (pwFormat)
		{
			if (lb != null)
			{
				try
				{
					lb.flushStream();
				}
				catch (IOException ioe)
				{
					myLogger.severe("5000953","Unhandled Run Time Exception %s in #installation-FP#. Check #product-OR# #installation-FP# log files for more information.",
							new Object[] { ioe.getMessage() }, ioe);				
				}
			}
		}
		else
		{
			printWriter.flush();			
		}
		
	}
	/**
	 * Loads one prepare file: opens it, reads each table in order until end of file, and closes
	 * it. Any exception propagates with the file still open, and the caller closes it in its catch
	 * block.
	 */
	private void prepareFileLoad(PrepareFile pFile, PrintWriter printWriter )
	{
		myLogger.fine("Starting");
		// These three flags are never changed here, so every rowset is sent with them set to
		// false.
		boolean deleteTable = false;
		boolean truncateTable = false;
		boolean singleCommit = false;
		// Files with the "pw_sql_" prefix are loaded with duplicates ignored and one insert at a
		// time.
		boolean ignoreDuplicates = pFile.getFileNamePrefix().equals("pw_sql_");
		boolean singleInsert = pFile.getFileNamePrefix().equals("pw_sql_");
		
		pFile.setByteBuffer(byteBuffer);
		pFile.openFile();
		
		myLogger.finer("File " + pFile.getFullFileName() + " opened!");
		
		while (!pFile.isEndOfFile())
		{
			String pwTableToLoad = pFile.getNextTable();
			
			myLogger.finer("Reading table " + pwTableToLoad);
			
			PwTableDef pwTableDef = pwTablesDef.getTableDef(pwTableToLoad);
			
			int numOfRows = pFile.getNumOfRows();
			myLogger.finer("numOfRows=" + numOfRows);
			
			ArrayList rowsetHeader = new ArrayList();
			
			ArrayList generatedColumnsNameList = pwTableDef.getGeneratedColumnsList();
			myLogger.finer("generatedColumnsNameList=" + generatedColumnsNameList);
			
			ArrayList generatedColumnsValueslist = pwTableDef.getGeneratedColumnsTags();
			myLogger.finer("generatedColumnsValueslist=" + generatedColumnsValueslist);
			
			if (pwTableDef.getDeleteInstance())
			{
				
				// The generated tag list and the name list are parallel, so the index of
				// "instance-id" in one gives its column name in the other. For example, tags
				// [timestamp, instance-id] and names [TS, INST] give "delete from T where INST =
				// <id>". A table whose tags lack "instance-id" gives index -1 and the get call
				// fails.
				int instIdPos = generatedColumnsValueslist.indexOf("instance-id");				
				String instanceIdColName = (String) generatedColumnsNameList.get(instIdPos);			
				String ioTableInstanceDelete = "delete from " + pwTableToLoad + " where " 
					+ instanceIdColName + " = " + (String)generatedColumnsDataTable.get(generatedColumnsValueslist.get(instIdPos));
				
				if (pwFormat)
				{
					try
					{
						lb.addStatement(ioTableInstanceDelete);
						myLogger.fine("Adding statement " + ioTableInstanceDelete);
					}
					catch (IOException ioe)
					{
						throw new PssInspectRunTimeException(
							"PwPrepareFileLoader:load -  addStatement to LoadBuilder", ioe);
					}
				}
				else
				{
					printWriter.println(ioTableInstanceDelete);
				}
					
			}

            // executeLogic sets "timestamp" before every file, so a table with zero rows is sent
            // as an empty rowset that carries only the timestamp and instance id, with no column
            // header.
            if (numOfRows==0 && generatedColumnsDataTable.containsKey("timestamp"))
            {

                String pwii = (String)generatedColumnsDataTable.get("instance-id");
                String timestamp = (String)generatedColumnsDataTable.get("timestamp");

                if (pwFormat)
                {
                    try
                    {
                        lb.addRowset(pwTableToLoad, timestamp, pwii);
                        myLogger.finer("Empty statistical table rowset will be sent for table=" + pwTableToLoad + ", timestamp=" +
                                        timestamp + ", pwii=" + pwii);
                    }
                    catch (IOException ioe)
                    {
                        throw new PssInspectRunTimeException(
                                "Cannot add empty <rowset> to LoadBuilder, file=" + pFile.getFullFileName(), ioe);
                    }
                }
                else
                {
                    printWriter.println("Empty statistical table rowset will be sent for table=" + pwTableToLoad + ", timestamp=" +
                                        timestamp + ", pwii=" + pwii);
                }
            }
            else
            {

                // The header order is generated, then constant, then file columns; each row is
                // built in the same order below, so values line up with their names.
                rowsetHeader.addAll(generatedColumnsNameList);
                rowsetHeader.addAll(pwTableDef.getConstantColumnsList());
                rowsetHeader.addAll(pFile.getColumnsNames());

                if (pwFormat)
                {
                    try
                    {
                        lb.addRowset(pwTableToLoad, rowsetHeader, deleteTable,
                                     truncateTable, singleCommit, ignoreDuplicates, singleInsert);
                    }
                    catch (IOException ioe)
                    {
                        throw new PssInspectRunTimeException("Cannot add <rowset> to LoadBuilder, file=" +
                                                             pFile.getFullFileName(), ioe);
                    }
                }
                else
                    printWriter.println(rowsetHeader);




                ArrayList rowData = new ArrayList();

                myLogger.finer("pFile.getColumnsNames()=" + pFile.getColumnsNames());

                // Generated values are looked up once per table from the tags, since they are the
                // same for every row of the file.
                ArrayList generatedRowData = new ArrayList(generatedColumnsValueslist.size());

                myLogger.finer("generatedColumnsDataTable=" + generatedColumnsDataTable);

                for (int i = 0; i < generatedColumnsValueslist.size(); i++)
                {
                    generatedRowData.add(generatedColumnsDataTable.get(generatedColumnsValueslist.get(i)));
                }

                myLogger.finer("generatedRowData=" + generatedRowData);

                ArrayList constantRowData = pwTableDef.getConstantColumnsValues();

                // When the count is known, exactly numOfRows rows are read; e.g. 3 reads rows 1, 2
                // and 3.
                int rowNum = 1;

                // A row count of -1 means the count is unknown: read until the end of the table
                for (rowNum = 1; ((numOfRows == -1)?!pFile.isEndOfTable():rowNum <= numOfRows); rowNum++)
                {
                    myLogger.finer("Reading row " + rowNum);
                    // The same list is reused for every row, so it must be cleared first or values
                    // from the previous row would remain.
                    rowData.clear();
                    rowData.addAll(generatedRowData);
                    rowData.addAll(constantRowData);
                    rowData.addAll(pFile.getNextRow());

                    myLogger.finer("rowData=" + rowData);

                    if (pwFormat)
                    {
                        try
                        {
                            lb.addRowToRowset(rowData);
                        }
                        catch (IOException ioe)
                        {
                            throw new PssInspectRunTimeException("Cannot write <row> to LoadBuilder, file=" +
                                                                 pFile.getFullFileName(), ioe);
                        }
                        catch (LoaderException le)
                        {
                            throw new PssInspectRunTimeException("Cannot write <row> to LoadBuilder, file=" +
                                                                 pFile.getFullFileName(), le);
                        }
                    }
                    else
                        printWriter.println(rowData);
                }
            }
			// Called after each table so that the reader is checked to stand at the table's end
			// before the next table name is read.
			pFile.validateEndOfTable();
		}
		
		// Reached only when every table loaded without an exception; on failure, executeLogic
		// closes the file.
		pFile.closeFile();
		myLogger.fine("File " + pFile.getFullFileName() + " closed!");
		
	}
}
