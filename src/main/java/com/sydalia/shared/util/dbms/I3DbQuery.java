/*
 * Runs a named query from a predefined query file, either in this process or as a remote request,
 * and exposes the XML answer as rows and columns. Each constructor runs its query at once. All
 * runAndCheck overloads end in one method that builds an InfraQueriesBuilder for the current
 * thread's pool, executes it, optionally saves a backup or falls back to one, and rejects answers
 * that contain errors. The instance then walks the row children of the first rowset with
 * skipToNextRow and the getCurrentRow readers, which share the current-row state.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class I3DbQuery
{
	public static final String SERVICE_QUERY = "pw-data-retrieve";
	/**
	 * When set, isRunLocal returns false, so every query is sent remotely. It is volatile, so a
	 * change made on one thread is seen by the others.
	 */
	public static volatile boolean m_alwaysSend = false;
	private Element m_result;
	private Element m_currentRow;
	/**
	 * Created lazily on the first skipToNextRow. Rows are read forward only and cannot be rewound.
	 */
	private Iterator<?> m_rowsIterator = null;
	
	/**
	 * Constructor - Query without a backup location
	 */
	public I3DbQuery(String i_queryName, String i_predefinedQueryFile, Parameters i_parameters) throws PssInternalException
	{
		m_result = runAndCheck(i_queryName, i_predefinedQueryFile, i_parameters);
	}

	/**
	 * Constructor - Query with a backup location
	 */
	public I3DbQuery(String i_queryName, String i_predefinedQueryFile, Parameters i_parameters, String i_backupFile) throws PssInternalException
	{
		// Parameters are flattened to a Hashtable because only the Hashtable form of runAndCheck
		// accepts a backup file.
		Hashtable<String,String> parms = null;
		if(i_parameters != null)
		{
			parms = i_parameters.getJre14Parameters();
		}
		
		m_result = runAndCheck(i_queryName, i_predefinedQueryFile, parms, null, i_backupFile);
	}
	

	/**
	 * Constructor - Query without a backup location
	 */
	public I3DbQuery(String i_queryName, String i_predefinedQueryFile, Hashtable<String,String> i_parameters) throws PssInternalException
	{
		m_result = runAndCheck(i_queryName, i_predefinedQueryFile, i_parameters);
	}
	
	/**
	 * Constructor - Query without backup location, with bind variables
	 */
	public I3DbQuery(String i_queryName, String i_predefinedQueryFile,List<BindVariable> i_bindVariables) throws PssInternalException
	{
		m_result = runAndCheck(i_queryName, i_predefinedQueryFile, i_bindVariables);
	}
	
	/**
	 * Constructor - Query without a backup location
	 */
	public I3DbQuery(String i_queryName, String i_predefinedQueryFile) throws PssInternalException
	{
		m_result = runAndCheck(i_queryName, i_predefinedQueryFile, (Parameters)null);
	}

	/**
	 * Constructor - Query with a backup location
	 */
	public I3DbQuery(String i_queryName, String i_predefinedQueryFile, String i_backupFile) throws PssInternalException
	{
		
		// Calls the five-argument runAndCheck directly with null parameters and bind variables,
		// because it is the only form that takes a backup path.
		m_result = runAndCheck(i_queryName, i_predefinedQueryFile, null, null, i_backupFile);
	}
		
	public int getAffectedRows() throws RetrieverException
	{
		return countAffectedRows(m_result);
	}
	
	/**
	 * Only the first rowset of the answer is iterated. If no rowset is present, a
	 * RetrieverException is thrown.
	 */
	private void initIterator() throws RetrieverException
	{
		if (m_rowsIterator != null)
		{
			return;
		}
		Element element = m_result.getChild("rowset");
		I3DbQuery.checkNotNull(element, "cannot find element rowset in query result");
		m_rowsIterator = element.getChildren("row").iterator();
	}
	
	/**
	 * Once the rows are used up, the current row is cleared and false is returned, so the row
	 * readers then throw. Two rows give true, true, then false.
	 */
	public boolean skipToNextRow() throws RetrieverException
	{
		initIterator();
		if (m_rowsIterator.hasNext())
		{
			m_currentRow = (Element)m_rowsIterator.next();
		}
		else
		{
			m_currentRow = null;
		}
		if (m_currentRow == null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Each child element of the row becomes one entry, mapping element name to text. A repeated
	 * name keeps the last value.
	 */
	public HashMap<String,String> getCurrentRowValues() throws RetrieverException
	{
		if (m_currentRow == null)
		{
			throw new RetrieverException("cannot get value - already at end of rowset");
		}
		HashMap<String,String> columns = new HashMap<String,String>();
		for(Iterator<?> rowColumns = m_currentRow.getChildren().iterator();rowColumns.hasNext();)
		{
			Element rowColumn = (Element)rowColumns.next();
			String name = rowColumn.getName();
			String value = rowColumn.getText();
			if (value == null)
			{
				value = "";
			}
			columns.put(name,value);
		}
		return columns;
	}
	
	/**
	 * Unlike getCurrentRowValues, keeps the column order and any duplicates, and passes the text
	 * unchanged without replacing null.
	 */
	public LinkedList<Parameter> getCurrentRowParameters() throws PssInternalException
	{
		if (m_currentRow == null)
		{
			throw new RetrieverException("cannot get value - already at end of rowset");
		}
		LinkedList<Parameter> parameters = new LinkedList<Parameter>();
		for(Iterator<?> rowColumns = m_currentRow.getChildren().iterator();rowColumns.hasNext();)
		{
			Element rowColumn = (Element)rowColumns.next();
			String name = rowColumn.getName();
			String value = rowColumn.getText();
			parameters.add(new Parameter(name, value));
		}
		return parameters;
	}

	public String getCurrentRowColumnValue(String i_columnName) throws RetrieverException
	{
		if (m_currentRow == null)
		{
			throw new RetrieverException("cannot get value - already at end of rowset");
		}
		Element element = m_currentRow.getChild(i_columnName);
		I3DbQuery.checkNotNull(element, "cannot find column (" + i_columnName + ") in query result");
		return element.getText();
	}
	
	/**
	 * Text that is not an integer, including an empty column, makes parseInt throw
	 * NumberFormatException.
	 */
	public int getCurrentRowColumnValueAsInteger(String i_columnName) throws RetrieverException
	{
		String value = getCurrentRowColumnValue(i_columnName);
		return Integer.parseInt(value);
	}
	
	/**
	 * Returns true only when the column text is exactly T.
	 */
	public boolean getCurrentRowColumnValueAsBoolean(String i_columnName) throws RetrieverException
	{
		String value = getCurrentRowColumnValue(i_columnName);
		return (new DbField(value)).getIndication();
	}
	
	/**
	 * Each public runAndCheck form converts its input to the Hashtable form and reaches the
	 * five-argument version with no backup file.
	 */
	public static Element runAndCheck( String i_queryName, String i_predefinedQueryFile ) throws PssInternalException
	{
		return runAndCheck(i_queryName, i_predefinedQueryFile, (Parameters)null, null);
	}
	
	public static Element runAndCheck(String i_queryName, String i_predefinedQueryFile, Parameters i_parameters) throws PssInternalException
	{
		return runAndCheck(i_queryName, i_predefinedQueryFile, i_parameters, null); 
	}
	
	public static Element runAndCheck(String i_queryName, String i_predefinedQueryFile, Hashtable<String,String> i_parameters) throws PssInternalException
	{
		return runAndCheck(i_queryName, i_predefinedQueryFile, i_parameters, null);
	}
	
	public static Element runAndCheck(String i_queryName, String i_predefinedQueryFile, List<BindVariable> i_bindVariables) throws PssInternalException
	{
		return runAndCheck(i_queryName, i_predefinedQueryFile, (Parameters)null, i_bindVariables);
	}
	
	/**
	 * Parameters are converted to their Hashtable form. Null stays null.
	 */
	private static Element runAndCheck( String i_queryName, String i_predefinedQueryFile, Parameters i_parameters, List<BindVariable> i_bindVariables ) throws PssInternalException
	{
		Hashtable<String,String> jre14Parameters = null;
		
		if(i_parameters != null)
		{
			jre14Parameters = i_parameters.getJre14Parameters();
		}
		return runAndCheck(i_queryName, i_predefinedQueryFile, jre14Parameters, i_bindVariables);
	}

	/**
	 * Queries from the main thread use the main pool, and every other thread uses hsql. The pool
	 * decides both the local-or-remote choice and the remote target.
	 */
	public static String getPoolName()
	{
		if (MainThread.isMainThread())
		{
			return "main";
		}
		
		return "hsql";
	}
	
	private static Element runAndCheck(String i_queryName, String i_predefinedQueryFile, Hashtable<String,String> i_parameters, List<BindVariable> i_bindVariables) throws PssInternalException
	{
		return runAndCheck(i_queryName, i_predefinedQueryFile, i_parameters, i_bindVariables, null);
	}
	
	/**
	 * Steps run in this order: build, run or load the backup, save the backup, then check the
	 * answer. Because saving comes before checking, an answer that carries an error element is
	 * still written to the backup path. A document read from the backup is also written back to
	 * that path.
	 */
	private static Element runAndCheck(String i_queryName, String i_predefinedQueryFile, Hashtable<String,String> i_parameters, List<BindVariable> i_bindVariables, String i_backupFile) throws PssInternalException
    {
		String poolName = getPoolName();
		InfraQueriesBuilder query = new InfraQueriesBuilder(poolName, true);
		query.addPredefinedInfra(i_queryName,  i_queryName, null, null, i_predefinedQueryFile, null, i_parameters, i_bindVariables);
		
		Document doc = runQuery(query, poolName, i_backupFile);
		saveBackup(doc, i_backupFile);
		
		Element result = doc.getRootElement();
		
		I3DbQuery.checkAnswer(result, i_queryName, i_predefinedQueryFile);
		
        return result;
    }
	
	/**
	 * Local runs call runRequestInFocal and never touch the backup. Remote runs send to the
	 * pw-data-retrieve service for the main pool, or use sendRequestToFocal otherwise. Any
	 * exception on the remote path becomes an InfraException unless a backup document can be
	 * returned instead.
	 */
	private static Document runQuery( QueriesBuilder i_query, String i_poolName, String i_backupFile ) throws PssInternalException
	{
		if(isRunLocal(getPoolName()))
		{
			return i_query.runRequestInFocal();
		}
		else
		{
			try
			{
				// On failure, the backup file is used if one is available
				if(i_poolName.equals("main"))
				{
					ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", "/main");
					return i_query.sendRequest(requestor).getXml();
				}
				else
				{
					return i_query.sendRequestToFocal();
				}
				
			}
			catch(Exception e)
			{
				Document doc = readFromBackup(e,i_backupFile);
				if(doc == null)
				{
					throw new InfraException(e, "run query failed");
				}
				else
				{
					return doc;
				}
			}
		}		
	}
	
	/**
	 * Decision order: m_alwaysSend forces remote, then the thread's QueryThreadData flag forces
	 * local. For main, the query is local only when inMain is set. For any other pool, it is local
	 * when inI3FP is set or SiteConfigParms reports an I3fp machine. For example, hsql outside
	 * I3FP on another machine gives false, so the query is sent.
	 */
	public static boolean isRunLocal(String i_poolName) throws PssInternalException
	{
		if(m_alwaysSend)
		{
			return false;
		}
		
		if(QueryThreadData.isRunLocal())
		{
			return true;
		}
		
		if(i_poolName.equals("main"))
		{
			if(CommunicationForI3FP.inMain)
			{
				return true;
			}
		}
		else if(CommunicationForI3FP.inI3FP || (new SiteConfigParms()).isI3fpMachine())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * The relative path is resolved under CommunicationRootFolder. Each run that has a backup path
	 * writes the answer there.
	 */
	private static void saveBackup(Document i_doc, String i_backupRelativePath) throws PssInternalException
	{
		if(i_backupRelativePath == null)
		{
			return;
		}
		
		String backupFullPath = CommunicationRootFolder.getFullPath(i_backupRelativePath);
		XmlPrinter printer = new XmlPrinter(i_doc);
		printer.print(backupFullPath);
	}
	
	/**
	 * Returns null, which makes runQuery throw, in any of these cases: no backup path is given,
	 * the error is not a connection error, the file does not exist, or the file cannot be parsed.
	 */
	private static Document readFromBackup(Exception i_retrieveError, String i_backupRelativePath) throws PssInternalException
	{
		if(i_backupRelativePath == null)
		{
			return null;
		}
		
		//This backup is good only if the connection failed
		if(CommunicationConnectException.isConnectError(i_retrieveError))
		{
			String backupFullPath = CommunicationRootFolder.getFullPath(i_backupRelativePath);
			File f = new File(backupFullPath);
			if(f.exists() == false)
			{
				return null;
			}
			
			try
			{
				return (new XmlBuilder(backupFullPath)).getDocument();
			}
			catch(Exception ignore)
			{
				// we will not use this backup file
			}	
		}
		
		return null;
	}
	
	/**
	 * Checks the root element first, then each rowset child, with XmlAnswer.checkNoError. A
	 * failure is rethrown as a RetrieverException that names the query and the file.
	 */
	public static void checkAnswer( Element answer, String query, String file ) throws RetrieverException
	{
		try
		{
			XmlAnswer.checkNoError(answer);
			
			List<?> rowsets = answer.getChildren("rowset");
			
			if(rowsets == null)
			{
				return;
			}

			
			for(Iterator<?> iterator = rowsets.iterator();iterator.hasNext();)
			{
				Element rowset = (Element)iterator.next();
				XmlAnswer.checkNoError(rowset);
			}
		}
		catch(PssInternalException exception)
		{
			String errorMsg = "Error in Xml answer to db query (" + query + ") file(" + file + "): " + exception.getDebugMessage();
			throw new RetrieverException( errorMsg, exception);
		}
	}

	public int countAffectedRows() throws RetrieverException
	{
		return countAffectedRows(m_result);
	}
	
	/**
	 * Follows rowset, rowset-info and affected-rows in the first rowset and parses the trimmed
	 * text, so " 3 " gives 3. If any level is missing, a RetrieverException is thrown.
	 */
	public static int countAffectedRows( Element answer ) throws RetrieverException
	{
		I3DbQuery.checkNotNull(answer, "result query is null");
		
		Element element = answer.getChild("rowset");
		I3DbQuery.checkNotNull(element, "cannot find element rowset in query result");

		element = element.getChild("rowset-info");
		I3DbQuery.checkNotNull(element, "cannot find element rowset-info in query result");

		element = element.getChild("affected-rows");
		I3DbQuery.checkNotNull(element, "cannot find element affected-rows in query result");
		
		String affectedText = element.getText();
		return (new Integer(affectedText.trim())).intValue();
	}

	private static void checkNotNull( Element element, String text ) throws RetrieverException
	{
		if(element == null)
		{
			throw new RetrieverException(text);
		}
	}

	private static void checkNotNull( List<?> list, String text ) throws RetrieverException
	{
		if(list == null)
		{
			throw new RetrieverException(text);
		}
	}
	
	/**
	 * Reads the named column of the first row in the first rowset. Later rows are ignored.
	 */
	public static String getRowColumn( Element answer, String columnName ) throws RetrieverException
	{
		I3DbQuery.checkNotNull(answer, "result query is null");
		
		Element element = answer.getChild("rowset");
		I3DbQuery.checkNotNull(element, "cannot find element rowset in query result");
		element = element.getChild("row");
		I3DbQuery.checkNotNull(element, "cannot find element row in query result");
		element = element.getChild(columnName);
		I3DbQuery.checkNotNull(element, "cannot find element " + columnName + " in query result");
		return element.getText();
	}
	
	public static Element getRow( Element answer ) throws RetrieverException
	{
		I3DbQuery.checkNotNull(answer, "result query is null");
		
		Element element = answer.getChild("rowset");
		I3DbQuery.checkNotNull(element, "cannot find element rowset in query result");
		element = element.getChild("row");
		I3DbQuery.checkNotNull(element, "cannot find element row in query result");
		return element;
	}
	
	/**
	 * Works on a clone of the first rowset, so detaching rowset-info and error leaves the answer
	 * unchanged. The children that remain are returned as the rows. Both rowset-info and error
	 * must be present, or a RetrieverException is thrown.
	 */
	public static List<?> getListOfRows( Element answer ) throws RetrieverException
	{
		I3DbQuery.checkNotNull(answer, "result query is null");

		Element temp = answer.getChild("rowset");
		temp = (Element)temp.clone();
		
		I3DbQuery.checkNotNull(temp, "cannot find element rowset in query result");
		Element rowsetInfo = temp.getChild("rowset-info");
		I3DbQuery.checkNotNull(rowsetInfo, "cannot find element rowset-info in query result");
		rowsetInfo.detach();
		Element error = temp.getChild("error");
		I3DbQuery.checkNotNull(error, "cannot find element error in query result");
		error.detach();
		List<?> listOfRows = temp.getChildren();
		I3DbQuery.checkNotNull(listOfRows, "cannot find list of rows in query result");
		return listOfRows;
	}

	/**
	 * Returns the answer's root element itself, so changes made by the caller affect this query's
	 * rows.
	 */
	public Element getResult()
	{
		return(m_result);
	}
	
}
