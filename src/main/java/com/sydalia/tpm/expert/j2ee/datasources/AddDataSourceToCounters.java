/*
 * Answers a statistics/counter/all-data-sources request by passing the whole request document to
 * the retriever, turning each returned row into a data source name and average value, and emitting
 * one response row with five MAX_DATA_SOURCE columns and five MIN_DATA_SOURCE columns.
 * serverClassFunction calls processRequest, which uses initRequestParameters to load the request
 * fields into instance fields. getDataSources then fills dataSourcesList through
 * buildDataSourcesList, and buildSpecificCountersResponse reads that list. These steps share
 * instance state and must run in that order for one request.
 */
package com.sydalia.tpm.expert.j2ee.datasources;

import com.sydalia.api.sharedutil.utilities.RetrieverUtils;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.QueryUtilities;
import com.sydalia.tpm.shared.RequestParser;
import com.sydalia.tpm.shared.ResponseErrorDetails;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Adds data sources to counters. Fills the MAX_DATA_SOURCE and MIN_DATA_SOURCE
 * columns according to the counter data sources' average values.
 */
public class AddDataSourceToCounters implements ServerClassInterface {
	
	//Column names
	private static final String MAX_DATA_SOURCE_COLUMN					=	"MAX_DATA_SOURCE";
	private static final String MIN_DATA_SOURCE_COLUMN					=	"MIN_DATA_SOURCE";
	private static final String COUNTER_DATA_SOURCE_COLUMN				=	"COUNTER_DATA_SOURCE";
	private static final String COUNTER_AVG_VALUE_COLUMN				=	"COUNTER_AVG_FOR_TIMEFRAME";
	//Number of columns
	private static final int NUM_OF_COLUMNS								=	5;
	private Element rootElem;
	private String sphere, method, entity, requestId;

	/**
	 * Filled in retriever row order and later sorted in place by ascending average, so the MAX
	 * columns must be written before the sort and the MIN columns after it.
	 */
	private List<DataSourceDetails> dataSourcesList = new LinkedList<DataSourceDetails>();
	
	public AddDataSourceToCounters() {

	}

	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document requestDoc = data.getXml();
		// Stays null if processRequest throws, and that null is still passed to putXml.
		Document response = null;
		
		try {
			response = processRequest(requestDoc);
		}catch (Throwable t){
			FpLogger.getLogger().severe("7020057", "Failed to process request: ", new String[] {requestDoc.toString()}, t);
		}
		
		data.putXml(response);
	}
	
	private Document processRequest(Document requestDoc) throws PssInternalException {
		Document response = null;
		rootElem = requestDoc.getRootElement();
		List<Element> referralElementList = rootElem.getChildren("request");
		
		for (Element requestElement : referralElementList) {
			try {
				initRequestParameters(requestElement);
			
				// A request with any other sphere, entity or method is skipped; if no request
				// matches and none fails, processRequest returns null.
				if(!sphere.equals("statistics")
						||
					!entity.equals("counter") 
						||
					!method.equals("all-data-sources"))
				{
					continue;
				}
				
				getDataSources(requestDoc);
				
				// The first matching request ends the loop, so any later request elements are
				// never read.
				return buildSpecificCountersResponse();			
			} catch(PssInternalException pssException ) {
					FpLogger.getLogger().severe("-1", "Timeout exception occured", null, pssException );
					// Code 4141 marks a PssInternalException and 4143 any other failure, such as a
					// non-numeric average; the loop then goes on, so the document returned is the
					// last failure's response. "JE_DATASOUCES" is used when the request has no id.
					response = RequestParser.buildEmptyResponse(requestId == null ? "JE_DATASOUCES": requestId , 4141, pssException.getMessage());
			} catch (Throwable t) {
					FpLogger.getLogger().severe("-1", "Failed to add data sources to counters", null, t );
					response = RequestParser.buildEmptyResponse(requestId == null ? "JE_DATASOUCES": requestId , 4143, t.getMessage());
			}
		}

		return response;
	}
	
	/**
	 * Initializes fields from the request.
	 * 
	 * @param requestElement
	 */
	private void initRequestParameters(Element requestElement) {
		requestId = requestElement.getAttributeValue("id");
		requestElement.getChild("parameters");
		Element referralElement = requestElement.getChild("referral");
		sphere = referralElement.getChild("sphere").getText();
		method = referralElement.getChild("method").getText();
		entity = referralElement.getChild("entity").getText();
	}
	
	/**
	 * Gets data sources by running the request through the retriever
	 * @param requestDoc
	 * @throws Exception
	 */
	private void getDataSources(Document requestDoc) throws Exception {
		// The original request document is forwarded unchanged; the rows come back under
		// rowsets/rowset/row.
		Document dataSources = RetrieverUtils.runRetrieverRequestThroughListenerNoOutputWriting("tp-run-rh", requestDoc, 60000);
		Element rowsets = dataSources.getRootElement();
		Element rowsetElm = rowsets.getChild("rowset");
		List rows = rowsetElm.getChildren("row");
		ResponseErrorDetails errorsDetails = QueryUtilities.checkForQueriesErrors(rowsets);
		// Query errors are only logged: the list is left as it was and the caller still builds a
		// normal response from it.
		if(errorsDetails.getDescription() != null && !errorsDetails.getDescription().equals("")){
			FpLogger.getLogger().severe("-1", "Error getting datasources for counters. Description: " + errorsDetails.getDescription(), null);
		}else{
			buildDataSourcesList(rows);
		}
	}
	
	/**
	 *  Builds a list of {@link DataSourceDetails} details of all datasources
	 * @param datasources
	 */
	private void buildDataSourcesList(List datasources){
		int size = datasources.size();
		if(size == 0){
			return;
		}
		for(int i = 0; i < size; i++){
			Element row = (Element) datasources.get(i);
			String dataSourceName = row.getChildText(COUNTER_DATA_SOURCE_COLUMN);
			// parseDouble throws on missing or non-numeric text, which processRequest reports with
			// code 4143.
			double dataSourceAvgVal = Double.parseDouble(row.getChildText(COUNTER_AVG_VALUE_COLUMN));
			dataSourcesList.add(new DataSourceDetails(dataSourceName, dataSourceAvgVal));
		}
	}
	
	/**
	 * Builds the response xml with the MIN_DATA_SOURCE and MAX_DATA_SOURCE fields
	 * @return response doc
	 */
	private Document buildSpecificCountersResponse(){
		Element responseRoot = new Element("rowsets");
		Element responseRowset = new Element("rowset"); 
		responseRowset.setAttribute(new Attribute("id", requestId));
		Element row = new Element("row").setAttribute("rownum", "0");

		if(dataSourcesList == null){
			addEmptyColumns(row);
		} else {
			// Element names are the base name plus 1 to NUM_OF_COLUMNS, for example
			// MAX_DATA_SOURCE1 to MAX_DATA_SOURCE5; positions past the list size become empty
			// elements.
			for(int ds = 1; ds <= NUM_OF_COLUMNS; ds++){
				if(ds <= dataSourcesList.size()){
					row.addContent(new Element(MAX_DATA_SOURCE_COLUMN + ds).setText(dataSourcesList.get(ds-1).getName()));
				}else{
					row.addContent(new Element(MAX_DATA_SOURCE_COLUMN + ds));
				}
			}
			
			// Example: averages A=5, B=2, C=9 added in that order give MAX1 to MAX3 = A, B, C and
			// MIN1 to MIN3 = B, A, C, with columns 4 and 5 empty.
			Collections.sort(dataSourcesList, new DataSourceComparatorAsc());
			for(int ds = 1; ds <= NUM_OF_COLUMNS; ds++){
				if(ds <= dataSourcesList.size()){
					row.addContent(new Element(MIN_DATA_SOURCE_COLUMN + ds).setText(dataSourcesList.get(ds-1).getName()));
				}else{
					row.addContent(new Element(MIN_DATA_SOURCE_COLUMN + ds));
				}
			}			
		}
		responseRowset.addContent(row);
		responseRoot.addContent(responseRowset);
		return new Document(responseRoot);
	}
	
	/**
	 * Writes the same ten column elements as the main path, all with no text.
	 */
	private void addEmptyColumns(Element row){
		for(int ds = 1; ds <= NUM_OF_COLUMNS; ds++){
			row.addContent(new Element(MAX_DATA_SOURCE_COLUMN + ds));
		}
		
		for(int ds = 1; ds <= NUM_OF_COLUMNS; ds++){
			row.addContent(new Element(MIN_DATA_SOURCE_COLUMN + ds));
		}
	}

}
