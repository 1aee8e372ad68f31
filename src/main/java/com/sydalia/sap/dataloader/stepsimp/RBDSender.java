package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.dataloader.DataLoaderConstants;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The class is responsible to send RBD message to PU.
 */
public class RBDSender {

	protected Document rbdXML;
	protected Element insIdElem;
	protected Element mtrIdElem;
	protected InstanceConf instanceConf = null;
	
	/**
	 * The method load the RDB xml file into jdom DOM.
	 * The xml is later used to send messages to the PU. 
	 * @param rbdXmlFilePath Full path of the RBD xml file.
	 * @throws ConfigurationException in case a xml parsing error or the xml file was not found. 
	 */
	public RBDSender(String rbdXmlFilePath, InstanceConf instanceConf) {
		
		this.instanceConf = instanceConf;
		
		// The file must exist up front; a missing file or any parse error becomes a
		// ConfigurationException.
		File rbdXmlFile = new File(rbdXmlFilePath);
		if(!rbdXmlFile.exists()){
			throw new ConfigurationException("Request-By-Demand XML File:"+rbdXmlFile.getAbsolutePath()+" was not found.");
		}
		
		try {
			SAXBuilder domBuilder = new SAXBuilder();
			// do not resolve external entities
			domBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			rbdXML = domBuilder.build(rbdXmlFile);
			// The XML must have a request element with instance-id and metric-id children; if
			// request is missing, the resulting NullPointerException is rethrown as a
			// ConfigurationException.
			insIdElem = rbdXML.getRootElement().getChild("request").getChild("instance-id");
			mtrIdElem = rbdXML.getRootElement().getChild("request").getChild("metric-id");
		} catch (Exception jdomex) {
			throw new ConfigurationException(jdomex);
		}
	}
	
	/**
	 * The method sends a RBD message for the demanded instance and metric to the PU,
	 * if the instance is configured for it.
	 * @param instanceID The instance id to be demanded. 
	 */
	public synchronized void sendRBD(long instanceID, long metricID) throws PssInternalException  {
		// Sends only when the instance's PF value equals DataLoaderConstants.TRUE_CHAR, ignoring
		// case.
		if(!doSendRBD(instanceID)) return;
		
		// The shared document is changed in place; the method being synchronized keeps concurrent
		// callers from interleaving the ids of different requests.
		insIdElem.setText(Long.toString(instanceID));
		mtrIdElem.setText(Long.toString(metricID));
		
		final Runnable messageSenderRunnable = new Runnable() {
			@Override
			public void run() {
				// Failures while looking up the port or sending are logged at FINE and never
				// passed back to the caller.
				int port=0;
				String localHost=null;
				try {
					
					PortsData ports = new PortsData();
					port = ports.getProductPort("PU");
			
					try {
						// If the bind address cannot be found, localHost stays null and the
						// request is still attempted.
						localHost = com.sydalia.shared.util.communication.SiteConfigParms.getLocalBindAddress();
					} catch (PssInternalException e) {
						Logger.trace(Logger.FINE, e, "Error while trying to retrieve localhost name");
					}
					
					ClientRequestor requestor = new ClientRequestor("pu-resample-by-demand",localHost,port);
					try {
						requestor.sendAndReceive(new ClientData(rbdXML));
					} catch (PssInternalException e) {
						Logger.trace(Logger.FINE, e, "Error while trying to send RBD message to localhost, port:"+port);
					}
				} catch (PssInternalException commex) {
					Logger.trace(Logger.FINE, commex, "Error while trying to send RBD message to localhost, port:"+port);
				}
			}
		};
		
		Thread messageSender = new Thread(messageSenderRunnable);
		messageSender.setName("RDB Sender");
		// run() executes the sender on the calling thread, so the send completes before sendRBD
		// returns; the Thread object only supplies a name that is never used.
		messageSender.run();
	}
	
	private boolean doSendRBD(long instanceID) {
		ReadOnlyRecord instanceRec = instanceConf.getRecord(instanceID);
		
		if(instanceRec == null){
			Logger.trace(Logger.SEVERE, "RBDSender::Cannot find record in instanceConf, instance key: " + instanceID);
			return false;
		}
		
		return instanceRec.getStringValue("PF").equalsIgnoreCase(DataLoaderConstants.TRUE_CHAR);
	}	
}
