/*
 * Turns a predicates element into a ConditionExpression, recursing on nested predicates elements
 * so the XML tree becomes a tree of expressions. Each child is either a single predicate, handed
 * to RequestPredicateParser, or another predicates group, parsed by a new instance of this class.
 * The results keep document order in one list, joined by the group operator. The navigation flag
 * is passed down unchanged to every level.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

/** 
 * Validates and parses and hold the <predicates> section of a request.
 *
 */
public final class RequestPredicatesParser {
	
    private static final Set predicatesMandatoryAttributesTags;
    
    
	// valid operators allowed for predicates block	
    private static final HashSet validPredicatesOperatorHashSet; 

    /**
     * One of and, or, single; and when the op attribute is absent.
     */
    final String predicatesOperator;  
    final ConditionExpression condExpression;

    public RequestPredicatesParser(Element predicatesElement, boolean isNavPredicate, Logger log) {

		boolean isLogFine = log.isLoggerLevelEnabled(Level.FINE);
		if (isLogFine)
			log.fine("Starting request predicates parsing");
		
		XMLUtils.validateAttributes(predicatesMandatoryAttributesTags, predicatesElement.getAttributes());
		
		String operatorStr = predicatesElement.getAttributeValue("op");
		//Default operator in case it wasn't specified is 'and'
	    if (operatorStr == null) {
	    	operatorStr = "and";
	    }
		predicatesOperator = operatorStr;

		// The check runs after the default is applied, so only an op attribute given with another
		// value fails here.
		if (!validPredicatesOperatorHashSet .contains(operatorStr)) {
			throw new IllegalArgumentException("Request Parser - Invalid operator for  <predicates> element, " + operatorStr);
		}

		// Read the entire list of predicate childs: note that it is allowed for predicates element 
		// to have no children predicate - an empty condition expression is declared then
	
		ArrayList predList = new ArrayList();
		
		// getChildren returns child elements only, so any element named other than predicate or
		// predicates stops the parse with an exception.
		Iterator predItr = predicatesElement.getChildren().iterator();
		
		if(predItr!=null) {
				
			while (predItr.hasNext()) {
				
				Element predElement = (Element) predItr.next();
				if (isLogFine)
					log.finer("Reading <predicates> child element " + predElement);
			
				if (predElement.getName().equals("predicate")) {
			
					RequestPredicateParser predParser = new RequestPredicateParser(predElement, isNavPredicate, log);
					ConditionEntity condEntity = predParser.getConditionEntity();

					predList.add(condEntity);
					}				
				else if (predElement.getName().equals("predicates")) {
			
					// Recursion depth follows the nesting depth of predicates elements in the XML.
					RequestPredicatesParser predsParser = new RequestPredicatesParser(predElement, isNavPredicate, log);
					ConditionExpression condExpr = predsParser.getCondExpression();

					predList.add(condExpr);
				}
				else {
					throw new IllegalArgumentException("Request Parser - Expecting <predicates> or <predicate> under <predicates>");
				}
			}
		}

		// An empty list is allowed and still yields an expression.
		condExpression = new ConditionExpression(predList, predicatesOperator ,isNavPredicate);

		if (isLogFine)
			log.finer("condExpression=" + condExpression);		
	}

	

	public String getOperator() {
		return predicatesOperator;

	}
	public ConditionExpression getCondExpression() {
		return condExpression;
	}

	static {
		predicatesMandatoryAttributesTags = RequestsParser.emptySet;
		validPredicatesOperatorHashSet = new HashSet( Arrays.asList( new String[] {"and", "or","single"} ) ) ;

	}


}
