/*
 * Rewrites a JDOM request document in place from the newer tag layout into the older one.
 * doConvert drives the work: convertRootElement renames the root and records the baseline flag,
 * convertHeaderElement replaces the time frame and records whether the request is TAC, and each
 * request element then becomes an sql-query gathered under a new queries element. The drilldown
 * and filter converters turn key, op and value predicates into drilldown elements holding
 * first-arg, operator and second-arg predicates. They read isTAC and isBL, so the root and header
 * must be converted before any query.
 */
package com.sydalia.insight.jfrd.request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

class InsightRequestConvert {

	Document newRequest;
	/**
	 * Set by convertHeaderElement when the header has a tac_source child; the converters then take
	 * the source from that child and use apptier 0.
	 */
	boolean isTAC;
	/**
	 * Set from the root's baseline attribute; when true, each converted top-level query gets
	 * baseline="true".
	 */
	boolean isBL;

	InsightRequestConvert(Document aNewRequest) {
		newRequest = aNewRequest;
	}

	/**
	 * Converts a request in the new tag format to the old tag format,
	 * so that it can be handled the same way as an old-format request.
	 */

	void doConvert() {

		// get the root Element and change its name to match old tag
		Element rootElement = newRequest.getRootElement();
		// Runs before the query loop so that isBL is known when queries are converted.
		convertRootElement(rootElement);

		// get the header element and change inclusions to match old tag
		Element headerElement = rootElement.getChild("header");
		if(headerElement != null)
			convertHeaderElement(headerElement);

		Element queriesElement = new Element("queries");
		List queriesList = rootElement.getChildren("request");
		Iterator queriesItr = queriesList.iterator();
		while (queriesItr.hasNext()) {
			Element currQueryElement = (Element) queriesItr.next();
			// When the root has no header, the first request's header is converted and detached
			// here, then appended to the root after the loop.
			if(headerElement == null){
				headerElement = currQueryElement.getChild("header");
				convertHeaderElement(headerElement);
				headerElement.detach();
			}
			// getChildren returns the live child list, so removing through the iterator detaches
			// the request from the root; JDOM refuses to add an element that still has a parent.
			queriesItr.remove();
			
			// change name of request query to sql-query
			String queryType = currQueryElement.getAttributeValue("query-type");
			if(queryType != null && queryType.equals("environment-apptiers")){
			}
			currQueryElement.setName("sql-query");
			queriesElement.addContent(currQueryElement);
			// A query whose id contains NOT_AVAILABLE_ after its first character is moved and
			// renamed, but it gets no baseline flag and its predicates stay as they are.
			String id = currQueryElement.getAttributeValue("id");
			if (id.indexOf("NOT_AVAILABLE_") > 0) {
				continue;
			}

			//convert attribute in query root to baseline if needed
			if(isBL)
				currQueryElement.setAttribute("baseline", "true");
			
			Element drilldownElement=currQueryElement.getChild("drilldowns");
			if (drilldownElement != null) {
				convertDrilldownToOldFormat(drilldownElement,rootElement,true);
			}

			Element filterElement = currQueryElement.getChild("filters");
			if (filterElement != null) {
				convertFilterToOldFormat(filterElement,rootElement,true);
			}
			
			filterElement = currQueryElement.getChild("lookups");
			if (filterElement != null) {
				convertFilterToOldFormat(filterElement,rootElement,true);
			}
			
			Element valueFiltersElement = currQueryElement.getChild("value-filters");
			if (valueFiltersElement != null) {
				convertFilterToOldFormat(valueFiltersElement,rootElement,true);
			}
			
			// Drilldowns inside a where are converted first with wrapping off, so their predicates
			// land directly in the where before the where's own predicates are appended.
			Element whereElement = currQueryElement.getChild("where");
			if (whereElement != null) {
				Element whereDrillElement = whereElement.getChild("drilldowns");
				if (whereDrillElement != null) {
					convertDrilldownToOldFormat(whereDrillElement,rootElement,false);
				}
				convertFilterToOldFormat(whereElement,rootElement,false);
			}
			
			// Nested sql-query children are lifted out and placed in queries after their parent,
			// then converted like the parent, though without the baseline attribute or the
			// NOT_AVAILABLE_ check.
			List subSqlQueries = currQueryElement.getChildren("sql-query");
			Iterator subQueriesItr = subSqlQueries.iterator();
			while (subQueriesItr.hasNext()) {
				Element CurrSubQueryElement = (Element) subQueriesItr.next();
				subQueriesItr.remove();
				queriesElement.addContent(CurrSubQueryElement);

				
				drilldownElement = CurrSubQueryElement.getChild("drilldowns");
				if (drilldownElement != null) {
					convertDrilldownToOldFormat(drilldownElement,rootElement,true);
				}

				filterElement = CurrSubQueryElement.getChild("filters");
				if (filterElement != null) {
					convertFilterToOldFormat(filterElement,rootElement,true);
				}
				
				filterElement = CurrSubQueryElement.getChild("lookups");
				if (filterElement != null) {
					convertFilterToOldFormat(filterElement,rootElement,true);
				}
				
				valueFiltersElement = CurrSubQueryElement.getChild("value-filters");
				if (valueFiltersElement != null) {
					convertFilterToOldFormat(valueFiltersElement,rootElement,true);
				}

				Element subWhereElement = CurrSubQueryElement.getChild("where");
				if (subWhereElement != null) {
					Element subWhereDrillElement = subWhereElement.getChild("drilldowns");
					if (subWhereDrillElement != null) {
						convertDrilldownToOldFormat(subWhereDrillElement,rootElement,false);
					}
					convertFilterToOldFormat(subWhereElement,rootElement,false);
				}
			}
		}

		// now put the query list in
		rootElement.addContent(queriesElement);

		// Attaches a header taken from a request; a header already on the root is left in place.
		if(rootElement.getChild("header") == null)
			rootElement.addContent(headerElement);
		
		// The header's own drilldowns and filters are converted last, once the header is attached
		// to the root.
		Element drilldownElement=rootElement.getChild("header").getChild("drilldowns");
		convertDrilldownToOldFormat(drilldownElement,rootElement,true);

		Element filterElement = rootElement.getChild("header").getChild("filters");
		convertFilterToOldFormat(filterElement,rootElement,true);
		
		filterElement = rootElement.getChild("header").getChild("lookups");
		if (filterElement != null) {
			convertFilterToOldFormat(filterElement,rootElement,true);
		}

	}

	/**
	 * Renames each predicate child to drilldown and sets apptier_id and source from its own
	 * apptierId and apptierTech, falling back to the drilldowns element's attributes, or under TAC
	 * to apptier 0 and the header's tac_source. The key becomes a column first-arg, the value
	 * child becomes data in a value second-arg, and the operator is always EQ. For key host and
	 * value x this yields predicate(first-arg column host, EQ, second-arg data x).
	 */
	void convertDrilldownToOldFormat(Element drilldownElement, Element rootElement, boolean wrapWithDrilldownTag){

		List oldPredicatesList = null;
		if (drilldownElement.getChildren().size() > 0) {
				// convert each predicate into a drilldown tag. convert names as needed.
				List newPredicatesList = drilldownElement.getChildren("predicate");
				oldPredicatesList = new ArrayList();
				String drillApptierId = drilldownElement.getAttributeValue("apptierId");
				String drillSource = drilldownElement.getAttributeValue("apptierTech");
				// Under TAC only the fallbacks change; a predicate carrying its own apptierId or
				// apptierTech still keeps it.
				if (isTAC){
					drillSource = rootElement.getChild("header").getChildText("tac_source");
					// TAC requests use apptier 0
					drillApptierId="0";		
				}
				for (Iterator it = newPredicatesList.iterator(); it.hasNext();) {
					Element currPredicateElement = (Element) it.next();
					// Removing from the live list detaches the predicate, so it can later be added
					// as content elsewhere without a parent conflict.
					it.remove();
					currPredicateElement.setName("drilldown");
					String currPredicateApptierId = currPredicateElement.getAttributeValue("apptierId");
					if(currPredicateApptierId == null || currPredicateApptierId.equals("") ){
						currPredicateApptierId = drillApptierId;
					}
					currPredicateElement.setAttribute("apptier_id",currPredicateApptierId);
					String currPredicateSource = currPredicateElement.getAttributeValue("apptierTech");
					if(currPredicateSource == null || currPredicateSource.equals("") ){
						currPredicateSource = drillSource;
					}
					currPredicateElement.setAttribute("source", currPredicateSource);
					String collName = currPredicateElement.getAttribute("key").getValue();
					currPredicateElement.removeAttribute("key");
					Element value = currPredicateElement.getChild("value");
					value.setName("data");
					currPredicateElement.removeChild(value.getName());
					value.detach(); 

					Element oldPredicate = new Element("predicate");
					Element firstArg = new Element("first-arg");
					firstArg.setAttribute("arg-type", "column");
					Element columnstArg = new Element("column");
					columnstArg.setAttribute("name", collName);
					firstArg.addContent(columnstArg);
					Element operator = new Element("operator");
					operator.setText("EQ");
					Element secondArg = new Element("second-arg");
					secondArg.setAttribute("arg-type", "value");
					secondArg.addContent(value);
					oldPredicate.addContent(firstArg);
					oldPredicate.addContent(operator);
					oldPredicate.addContent(secondArg);
				
					// Wrapped output keeps each drilldown holding its predicate and collects it
					// for re-adding to the drilldowns element; unwrapped output puts the bare
					// predicate into the drilldowns element's parent, such as a where.
					if(wrapWithDrilldownTag)
					{
						currPredicateElement.addContent(oldPredicate);
						oldPredicatesList.add(currPredicateElement);
					}
					else{
						Element parent = (Element) drilldownElement.getParent();
						parent.addContent(oldPredicate);
						
					}
				}

		} 
		// Unwrapped drilldowns have already handed their predicates to the parent, so the
		// container is removed.
		if(! wrapWithDrilldownTag){
			drilldownElement.detach();
		}
		else{
			drilldownElement.addContent(oldPredicatesList);
			
		}
	}

	
	/**
	 * Only predicates under a predicates child are converted, and that child is detached so the
	 * results can be appended straight to filterElement. Unlike drilldowns, the operator comes
	 * from the op attribute, and more than one value makes a list second-arg while one or none
	 * gives a value second-arg.
	 */
	void convertFilterToOldFormat(Element filterElement, Element rootElement, boolean wrapWithDrilldownTag){

		if (filterElement.getChildren().size() > 0) {

				Element predecatesElement = filterElement.getChild("predicates");
				if(predecatesElement == null) return;
				predecatesElement.detach();

				// now handle the where elements. put them into drilldown tag. convert names as needed.
				List newPredicatesList = predecatesElement.getChildren("predicate");
				for (Iterator itt = newPredicatesList.iterator(); itt.hasNext();) {
					Element currPredicateElement = (Element) itt.next();
					itt.remove();

					currPredicateElement.setName("drilldown");
					if (isTAC){
						currPredicateElement.setAttribute("source", rootElement.getChild("header").getChild("tac_source").getText());
						currPredicateElement.setAttribute("apptier_id", "0");
					}
					else{
						// A non-empty realApptierTech overrides apptierTech; a missing source
						// becomes an empty string and a missing apptierId becomes apptier 0.
						String apptierTech= currPredicateElement.getAttributeValue("apptierTech");
						String realApptierTech= currPredicateElement.getAttributeValue("realApptierTech");
						if((realApptierTech != null) && (! realApptierTech.equals(""))){
							apptierTech = realApptierTech;
						}
						String apptierId= currPredicateElement.getAttributeValue("apptierId");
						if(apptierTech != null)
							currPredicateElement.setAttribute("source",apptierTech);
						else
							currPredicateElement.setAttribute("source","");
						if(apptierId != null)
							currPredicateElement.setAttribute("apptier_id",currPredicateElement.getAttributeValue("apptierId"));
						else
							currPredicateElement.setAttribute("apptier_id","0");
					}
					String collName = currPredicateElement.getAttribute("key").getValue();
					
					String oldOperator = currPredicateElement.getAttribute("op").getValue();
					currPredicateElement.removeAttribute("key");
					currPredicateElement.removeAttribute("op");
					
					List values = currPredicateElement.getChildren("value");
	
					Element oldPredicate = new Element("predicate");
					Element firstArg = new Element("first-arg");
					firstArg.setAttribute("arg-type", "column");
					Element columnstArg = new Element("column");
					columnstArg.setAttribute("name", collName);
					firstArg.addContent(columnstArg);
					Element operator = new Element("operator");
					operator.setText(oldOperator);
					Element secondArg = new Element("second-arg");
					if(values.size() > 1){
						secondArg.setAttribute("arg-type", "list");
					}
					else{
						secondArg.setAttribute("arg-type", "value");
					}
					
					// Each value is detached from the predicate and renamed data before moving
					// into second-arg.
					for (Iterator it = values.iterator(); it.hasNext();) {
						Element currValue = (Element) it.next();
						it.remove();
						secondArg.addContent(currValue.setName("data"));
					}
					oldPredicate.addContent(firstArg);
					oldPredicate.addContent(operator);
					oldPredicate.addContent(secondArg);
					
					// Wrapped output appends a drilldown holding the predicate; unwrapped output,
					// used for where elements, appends the bare predicate.
					if(wrapWithDrilldownTag){
						currPredicateElement.addContent(oldPredicate);
						filterElement.addContent(currPredicateElement);
					}
					else{
						filterElement.addContent(oldPredicate);
					}
				}

		} 
	}

	void convertRootElement(Element rootElement) {
		rootElement.setName("data-request");
		String blAttr = rootElement.getAttributeValue("baseline");
		isBL = (blAttr != null && blAttr.equals("true"));
	}

	void convertHeaderElement(Element headerElement) {

		// change time frame
		convertTimeFrame(headerElement);
		
		isTAC = (headerElement.getChild("tac_source") != null);
	}

	/**
	 * Copies from, to and summary-level from time-frame into attributes of a time-range element,
	 * adds a copy of it to the header and wraps the original in an over-time element, then removes
	 * time-frame, so both ranges start out equal.
	 */
	void convertTimeFrame(Element aHeaderElement) {
		String NEW_TIME_RANGE="time-frame";
		Element timeRange = new Element("time-range");
		timeRange.setAttribute("from", aHeaderElement.getChild(NEW_TIME_RANGE).getChildText("from"));
		timeRange.setAttribute("to", aHeaderElement.getChild(NEW_TIME_RANGE).getChildText("to"));
		timeRange.setAttribute("sum-level", aHeaderElement.getChild(NEW_TIME_RANGE).getChildText("summary-level"));
				
		aHeaderElement.addContent((Element)timeRange.clone());
		aHeaderElement.addContent(new Element("over-time").addContent(timeRange));
		aHeaderElement.getChild("time-frame").detach();
		
	}

	
}
