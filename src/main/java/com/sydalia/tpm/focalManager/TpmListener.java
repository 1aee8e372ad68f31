package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sentry.SentryIndication;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.TpmException;
import com.sydalia.tpm.shared.TpmLogMsg;

/**This class implements methods to enable/disable handlers passed through a socket. it is a small 
 * abstraction layer that holds the methods to start/stop TpmListener
 *
 */
public class TpmListener {

	public void startListener(){
		
		// checking if FocalPoint is already running: 
		try {
			// A successful status round trip means another FocalPoint instance is already serving
			// the TP port.
			ClientRequestor cr = new ClientRequestor("tp-fp-status", SiteConfigParms.getLocalBindAddress(), (new PortsData()).getProductPort("TP"));
			ClientData cd = new ClientData(null, null);
			cr.sendAndReceive(cd);
			
			//already running 
			FpLogger.getLogger().info("3900003" , null, null);
			// Exit code 0 is used even though this instance never started.
			System.exit(0);
			
		
		// not running
		} catch (PssInternalException e) {
		}
		

		// not running: start regular FocalPoint with all handlers 
		try{
       	 	PreciseServer server = new PreciseServer("TP");
       	 	server.startListeners();
		} catch (Exception e){
			FpLogger.getLogger().severe("3900004" , null, null,e);
			// This exits with 0 even on failure, so the exit code does not tell a failure apart
			// from a normal stop.
			System.exit(0);	// stop FP in case of any problem to start FP and its handlers
		}
		
		try {
			//register with sentry, using pstp_focal for stuck recovery
			SentryIndication indicationFile = new SentryIndication("tpm", "TP", "FP");
			// The sentry indication is created only after the listeners are up, and CheckDiskSpace
			// removes it when disk space runs out.
			indicationFile.useStuckRecovery("pstp_focal");
			indicationFile.stopOnFault(false);
			indicationFile.sendSentryIndication(true);
			indicationFile.create();
    	}
		catch (Exception e) {
			FpLogger.getLogger().severe("3900005" , null, null,e);
		}
	}

	public void stopListener() throws PssInternalException{
		// stop all handlers and FocalPoint
		try{
			PreciseServer server = new PreciseServer("TP");
			// This attaches to the server already running for TP rather than starting a new one.
			server.attach();
       	 	server.stopListeners();
		} catch (Exception e){
			throw new TpmException(new TpmLogMsg("3900014"),e);
		}
	}
}
