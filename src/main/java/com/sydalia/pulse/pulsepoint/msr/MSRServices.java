package com.sydalia.pulse.pulsepoint.msr;

import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulsepoint.CommunicationErrorException;
import com.sydalia.pulse.pulsepoint.CommunicationTimeoutException;
import com.sydalia.pulse.pulsepoint.InformFocalAvailabilityException;
import com.sydalia.pulse.pulsepoint.MalformedXmlException;

/*
 * @Description: MSRServices is the interface used by other units to interact with the MSRManager services.
 */
public interface MSRServices extends IVPSupportable
{
	/**
	 * Does nothing when disabled; on failure the exception is both thrown and kept for the IVP
	 * status.
	 */
	void sendSample(Bulk bulk) throws CommunicationErrorException, CommunicationTimeoutException, MalformedXmlException, InformFocalAvailabilityException;

	/**
	 * Takes effect for the next sendSample call.
	 */
	void setEnable(boolean enable);
}
