/*
 * Receives find requests from the server channel and passes each one to a new FindInTree with a
 * second query chosen from the referral entity. Only requests whose method is "tree" are handled.
 * find-by-text and find-by-hash entities map to an "ancestors" query, and launch-and-find entities
 * map to an "entry-points-and-ancestors" query. An "-all-instances" form selects the all-instances
 * variant. Every FindInTree gets the whole document, the last handled request decides the reply,
 * and the reply stays null when nothing matches or processing fails.
 */
package com.sydalia.j2ee.focalpoint.request;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class FindRequestHandler implements ServerClassInterface  {
	
	private static final String LAUNCH_AND_FIND_ALL_INSTANCES = "launch-and-find-all-instances";
	private static final String LAUNCH_AND_FIND = "launch-and-find";
	private static final String FIND_TEXT = "find-by-text";
	private static final String FIND_HASH = "find-by-hash";
	public static final String TREE = "tree"; //all requests ask for only tree response
	
	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception{
		Document requestDoc = data.getXml();
		Document response = null;
		try {
			response = processRequest(requestDoc);
		} catch (Throwable t) {
			// Any failure leaves response null, and that null is still handed to putXml.
			FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[] {requestDoc.toString()}, t);
		}
		data.putXml(response);
	}

	@SuppressWarnings("unchecked")
	public Document processRequest(Document requestDoc) throws PssInternalException {
		Document response = null;
		Element requestRootElement = requestDoc.getRootElement();
		List<Element> referralElementList = requestRootElement.getChildren("request");
		for (Element requestElement : referralElementList) {
			Element referralElement = requestElement.getChild("referral");
			String method = referralElement.getChild("method").getText();
			String entity = referralElement.getChild("entity").getText();
			Element paramsElement = referralElement.getChild("parameters");
			try {
			// startsWith also accepts suffixed entities such as "find-by-text-all-instances".
			// endsWith then chooses the all-instances ancestors query.
			if(( entity.startsWith(FIND_TEXT) || entity.startsWith(FIND_HASH))  && TREE.equals(method)){
				// Each request gets a new instance, so selectedNode from one search does not carry
				// into the next.
				FindInTree findInTree = new FindInTree();
				if (entity.endsWith("-all-instances")) 
					findInTree.setSecondEntityQuery("ancestors-all-instances");
				else
					findInTree.setSecondEntityQuery("ancestors");
				response = findInTree.processRequest(requestDoc);
			}else if (LAUNCH_AND_FIND_ALL_INSTANCES.equals(entity) && TREE.equals(method)){
				FindInTree findInTree = new FindInTree();
				findInTree.setSecondEntityQuery("entry-points-and-ancestors-all-instances");
				response = findInTree.processRequest(requestDoc);
			}else if (LAUNCH_AND_FIND.equals(entity) && TREE.equals(method)){
				FindInTree findInTree = new FindInTree();
				findInTree.setSecondEntityQuery("entry-points-and-ancestors");
				response = findInTree.processRequest(requestDoc);
			}
			}catch (Throwable t) {
				// A failure on one request is logged and the loop continues with the next one,
				// leaving response as it was.
				FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[] {requestDoc.toString()}, t);
			}
		}
		return response;
	}

}
