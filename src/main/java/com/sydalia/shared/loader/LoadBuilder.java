package com.sydalia.shared.loader;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationPipedInputStream;
import com.sydalia.shared.util.communication.CommunicationPipedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;

/**
 * Load builder class - creates the Load XML with rowsets, statements and error responses.
 */
public class LoadBuilder {

	public static final char REPLACE_CHAR = '?'; // this char replaces other illegal chars from metric values
	private CommunicationPipedInputStream pis = new CommunicationPipedInputStream();
	private OutputStream pos = null;
	private ClientRequestor requestor = null;
	private boolean isRowsetClosed = true;
	protected boolean m_withRowSets = true;
	public static final String UTF8 = "UTF-8";
	public static final boolean DELETE_BEFORE_LOAD = true;
	public static final boolean NO_DELETE_BEFORE_LOAD = false;
	public static final boolean TRUNCATE_BEFORE_LOAD = true;
	public static final boolean NO_TRUNCATE_BEFORE_LOAD = false;
	public static final boolean SINGLE_COMMIT_AFTER_LOAD = true;
	public static final boolean INTERVAL_COMMITS_DURING_LOAD = false;
	public static final boolean IGNORE_DUPLICATES_IN_LOAD = true;
	public static final boolean ERROR_ON_DUPLICATES_IN_LOAD = false;
	private static final char SEPARATOR = '^';
	public static final String LOADER_MESSAGE_CODE = "pw-data-load";

	private List<Object> columnsList = new ArrayList<Object>();

	/**
	 * Constructor method.
	 * Creates the message header.
	 * 
	 * @param os Outputstream used for communication
	 */
	public LoadBuilder(OutputStream os) throws IOException {
		this (os, "pw"); // use default connection pool
	}
	/**
	 * Constructor method.
	 * Creates the message header.
	 * 
	 * @param os Outputstream used for communication
	 * @param poolName connection pool
	 */
	public LoadBuilder(OutputStream os, String poolName ) throws IOException {
		pos = os;
		String loadText = "<rowsets connection-pool=\""+poolName+"\" >";
		pos.write( loadText.getBytes(UTF8));
		pos.flush();
	}
	/**
	 * Constructor method.
	 * Creates the message header. 
	 * If withRowSets is true, the "pw" connection pool is used.
	 * 
	 * @param os Outputstream used for communication
	 * @param withRowSets flag indicating if 	the output is with rowsets or not
	 */
	public LoadBuilder(OutputStream os, boolean withRowSets) throws IOException 
	{
		this (os, withRowSets, 0);
	}
	/**
	 * Constructor method.
	 * Creates the message header. 
	 * If withRowSets is true, the "pw" connection pool is used.
	 * 
	 * @param os Outputstream used for communication
	 * @param withRowSets flag indicating if 	the output is with rowsets or not
	 * @param retryTime - the period of time in seconds return control to the agent until the session is ready
	 */
	public LoadBuilder(OutputStream os, boolean withRowSets, int retryTime) throws IOException 
	{
		this (os, withRowSets, retryTime, false);
	}
	/**
	 * Constructor method.
	 * Creates the message header. 
	 * If withRowSets is true, the "pw" connection pool is used.
	 * 
	 * @param os Outputstream used for communication
	 * @param withRowSets flag indicating if 	the output is with rowsets or not
     * @param retryTime: int, the period of time in seconds return control to the agent
     *        until the session is ready.
	 * @param continueOnError: boolean
	 *        choose to continue processing the rest of the rowsets after an error occurred, or abort upon first error.
	 *        If abort mode is selected (continue-on-error="false"), then the rest of the rowsets that will arrive from current agent will not be processed.
	 */
	public LoadBuilder(OutputStream os, boolean withRowSets, int retryTime, boolean continueOnError) throws IOException 
	{
		m_withRowSets = withRowSets;
		// Without rowsets no header is written, and flushStream leaves out the closing rowsets tag
		// as well.
		if (m_withRowSets) {
			pos = os;
			String retry = "";
			// A retry time of zero or less leaves the attribute out.
			if (retryTime > 0) {
				retry = "retry-time=\"" + retryTime + "\"";
			}
			String cont = "";
			if (continueOnError) {
				cont = "continue-on-error=\"true\"";
			} else {
				cont = "continue-on-error=\"false\"";
			}
			String loadText = "<rowsets connection-pool=\"pw\" "+retry +" "+ cont + " >";
			pos.write(loadText.getBytes(UTF8));
			pos.flush();
		} else {
			pos = os;
		}
	}

    /**
     * Constructor method.
     * 
     * @param poolName - connection pool name
     */
    public LoadBuilder(String poolName) throws IOException {
        this(poolName, false);
    }

    /**
     * Constructor method.
     * Creates the message header.
     * 
     * @param poolName - connection pool name
     * @param continueOnError: boolean
     *        choose to continue processing the rest of the rowsets after an
     *        error occurred, or abort upon first error. 
     *        If abort mode is selected (continue-on-error="false"), 
     *        then the rest of the rowsets that will arrive 
     *        from current agent will not be processed.            
     */
    public LoadBuilder(String poolName, boolean continueOnError) throws IOException {
        // The data goes into a pipe that sendLoadToPW reads from when getResponse is called.
        pos = new CommunicationPipedOutputStream(pis);
        String cont = "";
        if (continueOnError) {
            cont = "continue-on-error=\"true\"";
        } else {
            cont = "continue-on-error=\"false\"";
        }
        String loadText = "<rowsets connection-pool=\"" + poolName + "\" "
                + cont + " >";
        pos.write(loadText.getBytes(UTF8));
        pos.flush();
    }

	/**
     * Adds a rowset with a timestamp and an instance id.
     * 
     * @param tableName Table which gets loaded
     * @param timestamp String representation of a java.sql.Timestamp
     * @param instanceId instance ID
     * @throws IOException
     */
	public void addRowset(String tableName, String timestamp, String instanceId) throws IOException 
	{
		StringBuffer loadText = new StringBuffer("");
		
		// A still-open rowset is closed before the next one opens, so rowset elements are never
		// nested.
		if (isRowsetClosed) {
			isRowsetClosed = false;
		} else { 
			loadText.append("</");
			loadText.append("rowset");
			loadText.append(">");
		}
		
		tableName = EnhancedString.upper(tableName);
		
		// <rowset object="<object>" set-timestamp="<timestamp>" instance-id="<instanceID>">
		loadText.append("<");
		loadText.append("rowset");
		loadText.append(" ");
		loadText.append("object");
		loadText.append("=\"");
		loadText.append(tableName);
		loadText.append("\" ");
		loadText.append("set-timestamp");
		loadText.append("=\"");
		loadText.append(timestamp);
		loadText.append("\" ");
		loadText.append("instance-id");
		loadText.append("=\"");
		loadText.append(instanceId);
		loadText.append("\" >");
		
		try {
			pos.write(loadText.toString().getBytes(UTF8));
			pos.flush();
		} catch(IOException io){
			pos.close();
			throw io;
		}
	}
	
    /**
     * Adds a new rowset to a message
     * 
     * @param tableName Table which gets loaded
     * @param columns Array of columns names correlating to the following data.
     *                Array must have one per column in data row.
     * @throws IOException
     */
    public void addRowset(String tableName, List<Object> columns)
            throws IOException {
        addRowset(tableName, columns, NO_DELETE_BEFORE_LOAD,
                NO_TRUNCATE_BEFORE_LOAD, INTERVAL_COMMITS_DURING_LOAD,
                ERROR_ON_DUPLICATES_IN_LOAD, false, false, false, null);
    }

    /**
     * Adds a new rowset to a message
     * 
     * @param tableName Table which gets loaded
     * @param columns Array of columns names correlating to the following data.
     *                Array must have one per column in data row.
     * @param delete Deletes all rows from the table before the load starts
     * @param truncate Truncates all rows from the table before the load starts
     * @param singleCommit Request a single commit after the entire load
     * @param ignoreDups Ignores duplicate rows during the load
     * @throws IOException
     */
    public void addRowset(String tableName, List<Object> columns,
            boolean delete, boolean truncate, boolean singleCommit,
            boolean ignoreDups) throws IOException {
        addRowset(tableName, columns, delete, truncate, singleCommit,
                ignoreDups, false, false, false, null);
    }

    /**
     * Adds a new rowset to a message
     * 
     * @param tableName Table which gets loaded
     * @param columns Array of columns names correlating to the following data.
     *                Array must have one per column in data row.
     * @param delete Deletes all rows from the table before the load starts
     * @param truncate Truncates all rows from the table before the load starts
     * @param singleCommit Request a single commit after the entire load
     * @param ignoreDups Ignores duplicate rows during the load
     * @param singleInserts Each row in the table will be performed individually
     * @throws IOException
     */
    public void addRowset(String tableName, List<Object> columns,
            boolean delete, boolean truncate, boolean singleCommit,
            boolean ignoreDups, boolean singleInserts) throws IOException {
        addRowset(tableName, columns, delete, truncate, singleCommit,
                ignoreDups, singleInserts, false, false, null);
    }

    /**
     * Adds a new rowset to a message
     * 
     * @param tableName Table which gets loaded
     * @param columns Array of columns names correlating to the following data.
     *                Array must have one per column in data row.
     * @param delete Deletes all rows from the table before the load starts
     * @param truncate Truncates all rows from the table before the load starts
     * @param singleCommit Request a single commit after the entire load
     * @param ignoreDups Ignores duplicate rows during the load
     * @param singleInserts Each row in the table will be performed individually
     * @param isUpgrade Indicates the load is for a Upgrade
     * @param noCommit Do not commit the load
     * @param rowsetName String, rowset name. If null is passed as a value, the rowset name is not added to the request
     * @throws IOException
     */
    public void addRowset(String tableName, List<Object> columns,
            boolean delete, boolean truncate, boolean singleCommit,
            boolean ignoreDups, boolean singleInserts, boolean isUpgrade,
            boolean noCommit, String rowsetName) throws IOException {
        StringBuffer loadText = new StringBuffer("");

        if (isRowsetClosed) {
            isRowsetClosed = false;
        } else {
            loadText.append("</");
            loadText.append("rowset");
            loadText.append(">");
        }

        tableName = EnhancedString.upper(tableName);

        loadText.append("<");
        loadText.append("rowset");
        loadText.append(" ");
        loadText.append("object");
        loadText.append("=\"");
        loadText.append(tableName);

        // Each flag closes the previous attribute's quote and opens its own; the final "\" >"
        // closes whichever attribute came last.
        if (delete) {
            loadText.append("\" ");
            loadText.append("delete");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (truncate) {
            loadText.append("\" ");
            loadText.append("truncate");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (singleCommit) {
            loadText.append("\" ");
            loadText.append("single-commit");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (noCommit) {
            loadText.append("\" ");
            loadText.append("no-commit");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (ignoreDups) {
            loadText.append("\" ");
            loadText.append("ignore-duplicates");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (singleInserts) {
            loadText.append("\" ");
            loadText.append("single-inserts");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (isUpgrade) {
            loadText.append("\" ");
            loadText.append("upgrade");
            loadText.append("=\"");
            loadText.append("true");
        }
        if (rowsetName != null) {
            loadText.append("\" ");
            loadText.append("name");
            loadText.append("=\"");
            loadText.append(rowsetName);
        }

        loadText.append("\" >");

        // On a write failure the stream is closed before rethrowing, so this builder cannot be
        // used again.
        try {
            pos.write(loadText.toString().getBytes(UTF8));
            pos.flush();
            sendColumns(columns);
        } catch (IOException io) {
            pos.close();
            throw io;
        }
    }

    /** Creates the columns segment of a rowset in the load.
     * 
     * @param columns array of strings containing the columns names. This array should have an equal number of entries as the values array when adding rows.
     * @throws IOException
     */
    private void sendColumns(List<Object> columns) throws IOException {
        if (columns != null) {
            StringBuffer loadText = new StringBuffer("");

            loadText.append("<");
            loadText.append("columns");
            loadText.append(">");

            // Kept so later rows can be checked against this column count.
            this.columnsList = columns;

            for (int counter = 0; counter < columns.size(); counter++) {
                Object col = columnsList.get(counter);
                loadText.append("<");
                loadText.append("column");
                // Only LoadColumn entries carry a loadType attribute; other objects are sent as
                // plain column names.
                if (col instanceof LoadColumn) {
                    loadText.append(" ");
                    loadText.append("loadType");
                    loadText.append("=\"");
                    loadText.append(((LoadColumn)col).getLoadType());
                    loadText.append("\"");
                }
                loadText.append(">");
                loadText.append(EnhancedString.upper(col.toString()));
                loadText.append("</");
                loadText.append("column");
                loadText.append(">");
            }

            loadText.append("</");
            loadText.append("columns");
            loadText.append(">");

            pos.write(loadText.toString().getBytes(UTF8));
            pos.flush();
        }
    }

    /**
     * Adds a <row> entry for a rowset. Checks for illegal chars in the row data.
     * 
     * @param values Array of data to be placed in the row.
     * @throws IOException
     * @throws LoaderException
     */
    public void addRowToRowset(List<Object> values) throws IOException,
            LoaderException {
        addRowToRowset(values, true);
    }

    private String replaceIllegalChars(String s) {
        if (s != null) {
            return new EnhancedString(s).replaceUtf8IllegalChars(REPLACE_CHAR);
        } else {
            return null;
        }
    }

    /**
     * Adds an error <error> entry for loader response
     * 
     * @param code: int, value of the error code
     * @param description: String, value of the error description
     * @throws IOException
     */
    public void addErrorToResponse(int code, String description)
            throws IOException {
        StringBuffer loadText = new StringBuffer("");
        loadText.append("<" + "error" + ">");

        // code entry
        loadText.append("<" + "code" + ">" + code + "</" + "code"
                + ">");

        // description + CDATA
        if (description != null) {
            loadText.append("<" + "description" + "><![CDATA["
                    + description + "]]>" + "</" + "description" + ">");
        }

        loadText.append("</" + "error" + ">");
        try {
            pos.write(loadText.toString().getBytes(UTF8));
        } catch (IOException io) {
            pos.close();
            throw io;
        }
    }

    /**
     * Adds a <row> entry for a rowset. Checks for illegal chars in the row data.
     * 
     * @param values Array of data to be placed in the row.
     * @param convertEncoding boolean flag, if it is true - do illegal chars conversion
     * @throws IOException
     * @throws LoaderException
     */
    public void addRowToRowset(List<Object> values, boolean convertEncoding)
            throws IOException, LoaderException {
        // validate the row - make sure that we have values to list
        if (columnsList.size() == 0) {
            throw new LoaderException("ERROR values list is empty.");
        } else if (columnsList.size() != values.size()) {
            throw new LoaderException("ERROR values number does "
                    + "not match columns number");
        } else if (isRowsetClosed) {
            throw new LoaderException("ERROR create rowset first to add"
                    + " the rows into");
        }

        StringBuffer loadText = new StringBuffer("");
        loadText.append("<");
        loadText.append("row");
        loadText.append("><![CDATA[");
        for (int counter = 0; counter < columnsList.size(); counter++) {
            int lenLength = 0;
            Object value = values.get(counter);
            String currValue;
            // convert null to empty string.
            if (null == value || ((value instanceof String) && value.equals("null"))) {
                currValue = "";
            } else {
                currValue = value.toString();
                // Replace *all* illegal chars
                if (convertEncoding) {
                    currValue = this.replaceIllegalChars(currValue);
                }
                // A literal "]]>" would end the CDATA section early, so it is altered before being
                // wrapped.
                currValue = StringUtil.findAndReplace(currValue, "]]>", "]|>"); //clean up
                currValue = StringUtil.findAndReplace(currValue, "\r", "");  //clean up
            }
            // number of digits in the length
            for (int i = currValue.length(); i > 0; i /= 10) {
                lenLength++;
            }
            // Each field is written as <digit count><length><text>^, so the 110-char value becomes
            // "3110" + text + "^" and an empty value is just "0^".
            loadText.append(lenLength); // number of bytes for length
            // With a digit count of 0 no length or text follows, so null, the string "null" and ""
            // all encode identically.
            if (lenLength > 0) {
                loadText.append(currValue.length()); // actual length
                loadText.append(currValue);          // the string
            } 
            loadText.append(SEPARATOR);          	// ^ delimiter
        }
        loadText.append("]]></");
        loadText.append("row");
        loadText.append(">");

        try {
            pos.write(loadText.toString().getBytes(UTF8));
        } catch (IOException io) {
            pos.close();
            throw io;
        }
    }

    /**
     * Adds a statement to the load.
     * 
     * @param statement Statement (sql) to be performed
     * @throws IOException
     */
    public void addStatement(String statement) throws IOException {
        StringBuffer loadText = new StringBuffer("");

        if (statement != null) {
            // Here "]]>" is altered before illegal chars are replaced; in rows the order is the
            // reverse.
            statement = StringUtil.findAndReplace(statement, "]]>", "]|>"); // cdata exception
            statement = this.replaceIllegalChars(statement);
        }

        // Statements sit outside rowsets, so an open rowset is closed first and rows cannot be
        // added until a new rowset starts.
        if (!isRowsetClosed) {
            loadText.append("</");
            loadText.append("rowset"); // close possible open rowset
            loadText.append(">");
            isRowsetClosed = true;
        }

        // <statement><![CDATA[" + statement + "]]></statement>
        loadText.append("<");
        loadText.append("statement");
        loadText.append("><![CDATA[");
        loadText.append(statement);
        loadText.append("]]></");
        loadText.append("statement");
        loadText.append(">");

        try {
            pos.write(loadText.toString().getBytes(UTF8));
        } catch (IOException io) {
            pos.close();
            throw io;
        }
    }

    /** Flushes the stream to ensure everything was sent.
     * 
     */
    public void flushStream() throws IOException {
        String loadText = "";
        if (!isRowsetClosed) {
            loadText = "</" + "rowset" + ">";
            isRowsetClosed = true;
        }
        // The closing rowsets tag is only written when the constructor wrote the opening one.
        if ( m_withRowSets ) {
            loadText += "</" + "rowsets" + ">";
        }

        pos.write(loadText.getBytes(UTF8));
        pos.flush();
    }

    /** Generates the load, sends it to the server and returns the response
     * 
     * @return a Document object containing the XML response from the server.
     * @throws IOException
     * @throws LoaderException
     */
    public Document getResponse() throws IOException, LoaderException {
        // add the closing tags if they don't already exists.
        flushStream();
        // Closing the piped stream marks the end of input for the reader in sendLoadToPW.
        pos.close();
        return sendLoadToPW();
    }

    /** Sends the load to Precise and returns a response. Does NOT close the OutputStream for sending data.
     * 
     * @return a Document object containing the XML response from the server.
     * @throws LoaderException
     */
    private Document sendLoadToPW() throws LoaderException {

        try {
            // Only builders made with a pool name write into the piped stream read here; the
            // others write to the caller's stream.
            ClientData data = new ClientData(pis);
            requestor = new ClientRequestor(LOADER_MESSAGE_CODE, "/product_n_code/PW/FP");

            data = requestor.sendAndReceive(data);
            return data.getReturnedXml();
        } catch (Exception e) {
            throw new LoaderException("ERROR unable to send request via communication", e);
        }

    }

    public void closeHandler() {
        try {
            pos.close();
        } catch (Exception e) {}
    }

    public static void main(String[] args) {
        try {
            LoadBuilder lb = new LoadBuilder(System.out);
            List<Object> columns = new ArrayList<Object>();
            columns.add("A");
            columns.add("B");
            columns.add("C");
            List<Object> values1 = new ArrayList<Object>();
            values1.add("abc");
            values1.add("abcde");
            values1.add("12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890");
            List<Object> values2 = new ArrayList<Object>();
            values2.add("aaaa");
            values2.add("null");
            values2.add("");

            lb.addRowset("TestTable", columns);
            lb.addRowToRowset(values1);
            lb.addRowToRowset(values2);
            lb.flushStream();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}
