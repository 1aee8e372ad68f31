package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.FocalPoint.ResponseBuilder;
import com.sydalia.sap.RFC.BatchJobLive;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

/**
 * SAPBatchListExecuter executes batch job SAP functions via SAP/RFC.
 * 
 * The host_name, system_number, client_id, user_id and password
 * must be set prior to any execution.
 *
 * @see SAPExecuter
 */
public class SAPBatchListExecuter extends SAPExecuter 
{
  /**
	* Constructs a new instance of SAPBatchListExecuter.
	* <BR>
	* Remote SAP function execution and parameter passing is performed via
	* an instance of <class>BatchJobLive</class>.
	* @see BatchJobLive
	*/
  public SAPBatchListExecuter()
  {
  }

  
  /**
   * Creates a new instance by using the specified parameters
   */
  public SAPBatchListExecuter(String host, String sysno, String client, String password, String username)
  {
    super(host, sysno, client, password, username);
  }

			
	/**
	 * Copy constructor.
	 * Parameters for the SAP connection are copied from the received instance.
	 * @param spb <code>SAPBatchListExecuter</code> to use its connection details.
	 */
	public SAPBatchListExecuter(SAPBatchListExecuter spb)
	{
		// Only the connection fields are copied from the source executer.
		m_client_id = spb.m_client_id;
		m_host_name = spb.m_host_name;
		m_password = spb.m_password;
		m_user_id = spb.m_user_id;
		m_system_number = spb.m_system_number;
	}

			
	/**
	 * Execute the SAP function.
	 * <BR>
	 * Uses the current instance parameters information to establish the connection to the SAP
	 * system.
	 * @param functioname name of the SAP function to execute.
	 * @param columns a hashmap holding the columns the user is interested in.
	 * @param queryid the query id.
	 * @return the response. The response is an Element (JDOM) of type &lt;response&gt;.
	 * @see com.sydalia.sap.FocalPoint.ResponseBuilder
	 * @exception FocalPointException.
	 */
	public Element execute(String functioname,HashMap columns, String queryid) throws FocalPointException
	{
	 ISLogger.writeLogStart();
	 //first we make sure the JCo file exists
          File jcoFile = new File(FocalPointConfig.getConfig().getJCOFile());
          // The check fails fast before any RFC connection is attempted, and the call throws with
          // code 25216.
          if(!jcoFile.exists())
          {
          	ISLogger.writeLogString(Level.WARNING,"SAPJCO was not found at " + FocalPointConfig.getConfig().getJCOFile());
          	throw FocalPointException.createException(25216);
          }
	 BatchJobLive batchJobLive = new BatchJobLive(this.m_host_name, this.m_system_number,this.m_client_id, this.m_user_id, this.m_password);
	 
	 // If the batch execution returns false, this stays empty and the response carries no rows.
	 Vector results = new Vector();
	 batchJobLive.setMyFuncName(functioname);
	 //if the execute is true we can get the results
	 if(batchJobLive.execute(columns))
	 {
	   results = batchJobLive.getResults();
	 }
	 //now we need to copy the data from the vector of hashmaps to the response xml
	 //the xml is built by a list of Row elements (one per row)
	 //each row contains Col elements one per column (so we iterate over the map of each hash and insert it to the xml
	 
	 
	 Element doc = ResponseBuilder.createResponse();
	 
	 //here we iterate over the rows (i.e. over the vector)
	 
	 //build the value field from the columns
	 Collection cols = columns.values();
	 
	 // Rows in the response are indexed by their position in the result vector.
	 for (int ii=0;ii<results.size();ii++)
	 {
	    HashMap hsmp = (HashMap)results.get(ii);
	    //here we iterate over the used columns
	    Iterator temp_iter = cols.iterator();
	    // j counts only used columns. The loop stops once the number of used columns reaches the
	    // size of the row map, even if more columns remain.
	    for (int j=0;j<hsmp.size() && temp_iter.hasNext();)
	    {
	       ColumnInfo curr_col = (ColumnInfo)temp_iter.next();
	       // The continue leaves j unchanged, so skipped columns don't count toward the row size.
	       if(!curr_col.getIsUsed())
	       {
	       	continue;
	       }
	       String colname = curr_col.getPhyName();
	       String cutName=colname;
	       // The hour variants have no column of their own in the result map. They read the base
	       // column by dropping the final "_H", so "JOB_STEP_DELAY_H" reads "JOB_STEP_DELAY".
	       if(colname.equals("JOB_STEP_DELAY_H") || colname.equals("JOB_STEP_DURATION_H"))
	        cutName = colname.substring(0,colname.lastIndexOf("_"));
	     	//here we build each column
	        String temp= (String)hsmp.get(cutName) == null ? "" : (String)hsmp.get(cutName);
	        temp=this.CalcColumnValue(temp,colname);
	        //the column name is taken from the column info
	        ResponseBuilder.addRowSetValue(doc,ii,colname,temp, ResourcesTags.FORMATER_TYPE, Integer.toString(getDataType(colname)));
  		curr_col.setDataType(getDataType(colname));
  		// The column info is written back with its data type, so the caller's map is changed in
  		// place.
  		columns.put(curr_col.getLogName(),curr_col);
  		j++;
	    } 
	 }
	 
	ISLogger.writeLogEnd();
	ISLogger.writeLogXML(Level.FINEST, doc,"The final response from the SAPBatchListExecuter:\n",true);
	return doc;
	}
	
	/**
	 * This function is responsable to calculate the needed field value from the result we returned
	 * from BatchJobLive
	 */
	public String CalcColumnValue(String fieldVal,String fileName) throws FocalPointException
	{
	  String val=fieldVal;
	  //here we calculate TOTAL_TIME
	  if(fileName.equalsIgnoreCase("JOB_STEP_TOTAL_TIME") && !fieldVal.equalsIgnoreCase("N/A"))
	  {
	    	// Input is parsed as h:m:s; for example "1:02:03" gives 3600+120+3 = 3723. A value
	    	// that is neither "N/A" nor in this form throws NumberFormatException.
	    	int h= Integer.valueOf(fieldVal.substring(0,fieldVal.indexOf(":"))).intValue();
	    	int m= Integer.valueOf(fieldVal.substring(fieldVal.indexOf(":")+1,fieldVal.lastIndexOf(":"))).intValue();
	    	int s= Integer.valueOf(fieldVal.substring(fieldVal.lastIndexOf(":")+1)).intValue();
	    	val=String.valueOf((h*3600) + (m*60) + s);
  	 }
  	 if( ((fileName.equalsIgnoreCase("JOB_STEP_DELAY_H")) || (fileName.equalsIgnoreCase("JOB_STEP_DURATION_H"))) && !fieldVal.equalsIgnoreCase("N/A"))
  	 {
  	 	//convert seconds to hours
  	 	double seconds = Double.valueOf(fieldVal).doubleValue();
  	 	// Seconds are turned into fractional hours; for example "5400" gives "1.5".
  	 	val=String.valueOf((seconds/3600));
  	 }	
  	 return val;
	}
	
	
	
	/**
	 * Data type codes are assigned by physical column name, case-insensitively, and every unlisted
	 * name gets 2.
	 */
	public int getDataType(String type)
	{
	  if(type.equalsIgnoreCase("STEPCOUNT"))
	  {
	    return Constants.NUMERIC;  
	  }
	  else if (type.equalsIgnoreCase("JOB_PLANNED_START_DATE") || type.equalsIgnoreCase("JOB_STEP_START_DATE"))
	  {
	    return Constants.TIMESTAMP;
	  }
	  else if (type.equalsIgnoreCase("JOB_STEP_DELAY") || type.equalsIgnoreCase("JOB_STEP_DURATION") || type.equalsIgnoreCase("JOB_STEP_TOTAL_TIME"))
	  {
	    return Constants.SECONDS;
	  }
	  else if (type.equalsIgnoreCase("JOB_STEP_DELAY_H") || type.equalsIgnoreCase("JOB_STEP_DURATION_H"))
	  {
	    return Constants.HOURS;
	  }
	  else
	    return Constants.STRING;  
	}

}
