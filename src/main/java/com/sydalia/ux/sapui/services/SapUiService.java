/*
 * Exposes server methods to Flex clients over two AMF channels through Spring BlazeDS remoting.
 * One method returns the BI instance list from the fetcher, and one builds a launch URL from an
 * XML reply sent back by a proxy. The others send a RemoteRequest to the given proxy and read one
 * serialized Java object from the reply stream, cast it to a data model, and log the sizes of the
 * collections they expect. Each caught failure reaches the client as a ServiceInvocationException
 * that carries only the message text.
 */
package com.sydalia.ux.sapui.services;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.security.I3UsernamePasswordEncryptFetcher;
import com.sydalia.nuf.services.ServiceInvocationException;
import com.sydalia.nuf.services.communication.RemoteRequest;
import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.ux.sapui.fetcher.SapBiInstancesFetcher;
import com.sydalia.ux.sapui.uxlogger.UxSapLogger;

import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_instance_details;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.springframework.flex.remoting.RemotingDestination;
import org.springframework.flex.remoting.RemotingInclude;
import org.springframework.stereotype.Service;

/**
 * The bean is registered under this name, and both secure and plain AMF channels are listed.
 */
@Service("sapuiService")
@RemotingDestination(channels = { "my-amf", "my-secure-amf" })
public class SapUiService {
    private static Logger logger = UxSapLogger.getLogger();

    @RemotingInclude
    public sapui_processchains__dataModel sendSapBiInstanceRequest(RemoteRequest req) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req.getPayload(),
		req.getCorrelationId()));

	sapui_processchains__dataModel dataModel = null;

	try {
	    ArrayList<sapui_processchains_instance_details> instanceDetailsList = SapBiInstancesFetcher
		    .getInstances();
	    dataModel = new sapui_processchains__dataModel();
	    dataModel.setInstance_details(instanceDetailsList);

	} catch (Exception e) {

	    throw new ServiceInvocationException(e.getMessage());
	}

	return dataModel;
    }
    
    
    @RemotingInclude
    public String getI3LaunchManeger(RemoteRequest req,String proxyId, String URL_prefix) {
    logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
	    .getPayload(), req.getCorrelationId()));
    Document response = null;
    String I3_Launch_URL = "";
    
    try {
	logger.fine("[getI3URL]: start I3CommunicationService ");
	response = I3CommunicationService.sendAndReciveXml(req.getPayload(), proxyId);
	logger.fine("[getI3URL]: start Parsing Response, stream:"
		+ new XMLOutputter().outputString(response.getDocument()));

	if (response.getRootElement().getChild("url") == null) {
	    throw new Exception(response.getRootElement().getChild("error").getChildText(
		    "text"));
	}

	String responseURL = response.getRootElement().getChildText("url");
	if ("".equals(responseURL)) {
	    throw new Exception("Error in Precise Focal Point , launch to Precise failed");
	}
	
	I3_Launch_URL = URL_prefix;
	
	I3_Launch_URL=I3_Launch_URL+responseURL;
	
	I3_Launch_URL = I3_Launch_URL+
	"&id1="+ 	I3UsernamePasswordEncryptFetcher.getEncryptUsername()+
	"&id2="+I3UsernamePasswordEncryptFetcher.getEncryptPassword();

	
	// the credential parameters are left out of the log
	logger.fine("[getI3URL]: URL: " + URL_prefix + responseURL);

	return I3_Launch_URL;

    } catch (Exception e) {
	// The stack trace is logged here because the exception sent to the client keeps only the
	// message.
	logger.log(Level.SEVERE, "1500100", e);
	throw new ServiceInvocationException(e.getMessage());
    }
    }

    @RemotingInclude
    public sapui_processchains__dataModel getRootCauseAnalysis(RemoteRequest req, String proxyId) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
		.getPayload(), req.getCorrelationId()));

	sapui_processchains__dataModel dataModel = null;
	
	try {
	    // The shared helper already wraps failures; this catch logs them at SEVERE and wraps them
	    // again. A reply object of another model type fails the cast and takes the same path.
	    dataModel = (sapui_processchains__dataModel) sendAndReciveStream(req, proxyId, "[getRootCauseAnalysis]");

	    if (dataModel.getRoot_cause_analysis() != null)
		logger.fine("getRoot_cause_analysis().size(): "
			+ dataModel.getRoot_cause_analysis().size());

	    return dataModel;
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "1500100", e);
	    throw new ServiceInvocationException(e.getMessage());
	}

    }

    @RemotingInclude
    public sapui_processchains__dataModel getProcessChainGroups(RemoteRequest req, String proxyId) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
		.getPayload(), req.getCorrelationId()));

	sapui_processchains__dataModel dataModel = null;
	try {
	    // The same stream pattern applies; only the group collection size is logged.
	    dataModel = (sapui_processchains__dataModel) sendAndReciveStream(req, proxyId, "[getProcessChainGroups]");

	    if (dataModel.getSap_groups() != null)
		logger.fine("getSap_groups().size(): " + dataModel.getSap_groups().size());

	    return dataModel;
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "1500100", e);
	    throw new ServiceInvocationException(e.getMessage());
	}
    }

    @RemotingInclude
    public sapui_processchains__dataModel getProcessLogManager(RemoteRequest req, String proxyId) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
		.getPayload(), req.getCorrelationId()));

	sapui_processchains__dataModel dataModel = null;
	try {
	    // Only the process log size is logged; a null collection is allowed.
	    dataModel = (sapui_processchains__dataModel) sendAndReciveStream(req, proxyId, "[getProcessLogManager]");

	    if (dataModel.getProcess_log() != null)
		logger.fine("getProcess_log().size(): " + dataModel.getProcess_log().size());

	    return dataModel;
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "1500100", e);
	    throw new ServiceInvocationException(e.getMessage());
	}
    }

    @RemotingInclude
    public sapui_processchains__dataModel sendProcessChainRequest(RemoteRequest req, String proxyId) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
		.getPayload(), req.getCorrelationId()));

	sapui_processchains__dataModel dataModel = null;
	try {
	    // Both the chain list and the execution collection are optional in the reply and are
	    // logged only when present.
	    dataModel = (sapui_processchains__dataModel) sendAndReciveStream(req, proxyId, "[sendProcessChainRequest]");

	    if (dataModel.getProcess_chains_list() != null)
		logger.fine("getProcess_chains_list().size(): "
			+ dataModel.getProcess_chains_list().size());

	    if (dataModel.getProcess_chains_executions() != null)
		logger.fine("getProcess_chains_executions().size(): "
			+ dataModel.getProcess_chains_executions().size());

	    return dataModel;
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "1500100", e);
	    throw new ServiceInvocationException(e.getMessage());
	}

    }

    @RemotingInclude
    public sapui_processchains__dataModel getProcessesForProcessChains(RemoteRequest req,
	    String proxyId) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
		.getPayload(), req.getCorrelationId()));

	sapui_processchains__dataModel dataModel = null;

	try {
	    // No collection is inspected, so the data model is returned as it was deserialized.
	    dataModel = (sapui_processchains__dataModel) sendAndReciveStream(req, proxyId, "[getProcessesForProcessChains]");

	    return dataModel;
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "1500100", e);
	    throw new ServiceInvocationException(e.getMessage());
	}
    }

    @RemotingInclude
    public IDataModel getDataModel(RemoteRequest req, String proxyId) {
	logger.fine(String.format("Begin. payload: [%s ]. correlationId: [%s ]", req
		.getPayload(), req.getCorrelationId()));

	try {
	    // Returns the deserialized object without casting to the concrete model, so any IDataModel
	    // the proxy sends is accepted.
	    return sendAndReciveStream(req, proxyId, "[getDataModel]");
	} catch (Exception e) {
    	 logger.log(Level.SEVERE, "1500100", e);
	    throw new ServiceInvocationException(e.getMessage());
	}
    }

    /*
     * send request to the proxy and read back the serialized data model
     */
    private IDataModel sendAndReciveStream(RemoteRequest req, String proxyId, String hint) {

	try {
	    logger.fine(hint + ": start I3CommunicationService ");
	    // The whole RemoteRequest, not just its payload, goes to the proxy named by proxyId; the
	    // stream object itself is what gets logged, not its content.
	    InputStream stream = I3CommunicationService.sendAndRecive(req, proxyId);

	    logger.fine(hint + ": start Parsing Response, stream:" + stream);

	    ObjectInputStream objectInputStream = new ObjectInputStream(stream);
	    // The filter must be set before readObject. It accepts classes from the nuf and
	    // com.sydalia packages and their subpackages, plus java.lang, java.util, java.math and
	    // java.sql. The final "!*" rejects every other class, which makes readObject throw.
	    objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("nuf.**;com.sydalia.**;java.lang.**;java.util.**;java.math.**;java.sql.**;!*"));
	    Object obj = objectInputStream.readObject();
	    logger.fine(hint + ": obj: " + obj);
	    // Exactly one object is read, and the stream is not closed here.
	    return (IDataModel) obj;

	} catch (Exception e) {
	    // Any read, filter or cast failure becomes a ServiceInvocationException with only its
	    // message, which each public caller logs and wraps once more.
	    throw new ServiceInvocationException(e.getMessage());
	}

    }

    @RemotingInclude
    public String hello() {
	// Returns a constant string without contacting any proxy or using the request context.
	logger.fine("[hello]");

	return "Hello: spring+blazeds";
    }

}
