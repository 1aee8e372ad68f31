/*
 * Dispatches tuner requests. The constructor registers the plan-tree, plan-tree-expand, what-if
 * and recommend handlers in a static list. executeLogic finds the request/tuner element of the
 * input XML and passes it to every registered handler whose type matches the element's type
 * attribute. Each matching handler reads the request, then runs its logic against the full
 * document, and a handler whose state is ok_and_stop ends the dispatch. Failures are logged with
 * type-specific details and rethrown.
 */
package com.sydalia.db2.tuner;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db2.fp.FpRequestHandler;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.db2.tuner.util.tunerRequest.InputRequest;
import com.sydalia.db2.tuner.util.tunerRequest.PlanTreeExpandRequest;
import com.sydalia.db2.tuner.util.tunerRequest.PlanTreeRequest;
import com.sydalia.db2.tuner.util.tunerRequest.RecommendRequest;
import com.sydalia.db2.tuner.whatif.WhatIfRequestHandler;

import java.io.OutputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class TunerRequestHandler extends FpRequestHandler {

    private static String UD_TUNER = "ud-tuner-explain";
    /**
     * Static, so all instances share it; each constructor call appends four more handlers, so
     * after two constructions every type appears twice.
     */
    private static ArrayList<InputRequest> requestsArray = new ArrayList();
    private static String ELEMENT_TYPE = "type";
    private static final String OK_AND_STOP = "ok_and_stop";
    private static String TUNER = "tuner";
    private static String REQUEST = "request";
    public String m_requestType;
    public int m_clusterID;

    public TunerRequestHandler() throws Exception {
        super(UD_TUNER);

        // add explain xml plan handlers//
        PlanTreeRequest planTreeRequest = new PlanTreeRequest();
        PlanTreeExpandRequest planTreeExpandRequest = new PlanTreeExpandRequest();
        addRequest(planTreeRequest);
        addRequest(planTreeExpandRequest);



        // add what if new virtual index handlers//
        WhatIfRequestHandler whatIfReqHandler = new WhatIfRequestHandler();
        addRequest(whatIfReqHandler);




        // add recommend advisors handlers//
        RecommendRequest recommendRequest = new RecommendRequest();
        addRequest(recommendRequest);

    }

    public static void addRequest(InputRequest request) {
        requestsArray.add(request);
    }

    private void parseTunerElement(Document inXml, Element tunerElement, OutputStream outXML) throws Exception {
        m_requestType = tunerElement.getAttributeValue(ELEMENT_TYPE);

        // The list is scanned in registration order; a match that does not end in ok_and_stop lets
        // later handlers of the same type run too.
        for (int i = 0; i < requestsArray.size(); i++) {
            // When the type attribute is missing, m_requestType is null, equals returns false for
            // every handler, and nothing runs.
            if (requestsArray.get(i).getType().equals(m_requestType)) {
                requestsArray.get(i).readRequest(tunerElement, outXML);
                requestsArray.get(i).doLogic(inXml, tunerElement, outXML);
                // getState is read after doLogic, so the handler's own logic decides whether
                // dispatch stops.
                if (requestsArray.get(i).getState().equals(OK_AND_STOP)) {
                    return;
                }

            }


        }

    }

    protected void executeLogic(Document inXml, OutputStream outXML) throws Exception {

        //Get XML Root Element
        Element root = inXml.getRootElement();

        Element requestElement = null;
        Element tunerElement = null;


        //Find tuner element under request
        requestElement = root.getChild(REQUEST);

        // A document without a request child is ignored, with no output and no error.
        if (requestElement != null) {
            try {
                // If request has no tuner child, tunerElement is null and getAttributeValue throws
                // NullPointerException, which the generic catch logs and rethrows.
                tunerElement = requestElement.getChild(TUNER);
                //Checking type attribute of tuner element
                parseTunerElement(inXml, tunerElement, outXML);

            } catch (ExplainException ee) {
                // ExplainException and DBLayerException are caught before Exception so that each
                // logs its own diagnostic fields; all three catches rethrow the same exception.
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, ee.getDebugMessage() + ". " + ee.getMessage());
                throw ee;
            }
            catch (DBLayerException ee ) {


                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, ee.getStatementText() + "\n" + ee.getErrorCode() + "\n" + ee.getSQLState() + "\n" + ee.getMessage() + "\n" + ee.getBindVariables());
                throw ee;



            }
            catch (Exception e) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e.getMessage() + "\n" + e.getCause());                 
                throw e;
            }
        }

    } 
}
