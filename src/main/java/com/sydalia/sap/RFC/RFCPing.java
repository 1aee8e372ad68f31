package com.sydalia.sap.RFC;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.HashMap;

public class RFCPing extends RfcFunction
{
    static final String MY_FUNC_NAME = "RFCPING";

    public RFCPing()
    {
    }

    /***********************************************************************
     * @param host_name            SAP machine name or IP
     * @param system_number        SAP system number
     * @param client_id            client id
     * @param user_id              user identification
     * @param password             password
     */
    public RFCPing(String host_name, String system_number, String client_id, String user_id, String password)
    {
        super(host_name, system_number, client_id, user_id, password);
    }

    public boolean execute(HashMap columns) throws FocalPointException
    {
        ISLogger.writeLogStart();
        /**************************************************************************
         *  1) c o n n e c t   t o    S A P
         *  - create JCO client object,
         *  - connect to R/3,
         *  - create repository instance,
         *  - get Function Template
         *  - get Function
         ***************************************************************************/
        JCO.Client client = null;
        try
        {
            // The "E" argument is the logon language. A failed client creation or connect is
            // turned into FocalPointException 25211, and no result row is added.
            client = JCO.createClient (this.m_client_id, this.m_user_id, this.m_password, "E",
                                       this.m_host_name, this.m_system_number );
            client.connect();
        }
        catch (JCO.Exception excep)
        {
            throw (FocalPointException.createException(25211));
        }
        /****************************************************************************
         *  2) c a l l   t h e   S A P   s e r v i c e
         ****************************************************************************/
        try
        {
            // The repository and template lookup use m_my_func_name, not MY_FUNC_NAME, so
            // setMyFuncName must be called before execute or the lookup gets a null name.
            JCO.Repository mRepository = new JCO.Repository(this.m_my_func_name, client);
            IFunctionTemplate ft = mRepository.getFunctionTemplate(this.m_my_func_name);
            JCO.Function function = ft.getFunction();

            client.execute(function);
        }
        catch (JCO.AbapException exce)
        {
            // Each failure adds a row with Avail set to "false". m_results must be non-null here,
            // so an object built with the no-argument constructor needs setResults first.
            HashMap tempHash = new HashMap();
            tempHash.put("Avail","false");
            this.m_results.add(tempHash);
            return false;
        }
        catch (JCO.Exception exc)
        {
            HashMap tempHash = new HashMap();
            tempHash.put("Avail","false");
            this.m_results.add(tempHash);
            return false;
        }
        catch (Exception ex)
        {
            HashMap tempHash = new HashMap();
            tempHash.put("Avail","false");
            this.m_results.add(tempHash);
            return false;
        }

        finally
        {
            // Disconnects whether or not the call threw, so the connection opened above is
            // released on every path.
            if (client != null) client.disconnect();
        }
        // This "true" row is added after the try block on every path that reaches it.
        HashMap hmp = new HashMap();
        hmp.put("Avail","true");
        this.m_results.add(hmp);
        ISLogger.writeLogStart();
        return true;
    }
}
