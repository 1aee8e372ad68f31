package com.sydalia.shared.unloader;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.jdom.Element;

/**
 * The base abstract class from which all classes that represent an unloader
 * query derive from.
 * 
 */
abstract class BaseQuery implements Runnable
{
	/**
	 * Root element for each query.
	 */
	private org.jdom.Element m_queryRootElement = null;

	/**
	 * The element that will hold the unloader's XML output.
	 */
	private org.jdom.Element m_outputElement = null;
	
	/**
	 * Output stream for building XML.
	 */
	protected OutputStream m_os = null;
	
	protected boolean returnTypes = false;

	protected String streamFileName = null;
	/**
	 * Number of the next output file. It goes into the file name and is raised each time a file
	 * reaches its row limit.
	 */
	protected int currentFileNo = 0;
    /**
     * Padding for the file number in output file names, which makes that number five digits wide.
     */
    protected static final String ZEROS = "00000";
    
    /**
     * Diagnostic context for this query, written out by logProperties when a problem is logged.
     */
    protected Properties errorInformationProps = new Properties();
	protected static Logger logger = LogService.loadLogger("com.sydalia.shared.unloader", null, 
			 "IN", "INBA", null, null, false, null); 
    /**
	 * Constructor for building with DOM or XMLBuilder+SAX.
	 * 
	 * @param queryRootElement
	 *            the root DOM element containing the query
	 * @param outputElement
	 *            the element that will hold the unloader's XML output
	 * @param os
	 *            ignored; a new in-memory stream is used instead
	 * @param types 
	 * 			"true" to return the column types
	 */
    public BaseQuery(Element queryRootElement,
			Element outputElement, OutputStream os, String types) throws UnloaderException {
		// Must be assigned before getQueryID is called below, since the ID is read from this
		// element.
		m_queryRootElement = queryRootElement;
		m_outputElement = outputElement;
		streamFileName = getQueryID() + "_";
		errorInformationProps.setProperty("queryId", getQueryID());

		// The caller's stream is replaced, so every query starts with its own in-memory stream.
		os = new ByteArrayOutputStream();
		m_os = os;
		setReturnColumnsTypes( types );
	}
    
    public void logProperties(Level level)
    {
		logger.log(level, "2050000", null, new Object[] {errorInformationProps.toString()}, (Throwable)null);
    }
    
    /**
	 * Returns the root element describing the current query.
	 * 
	 * @return the root element describing the current query
	 */
	public Element getQueryRootElement() {
		return m_queryRootElement;
	}

	/**
	 * Returns the element that this query will be appended to once the query
	 * has been executed.
	 * 
	 * @return the element that this query will be appended to once the query
	 *         has been executed
	 */
	public Element getOutputElement() {
		return m_outputElement;
	}
	
	public OutputStream getOutputStream() 
	{
		return m_os;
	}
	
	
	/**
	 * Returns the ID of the current query.
	 * 
	 * @return the ID of the current query
	 */
	public String getQueryID() {
		// The query element must carry an id attribute. The ID also prefixes the output file
		// names.
		return m_queryRootElement.getAttribute("id").getValue();
	}

	/**
	 * Appends the given query element to the given root element.
	 * 
	 * @param queryElement
	 *            the element holding the query's results
	 * @param rootElement
	 *            the root element containing the results of the request
	 */
	synchronized public static void addQuery(Element queryElement,
			Element rootElement) 
	{
		// Static and synchronized so that queries running on separate threads append to a shared
		// root element one at a time.
		rootElement.addContent(queryElement);
	}
	
	/**
	 * sets the variable indicator flag for returning Datatypes.
	 * 
	 */
	protected void setReturnColumnsTypes(String types){
		// types must not be null. Any value other than "true" leaves the flag false.
		if ( types.equals("true") )
			returnTypes = true;
	}

	/**
	 * Executes the current query.
	 * 
	 * @throws UnloaderException
	 */
	public abstract void executeQuery() throws UnloaderException;

}
