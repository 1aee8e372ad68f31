package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPServ;
import com.sydalia.pulse.pulsepoint.pointController.PointControllerServices;
import com.sydalia.pulse.pulsepoint.sampler.SamplerServices;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.util.ArrayList;

/**
 * This class is the manager of the Requests Handler services for the PulsePoint. It
 * creates the Requester, registers it with TcpServ, StopPoint and ResampleByDemandServ,
 * enables and disables the Requester and IVPServ, and starts up and shuts down
 * the server listeners.
 *
 *
 */
public class RequestsHandlerManager implements RequestsHandlerServices {

    private Requester requester;
    private PreciseServer preciseServer;

    public static final String IVPReportFileName = "products/pulse/pulsepoint/log/pspu_IVPReport";
        public static final int IVP_REPORT_NUM_OF_VERSIONS = 5;


    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.requestsHandler",
            "PU", "PUPNT", true);

    /**
     * Constructor for this manager, which initiates the support class
     * requester, and registration objects.
     *
     * @param sampler used by the Requestor for the samplerManager service.
     * @param pointController used by the Requester to point controler service.
     */
    public RequestsHandlerManager(SamplerServices sampler, PointControllerServices pointController) {
        // One Requester is shared by TcpServ, StopPoint and ResampleByDemandServ, so enabling it
        // affects all three.
        requester = new Requester(sampler, pointController);
        TcpServ.setRequester(requester);
        StopPoint.setRequester(requester);
        ResampleByDemandServ.setRequester(requester);
    }

    /**
     * This method sets up the enablement of the support classes of this manager
     * (Requester and IVPServ).
     *
     * @param value the boolean value to be set, true enables and false disables the requestsHandlerManager.
     */
    public void setEnable(boolean value) {
        requester.setEnabled(value);
        // The Requester and IVPServ are always switched together.
        IVPServ.setEnabled(value);
        if(value) {
            // Enabling saves IVP reports to this file, keeping 5 versions; disabling passes a null
            // name to stop saving.
            IVPServ.activateSaveOnIVPRequest(IVPReportFileName, IVP_REPORT_NUM_OF_VERSIONS);
        } else {
            IVPServ.activateSaveOnIVPRequest((String)null);
        }

    }

    /**
     * Shuts down the requestsHandlerManager by stopping the server listeners.
     */
    public void shutdown() {
        try{
            // A null pointer error is thrown if startup never ran; it is caught and logged like
            // any other failure.
            preciseServer.stopListeners();
        }catch (Exception e) {
            rLogger.log(LogServices.WARNING, "3502000", new Object[] { "PU" },e);
        }
    }

    /**
     * Starts up the server listeners and the scheduler.
     *
     * @throws CommunicationException used to indicate error when starting the Server.
     */
    public void startup() throws CommunicationException {
        try{
            preciseServer = new PreciseServer("PU");
			// The scheduler is started only after the listeners start. A listener failure is
			// thrown again, and it is logged only when finer logging is on.
			preciseServer.startListeners();
            SchedulerManager.startScheduler("PU");
		} catch (CommunicationException communicationExcp) {
            if (rLogger.finerActive()) {
                rLogger.log(LogServices.WARNING, "3502101", new Object[] { "PU" },communicationExcp);
            }
            throw communicationExcp;
		}
    }

    /**
     * This method generates IVP messages to be used by the IVP service to generate the a IVP report.
     *
     * @return the data to be included in the IVP report file
     */
    public ArrayList<IVPMessage> generateIVPMessages() {
        // Always empty: this manager adds no lines to the IVP report.
        return new ArrayList<IVPMessage>();
    }

}
