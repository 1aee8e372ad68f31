package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.serialize.ComMsgClient;

/**
 * <p> This is a client that unify the infra comunication technology.
 * 
 * The comunication with this class is based on objects send and recieve methods.
 * 
 */
public class SyncRequestor {

	private String m_dataHandlerStr;
	private String m_alias;
	private boolean m_convert;

	/**
	 * convert is passed on to the message client when sending.
	 * 
	 * @param dataHandlerStr
	 * @param alias
	 * @param convert
	 */
	public SyncRequestor(String dataHandlerStr, String alias, boolean convert) {
		m_dataHandlerStr = dataHandlerStr;
		m_alias = alias;
		m_convert = convert;
	}
	
	public Object send(Object obj) throws PssInternalException {
		ComMsgClient msg;
		// With no alias, the client is built from the handler name alone.
		if(m_alias == null) {
			msg = new ComMsgClient(m_dataHandlerStr);
		} else {
			msg = new ComMsgClient(m_dataHandlerStr, m_alias);
		}
		try {
			// A new client is made for every send; any failure comes back wrapped as an
			// InfraException.
			return msg.send(obj, m_convert);
		} catch(Exception ex) {
			throw new InfraException(ex, "sync error");
		}
	}
}
