package com.sydalia.tpm.request;

import com.sydalia.api.sharedutil.utilities.RetrieverUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.tpm.shared.ApiRequestUtil;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.util.List;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class FindInTree {

    public static final String REQUEST_CODE = "tp-run-rh";
    public final static String NODE_ID = "NODE_ID";
    public static final String ANC_NODE_ID = "ANC_NODE_ID";
    public static final String INSTR_PATH = "INSTR_PATH";
    public static final String IS_SELECTED = "IS_SELECTED";
    public static final String IS_BOLD = "IS_BOLD";
    public static final String SELECTED_NODE_CODE = "2";
    public static final String NOT_SELECTED_NODE_CODE = "0";


    public final static String PARENT_ID = "PARENT_ID";
    public final static String NODE_NAME = "UPPER_NODE_NAME";
    public final static String NODE_URL = "UPPER_NODE_URL";
    public final static String NODE_SHORT_NAME = "UPPER_NODE_SHORT_NAME";
    public final static String NODE_TYPE = "NODE_TYPE";
    public static final String CALLER_CONTEXT = "CALLER_CONTEXT";
    public static final String NODE_NAME_HASH = "INVOCATION_NAME_HASH";
    public static final String DIM1_HV = "DIM1_HV";
    public static final String DIM2_HV = "DIM2_HV";
    public static final String INVOCATION_PATH = "INVOCATION_PATH";

    public static final String VALUE = "value";
    public static final String KEY = "key";
    public static final String OP = "op";
    public static final String IN = "in";
    public static final String NOT_IN = "nin";

    public static final int TIMEOUT = 60000;
    private String secondEntityQuery = "findAncestor";
    private String selectedNode = null;

    public String getSecondEntityQuery() {
        return secondEntityQuery;
    }

    public void setSecondEntityQuery(String secondEntityQuery) {
        this.secondEntityQuery = secondEntityQuery;
    }

    /**
     * The search runs in two passes: first find the matching node IDs, then rewrite the request to
     * fetch their ancestors or entry points.
     */
    public Document processRequest(Document requestDoc) {

        Document resultDoc = null;
        try {
            // get search data
            String contextsIDs = retrieveSearchContext(requestDoc);

            // No match only gives error 36166 for ancestor queries, while entry-point queries go
            // on with a -1 placeholder ID.
            if ((contextsIDs == null) && !isRetrieveEntryPoints()) {
                Element requestRootElement = requestDoc.getRootElement();
                String requestId = requestRootElement.getChild("request").getAttributeValue("id");
                String errorString = new StringBuilder().append("<rowsets><rowset id=\"").append(requestId).append("\">")
                        .append("<rowset-info><affected-rows>0</affected-rows><more-rows>false</more-rows></rowset-info>")
                        .append("<error><code>36166</code></error></rowset></rowsets>").toString();
                XmlBuilder xmlBuilder = XmlBuilder.loadString(errorString);
                return xmlBuilder.getDocument();
            }
            // build class request xml according to search context
            buildPath(contextsIDs, requestDoc);
            Document nodePath = null;
            // requestDoc has been changed in place by buildPath, so it is this changed request
            // that is run.
            nodePath = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(REQUEST_CODE, requestDoc, TIMEOUT);

            Element rowsets = nodePath.getRootElement();
            Element rowsetElm = rowsets.getChild("rowset");
            List rows = rowsetElm.getChildren("row");


            //find what elements in list should be bold- Loops on atomic nodes found before
            if (contextsIDs != null && !contextsIDs.equals("")) {
                String[] arrContextId = contextsIDs.split(",");
                for (String contextId : arrContextId) {
                    setBold(rows, contextId);
                }
            }
            //UI choose first element as principal of search
            FpLogger.getLogger().fine("-1", "search for first Contexts ID: selectedNode=" + selectedNode + " size of list:" + rows.size(), null);
            // Rows before the selected one get code 0 and the selected one gets 2, while later
            // rows keep their original value.
            if (selectedNode != null && rows.size() != 0) {
                int size = rows.size();
                int i = 0;
                while (size != 0) {

                    Element row = (Element) rows.get(i);
                    FpLogger.getLogger().fine("-1", "Contexts ID: NODE_ID=" + row.getChildText("NODE_ID"), null);
                    //mark the selected node; rows before it are marked as not selected
                    if (row.getChildText("NODE_ID").equals(selectedNode)) {

                        row.getChild(IS_SELECTED).setText(SELECTED_NODE_CODE);
                        break;
                    } else {
                        row.getChild(IS_SELECTED).setText(NOT_SELECTED_NODE_CODE);
                    }
                    i += 1;

                    size -= 1;
                }

            }
            //attache all paths to list and send it back to front end
            resultDoc = buildRowSet(new Element("rowset"), nodePath);
        } catch (PssInternalException pssException) {
            FpLogger.getLogger().severe("7020055", "Timeout exception occured: ", null, pssException);
            resultDoc = RequestParser.buildEmptyResponse("JE_FIND", 36167, pssException.getMessage());
        } catch (Throwable t) {
            FpLogger.getLogger().severe("7020056", "Failed to run find", null, t);
            resultDoc = RequestParser.buildEmptyResponse("JE_FIND", 36143, t.getMessage());
        }
        return resultDoc;
    }

    /**
     * send request to retrieve DB and get the atomic nodes according to key and value
     *
     * @param requestDoc - contains key and value of search
     * @return atomic node list ID which mutch to search
     * @throws Exception
     */
    private String retrieveSearchContext(Document requestDoc) throws Exception {

        Document findMatchingStringRequest = null;
        String contextsIDs = null;
        // Any missing element on this path throws a NullPointerException, which processRequest
        // turns into error 36143.
        List<Element> predicates = requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("context").getChild("navigation").getChildren("predicate");
        String origSearchText = "";
        for (Element predicate : predicates) {

            if (predicate.getAttributeValue(KEY).equals(NODE_NAME) || predicate.getAttributeValue(KEY).equals(NODE_URL)) {
                origSearchText = predicate.getChildText(VALUE);
                // Only the first name or URL predicate is changed to upper case, to match the
                // UPPER_ columns.
                predicate.getChild(VALUE).setText(origSearchText.toUpperCase());
                break;
            }
        }

        //remove display sort for the search request and restore it afterwards
        Content depthSort = requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("display").getChild("sort").getChild("column");
        // The first sort column is taken out for the match query and put back at index 0
        // afterwards, so the later ancestor query sorts as before.
        requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("display").getChild("sort").removeChild("column");
        findMatchingStringRequest = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(REQUEST_CODE, requestDoc, TIMEOUT);
        requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("display").getChild("sort").addContent(0, depthSort);


        Element rowsets = findMatchingStringRequest.getRootElement();

        Element error = rowsets.getChild("error");

        if (error != null && !error.getChildText("code").equals("0")) {
            FpLogger.getLogger().severe("-1", "Problem in response from retriver " + error.getChildText("description"), null);
        }
        Element rowsetElm = rowsets.getChild("rowset");
        List rows = rowsetElm.getChildren("row");
        int size = rows.size();
        // An empty result turns code 110 into 36166, and this assumes an error element is present
        // in the rowset.
        if (size == 0) {// no data - return the same
            setEmptyResults(rowsetElm, "36166");
        } else {// the search results were found
            Element row;
            // IDs are joined with commas in row order, for example 12,40,7, and the first one
            // becomes selectedNode.
            for (int i = 0; i < size; ++i) {
                // detach has no effect after the first pass, and rows stays readable after it.
                rowsets.detach();
                row = (Element) rows.get(i);
                if (contextsIDs == null) {

                    contextsIDs = row.getChildText("NODE_ID");
                    selectedNode = row.getChildText("NODE_ID");
                } else {
                    contextsIDs += "," + row.getChildText("NODE_ID");
                }
            }

        }
        return contextsIDs;
    }

    private void setBold(List<Element> rows, String contextId) {
        for (Element element : rows) {
            if (element.getChildText("NODE_ID").equals(contextId)) {
                element.getChild(IS_BOLD).setText("1");
                break;
            }
        }
    }

    /**
     * This method builds the result XML <rowset> by adding the <row> rows from <rowset> received in parameter.
     *
     * @param rowSetElement rowset element whose rows are appended
     * @param nodePath      parsed XML
     * @return result doc to send to local server
     */
    private Document buildRowSet(Element rowSetElement, Document nodePath) {
        Element rowsets = nodePath.getRootElement();

        Element rowsetDocElm = rowsets.getChild("rowset");
        List rowsListDoc = rowsetDocElm.getChildren("row");
        int docSize = rowsListDoc.size();
        List rowsList = rowSetElement.getChildren("row");
        int size = rowsList.size();

        Object[] rows = null;
        // Existing document rows come first and passed-in rows after them, then all are given
        // rownum values 0 to n-1.
        int totalSize = docSize + size;
        if (totalSize > 0) {
            rows = new Object[totalSize];
            int i = 0;
            if (docSize > 0) {
                for (i = 0; i < docSize; i++) {
                    rows[i] = rowsListDoc.get(i);
                }
                // now remove the list from the original document to be able to add the result rows later
                rowsetDocElm.removeChildren("row");
            }
            if (size > 0) {
                int j = 0;
                while (j < size) {
                    for (i = docSize; i < (totalSize); i++) {
                        rows[i] = rowsList.get(j);
                        j++;
                    }
                }
                // now remove the list from the original document to be able to add the result rows later
                rowSetElement.removeChildren("row");
            }
            for (i = 0; i < totalSize; i++) {

                Element row = (Element) rows[i];
                row.setAttribute("rownum", String.valueOf(i));
                rowsetDocElm.addContent(row.detach());
            }

        }
        return nodePath;
    }

    /**
     * convert error code 110 given by backend to other error code
     *
     * @param rowset - response from server
     * @param code   - error code
     */
    protected void setEmptyResults(Element rowset, String code) {
        Element errorElm = rowset.getChild("error");
        errorElm = errorElm.getChild("code");
        // Only code 110 is replaced, and any other code is left as it is.
        if ("110".compareTo(errorElm.getText()) == 0)
            errorElm.setText(code);
    }

    /**
     * Build the request retrievers
     *
     * @param contextsIDs -  atomic nodes list ID which mutch to search
     * @param in          - retriever request in xml format
     */
    private Document buildPath(String contextsIDs, Document in) {
        Element tag, predicateElm;

        // set the relevant second entity entityQuery to be executed
        tag = in.getRootElement();
        tag = tag.getChild("request");
        Element referral = tag.getChild("referral");

        Element entity = referral.getChild("entity");
        entity.setText(secondEntityQuery);

        // get parameters object from original document
        Element paramsElm = tag.getChild("parameters");
        tag = paramsElm.getChild("context");
        Element navigation = tag.getChild("navigation");


        // The index is stepped back after each removal because the live child list shrinks, and
        // that keeps the next element from being skipped.
        List predicateList = navigation.getChildren();
        for (int i = 0; i < predicateList.size(); i++) {
            predicateElm = (Element) predicateList.get(i);
            boolean removePredicatesTag = true;
            if (predicateElm.getName().equals("predicates")) {
                for (int j = 0; j < predicateElm.getChildren().size(); j++) {
                    Element elm = (Element) predicateElm.getChildren().get(j);
                    if (shouldBeRemoved(elm)) {
                        navigation.getChild("predicates").removeContent(elm);
                        j--;
                    } else {
                        removePredicatesTag = false;
                    }
                }
                // A predicates group that has nothing left after removals is dropped as a whole.
                if (removePredicatesTag) {
                    navigation.removeContent(predicateElm);
                    i--;
                }
            } else {
                if (shouldBeRemoved(predicateElm)) {
                    navigation.removeContent(predicateElm);
                    i--;
                }
            }
        }
        // remove the max - rows specified, and let the query return all values for the ancestors
        tag = (paramsElm.getChild("display"));
        // An empty max-rows lets the query return all ancestor rows.
        tag.getChild("max-rows").setText("");

        //add all atomic nodes IDs to query
        if (contextsIDs == null || contextsIDs.equals("")) {
            // -1 stands in for no match, so the IN predicate stays valid.
            contextsIDs = "-1";
        }
        // add new atomic node context
        navigation.addContent(ApiRequestUtil.addPredicate(NODE_ID, IN, contextsIDs));
        //add instrument path to query
        navigation.addContent(ApiRequestUtil.addPredicate(INSTR_PATH, null, "1"));

        if (isRetrieveEntryPoints()) {
            navigation.addContent(ApiRequestUtil.addPredicate(CALLER_CONTEXT, IN, "0"));
        }

        return in;
    }

    /**
     * To prevent search on these fields in ancestors query instead of the search query
     *
     * @param predicateElm
     * @return true if the predicate is one of the search fields
     */
    private boolean shouldBeRemoved(Element predicateElm) {

        if (NODE_NAME.equals(predicateElm.getAttributeValue("key")) || NODE_URL.equals(predicateElm.getAttributeValue("key"))
                || NODE_SHORT_NAME.equals(predicateElm.getAttributeValue("key"))
                || NODE_NAME_HASH.equals(predicateElm.getAttributeValue("key"))
                || DIM1_HV.equals(predicateElm.getAttributeValue("key"))
                || DIM2_HV.equals(predicateElm.getAttributeValue("key"))
                || NODE_TYPE.equals(predicateElm.getAttributeValue("key"))
                || INVOCATION_PATH.equals(predicateElm.getAttributeValue("key"))) {

            return true;
        }
        return false;
    }

    /**
     * checks if this is an entry points request (and not ancestors)
     *
     * @return true for an entry points request
     */
    private boolean isRetrieveEntryPoints() {
        // Queries that start with "ancestors" skip the entry-point filter and also treat no match
        // as an error.
        return !secondEntityQuery.startsWith("ancestors");
    }

}
