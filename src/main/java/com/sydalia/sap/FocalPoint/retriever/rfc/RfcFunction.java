package com.sydalia.sap.focalpoint.retriever.rfc;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sap.mw.jco.JCO;

import java.util.Vector;

/**
 * The RfcFunction class envelops a SAP rfc.   
 * This class introduces the ability to operate inside SAP.
 */
public  class RfcFunction
          {
	/**
	 * Marks a SAP release older than 4.5
	 */
	static final int UNDER_V45 = 0;
	/**
	 * Marks a SAP release of 4.5 or newer
	 */
	static final int OVER_V45 = 1;
	/**
	 *  Represents the id of the SAP client to connect to
	 */
	protected String m_client_id  = null ;
	/**
	 *  Represents the user id to connect to SAP
	 */
	protected String m_user_id  = null;
	/**
	 *  Represents the password for the connection to SAP 
	 */
	protected String m_password  = null;
	/**
	 *  Represents the SAP host name 
	 */
	protected String m_host_name  = null;
	/**
	 * Represents the number of the SAP system 
	 */
	protected String m_system_number = null;
	/**
	 * This value is used for load balancing by SAP (usually null).
	 */
	protected String m_logon_group = null; 
	/**
	 * This value is used for load balancing by SAP (usually null).
	 */
	protected String m_system_id = null; 
	/**
	 * Represents the status returned from the function call to SAP
	 * (true if it succeeded, fales otherwise)
	 */
	protected boolean m_isSucces = true;
	
	/**
	 * Represents the function name.
	 */	
	protected String  m_my_func_name;
	
	/**
	 * Holds the result rows. It stays null when the default constructor is used, until setResults
	 * is called.
	 */
	protected Vector  m_results;
	
	/**
	 * Default Constructor
	 */
	public RfcFunction()
	              	{
					}	
	
	/**
	 * Passes the initiating parameters.
	 * 
	 * @param host_name The name of the SAP host.
	 * @param system_number The system number.
	 * @param client_id The client id to connect to.
	 * @param user_id  The username for the SAP connection.
	 * @param password The pasword of the SAP connection.
	 */
	public RfcFunction ( String host_name, String system_number, String client_id
                            ,String user_id,
		                     String password)
						{
							m_host_name       = host_name;
						    m_system_number   = system_number;
                            m_user_id         = user_id;
		                    m_password        = password;
		                    m_client_id       = client_id;
							// This constructor sets no load balancing, so both fields are set to
							// null explicitly.
							m_logon_group     = null;
							m_system_id       = null;
							// Starts with an empty result list so that getResults works before any
							// call has filled it.
							m_results         = new Vector();	
				         }
	/**
	 * Passes the initiating parameters.
	 * 
	 * @param host_name The name of the SAP host.
	 * @param system_number The system number.
	 * @param client_id The client id to connect to.
	 * @param user_id  The username for the SAP connection.
	 * @param password The pasword of the SAP connection.
	 * @param system_id 
	 * @param logon_group
	 */
	public RfcFunction ( String host_name, String system_number, String client_id  
                              ,String user_id,
		                      String password, String system_id, String logon_group )
						{
							m_host_name       = host_name;
							m_system_id       = system_id;
						    m_system_number   = system_number;
	                        m_user_id         = user_id;
		                    m_password        = password;
		                    m_client_id       = client_id;
							m_logon_group     = logon_group;
							m_results         = new Vector();	
				                            
					    }	
	/**
	 * Does nothing in this class.
	 */			                   
	public void getSAPVersion()
	 {}
	/**
	 * This method returns the name of the function to activate.
	 * if the version is older than 4.5 then the name of the function
	 * is going to be the one passed as the first argument (func_under_v45,
	 * otherwise the function to be created will be the 
	 * the one passed s the second argument
	 * (func_over_v45)
	 * @param   sapSystemInfo The attribute class representing the 
	 *          info of the SAP system.
	 * @param   func_under_v45 The function name under version 4.5
	 * @param  func_over_v45 The function name over version 4.5
	 * @return The name of the function to call SAP.
	 */					                   		                   
	public String returnFunctionNameByVersion(JCO.Attributes sapSystemInfo, String func_under_v45, String func_over_v45)
         {
           final String fName = "returnFunctionNameByVersion";
           // Stays false when the release is older than 4.5, which selects func_under_v45.
           boolean higerthen45= false ;
           Logger.fine("Start " + getClass().getName() + " method " + fName);
           
            //if the version is not old than 4.5
			// or its major architecture is higher than 4
			if ((Character.getNumericValue(sapSystemInfo.getPartnerRelease().charAt(0)) == 4) && 
				(Character.getNumericValue(sapSystemInfo.getPartnerRelease().charAt(1)) >= 5))
				{
					// Example: a release starting "46" gives major 4 and minor 6, so the
					// 4.5-or-newer name is chosen.
					higerthen45 = true;
				} else if (Character.getNumericValue(sapSystemInfo.getPartnerRelease().charAt(0)) > 4)
				{
					// Any major release above 4 counts as 4.5 or newer, whatever its second
					// character is.
					higerthen45 = true;
				}
            Logger.fine("End " + getClass().getName() + " method " + fName);
			return  higerthen45? func_over_v45: func_under_v45 ;                 
           }
		 
       /**
		* Copies the results into the given vector
		*/
    public void getResults(Vector results)
		{
			// Takes a snapshot of the current results. A null argument is ignored and leaves the
			// results unchanged.
			Vector copy = new Vector(m_results);
			if (results != null)
			{
				// Whatever the caller's vector held before is replaced, not added to.
				results.clear();
				results.addAll(copy);
			}
		}
	/**
		 * Sets the result vector
		 */
    public void setResults(Vector results)
		{
	  		  // Stores a shallow copy, so later changes to the caller's vector do not affect these
	  		  // results. A null argument throws.
	  		  m_results = new Vector(results);
		}
	/**
			* Returns the result vector
			*/
    public Vector getResults()
		{
	  		  // Returns the live internal vector, not a copy. Changes made by the caller show up
	  		  // here.
	  		  return m_results;
		}
	/**
	 * Sets the name of the functon.
	 * @param myfuncname The name of the function.
	 */	    
	public void setMyFuncName(String myfuncname)
		{
				m_my_func_name = myfuncname;
	    }
	/**
	 * Gets the name of the functon.
	 * @return  The name of the function.
	 */	
	public String getMyFuncName()
	   {		
			return m_my_func_name;
	    }
	 
  }
