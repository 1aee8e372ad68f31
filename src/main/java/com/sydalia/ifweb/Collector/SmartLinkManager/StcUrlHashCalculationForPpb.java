/*
 * Answers a server-class request with the normalized URL and its hash for a given instance. The
 * whole input is read as one string and split on "###". Only a request whose first token is
 * getUrlHash, in any case, is answered; the next three tokens are the instance ID, URL and
 * protocol, and the reply goes to the request's output stream.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.DataPatterns;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.URLParts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.hash.ConsistentHashValue;
import com.sydalia.shared.util.streams.StringStream;

import java.io.OutputStream;
import java.io.PrintStream;

public class StcUrlHashCalculationForPpb implements ServerClassInterface
{

	public StcUrlHashCalculationForPpb()
	{
	}

	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{	
		StringStream  stringStream;
		OutputStream out = null;		
		
		try 
		{
			out = data.getOutputStream();			
			PrintStream printStream = new PrintStream(out);
			stringStream = new StringStream(data.getInputStream());
			
			String 	inputString = stringStream.loadAllToString();			
			// A getUrlHash request with fewer than four tokens throws an
			// ArrayIndexOutOfBoundsException at the call below.
			String  splitedInputString[] = inputString.split("###");
			
			if (splitedInputString == null || splitedInputString.length == 0) return;		
			if (!splitedInputString[0].equalsIgnoreCase("getUrlHash")) return;

			printStream.print(getUrlHash(splitedInputString[1],splitedInputString[2],splitedInputString[3]));

		} 		
		catch (CommunicationException ce) 
		{
			// Communication failures are rethrown as a new CommunicationException; any other
			// exception propagates unchanged.
			throw new CommunicationException();
		} 
		
			
	}
	
	/**
	 * operate url hash calculation for given url
	 * @param strInstanceId - the id of the instance whose settings are applied
	 * @param strUrl - the url of the current request
	 * @param strProtocol - the protocol of the current request
	 * @return the normalized url and its hash, separated by "###"
	 * @throws Exception
	 */
	
	private String getUrlHash(String strInstanceId,String strUrl,String strProtocol) throws Exception 
	{
		long 	stcURLHash = 0;
		WebConfigurationManager confManager = (WebConfigurationManager)BasicConfigurationManager.getConfManagerInstance().getSpecificConfManager();
        // The URL and protocol are unescaped with the collector's configured input charset, UTF-8
        // by default, before the instance's URL settings and page patterns are applied.
        String charsetName = confManager.getCollectorRegistry().getString("web-collector\\input\\delimited-record\\charset-name", "UTF-8");
        strUrl = E2EUtils.unescapeString(strUrl, charsetName);
        strProtocol = E2EUtils.unescapeString(strProtocol, charsetName);

        WebInstancesManager currentInstancesManager = (WebInstancesManager)BasicConfigurationManager.getConfManagerInstance().instances();
        // A non-numeric instance ID throws NumberFormatException here.
        WebInstanceInfo instInfo = currentInstancesManager.getByID(Integer.parseInt(strInstanceId));
		URLParts urlParts = instInfo.getCollectorSettings().applySettings(strUrl, strProtocol);
		DataPatterns dataPatterns = (instInfo).getDataPatterns();
		dataPatterns.applyPagePatterns(urlParts);

		String urlForHash = "";
		// The hash is taken over the lowercased, trimmed normalized URL prefixed with "WC";
		// without a path part the normalized URL stays empty.
		if (urlParts != null && urlParts.getPathPart() != null) 
		{
			urlForHash = urlParts.toString().toLowerCase();
			stcURLHash = ConsistentHashValue.getHashValue("WC" + urlForHash.trim());
		}

		// A zero hash, including the no-path case, falls back to the unescaped URL's String hash
		// plus one, so with no path part the reply is "###" followed by that number.
		if (stcURLHash == 0) {stcURLHash = strUrl.hashCode() + 1;}

		return urlForHash + "###" + Long.toString(stcURLHash);

	}

}
