package com.sydalia.sap.focalpoint.general;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Logic for checking whether an SAP instance is BI.
 */
public class IsBiInstanceChecker {

	/**
	 * Sends the BI verification request to the focal point (specifically to sp-is-bi collector), to check whether the given instance is a BI instance.
	 * 
	 * @param instanceId - the instance ID for which to check
	 * @param basicRegistryPath - the path in the registry where the instance information is
	 * @param logger - the logger to use
	 * @return whether the given instance is a BI instance
	 */
	public boolean isBiInstance(String instanceId, String basicRegistryPath, Logger logger) {
		// Builds a newline-separated parameter list from the registry, sends it to the "sp-is-bi"
		// handler, and reads the answer as a boolean.
		try {
			if (logger.isLoggerLevelEnabled(Level.FINE)) {
				logger.fine("Start sending 'is BI' request to SP FP.");
			}

			// The handler reads parameters by position, so the order sid, server, system number,
			// username, password, client ID must be kept.
			StringBuilder inputParametersBuilder = new StringBuilder();
			final char END_PARAM = '\n';
			
			//System ID
			inputParametersBuilder.append(QuickRegistry.getValue(basicRegistryPath + FPConstants.SID_PROPERTY));
            inputParametersBuilder.append(END_PARAM);
			
            //Default application server.
            //If routing string exists, take the server from the routing string and not from the 
            //default application server.
            String server = QuickRegistry.getValue(basicRegistryPath + FPConstants.ROUTING_STRING_PROPERTY);
            // An empty routing string means none is set, so the default application server is sent
            // instead.
            if(server.equals("")){
            	server = QuickRegistry.getValue(basicRegistryPath + FPConstants.DEFAULT_APP_SERVER_PROPERTY);
            }
			inputParametersBuilder.append(server);
			inputParametersBuilder.append(END_PARAM);
			
			//System number
			inputParametersBuilder.append(QuickRegistry.getValue(basicRegistryPath + FPConstants.SYSTEM_NUMBER_PROPERTY));
            inputParametersBuilder.append(END_PARAM);
			
            //Username
			inputParametersBuilder.append(QuickRegistry.getValue(basicRegistryPath + FPConstants.USERNAME_PROPERTY));
			inputParametersBuilder.append(END_PARAM);
			
			//Password - the password stored in the registry is encrypted,
			//decrypt it before passing to the collector.
			inputParametersBuilder.append(new I3Encrypt().decrypt(QuickRegistry.getValue(basicRegistryPath + FPConstants.PASSWORD_PROPERTY)));
            inputParametersBuilder.append(END_PARAM);
			
			//Client ID
			inputParametersBuilder.append(QuickRegistry.getValue(basicRegistryPath + FPConstants.CLIENT_ID_PROPERTY));
			inputParametersBuilder.append(END_PARAM);	
			
			//Prepare the input for sending the server class
			InputStream inputSream = new EnhancedString(inputParametersBuilder.toString()).getInputStream();
			ClientData clientData = new ClientData(inputSream);
			
			//Prepare the client and send the request
			ClientRequestor requestor = new ClientRequestor(FPConstants.RETRIEVE_IS_BI_MSG_CODE, "/product_n_code/" + FPConstants.SAP_FP);
			ClientData response = requestor.sendAndReceive(clientData);

			if (logger.isLoggerLevelEnabled(Level.FINE)) {
				logger.fine("Finish sending 'is BI' request.");
			}

			//The answer is taken from the first line of the response
			String isBI = new BufferedReader(new InputStreamReader(response.getReturnedInputStream())).readLine();
			// Only the first line counts; parseBoolean gives true just for "true" in any letter
			// case, so any other text yields false.
			return Boolean.parseBoolean(isBI.trim());
		} 
		catch(Exception e) 
		{
			logger.severe(FPConstants.SAP_FP_FAIL_RETRIEVE_IS_BI, e);
			return false;
		}
	}
}
