package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

/** 
 * Validates and parses and hold a <predicate> section of a request.
 *
 */
public final class RequestPredicateParser {
	
	private static final Set predicateMandatoryAttributesTags; 	    

	final private ConditionEntity conditionEntity;

	public RequestPredicateParser(Element predicateElement, boolean isNavPredicate, Logger log) {

		log.fine("Starting predicates parsing");

		XMLUtils.validateAttributes(predicateMandatoryAttributesTags, predicateElement.getAttributes());

		String keyStr = predicateElement.getAttributeValue("key");
		String oprStr;
		if(!isNavPredicate) {
			oprStr = predicateElement.getAttributeValue("op");
		}
		else {
			oprStr = "eq";
		}

		// Collect the text of all the value elements: no value at all / single value / multiple values.
		// we may have situation as following:
		// <value>3</value><value seq='1'>4</value><value seq='2'>5</value>
		// i.e. the way to deal with potential conflict is by allowing the value element to provide 
		// explicitly the value sequence in the list 
		
		ArrayList	valuesList = new ArrayList();
		ArrayList	seqList = new ArrayList(); // the sequence number of each value in valuesList
		Iterator colItr = predicateElement.getChildren("value").iterator();
		
		int seqNum = 0; // used to create natural progress on the list of values, even when seq is not explicitly specified
		
		while (colItr.hasNext()) {
		
			Element valueElement = (Element) colItr.next();
			String valueStr = valueElement.getText();
			// as long as seq is not mandatory, we need to fill the array in a 'linear' fashion!!!
			String valueSeqAttr = valueElement.getAttributeValue("seq");
			// A seq attribute is 1-based and resets the counter, so later values without seq
			// follow on from it. The values go in order of their numbers, equal numbers in the
			// order they come: the example above gives [3, 4, 5].
			seqNum = (valueSeqAttr == null)?seqNum+1:Integer.parseInt(valueSeqAttr);				    			
			int pos = seqList.size();
			while (pos > 0 && ((Integer) seqList.get(pos-1)).intValue() > seqNum) pos--;
			seqList.add(pos, Integer.valueOf(seqNum));
			valuesList.add(pos,valueStr);	 
			
		}
		
		boolean singleValueCond=(valuesList.size() == 1);
		// With zero or several values, the navigation branch gets "" as its value.
		String singleValue=singleValueCond?(String)valuesList.get(0):"";
		
		if(isNavPredicate) {
			// navigation predicates always use a single value with the 'eq' operator
			conditionEntity = new ConditionEntity(keyStr,singleValue);
		}
		else {
			if (singleValueCond)
				conditionEntity = new ConditionEntity(keyStr, oprStr, singleValue);
			else
				conditionEntity = new ConditionEntity(keyStr, oprStr, valuesList);			  
		}

	}


	public ConditionEntity getConditionEntity() {
		return conditionEntity;
	}


	static {
		predicateMandatoryAttributesTags = new HashSet( Arrays.asList( new String[] {"key"} ) ) ;
	}

}
