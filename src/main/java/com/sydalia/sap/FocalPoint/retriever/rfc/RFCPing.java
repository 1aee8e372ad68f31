/*
 * Checks whether an SAP system answers an RFC ping and records the answer as "true" or "false"
 * under "Avail" in one map added to m_results.
 */
package com.sydalia.sap.focalpoint.retriever.rfc;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.retriever.Messages;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.HashMap;

public class RFCPing extends RfcFunction {

	static final String MY_FUNC_NAME = "RFCPING";


	public RFCPing() {

	}


	public RFCPing(String host_name, String system_number, String client_id,
			String user_id, String password) {
		super(host_name, system_number, client_id, user_id, password);
		// Only this constructor sets the function name; the no-argument one leaves it as
		// inherited.
		m_my_func_name = MY_FUNC_NAME;
		}
	

	public boolean execute(HashMap columns) throws FocalPointException {

		Logger.fine("Start " + this.getClass().getName() + " method ");
		JCO.Client client = null;
		try {

			// Unlike a failed call, a failed logon is not reported as "false" but raised as
			// MSG_2325211.
			client = JCO.createClient(m_client_id, m_user_id, m_password, "E", m_host_name, m_system_number);
			client.connect();
		} catch (JCO.Exception excep) {
			throw FocalPointException.createException(Messages.MSG_2325211);
		}
		
		String avail = "true";
		// Any exception during the repository lookup or the call itself marks the system
		// unavailable, and the finally always disconnects.
		try {
			JCO.Repository mRepository = new JCO.Repository(m_my_func_name, client);
			IFunctionTemplate ft = mRepository.getFunctionTemplate(m_my_func_name);
			JCO.Function function = ft.getFunction();

			client.execute(function);
			
		} catch (JCO.AbapException exce) {
			avail = "false";
		} catch (JCO.Exception exc) {
			avail = "false";
		} catch (Exception ex) { 
			avail = "false";
		}finally {
			if ( client != null ) {
				client.disconnect();
			}
		}
		HashMap hmp = new HashMap();
		hmp.put("Avail", avail);
		m_results.add(hmp);
		
		Logger.fine("Start " + this.getClass().getName() + " method ");
		// Returns true whenever the logon succeeded, whatever the ping result.
		return true;
	}

}
