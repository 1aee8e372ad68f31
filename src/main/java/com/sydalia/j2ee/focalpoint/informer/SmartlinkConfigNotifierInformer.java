/*
 * Handles the smartlink informer callback by reading an env id from the request's free parameters
 * and starting a background notifier thread for that env. The reply is written as soon as the
 * thread is started, so the informer does not wait for the collectors. A missing env id is only
 * logged, and the reply is still a success.
 */
package com.sydalia.j2ee.focalpoint.informer;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.smartlink.SmartlinkCollectorNotifierThread;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Handler for smartlink informer callback.
 */
public class SmartlinkConfigNotifierInformer extends AbstractInformerEventHandler {

	public SmartlinkConfigNotifierInformer()
			throws PssInternalException {
		super();
	}

	@Override
	public void serverClassFunction(ServerClassDataInterface data)
			throws Exception {
		Document requestDoc;

		// Expects a non-null request, because data is dereferenced here directly, unlike in
		// writeSuccess.
		requestDoc = data.getXml();

		Element requestRoot = requestDoc.getRootElement();
		String envId = getEnvIdFromRequest(requestRoot);
		
		FpLogger.getLogger().fine("-1", "TimeSliceConfigChangeHandler: parameters envId: " + envId, null);
		
		// The notifier runs on its own thread, so a slow notification never holds up the reply
		// below.
		if(envId != null){
			SmartlinkCollectorNotifierThread smtCollectorNotifierThread = new SmartlinkCollectorNotifierThread(null, envId);
			Thread t = new Thread(smtCollectorNotifierThread);
			t.start();
		}
		else
		{
			FpLogger.getLogger().warning("-1", "SmartlinkConfigChange Informer event sent null env ID", null);
		}
		
		FpLogger.getLogger().fine("-1", "Completed handling Smartlink informer event for env ID: " + envId, null);
		writeSuccess(data);
	}
	
	/**
	 * extracts env Id from informer callback message
	 * 
	 * @param requestRoot root element of the informer request
	 * @return the env Id from the free parameters
	 * @throws PssInternalException if the request cannot be parsed
	 */
	protected String getEnvIdFromRequest(final Element requestRoot) throws PssInternalException {
		// Holds the env id despite its name; it stays null when the free parameters have no id
		// child.
		String instanceId = null;
		try
		{
			// A missing free-parameters element makes the next call throw, and that is rethrown as
			// a PssInternalException with code 7020063.
			Element freeParamsElement = requestRoot.getChild(FREE_PARAMS_TAG);
			instanceId = freeParamsElement.getChildText(ID_TAG);
		}
		catch(Throwable t){
			String errMsg = "7020063";
			FpLogger.getLogger().severe(errMsg, t);
			throw new PssInternalException(errMsg, t);
		}
		return instanceId;
	}

}
