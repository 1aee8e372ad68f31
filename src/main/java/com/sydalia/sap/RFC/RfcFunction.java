/*
 * Holds SAP connection settings and a result list that subclasses fill, and picks a function name
 * by the partner release. Only the five-argument constructor creates m_results; after the
 * no-argument one, setResults must run before results are added or read.
 */
package com.sydalia.sap.RFC;

import com.sydalia.sap.FocalPoint.ISLogger;
import com.sap.mw.jco.JCO;

import java.util.Vector;

public class RfcFunction
{
    static final int UNDER_V45 = 0;
    static final int OVER_V45  = 1;
    protected String  m_client_id = null;
    protected String  m_user_id = null;
    protected String  m_password = null;
    protected String  m_host_name = null;
    protected String  m_system_number = null;
    protected boolean m_isSucces = true;
    protected String  m_my_func_name;

    protected Vector  m_results;

    public RfcFunction()
    {

    }
    
    /*********************************************************************
     * @param host_name            SAP machine name or IP
     * @param system_number        SAP system number
     * @param client_id            client id
     * @param user_id              user identification
     * @param password             password
     */
    public RfcFunction(String host_name, String system_number, String client_id,
                              String user_id,  String  password)
    {
        // Each argument is copied with new String, so a null argument throws NullPointerException
        // here.
        this.m_host_name = new String (host_name);
        this.m_system_number = new String (system_number);
        this.m_user_id = new String (user_id);
        this.m_password = new String (password);
        this.m_client_id = new String (client_id);
        this.m_results  = new Vector();
    }

    public void getSAPVersion()
    {

    }

    public String returnFunctionNameByVersion(JCO.Attributes attributes,
                                              String func_under_v45,
                                              String func_over_v45)
    {
        ISLogger.writeLogStart();
        // Reads the first two release characters as digits. For example, "46" gives 4 and 6, so it
        // counts as 4.5 or higher; "31" gives false; "700" gives 7, which is above 4, so true.
        boolean higerthen45 = false;

        // check SAP version: release 4.5 or higher
        if ( ((Character.getNumericValue(attributes.getPartnerRelease().charAt(0))==4) && (Character.getNumericValue(attributes.getPartnerRelease().charAt(1))>=5))
           || ((Character.getNumericValue(attributes.getPartnerRelease().charAt(0))>4)))
        {
            higerthen45 = true;
        }
        ISLogger.writeLogEnd();
        return (higerthen45) ? func_over_v45 : func_under_v45;
    }

    public void getResults(Vector results)
    {
        // Empties the caller's vector before copying this object's results into it.
        results.clear();
        results.addAll(this.m_results);
    }

    public void setResults(Vector results)
    {
        // Stores a copy, so later changes to the caller's vector do not reach this object.
        this.m_results = new Vector(results);
    }

    public Vector getResults()
    {
        // Returns the live vector, not a copy.
        return this.m_results;
    }

    public void setMyFuncName(String myfuncname)
    {
        this.m_my_func_name = new String (myfuncname);
    }

    public String getMyFuncName()
    {
        return this.m_my_func_name;
    }

}
