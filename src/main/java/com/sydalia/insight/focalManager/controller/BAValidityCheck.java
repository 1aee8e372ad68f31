/*
 * Validity check that passes when a listener answers at the local bind address on the product port
 * registered for "IN".
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;

import org.jdom.Element;

class BAValidityCheck extends ValidityCheck{
		
	public BAValidityCheck()
	{
	}
	
	public BAValidityCheck(Element checkElm)
	{
		super(checkElm);
	}
		
	@Override
	public void runCheck() 
	{
		// When dependencies fail, the check returns without probing the listener.
		if(super.checkDependencies() == false)
		{
			return;
		}
		// Communication failures mark the check failed, while any other exception is reported
		// through errorRunningValidityCheck instead.
		try
		{
			PortsData pd = new PortsData();

			CommunicationVerifier ver = new CommunicationVerifier();
			
			ver.verifyListener(SiteConfigParms.getLocalBindAddress(), pd.getProductPort("IN"));
			
			setSuccessStatus();
			
		}
		catch( CommunicationConnectException e)
		{
			setFailStatus();
		}
		catch( CommunicationException e)
		{
			setFailStatus();
			
		}
		catch( Exception e)
		{
			errorRunningValidityCheck(e);
		}
	}

	@Override
	public boolean isRelevant()
	{
		return true;
	}

}
