/*
 * Routes tree find requests to FindInTree, choosing from the referral entity which second query it
 * runs. serverClassFunction reads the XML from the call data, passes it to processRequest and
 * writes the result back. processRequest walks every request element. When the method is "tree",
 * find-by-text or find-by-hash entities map to an ancestors query, and launch-and-find entities
 * map to an entry-points-and-ancestors query. Each FindInTree receives the whole document rather
 * than the single request element.
 */
package com.sydalia.tpm.request;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.shared.FpLogger;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class FindRequestHandler implements ServerClassInterface {

    private static final String LAUNCH_AND_FIND_ALL_INSTANCES = "launch-and-find-all-instances";
    private static final String LAUNCH_AND_FIND = "launch-and-find";
    private static final String FIND_TEXT = "find-by-text";
    private static final String FIND_HASH = "find-by-hash";

    public static final String TREE = "tree";

    public void serverClassFunction(ServerClassDataInterface data) throws Exception {

        Document requestDoc = data.getXml();
        Document response = null;

        try {
            response = processRequest(requestDoc);
        } catch (Throwable t) {
            FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[]{requestDoc.toString()}, t);
        }
        data.putXml(response);
    }

    public Document processRequest(Document requestDoc) throws PssInternalException {

        Document response = null;
        Element requestRootElement = requestDoc.getRootElement();
        List<Element> referralElementList = requestRootElement.getChildren("request");
        // Each handled request overwrites response, so only the last one's result is returned;
        // with no match the result is null.
        for(Element requestElement : referralElementList) {
            Element referralElement = requestElement.getChild("referral");
            String method = referralElement.getChild("method").getText();
            String entity = referralElement.getChild("entity").getText();
            referralElement.getChild("parameters");
            try {
                // startsWith also accepts suffixed names, e.g. "find-by-hash-all-instances", which
                // the endsWith check sends to the all-instances query.
                if((entity.startsWith(FindRequestHandler.FIND_TEXT) || entity.startsWith(FIND_HASH)) && TREE.equals(method)) {
                    FindInTree findInTree = new FindInTree();
                    if (entity.endsWith("-all-instances")) {
                        findInTree.setSecondEntityQuery("ancestors-all-instances");
                    } else {
                        findInTree.setSecondEntityQuery("ancestors");
                    }
                    response = findInTree.processRequest(requestDoc);
                } else if(LAUNCH_AND_FIND_ALL_INSTANCES.equals(entity) && TREE.equals(method)) {
                    FindInTree findInTree = new FindInTree();
                    // This name does not start with "ancestors", so FindInTree treats it as an
                    // entry-points request and adds a CALLER_CONTEXT predicate.
                    findInTree.setSecondEntityQuery("entry-points-and-ancestors-all-instances");
                    response = findInTree.processRequest(requestDoc);
                } else if(LAUNCH_AND_FIND.equals(entity) && TREE.equals(method)) {
                    FindInTree findInTree = new FindInTree();
                    findInTree.setSecondEntityQuery("entry-points-and-ancestors");
                    response = findInTree.processRequest(requestDoc);
                }
            } catch (Throwable t) {
                FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[]{requestDoc.toString()}, t);
            }
        }
        return response;
    }
}
