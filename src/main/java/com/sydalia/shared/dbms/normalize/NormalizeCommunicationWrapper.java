/*
 * Client side of the normalization-ID request. `getIds` wraps the strings for a single table in a
 * `requests/request` document of type `pw-add-normalizations-values` and sends it with
 * `ClientRequestor`. It then turns the returned rows into a map from each string to its ID. Tag
 * names come from `CommunicationAddNormalizationsValues`, so both sides build and read the same
 * XML shape.
 */
package com.sydalia.shared.dbms.normalize;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/** This class gives service to handle normalization IDs'.
 */
public class NormalizeCommunicationWrapper
{
    /**
     * @param stringValues string values which reside in table. The IDs would be bring to match this values.
     * @param tableName table name. The IDs would be bring to this table.
     * @return the match between values and IDs.
     * @throws PssInternalException PssInternalException
     */
    public HashMap<String, Long> getIds(String[] stringValues, String tableName) throws PssInternalException {
        // For a null or empty array an empty map is returned and nothing is sent.
        HashMap<String, Long> result = new HashMap<String, Long>();

        //sending request (if needed)
        if ( stringValues == null || stringValues.length <= 0 ) {
            return result;
        }

        Document requestsDoc = new Document();
        Element requestsEl = new Element("requests");
        requestsDoc.addContent(requestsEl);

        Element requestElement = new Element("request");
        requestElement.setAttribute("type", "pw-add-normalizations-values");
        requestsEl.addContent(requestElement);

        // building the request xml
        requestElement.addContent(buildRequestElement(stringValues, tableName));

        // The request type here must match the one registered in
        // `NormailizationSimpleRequestHandler`, or the server will not route it to
        // `CommunicationAddNormalizationsValues`.
        ClientRequestor clientRequestor = new ClientRequestor("pw-add-normalizations-values", "/product_n_code/PW/FP");
        ClientData clientData = new ClientData(requestsDoc);
        clientData = clientRequestor.sendAndReceive(clientData);
        Document response = clientData.getReturnedXml();
        // The handler's output sits in a `response` child of the returned document's root.
        Element responseEl = response.getRootElement().getChild("response");
        analyzeResponse(responseEl, result);

        // A reply with no rows at all is treated as a failure, since no ID can be returned for any
        // requested string.
        if (result.isEmpty()) {
            throw new InfraException(null, "Unable to get normalization Ids for table: " + tableName);
        }

        return result;
    }

    /**
     * Reads only the first rowset, which matches the single table written by
     * `buildRequestElement`.
     */
    private void analyzeResponse(Element response, HashMap<String, Long> result)
    throws PssInternalException
    {
        Element rowsetsElement = response.getChild(CommunicationAddNormalizationsValues.ROWSETS_TAG);
        Element rowsetElement = rowsetsElement.getChild(CommunicationAddNormalizationsValues.ROWSET_TAG);
        Element errorElement = rowsetsElement.getChild(CommunicationAddNormalizationsValues.ERROR_TAG);

        // The code is the one in the `error` directly under `rowsets`; any nonzero value becomes
        // an `InfraException` carrying the code and the description text.
        int errorCode = Integer.parseInt(errorElement.getChild(CommunicationAddNormalizationsValues.CODE_TAG).getText());
        if (errorCode != 0) {
            String description = errorElement.getChild(CommunicationAddNormalizationsValues.DESCRIPTION_TAG).getText();
            throw new InfraException(errorCode, description);
        }

        List<Element> rowList = XmlUtility.getChildren(rowsetElement, CommunicationAddNormalizationsValues.ROW_TAG);

        for(Iterator<Element> iter = rowList.iterator() ; iter.hasNext() ; ) {
            Element rowElement = iter.next();
            // The ID text is parsed into a `Long`; because the map is keyed by string, a value
            // sent twice ends up as one entry.
            result.put(rowElement.getChildText(CommunicationAddNormalizationsValues.STRING_VALUE_TAG), new Long(rowElement.getChildText(CommunicationAddNormalizationsValues.ID_TAG)));
        }
    }

    /**
     * Produces `tables/table[table-name]` with one `string-value` child per array entry, in array
     * order, including repeats.
     */
    private Element buildRequestElement(String[] stringValues, String tableName) {
        Element tablesElement = new Element(CommunicationAddNormalizationsValues.TABLES_TAG);

        Element tableElement = new Element(CommunicationAddNormalizationsValues.TABLE_TAG);
        tablesElement.addContent(tableElement);
        tableElement.setAttribute(CommunicationAddNormalizationsValues.TABLE_NAME_ATTRIBUTE, tableName);

        for (int i = 0; i < stringValues.length; i++) {
            Element valueElement = new Element(CommunicationAddNormalizationsValues.STRING_VALUE_TAG);
            valueElement.setText(stringValues[i]);
            tableElement.addContent(valueElement);
        }

        return tablesElement;
    }
}
