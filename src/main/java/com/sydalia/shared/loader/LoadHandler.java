package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.EmptySaxErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.xerces.parsers.SAXParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * This class is used in order to process an xml of 'load' kind.
 */

public class LoadHandler implements ServerClassInterface {
	private ErrorCodesHolder ech = null;
	protected Logger log = LogService.loadLogger(
			"com.sydalia.shared.loader", null, "IN", "INBA", null, null, false,
			null, InstanceServersController.getInstance());
	private long worstJobHistoryId = 0;
	private long lastOkLoad = 0;
	private long lastBadLoad = 0;
	private Throwable handlerException = null;
	public long retryTime = 0;
	private JobHistory defaultJh = null; 
  private boolean m_isRetry = false; // indicates whether the current update is an update out of a retry file
	
	//Dont remove this c'tor!
	public LoadHandler(){
		
	}
	
	// for the ServerClass functionality.
  @Override
  public void serverClassFunction(ServerClassDataInterface myData)throws Exception
  {
  	LoaderInputStream lis = new LoaderInputStream(myData.getInputStream());
  	Document doc =  handleLoad(new InputSource(lis));
    
    myData.putXml(doc);
  }  

  
  /**
   * Constructor
   * 
   * @param xmlFile 
   * 		an xml of 'load' kind.
   * @param os 
   * 		an output stream to put the answer xml.
   * @throws LoaderException 
   */
	public LoadHandler(File xmlFile, OutputStream os) throws LoaderException {
		this(xmlFile, os, false);
	}
  
	/**
	 * Constructor
	 * 
	 * @param xmlFile
	 *            an xml of 'load' kind.
	 * @param os
	 *            an output stream to put the answer xml.
	 * @param gzipped
	 *            indicates if the given file is gzipped.
	 * @throws LoaderException
	 */
	public LoadHandler(File xmlFile, OutputStream os, boolean gzipped) throws LoaderException {
		
		// Only FileNotFoundException and IOException are wrapped; failures during the load itself
		// come back inside the reply document.
		try {
			Document doc = null;
			if (gzipped) {
				doc = handleLoad(new InputSource(new GZIPInputStream(new FileInputStream(xmlFile))));
			} else {
				doc = handleLoad(new InputSource(new FileInputStream(xmlFile)));
			}

			XMLOutputter outputter = new XMLOutputter();
			outputter.setFormat(Format.getPrettyFormat());
			outputter.output(doc, os);
			os.close();

		} catch (FileNotFoundException fnf) {
			throw new LoaderException(log.getMSGTranslation("2050079", null,
					null), fnf);
		} catch (IOException ioE) {
			throw new LoaderException(log.getMSGTranslation("2050080", null,
					null), ioE);
		}
	}
  
	public LoadHandler(String xmlFileName, OutputStream os) throws LoaderException {
		this(new File(xmlFileName), os, false);
	}
  
	public LoadHandler(String xmlFileName, OutputStream os, boolean gzipped) throws LoaderException {
		this(new File(xmlFileName), os, gzipped);
	}
  
	/**
   * Constructor
   * 
   * @param inp 
   * 		an xml of 'load' kind.
   * @param os 
   * 		an output stream to put the answer xml.
   * @throws LoaderException 
   */
  public LoadHandler(InputStream inp, OutputStream os) throws LoaderException
  {
    this(inp, os, -1, null, null, "", null, false);
  }
  
  public LoadHandler(InputStream inp, OutputStream os,int instanceCode, String productCode, String serverName,
	                   String technology, JobGroup jobGroup, boolean isRetry) throws LoaderException
  {  	
    try
    {
      m_isRetry = isRetry;
      // The input is read as UTF-8, whatever encoding the XML declaration names.
      InputStreamReader isr = new InputStreamReader(inp, "UTF-8");

      Document doc;
      doc =  handleLoad(new InputSource(isr), instanceCode, productCode, technology, serverName, jobGroup);
      
      XMLOutputter outputter = new XMLOutputter();
      outputter.setFormat(Format.getPrettyFormat());
      outputter.output(doc, os);
      os.close();
    }
    catch (FileNotFoundException fnf)
    {
      throw new LoaderException(log.getMSGTranslation("2050079", null, null), fnf);
    }
    catch (IOException ioE)
    {
        throw new LoaderException(log.getMSGTranslation("2050080", null, null), ioE);
    }
  }
    
  /**
   * This function does the actual work. In fact it calls the RowsetsHandler which
   *   handles the 'load' kind xml
   * 
   * @param iSource 
   * 		input source of the xml to load to the database
   * @return the reply document describing the result of each rowset
   */
  private Document handleLoad(InputSource iSource)
  {
  	return handleLoad(iSource, -1, null, "", null, null);
  }
  
  private Document handleLoad(InputSource iSource, int instanceCode, String productCode, 
  														String technology, String serverName, JobGroup jobGroup)
  {
    SAXParser parser;
    RowsetsHandler handler = null;
    
    try
    {
    	// A null job group is replaced by one produced with -1 so an ordinary load, one not read
    	// from a retry file, still has a group, and the job history is always created before any
    	// parsing starts.
    	if (jobGroup == null)
    		jobGroup = JobGroup.produce(JobGroup.NO_ALARM);  // this will ensure that normal call (when there's no retry file)
    																			// will have the alarm_id as "-1"
        defaultJh = jobGroup.getNewJobHistory(instanceCode == -1 ? -1 : instanceCode, // job history id
                                              "PRODUCT RESPONSE" + (m_isRetry ? " RETRY" : ""),      // job name
                                              "LOAD");            // job type
        handler = new RowsetsHandler(instanceCode, productCode, 
      		                           technology, serverName, jobGroup);        
        parser = new SAXParser();
        // do not resolve external entities or DTDs
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setErrorHandler(new EmptySaxErrorHandler() );
        parser.setContentHandler(handler);
        parser.parse(iSource);
        retryTime = handler.m_retryTime;
        defaultJh.finishJob();
    }
    catch (Throwable th)
    {
    	// Any failure, including errors raised from inside the SAX callbacks, is kept in
    	// handlerException so prepareReply and addExceptionToElement can report it; the method
    	// itself never throws.
    	handlerException = th;
      	if (handler != null)
        {
        	// Locks held by the handler are released first, so a failure while logging or updating
        	// the failure records cannot leave them held.
        	handler.releaseLocks();
          //calculate the error string.
          String rowNum = handler.getCurrentElement()=="row"? " on row "+handler.getCurrentRowNo() : "";
          
          // Zero and -1 both mean the handler saw no usable instance id, so the caller's
          // instanceCode is used instead.
          int instanceNum = handler.getLastInstanceId() != 0 && handler.getLastInstanceId() != -1
          	 ? handler.getLastInstanceId() : instanceCode;
          
          log.log(Level.SEVERE, "2050067",
                  null,
                  new Object[] { new Integer(jobGroup.getAlarmId()), 
                  							 handler.getCurrentTableName(),
                  							 handler.getCurrentElement(),
                  							 new Integer(handler.getCurrentRowsetNo()),
              							   rowNum,
              							   new Integer(instanceNum),
              							   ""
                 }, th);

          // Update the loaded file and job history with the failure
          try
          {
          	// A loaded-file record is marked failed only when a rowset name was reached; a failure
          	// before the first rowset has nothing to mark.
          	if (handler.getLastRowsetName()!=null)
          	{
          		LoadedFiles lf = new LoadedFiles(instanceNum, productCode, technology, serverName);
	            lf.updateFileFailed(handler.getLastRowsetName() , th.getMessage());
	          }
            
	          handler.updateLoadFailed(th.getMessage());
	          if (defaultJh != null)
	      	  	defaultJh.updateJobFailed(th.getMessage());
          }
          catch (Throwable th1)
          {
          }
        }
        else 
            log.log(Level.SEVERE, "2050068", null, null, th);
      }
    // The end time is written whether the load succeeded or failed; failing to write it does not
    // change the reply.
    try
    {
        if (jobGroup != null)
            jobGroup.updateEndTime();
    }
    catch (SQLException sqlE)
    {
        // fail to update end-time
    }
    catch (ConnectionPoolException cpe)
	  {
        // fail to update end-time
	  }
    
    // The handler is closed only after the failure records and end time are written, because those
    // steps still call into it.
    if (handler!=null)
    {
  		handler.closeHandler();
    }
    
    // The reply is built even after a failure, so the caller always gets a document, possibly
    // carrying only an error element.
    return prepareReply(handlerException, handler);
  }
  
  /**
   * Prepare the result of the load to the instance as an xml that loaded to the instance
   *    and the product 
   * 
   * @param throwable the exception thrown while loading, if any
   * @param handler the handler that performed the load, may be null
   * @return the xml representation of the load result
   */
  private Document prepareReply(Throwable throwable, RowsetsHandler handler)
  {
    List<?> loadResult = handler!=null?handler.getLoadResult():new ArrayList<Object>();
  	try
 		{
   		ech = ErrorCodesHolder.getInstance();
 			
	  } 
	  catch (Exception e)
	  {
      ech = null;
      log.log(Level.SEVERE, "2050069", null, null, e);
    }
	
    Element root = new Element("rowsets");
    
    // Keep track of some information to be used for later logging.
    boolean result = false;
    String table = null;
    Element error = new Element("error");
    
    // 0-byte files ( no tables )
    if ( loadResult.size() == 0 )
    {
    	// This means that there is a reason for problematic file
    	//   since loader catches some of the exceptions and writes
    	//   to the DB the error messages.
    	if (throwable != null)
    	{
        // An exception recorded by the handler for the rowsets is preferred over the thrown one,
        // as it holds the underlying cause.
        if (null != handler && null != handler.getRowsetsException())
    		{
          addExceptionToElement( error, handler.getRowsetsException(), handler.getPoolName());   			
    		}
        else
        {
          addExceptionToElement( error, throwable, handler!=null?handler.getPoolName():"pw" );
        }
    	}
		  else
		  {
		    // With no rowsets and no exception, the default job history stands for the whole load,
		    // so worstJobHistoryId points at it.
		    lastOkLoad = defaultJh.getJobId(); // use default job history when there are no sub-jobs
		    error.addContent( new Element("code").setText( "0" ) );
		  }
		  root.addContent( error );
		}
    else
    {
      // Mark it as OK so it will be reflected in the reply xml message.
		  error.addContent( new Element("code").setText( "0" ) );
		  root.addContent( error );
    }
    LoaderError loadError = null;
    for ( int counter=0 ; counter < loadResult.size() ; counter++ )
    {
     	loadError = (LoaderError) loadResult.get( counter );
 		  // The translation may not exist.
      table = loadError.getTableName() != null ? loadError.getTableName() : "UNKNOWN TABLE";
      // Either OK or it is not.
		  result = loadError.isEndedOK();
		  // The rowset element.
		  Element rowset = new Element("rowset").setAttribute( "object", table );
        
		  error = new Element("error");
		  
		  // OK message.
		  if (result)
		  {
		    lastOkLoad = loadError.getJobHistoryId();
		    Element code = new Element("code").setText( "0" );
        error.addContent( code );
		  }
		  else
		  {
		    lastBadLoad = loadError.getJobHistoryId();
		    // calculate the error.
		    addExceptionToElement(error, loadError.getException(), handler!=null?handler.getPoolName():"pw");
		  }
		  // Finish the rowset element.
		  rowset.addContent( error );
		  
		  // NUM-ROWS is read back by getTotalLoadedRows to sum the loaded rows over all rowsets.
		  rowset.setAttribute( "NUM-ROWS", String.valueOf(loadError.gerNumRows()) );
		  root.addContent(rowset);
		}
    
    // A failed rowset always wins: if any rowset failed, worstJobHistoryId is the job id of the
    // last failed one, otherwise that of the last successful one.
    if (lastBadLoad>0)
    	this.worstJobHistoryId=lastBadLoad;
    else
    	this.worstJobHistoryId=lastOkLoad;
    
    log.finer("worstJobHistoryId="+worstJobHistoryId+",lastBadLoad="+lastBadLoad+",lastOkLoad="+lastOkLoad+",isEndedOK="+isAllEndedOk());
   
    Document doc = new Document(root);

    return doc;
  }

  /**
   * method used to transform the exception to the xml exception (see the schema for xml)
   * @param errorElement
   * @param exception
   * @param poolName
   */
  private void addExceptionToElement(Element errorElement, Throwable exception, String poolName)
  {
  	// The defaults are code 10200 and module 2; a connection pool exception switches them to 9200
  	// and module 1, and an SQL error may replace the code with one looked up from the error codes
  	// holder.
  	int code = ErrorCodesHolder.LOADER_ERROR_CODE; //NON SQL errors
  	int module = 2;
  	String error = null;
  	String externalError = null;
  	int externalCode = -1;
    Throwable cause = null;
  	
    if ( null == exception )
  	{
  		// With no exception given, the message of the failure caught in handleLoad is used, if
  		// there was one.
  		if ( handlerException != null )
  		{
  			error = handlerException.getMessage();
  		}
  		else
  		{
  			error = "Unknown error in Shared Loader.";
  		}
  	}
  	else
  	{
  		cause = exception.getCause();
  		error = exception.getMessage();
  		// Do we have a SQL error?
	    // Support for pools as well ...
	    if ( exception instanceof ConnectionPoolException )
	    {
	    	code = ErrorCodesHolder.CONNECTION_POOL_ERROR_CODE;
	    	module = 1;
	    }
	    SQLException sqlE = LoaderError.getSQLException( exception );
	    if ( null != sqlE )
	    {
	    	// Get the SQL State.
	    	String state = sqlE.getSQLState();
	    	if (state != null)
	    	{
    			// When an SQL state exists, the description holds only the state and the full
    			// driver message goes to external-description.
    			error = "ERROR in statement "+ state;
	    	}
	    	else
	    	{
	    		error = sqlE.getMessage();
	    	}
	    	
	    	externalError = sqlE.getMessage();
	    	externalCode = sqlE.getErrorCode();
	    	if (ech!=null)
	    	{
	    		code = ech.returnCodeForSqlError(module, poolName, null, externalCode);
	    	}
	    }
  	}
    
    String strReturnCode = Integer.toString(code);
    Element codeElem = new Element("code").setText(strReturnCode);
    errorElement.addContent(codeElem);
    
    if (null != error)
    {
	    // Message description
  		Element eElement = new Element("description").setText(error);
	    errorElement.addContent(eElement);
	  }
  	
    // The external-code and external-description elements are added only when the direct cause is
    // an SQLException; otherwise the parameter carries the plain description.
    if (exception != null && cause != null)
    {
      Element params = new Element("parameters");
      Element param  = new Element("parameter");
      param.setAttribute("name", "message");

      // Error message itself.
      if (cause instanceof SQLException)
      {
        errorElement.addContent( new Element("external-code").setText(Integer.toString(externalCode)));
        errorElement.addContent( new Element("external-description").setText(externalError));
        param.setAttribute("value", externalCode + " : " + externalError);
      }
      else if ( null != error )
    	{
      	param.setAttribute("value", error);
    	}
      params.addContent( param );
      errorElement.addContent(params);
   }
   else if ( null != error )
   {
 		Element params = new Element("parameters");
 		Element param  = new Element("parameter");
 		param.setAttribute("name", "message");
 		param.setAttribute("value", error);
 		params.addContent( param );
 		errorElement.addContent(params);
   }	    
    
  }
  

  
  /**
   * Get the worst result of loading 
   * @return JobHistoryId of worst result of loading
   */
  public long getWorstJobHistoryId()
  {
  	return this.worstJobHistoryId;
  }
  
  /**
   * check if the entire list of LoadErrors are ended success fully
   * @return true if entire list of LoadErrors are ended success fully
   */
  public boolean isAllEndedOk()
  {
  	// lastBadLoad stays 0 unless some rowset failed, so a failure with no rowsets still counts as
  	// all ended OK.
  	if (this.lastBadLoad==0)
  		return true;
  	
  	return false;
  }
  
  /**
   * return the total number of loaded rows from a reply Document produced by this class
   * @param doc org.jdom.Document holding the load reply
   * @return number of rows loaded for all rowsets
   */
  public static int getTotalLoadedRows(Document doc)
  {
  	List<?> rowsetList = doc.getRootElement().getChildren("rowset");
  	Element rowset = null;
  	int ret = 0;
  	
  	for ( int counter=0; counter < rowsetList.size() ; counter++ )
		{
  		rowset = (Element) rowsetList.get(counter);
  		String numStr = rowset.getAttributeValue("NUM-ROWS");
  		// A rowset without NUM-ROWS counts as zero; a value that is not a number throws
  		// NumberFormatException.
  		if (numStr != null)
  			ret += Integer.valueOf(numStr).intValue();
		}
  	
    return ret;
  }
  
  public static void main (String [] args)
  {  	
  	try
  	{
  		// Arguments: source file, target file, numeric instance code and product code; the answer
  		// XML goes to the target file.
  		if (args.length != 4)
  		{
  			System.out.println("Usage: LoadHandler sourceFile targetFile instance product");
  			return;
  		}
  		
  		OutputStream os = new FileOutputStream(args[1]);
	  	
  		new LoadHandler(new FileInputStream(args[0]),
  			  												 os, Integer.parseInt(args[2]),
  			  												 args[3], "", null, null, false);
  		os.close();  
  	}
  	catch (Exception e) 
  	{
  		e.printStackTrace();
  		
  	}  		 
  }
}
