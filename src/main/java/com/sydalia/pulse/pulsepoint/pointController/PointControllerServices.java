package com.sydalia.pulse.pulsepoint.pointController;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPReport;
import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsepoint.InitSyncException;
import com.sydalia.pulse.pulsepoint.msr.MSRServices;
import com.sydalia.pulse.pulsepoint.reporter.AvailabilityListener;
import com.sydalia.pulse.pulsepoint.reporter.ReporterServices;
import com.sydalia.pulse.pulsepoint.requestsHandler.RequestsHandlerServices;
import com.sydalia.pulse.pulsepoint.sampler.SamplerServices;

/** 
 * This interface wraps the services exported by the Inform/Alerts InformPoint.
 * 
 */
public interface PointControllerServices extends AvailabilityListener, IVPSupportable
{

	/**
	 * Starts with every component built internally. This is the same as passing null for each one.
	 */
	public void startup();
	
	/**
	 * A null argument makes the controller build that component itself. A non-null one is used as
	 * given.
	 */
	public void startup(MSRServices comm, ReporterServices reporter, SamplerServices sampler, RequestsHandlerServices requestsHandler, IVPController ivpController);


    public int keepAliveRequest();

	public void pointShutdown(boolean systemExit);
	

    /**
     * This method syncs the InformPoint up with the info on the InformFocal.
     * 
     * @throws InitSyncException
     */
    public void initSync() throws InitSyncException;
   
    
	// invoke the getIVPReport method of it's IVPController member
	public IVPReport getIVPReport();

}
