/*
 * Runs a text or hash search over the invocation tree in two retriever passes that share one
 * mutable request document. The first pass sends the request with its sort column taken out and
 * collects the matching NODE_IDs. It also stores the first match in selectedNode. buildPath then
 * rewrites the same document into an ancestors-style query limited to those IDs, and the second
 * pass returns the tree rows. These rows are marked bold where they match, marked selected up to
 * the first match, and numbered by rownum. Finding no match produces an error rowset with code
 * 24166. Failures become empty responses with code 24167 or 24721.
 */
package com.sydalia.j2ee.focalpoint.request;

import com.sydalia.api.sharedutil.utilities.RetrieverUtils;
import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.utils.ApiRequestUtil;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.util.List;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

public class FindInTree {
	
	public static final String REQUEST_CODE = "je-run-rh";
	public static final String NODE_ID = "NODE_ID";
	public static final String ANC_NODE_ID = "ANC_NODE_ID";
	public static final String INSTR_PATH = "INSTR_PATH";
	public static final String IS_SELECTED = "IS_SELECTED";
	public static final String IS_BOLD = "IS_BOLD";
	public static final String SELECTED_NODE_CODE = "2";
	public static final String NOT_SELECTED_NODE_CODE = "0";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String NODE_NAME = "UPPER_NODE_NAME";
	public static final String NODE_SHORT_NAME = "UPPER_NODE_SHORT_NAME";
	public static final String CALLER_CONTEXT = "CALLER_CONTEXT";
	public static final String NODE_NAME_HASH = "INVOCATION_NAME_HASH"; 
	public static final String VALUE = "value";
	public static final String KEY = "key";
	public static final String OP = "op";
	public static final String IN = "in";
	public static final String NOT_IN = "nin";
	public static final int TIMEOUT = 60000;		
	/**
	 * This value is written into referral/entity by buildPath. Its prefix decides whether a
	 * CALLER_CONTEXT predicate is added.
	 */
	private String secondEntityQuery = "findAncestor";
	/**
	 * retrieveSearchContext sets this to the first matching NODE_ID, and processRequest reads it
	 * to choose the row marked selected.
	 */
	private String selectedNode = null;
	
	/**
	 * @return the secondEntityQuery
	 */
	public String getSecondEntityQuery() {
		return secondEntityQuery;
	}

	/**
	 * @param secondEntityQuery the secondEntityQuery to set
	 */
	public void setSecondEntityQuery(String secondEntityQuery) {
		this.secondEntityQuery = secondEntityQuery;
	}

	@SuppressWarnings("unchecked")
	public Document processRequest(Document requestDoc){
		Document resultDoc = null;
		 try{
			 // retrieveSearchContext and buildPath both change requestDoc in place. This call must
			 // come first because buildPath needs the IDs it returns.
			 String contextsIDs = retrieveSearchContext(requestDoc);
			 if (contextsIDs == null){
				 Element requestRootElement = requestDoc.getRootElement();
				 String requestId = requestRootElement.getChild("request").getAttributeValue("id");
				 // Returns a rowset carrying the request id, zero affected rows and error code
				 // 24166 in place of running the second pass.
				 String errorString = new StringBuilder().append("<rowsets><rowset id=\"").append(requestId).append("\">")
				 	.append("<rowset-info><affected-rows>0</affected-rows><more-rows>false</more-rows></rowset-info>")
				 	.append("<error><code>24166</code></error></rowset></rowsets>").toString();
				 XmlBuilder xmlBuilder = XmlBuilder.loadString(errorString);
				 return xmlBuilder.getDocument();
			 }
			 
			 buildPath(contextsIDs,requestDoc);
			 
			 Document nodePath = null;
			 nodePath = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(REQUEST_CODE, requestDoc, TIMEOUT);
			 Element rowsets = nodePath.getRootElement();
			 Element rowsetElm = rowsets.getChild("rowset");
			 List rows = rowsetElm.getChildren("row");
			 // 1.add bold to rows which match search string:
			 if (contextsIDs != null){
				 // Each ID in a list such as "12,15" bolds at most one row, the first one whose
				 // NODE_ID equals that ID.
				 if (!contextsIDs.equals("")){
					 String[] arrContextId = contextsIDs.split(",");
					 for (String contextId:arrContextId){
						setBold(rows, contextId);
					 }
				 }
			 } 
			 FpLogger.getLogger().fine("-1", "search for first Contexts ID: selectedNode="+ selectedNode + " size of list:"+ rows.size(), null);
			 // 2. set for the first node as selected
			 if (selectedNode != null && rows.size() != 0){
				 int size = rows.size();
				 int i = 0;
				 while(size != 0){
					 Element row = (Element) rows.get(i);
					 FpLogger.getLogger().fine("-1", "Contexts ID: NODE_ID="+row.getChildText("NODE_ID"), null);
					 if (row.getChildText("NODE_ID").equals(selectedNode)){
						 row.getChild(IS_SELECTED).setText(SELECTED_NODE_CODE);
						 break;
					 }else{
						 row.getChild(IS_SELECTED).setText(NOT_SELECTED_NODE_CODE);
					 }
					 i++;
					 size--;
				 }
			 }			 
			 // A new empty rowset adds no rows, so this step only numbers the retriever's rows
			 // from 0.
			 resultDoc = buildRowSet(new Element("rowset"), nodePath);
		 }catch(PssInternalException pssException){
	         FpLogger.getLogger().severe("7020055", "Timeout exception occured: ", null, pssException);
		     resultDoc = RequestParser.buildEmptyResponse("JE_FIND", 24167, pssException.getMessage());
		 }catch(Throwable t){
	         FpLogger.getLogger().severe("7020056", "Failed to run find", null, t); 
			 resultDoc = RequestParser.buildEmptyResponse("JE_FIND", 24721, t.getMessage());
		 }
		 return resultDoc;
	 }
	/**
	 * To run a request which return a rowset of the NODE_IDs of where the search string is found
	 * @param requestDoc
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private String retrieveSearchContext(Document requestDoc) throws Exception{
		Document findMatchingStringRequest = null;
		String contextsIDs = null;
		// This assumes the request has a display/sort/column element. The column is kept so it can
		// be put back after the first pass.
		Content depthSort = requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("display").getChild("sort").getChild("column");
		requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("display").getChild("sort").removeChild("column");//remove sort from retriever find-by-text request
		findMatchingStringRequest = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting(REQUEST_CODE, requestDoc, TIMEOUT);
		// Putting the column back at index 0 restores the sort order for the second pass, which
		// reuses this document.
		requestDoc.getRootElement().getChild("request").getChild("parameters").getChild("display").getChild("sort").addContent(0,depthSort);//put back sort
		Element rowsets = findMatchingStringRequest.getRootElement();
		Element rowsetElm = rowsets.getChild("rowset");
		List rows = rowsetElm.getChildren("row");
		int size = rows.size();
		// The error code in the retriever response is changed from 110 to 24166, but the method
		// still returns null. processRequest then builds its own error reply.
		if (size == 0){
			setEmptyResults(rowsetElm,"24166");
		}else{
			for (int i=0; i<size; i++){
				rowsets.detach();
				Element row = (Element) rows.get(i);
				// IDs are joined in row order, for example "12,15,20", and the first ID also
				// becomes selectedNode.
				if (contextsIDs == null){
					contextsIDs = row.getChildText("NODE_ID");
					selectedNode = row.getChildText("NODE_ID");
				}else{
					contextsIDs = contextsIDs + "," + row.getChildText("NODE_ID");
				}
			 }
		}
		return contextsIDs;
	}
	
	/**
	 * setBold - to set a IS_BOLD to 1, to return the node in BOLD
	 * @param rows
	 * @param contextId
	 */
	private void setBold(List<Element> rows, String contextId){
		// The loop stops at the first row whose NODE_ID matches and sets its IS_BOLD to "1". Later
		// rows with the same ID stay unchanged.
		for(Element element : rows){
			if (element.getChildText("NODE_ID").equals(contextId)){
				element.getChild(IS_BOLD).setText("1");
				break;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private Document buildRowSet(Element rowSetElement, Document nodePath)
	{
		/* merge the rows into the document rowset and number them */
		Element rowsets = nodePath.getRootElement();
		Element rowsetDocElm = rowsets.getChild("rowset");
		List rowsListDoc = rowsetDocElm.getChildren("row");
		int docSize = rowsListDoc.size();
		List rowsList = rowSetElement.getChildren("row");
		int size = rowsList.size();
		Object[] rows =  null;
		int i = 0;
		int j = 0;
		// Rows from nodePath come first, then rows from rowSetElement. For example, 3 document
		// rows and 2 extra rows fill slots 0 to 2 and then 3 to 4.
		int totalSize = docSize + size;
		if (totalSize > 0)
		{
			rows = new Object[totalSize];
			if (docSize > 0)
			{
				for (i = 0; i < docSize; i++)
				{
					rows[i] = rowsListDoc.get(i);
				}
				// The rows are removed from the rowset after their references are saved in the
				// array, so they can be added back in the new order.
				rowsetDocElm.removeChildren("row");
			}
			if (size > 0)
			{
				j = 0;
				// This loop body runs once. j walks the extra rows while i fills the slots after
				// the document rows.
				do
				{
					for (i = docSize; i < totalSize; i++)
					{
						rows[i] = rowsList.get(j);
						j++;
					}
				}
				while (false);
				rowSetElement.removeChildren("row");
			}
			
			for (i = 0; i < totalSize; i++)
			{
				Element row = (Element) rows[i];
				row.setAttribute("rownum", String.valueOf(i));
				// JDOM needs a row to have no parent before addContent, so each row is detached
				// before being appended with rownum 0 to totalSize-1.
				rowsetDocElm.addContent(row.detach());
			}
		}
		// Returns the same nodePath document, now holding the numbered rows.
		return nodePath;
	}

	protected void setEmptyResults(Element rowset, String code)
	{
		Element errorElm = rowset.getChild("error");
		errorElm = errorElm.getChild("code");

		// The code is rewritten only when it is exactly "110", and any other existing code is
		// kept. This assumes an error/code element is present.
		if (("110").compareTo(errorElm.getText()) == 0)
		{
			errorElm.setText(code);
		}
	}

	@SuppressWarnings("unchecked")
	private Document buildPath(String contextsIDs, Document in) {
		Element tag = in.getRootElement();
		tag = tag.getChild("request");

		Element referral = tag.getChild("referral");
		Element entity = referral.getChild("entity");
		// Changes the retriever entity to the query chosen by the caller, such as "ancestors".
		entity.setText(this.secondEntityQuery);

		Element paramsElm = tag.getChild("parameters");
		tag = paramsElm.getChild("context");

		Element navigation = tag.getChild("navigation");
		// removing pattern predicate from navigation element
		List predicatesList = navigation.getChildren();
		Element predicateElm = null;
		for (int i = 0; i < predicatesList.size(); i++) {
			predicateElm = (Element) predicatesList.get(i);

			if (NODE_NAME.equals(predicateElm.getAttributeValue(KEY))
					|| NODE_SHORT_NAME.equals(predicateElm.getAttributeValue(KEY))
					|| NODE_NAME_HASH.equals(predicateElm.getAttributeValue(KEY))) {
				navigation.removeContent(predicateElm);
				// the children list is live, so the next element now sits at i
				i--;
			}
		}
		// Set parameters
		tag = paramsElm.getChild("display");

		// An empty max-rows is written in place of any limit from the first request.
		tag.getChild("max-rows").setText("");

		// Null or empty input becomes "-1", so the IN predicate is never left empty.
		if (contextsIDs == null || contextsIDs.equals(""))
			contextsIDs = "-1";
		navigation.addContent(ApiRequestUtil.addPredicate(NODE_ID, IN, contextsIDs));
		navigation.addContent(ApiRequestUtil.addPredicate(INSTR_PATH, null, "1"));
		// Entities starting with "ancestors", such as "ancestors-all-instances", get no
		// CALLER_CONTEXT filter. "entry-points-and-ancestors" does get one.
		if (!secondEntityQuery.startsWith("ancestors"))
			navigation.addContent(ApiRequestUtil.addPredicate(CALLER_CONTEXT, IN, "0"));

		return in;
	}
}
