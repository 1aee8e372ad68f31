/*
 * Collects predefined downtime queries into one query builder and runs them as a single batch,
 * then checks the XML answer for errors. Callers add any number of actions with addAction and then
 * call invoke. When nothing was added, invoke returns without running anything.
 */
package com.sydalia.infra.downtime;

import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class DtDbActions {
    private InfraQueriesBuilder m_query;
    /**
     * Set by addAction, so that invoke skips the round trip when the batch is empty.
     */
    private boolean             m_hasAction;


    //------------------------ constructor ------------------------//
    public  DtDbActions() throws PssInternalException {
        m_query = new InfraQueriesBuilder(I3DbQuery.getPoolName(), true);
        m_hasAction = false;
    }

    //------------------------ function addAction ------------------------//
    public void addAction(String queryName, Parameters parameters) throws PssInternalException {
        m_hasAction = true;
        // Every action uses the "downtime" group and the same in_downtime.xml definition. Only the
        // query name and the parameters differ.
        m_query.addPredefinedInfra(
            "downtime", queryName, null, null, "in_downtime.xml", null, parameters.getJre14Parameters(), null);
    }

    //------------------------ function invoke ------------------------//
    public void invoke() throws PssInternalException {

        Document doc;

        if (!m_hasAction) {
            return;
        }

        try {
            // Runs the batch in this process when already inside the focal side, and otherwise
            // sends it there. Either way an answer document comes back.
            if (CommunicationForI3FP.inI3FP) {
                doc = m_query.runRequestInFocal();
            } else {
                doc = m_query.sendRequestToFocal();
            }
        } catch (RetrieverException e) {
            // Retriever failures are rewrapped, so callers only handle PssInternalException.
            throw new InfraException(e, "error running query builder");
        }

        Element result = doc.getRootElement();

        checkAnswer(result);
    }

    //---------------- method checkAnswer ----------------//
    private static void checkAnswer(Element answer) throws PssInternalException {
        try {
            // The root is checked before any rowset, so a top-level error is reported even when
            // there are no rowsets.
            XmlAnswer.checkNoError(answer);

            List<?> rowsets = answer.getChildren("rowset");
            if (rowsets == null) {
                return;
            }

            Iterator<?> iterator = rowsets.iterator();
            while (iterator.hasNext()) {
                Element rowset = (Element) iterator.next();
                XmlAnswer.checkNoError(rowset);
            }
        } catch (Exception e) {
            String errorMsg = "Error in Xml answer for db query";
            throw new InfraException(e, errorMsg);
        }
    }
}
