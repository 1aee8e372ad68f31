/*
 * Runs every request of one parsed requests block against the retriever and writes their combined
 * rowsets output. The constructor wraps each parsed request in a per-request processor. process
 * checks permissions and lets each request add its queries to a shared map of query builders. It
 * then runs each builder once and links its result document to the indices of the requests that
 * used it. postProcess checks those documents for error codes and hands the rowsets to the
 * matching requests, postReply forwards to every request, and putXmlOutput writes one rowsets
 * element. The index lists in queryBuilderRequests link these calls, so process must run before
 * postProcess.
 */
package com.sydalia.db.query;

import com.sydalia.db.roles.RolesManager;
import com.sydalia.db.roles.UserRequestPermission;
import com.sydalia.db.shared.Constants;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestsParser;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * QueryRequestsProcessor is responsible for processing DB requests, that is,
 * implementing functions such as get data from PW and etc.
 * This class is the representation of a the db xml file block between <db>
 * and </db> tags (all requests in one DB connection).
 *
 * It uses the QueryRequestProcessor class (of each request)
 */
final class QueryRequestsProcessor {
    /**
     * Keyed by the request ids from the parser's requests table, each mapped to the processor
     * built for that request.
     */
    private final Hashtable /* QueryRequestProcessor */ allRequests = new Hashtable();
    private final RequestsParser requestsParser;
    /**
     * Maps each builder returned by a request processor to the positions of its requests in the
     * allRequests value list. process replaces each builder key with the document that builder
     * returned, so postProcess reads the keys as documents.
     */
    private HashMap /* QueriesBuilder or result Document -> ArrayList<Integer> */ queryBuilderRequests = new HashMap();
    /**
     * Written by putXmlOutput; stays the no-error element unless isErrorDetected replaces it with
     * an internal-error element.
     */
    private Element errorElement = XMLErrorElement.NO_ERROR.toElement();
    private boolean errorDetected = false;
    private DBQueryReqHandler reqHandler;

    private Logger log;

    /**
     * Builds one QueryRequestProcessor per entry of the parser's requests table, all sharing this
     * handler; no query runs here.
     */
    public QueryRequestsProcessor(DBQueryReqHandler reqHandler, RequestsParser newRequest) {
        this.requestsParser = newRequest;
        this.log = reqHandler.getLogger();
        this.reqHandler = reqHandler;
        Hashtable requestsTable = newRequest.getRequestsTable();
        ArrayList requestIdsList = new ArrayList(requestsTable.keySet());
        for (int i = 0; i < requestIdsList.size(); i++){
            RequestParser requestsParser = (RequestParser)requestsTable.get(requestIdsList.get(i));
            QueryRequestProcessor requestProcessor =
                new QueryRequestProcessor(reqHandler, requestsParser);
            allRequests.put(requestIdsList.get(i), requestProcessor);
        }

    }

    public RequestsParser getRequest(){
        return requestsParser;
    }

    public boolean getErrorDetected() {
        return errorDetected;
    }

    public Iterator GetAllRequests() {
        return allRequests.values().iterator();
    }

    public XMLErrorElement process() {
        log.fine("Starting requests processing");

        // Positions in this list are stored as request indices. postProcess rebuilds the same list
        // from allRequests, which keeps its order because the table is not changed between the
        // calls.
        ArrayList requestsList = new ArrayList(allRequests.values());
        // Check how many "<request>" elements found in the "<requests>" block.
        // If there is only one "<request>" element then runQueriesInSingleConnection=true, otherwise false.
        boolean runQueriesInSingleConnection = true;
        if (requestsList.size() > 1 ) {
            runQueriesInSingleConnection = false;
        }
        HashMap allQueryBuildersHash = new HashMap();
        String userId = getRequest().getUserId();
        for (int i = 0; i < requestsList.size(); i++){
            QueryRequestProcessor requestProcessor = (QueryRequestProcessor)requestsList.get(i);
            Element requestElement = requestProcessor.getRequestParser().getRequestElement();
            // Only requests with a db-request-id attribute are checked against the roles manager;
            // the first unauthorized one stops processing and its permission error is returned.
            String requestId = requestElement.getAttributeValue ("db-request-id");
            if (requestId != null) {
                RolesManager rolesManager = RolesManager.getInstance();
                UserRequestPermission userPermission = rolesManager.checkPermission(userId, requestElement);
                if (userPermission.getPermission() == UserRequestPermission.UNAUTHORIZED){
                    return userPermission.getXMLErrorElement();
                }
            }
            QueriesBuilder tempQB = null;
            try {
                // Each request registers its queries in allQueryBuildersHash and returns the
                // builder it used, so several requests can share one builder and one retriever
                // call.
                tempQB = requestProcessor.process(allQueryBuildersHash, runQueriesInSingleConnection);
            } catch (QueryNotFound qe) {
          		log.severe("5500809", null, null, qe);
                return new XMLErrorElement(155, "Cannot find appropriate query.");
            } catch (ConnectionPoolException cpe) {
          		log.severe("5500809", null, cpe.getLogAdditionalParameters(), cpe);
                return new XMLErrorElement(Constants.ERR_INTERNAL_ERROR, cpe);
            }
            ArrayList queryBuilderRequestsList;
            // Example: if the requests at positions 0 and 2 return the same builder, that builder
            // ends up mapped to [0, 2].
            if (queryBuilderRequests.containsKey(tempQB)){
                queryBuilderRequestsList = (ArrayList)queryBuilderRequests.get(tempQB);
            } else {
                queryBuilderRequestsList = new ArrayList();
            }
            queryBuilderRequestsList.add(new Integer(i));
            queryBuilderRequests.put(tempQB, queryBuilderRequestsList);
        }
        Document resultDoc = null;

        log.fine("About to call Shared Rertiever.");
        // Each distinct builder runs once; the first retriever failure returns an internal error
        // and leaves the remaining builders unrun.
        Object[] allQB = allQueryBuildersHash.values().toArray();
        for( int i=0; i<allQB.length; i++){
            QueriesBuilder qb = (QueriesBuilder)allQB[i];
            ArrayList queryBuilderRequestsList = (ArrayList)queryBuilderRequests.get(qb);
            // The builder key is dropped and its index list is stored again under the result
            // document, so postProcess finds the same indices by document.
            queryBuilderRequests.remove(qb);
            long before = System.currentTimeMillis();
            try {
                resultDoc = qb.runRequestInFocal();
            }
            catch (RetrieverException re) {
          		log.severe("5500809", null, re.getLogAdditionalParameters(), re);
                return new XMLErrorElement(Constants.ERR_INTERNAL_ERROR, re);
            }
            long after = System.currentTimeMillis();
            // Adds this call's wall-clock time to the running PWRequestDuration metric, e.g. a
            // stored 120 ms plus a 30 ms call gives 150 ms.
            long duration = StatsBreakdown.getMetricVal("PWRequestDuration");
            duration += after - before;
            StatsBreakdown.setMetricVal("PWRequestDuration", duration);
            queryBuilderRequests.put(resultDoc, queryBuilderRequestsList);
            if( log.isLoggerLevelEnabled(Level.FINE) ) {
            	log.fine("QueriesBuilder.toDocument():\n" + XMLUtils.getFormattedDocString(qb.toDocument()));
                log.fine("Got answer from PW/Instance, resultDoc=\n" + XMLUtils.getFormattedDocString(resultDoc));
                log.fine("Done!");
            }
        }
        // Null means success; every failure above returns an error element instead.
        return null;
    }

    /**
     * Checks each result document at its rowsets root and then at each rowset. Only when neither
     * check reports an error are the rowsets passed to every request indexed under that document.
     */
    public void postProcess (){
        Iterator itr = queryBuilderRequests.keySet().iterator();
        Document resultDoc = null;
        while(itr.hasNext()){
            resultDoc = (Document)itr.next();
            log.fine("Post processing returned document");
            ArrayList requestsList = new ArrayList(allRequests.values());
            Element pwRowsetsElement = XMLUtils.checkRootElement(resultDoc, "rowsets");
            // Stays set once any result document reports an error, so after the loop it reflects
            // all documents checked.
            errorDetected = isErrorDetected(pwRowsetsElement) || errorDetected;

            // Once errorDetected is set, this and every later document skip both the rowset checks
            // and the hand-off to requests.
            if (!errorDetected) {
                // check rowsets for errors
                List rowSets = pwRowsetsElement.getChildren ("rowset");
                Iterator rowSetIt = rowSets.iterator ();
                while (rowSetIt.hasNext ()) 
                {
                    // The first failing rowset is enough, since the flag alone blocks the
                    // hand-off.
                    if (isErrorDetected ( (Element) rowSetIt.next ())) {
                        errorDetected = true;
                        break;
                    }
                }

                if (!errorDetected) {
                    ArrayList resultDocRequestsList = (ArrayList)queryBuilderRequests.get(resultDoc);
                    Iterator requestsItr = resultDocRequestsList.iterator();
                    while(requestsItr.hasNext()){
                        int requestIndex = ((Integer)requestsItr.next()).intValue();
                        QueryRequestProcessor requestProcessor = (QueryRequestProcessor)requestsList.get(requestIndex);
                        requestProcessor.postProcess(pwRowsetsElement);
                    }
                }
            }
        }
    }

    public void postReply() {
        ArrayList requestsList = new ArrayList(allRequests.values());
        for (int i = 0; i < requestsList.size(); i++) {
            QueryRequestProcessor requestProcessor =
                (QueryRequestProcessor)requestsList.get(i);
            requestProcessor.postReply();
        }
    }

    /**
     * Always writes one rowsets element. Request output goes inside it only when no error was
     * detected, followed by errorElement. Returns null on success, or an internal error if writing
     * fails.
     */
    public XMLErrorElement putXmlOutput(PrintStream xmlOutputPrintStream){
        try {
            XMLUtils.outputXmlStreamStartElement(xmlOutputPrintStream, "rowsets");
            if (!errorDetected) {
                ArrayList requestsList = new ArrayList(allRequests.values());
                for (int i = 0; i < requestsList.size(); i++) {
                    QueryRequestProcessor requestProcessor =
                        (QueryRequestProcessor)requestsList.get(i);
                    requestProcessor.putXmlOutput(xmlOutputPrintStream);
                }
            }
            XMLUtils.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
            XMLUtils.outputXmlStreamEndElement(xmlOutputPrintStream, "rowsets");
        } catch (IOException ioe) {
            log.warning("5500801", null, new Object[] { "" }, ioe);
            return new XMLErrorElement(Constants.ERR_INTERNAL_ERROR, ioe);
        }
        return null;
    }

    /**
     * Reads the error code held under the given element. Any code other than success is logged
     * with its descriptions and replaces errorElement with an internal-error element shifted by
     * the handler's error code offset.
     */
    private boolean isErrorDetected(Element errorParentElement) {
        XMLErrorElement error = new XMLErrorElement(errorParentElement);
        int pwErrorCode = error.errorCode();

        if(pwErrorCode != Constants.ERR_SUCCESS) {
            log.severe("5500809",
                "Shared Retriever Internal Error: failed to execute database query.",
                null,
                new Object[] {new Integer(pwErrorCode), error.description(), error.extCode(), error.extDescription()});
            errorElement =
                new XMLErrorElement (Constants.ERR_INTERNAL_ERROR,
                "Shared Retriever internal error - " + pwErrorCode).toElement(reqHandler.getErrorCodeOffset());
            return true;
        }
        return false;
    }

}
