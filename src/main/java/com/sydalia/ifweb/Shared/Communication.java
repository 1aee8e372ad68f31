/*
 * Sends collector messages through E2EUtils.sendToListener, picking the destination by a
 * connection alias of the form "/server_n_code/<host>/<code>" or "/product_n_code/<code>/FP". Most
 * calls pass "ww-collector" as the second argument; sendToBA passes its msgCode there, with an
 * empty body. Exceptions from the listener call reach the caller unchanged.
 */
package com.sydalia.ifweb.Shared;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.shared.util.communication.SiteConfigParms;

import org.jdom.Document;

public class Communication
{
	public static String sendToCollectorListener(String hostName,String msg) throws Exception {

		String connectionAlias = "/server_n_code/" + hostName + "/" + Constants.PRODUCT_CODE_WEB;
		return sendToListener(connectionAlias,msg);
	}
	
	/**
	 * Gets the local server name from SiteConfigParms, then works exactly like the overload that
	 * takes a host name.
	 */
	public static String sendToCollectorListener(String msg) throws Exception {
		
		SiteConfigParms parms = new SiteConfigParms(); 
		String sLocalServerName = parms.getLocalName();

		return sendToCollectorListener(sLocalServerName, msg);
	}
			
	public static String sendToFPListener(String msg) throws Exception {
		
		String connectionAlias = "/product_n_code/" + Constants.PRODUCT_CODE_WEB + "/" + "FP";
		
		return sendToListener(connectionAlias,msg);
	}
	
	/**
	 * Uses the same FP alias as the String overload, but passes the JDOM Document straight to
	 * E2EUtils.
	 */
	public static String sendToFPListener(Document xmlDoc) throws Exception {
		
		String connectionAlias = "/product_n_code/" + Constants.PRODUCT_CODE_WEB + "/" + "FP";
		
		return E2EUtils.sendToListener(connectionAlias, "ww-collector", xmlDoc);
	}
	
	public static String sendToBA(String hostName, String msgCode) throws Exception {
		
		String connectionAlias = "/server_n_code/" + hostName + "/" + "IN";
		
		return E2EUtils.sendToListener(connectionAlias, msgCode , "");
	}
	
	private static String sendToListener(String connectionAlias,String msg) throws Exception {

		return E2EUtils.sendToListener(connectionAlias, "ww-collector",msg);
	}
}
