/*
 * Exposes remoting operations to Flex clients over the AMF channels named on the class. The remote
 * operations replace the ~!USER_ID~! token in the client's payload with the authenticated user's
 * id, forward it to a proxy through I3CommunicationService, and return either a deserialized data
 * model or a model carrying error metadata. Deserialization accepts only class names whose package
 * prefix is listed in ALLOWED_RESPONSE_PACKAGES. Failures reach the client as
 * ServiceInvocationException holding only the original message. The user id is read from the Acegi
 * security context of the calling thread.
 */
package com.sydalia.ux.tpm.services;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.nuf.security.I3UsernamePasswordEncryptFetcher;
import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.ServiceInvocationException;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.ux.tpm.fetcher.NodesFetcher;
import com.sydalia.ux.tpm.uxlogger.UxTpmDashboardLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_nodes;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_defaultHealth;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.jdom.Document;
import org.jdom.Element;
import org.springframework.flex.remoting.RemotingDestination;
import org.springframework.flex.remoting.RemotingInclude;
import org.springframework.stereotype.Service;

/**
 * Dashboard remoting service
 *
 */
@Service("tpmService")
@RemotingDestination(channels = { "my-amf", "my-secure-amf" })
public class TPMService {

	private static Logger logger = UxTpmDashboardLogger.getLogger();

	// Prefixes are compared with startsWith, and the trailing dot matters: "nufx.Foo" does not
	// match "nuf.", while "nuf.tpm.Foo" does.
	private static final String[] ALLOWED_RESPONSE_PACKAGES = { "nuf.", "com.sydalia.", "java.lang.", "java.util.", "java.math.", "java.sql." };

	/**
	 * For testing
	 * 
	 * @return
	 */
	@RemotingInclude
	public String hello() {
		logger.fine("[hello]") ;
		return "Hello: " + "spring+blazeds";
	}

	/**
	 * Generic remoting invocation, can order generic data model by replacing
	 * the USER_ID token and using the right data model
	 * 
	 * 
	 * @param req
	 * @param proxyId
	 * @return
	 */
	@RemotingInclude
	public IDataModel getDataModel(RemoteRequest req, String proxyId) {
		logger.fine(String.format("Begin. payload: [%s ].", req.getPayload())) ;
		IDataModel dataModel = null;      
		try {
			// replaceFirst substitutes only the first token occurrence and mutates the caller's
			// request; a payload without the token is sent unchanged.
			String userId = getUserId(); // current user

			// fill in values dynamically
			req.setPayload(req.getPayload().replaceFirst("~!USER_ID~!",  userId));

			// send and receive via stream
			dataModel = sendAndReciveStream(req, proxyId, "[getDataModel]");
			return dataModel;
		} catch(Exception e) {
			// The full stack trace is kept only in this log; the client receives just the message
			// text.
			logger.log(Level.SEVERE, "1500100", e); // generic  error
			throw new ServiceInvocationException(e.getMessage());
		}
	}

	// Returns an otherwise empty dashboard model; callers tell the outcome by whether its
	// ModelMetaData carries an error code and description taken from the proxy's response/error
	// element.
	@RemotingInclude
	public IDataModel checkConfigPermission(RemoteRequest req, String proxyId) {
		logger.fine(String.format("Begin. payload: [%s ].", req.getPayload())) ;
		IDataModel dataModel = null;      
		try {
			dataModel = new tpm_dashboard__dataModel();
			String userId = getUserId(); // current user

			// fill in values dynamically
			req.setPayload(req.getPayload().replaceFirst("~!USER_ID~!",  userId));

			// send and receive via string
            Document document = I3CommunicationService.sendAndReciveXml(req.getPayload(), proxyId);
			// If the root has no "response" child, getChild returns null, and the resulting
			// NullPointerException is caught below and rethrown as ServiceInvocationException.
			Element error = document.getRootElement().getChild("response").getChild("error");

			if(error != null) {
				ModelMetaData modelMetaData = new ModelMetaData();
				modelMetaData.setErrorCode(error.getChildText("code"));
				modelMetaData.setErrorMessage(error.getChildText("description"));
				dataModel.setModelMetaData(modelMetaData);
			}

			return dataModel;

		} catch(Exception e) {
			logger.log(Level.SEVERE, "1500100", e); // generic  error
			throw new ServiceInvocationException(e.getMessage());
		}
	}
	
	/**
	 * Get all nodes available to the current user
	 * 
	 * @return
	 */
	@RemotingInclude
	public tpm_dashboard__dataModel getNodes(RemoteRequest req) {
		logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req.getPayload(), req.getCorrelationId())) ;
		tpm_dashboard__dataModel dataModel = null;
		try {
			// The request payload is only logged; nodes depend solely on the current user.
			// Exceptions here, including the no-systems message, are not logged before rethrowing.
			ArrayList<tpm_dashboard_nodes> nodesList = NodesFetcher.getNodes(getUserId());
			dataModel = new tpm_dashboard__dataModel();
			dataModel.setNodes(nodesList);
			return dataModel;			
		} catch(Exception e) {
			throw new ServiceInvocationException(e.getMessage());
		}
	}

	// The correlation id picks the path: "mock-req" builds one locally generated entry, "noop-req"
	// returns null, and anything else fetches remotely and casts; a response of another model type
	// raises a ClassCastException that is not caught here.
	@RemotingInclude
	public tpm_dashboardConfig__dataModel actionDefaultHealthParameters(RemoteRequest req, String proxyId) {
		tpm_dashboardConfig__dataModel dataModel = null;      
		String correlationId = req.getCorrelationId();
		if("mock-req".equals(correlationId)) {
			dataModel = new tpm_dashboardConfig__dataModel();
			ArrayList<tpm_dashboardConfig_defaultHealth> healthList = new ArrayList<tpm_dashboardConfig_defaultHealth>();
			tpm_dashboardConfig_defaultHealth defaultHealth = new tpm_dashboardConfig_defaultHealth();
			// Each of the four random values lies in the range 0 inclusive to 100 exclusive.
			defaultHealth.setHealthIndicatorsSla(Math.random() * 100);
			defaultHealth.setHealthIndicatorsWebErrors(Math.random() * 100);
			defaultHealth.setApplicationHealthGood(Math.random() * 100);
			defaultHealth.setApplicationHealthAtRisk(Math.random() * 100);
			defaultHealth.setApplicationGroupHealthByWorstInGroup(false);
			healthList.add(defaultHealth);
			dataModel.setDefaultHealth(healthList);
		}else if("noop-req".equals(correlationId)) { // we do nothing
		} else { // fetch the data model remotely
			dataModel = (tpm_dashboardConfig__dataModel) getDataModel(req, proxyId);
		}
		return dataModel;  
	}
	
	/**
	 * Sends the request via I3CommunicationService and reads a serialized
	 * data model from the response stream
	 * 
	 * @param req
	 * @param proxyId
	 * @param hint
	 * @return
	 */
	private IDataModel sendAndReciveStream(RemoteRequest req, String proxyId, String hint) {
		try {
			logger.fine(hint + ": start I3CommunicationService ");  
			InputStream stream  = I3CommunicationService.sendAndRecive(req, proxyId);
			logger.fine(hint + ": start Parsing Response, stream:" + stream);
			// resolveClass runs for every class descriptor read from the stream, so nested field
			// and element types are checked before any class is loaded, not just the top-level
			// object.
			ObjectInputStream os = new ObjectInputStream(stream) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isAllowedResponseClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in response");
					}
					return super.resolveClass(desc);
				}
			};
			Object obj = os.readObject();
			logger.fine(hint + ": obj: " + obj);
			IDataModel dataModel = (IDataModel) obj;
			return dataModel;
		} catch (Exception e) { 
			// A rejected class surfaces as InvalidClassException and, like any other failure,
			// reaches the caller as ServiceInvocationException.
			throw new ServiceInvocationException(e.getMessage());
		}
	}

	// Example: "[[Lnuf.x.Foo;" loses both brackets, then the L and the semicolon, leaving
	// "nuf.x.Foo", which matches "nuf."; a plain name such as "java.util.ArrayList" is checked
	// directly.
	private static boolean isAllowedResponseClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		// A single character left after stripping brackets is a primitive type code, as in "[I"
		// for int[], and is accepted without a package check.
		if (array && n.length() == 1) {
			return true; // primitive array
		}
		if (array && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		for (String prefix : ALLOWED_RESPONSE_PACKAGES) {
			if (n.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private String getUserId() {
		// With no authentication, or with a principal that is not a User, this throws; every
		// caller runs it inside a try block that turns this into ServiceInvocationException.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		User user = (User)authentication.getPrincipal();

		return user.getUserId();
	}
	
	/**
	 * 	Builds the I3 launch URL for the given launch id.
 	 *	id1 and id2 contain the encrypted
	 *  	username/password.
	 *	
	 * @return
	 */
	@RemotingInclude
	public String getEncryptedUserPassStrForLaunch(String uniqueId, String envId) {		
		// The URL is relative, and uniqueId and envId are appended as given, with the encrypted
		// username and password placed in id1 and id2.
		String I3_Launch_URL = "/i3/launch.htm?u=1&sl=1&launchId=" + uniqueId;
		I3_Launch_URL = I3_Launch_URL + "&id1=" + I3UsernamePasswordEncryptFetcher.getEncryptUsername() + "&id2=" + I3UsernamePasswordEncryptFetcher.getEncryptPassword() + "&envid=" + envId + "&e=1";

		return I3_Launch_URL;
	}	
}
