package com.sydalia.smartune.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
* The PwRowset class is a fassade of a PowerWorks GET result.
* It handles the parsing and delivers simple access to the values delivered by the PW XML.
**/
public class PwRowset
{
	private Element		_root;
	String			_logger_name		= new String();
	String			_instance_id		= new String();
	int 				m_errorCode			= 0;
	
	public PwRowset()
	{
	}

	public PwRowset(final Element pwRowsetRootElement)
	{
		_root = pwRowsetRootElement;
		_logger_name = "com.sydalia.smartune.util";
		_instance_id = "";
    getLogger().log(Level.FINER, "-1", "XML is: %s", new Object [] { XMLManager.getInstance().getXML(pwRowsetRootElement) });
	}

	public PwRowset(final Element pwRowsetRootElement, final String loggerName, final String instanceID)
	{
		_root = pwRowsetRootElement;
		_logger_name = loggerName;
		_instance_id = instanceID;
    getLogger().log(Level.FINER, "-1", "XML is: %s", new Object [] { XMLManager.getInstance().getXML(pwRowsetRootElement) });
	}
	
  public PwRowset(final Element pwRowsetRootElement, final String loggerName)
  {
    _root = pwRowsetRootElement;
    _logger_name = loggerName;
    _instance_id = "";
    getLogger().log(Level.FINER, "-1", "XML is: %s", new Object [] { XMLManager.getInstance().getXML(pwRowsetRootElement) });
  }

	/***
	* Uses the main logger when no instance id is set, the instance logger otherwise.
	* @return assembled Logger instance
	*/
	private Logger getLogger()
	{
		Logger logger;
		
		// The instance id is "" unless given, so the no-id constructors log through the main
		// logger.
		if(_instance_id.equals(""))
		{
			logger = SmtLogger.getMainLogger(_logger_name);
		}
		else
		{
			logger = SmtLogger.getLogger(_logger_name, _instance_id);
		}
		
		return logger;
	}

	/**
	 * Returns the error code found in the error element of the given element,
	 * 0 if there is none and 1 if the error element could not be read.
	 * 1013 is a time out error
	 */
	private int hasError(Element root)
	{
	  int retVal = SmtTags.SUCCESS_CODE;   
	  Element xmlErrorElement = null;
	  xmlErrorElement = root.getChild("error");
	  if(xmlErrorElement == null)
	  {
	    retVal = SmtTags.SUCCESS_CODE;
	  }
	  else
	  {    	
	    try
	    {
	      Element xmlCodeElement = xmlErrorElement.getChild("code");
	      if(xmlCodeElement == null)
	      {
	        retVal = SmtTags.SUCCESS_CODE;
	      }
	      else
	      {
	        int errorCode = Integer.parseInt(xmlCodeElement.getText());

	        switch(errorCode)
	        {
	        case SmtTags.SUCCESS_CODE: 
	          retVal = errorCode;
	        break;
	        case SmtTags.NO_DATA_FOUND_ERROR_CODE:
	          // no data found
		        getLogger().log(Level.FINER ,"-1", "XML returned 'No data found'", null);
	          retVal = errorCode;
			  break;
	        default:
	        {
	          Element xmlDescriptionElement = xmlErrorElement.getChild("description");
	          if( xmlDescriptionElement == null )
	          {
	            getLogger().log(Level.WARNING,"5089002",null,new Object [] {xmlCodeElement.getText()});
	            retVal = errorCode;
	            break;
	          }
            
	          if( errorCode == SmtTags.SQL_ERROR_CODE )
	          {
	            // A missing external-code element throws here and, through the catch below, makes
	            // the result 1; the null check after parseInt therefore never selects errorCode.
	            String externalCode = xmlErrorElement.getChild("external-code").getText();
	            // the external-code element holds the underlying error code as a string
	            int code = Integer.parseInt(externalCode);
              
	            if( externalCode == null )
	            {
	              retVal = errorCode;
	            }
	            else
	            {
	              retVal = code;
	            }
	          }
	          else
	          {
	            retVal = errorCode;
	          }

	          getLogger().log(Level.WARNING,"5089003",null,new Object [] {xmlCodeElement.getText(), xmlDescriptionElement.getText()});
	          break;
	        }
	        }
	      }
	    }

	    catch(Exception rExcp)
	    {
        getLogger().log(Level.WARNING,"5089004",null,null,rExcp);
	      // 1 marks an unreadable error element, for example a non-numeric code, so callers cannot
	      // tell it from a real code 1.
	      retVal = 1;
	    }
	  }

	  return retVal;
	}

	/**
	* Generates a rowset iterator over all rows in the pw request.
	* @return Iterator providing Iterator access to all rows
	*/
	public Iterator getRowIterator()
	{
		// Throws NullPointerException when the response has no rowset element, for example when it
		// holds only a top-level error.
		List l = _root.getChild("rowset").getChildren("row");
		
		return l.iterator();
	}
  
  /**
   * Returns the first row in the pw request.
   * This method is useful in case your <b><code>where</code></b> clause in the
	 * <b><code>PwConnection</code></b> <code>get</code>, <code>getAll</code>
	 * or <code>getUpTo</code> methods guarantue a unique row.
   * @return the first row element
   */
  public Element getRow()
  {
    return _root.getChild("rowset").getChild("row");
  }

	/**
	 * Returns the number of effected rows
	 */
	public int getEffectedRows()
	{
		// Throws when rowset-info or affected-rows is missing or not numeric.
		Integer effectedRows = new Integer(_root.getChild("rowset").getChild("rowset-info").getChildText("affected-rows"));
		return effectedRows.intValue();
	}
	/**
	 * Returns true if the <rowsets> contains an error
	 * <rowsets continue-on-error="true"> 
	 * <error>
	 *   <code>110</code>
	 *   <description>No data found</description>
	 * <error/>
	 * </rowsets>
	 */
	 public boolean hasRowsetsError()
	 {
	 	// Code 110, no data found, is above zero, so an empty result counts as an error here.
	 	if( hasError(_root) > SmtTags.SUCCESS_CODE )
	 	{
	 		return true;
	 	}
	 		
	 	return false;	
	 }
	/**
	 * Returns true if the <rowset> contains an error.
	 * <rowsets continue-on-error="true"> 
	 * 	<rowset>
	 *    <error>
	 *     <code>110</code>
	 *     <description>No data found</description>
	 *    </error
	 *   </rowset>
	 *  </rowsets>
	 */
	 public boolean hasRowsetError()
	 {
	 	if( hasError(_root.getChild("rowset")) > SmtTags.SUCCESS_CODE )
	 	{
	 		return true;
	 	}
	 		
	 	return false;	
	 }	 	
	 
	public boolean timeoutOccurred()
	{
		// hasError is run once per level, so a timeout is found whether it sits under rowsets or
		// under rowset; a missing rowset element is skipped.
		if( (hasError(_root) == SmtTags.TIMEOUT_EXTERNAL_ERROR_CODE) ||
		    (_root.getChild("rowset") != null && hasError(_root.getChild("rowset")) ==  SmtTags.TIMEOUT_EXTERNAL_ERROR_CODE)  )
	{
		return true;
	}else
	{
		return false;
	}
	}
	
}
