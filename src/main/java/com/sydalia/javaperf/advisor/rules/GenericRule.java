/*
 * Matches invocations against criteria supplied as rule data instead of hard-coded tests.
 * beforeFirstInvocation must run first: it groups the rule's DataItems by name into criteriaMap,
 * where each key holds a list of string values, and match then reads that map. match applies
 * NAME_MUST_CONTAIN as a gate and then combines type tests (exact or prefix) with name tests
 * (substring or suffix). Each of the four string helpers returns true as soon as any list value
 * satisfies it.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Invocation;
import com.sydalia.javaperf.advisor.conf.DataItems;
import com.sydalia.javaperf.advisor.conf.RuleData;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GenericRule extends AbstractRule implements Serializable
{
	private static final Trace trace = Trace.getInstance(GenericRule.class);
	
	/**
	 * Rule data captured by beforeFirstInvocation; null until then or when none is set.
	 */
	public RuleData grd=null;
	/**
	 * Key is a criterion name such as TYPE_EQUALS; the value is a List of String values collected
	 * from DataItems with that name. Stays null until beforeFirstInvocation finds rule data.
	 */
	public Map criteriaMap = null;
	
	//keys in criteriaMap
	public static final String TYPE_EQUALS = "TYPE_EQUALS";
	public static final String TYPE_STARTS_WITH = "TYPE_STARTS_WITH";
	public static final String NAME_ENDS_WITH = "NAME_ENDS_WITH";
	public static final String NAME_CONTAINS = "NAME_CONTAINS";
	public static final String NAME_MUST_CONTAIN = "NAME_MUST_CONTAIN";

	
    /**
     * Matches the invocation's type and name against the criteria built in beforeFirstInvocation.
     */
    public boolean match( Invocation inv )
    { 

		String invocType = inv.getType();
		String invocName = inv.getName();
		
		boolean hasTypeEq=criteriaMap.containsKey(TYPE_EQUALS);
		boolean hasTypeStartsWith=criteriaMap.containsKey(TYPE_STARTS_WITH);;
		boolean hasMethodNameEndWith=criteriaMap.containsKey(NAME_ENDS_WITH);;
		boolean hasMethodNameContains=criteriaMap.containsKey(NAME_CONTAINS);;
		boolean hasMethodNameMustContain=criteriaMap.containsKey(NAME_MUST_CONTAIN);
		
		List typeEqualList = hasTypeEq ? (List) criteriaMap.get(TYPE_EQUALS):null;
		List typeStartsWithList = hasTypeStartsWith ? (List) criteriaMap.get(TYPE_STARTS_WITH):null;
		List methodsEndWithList = hasMethodNameEndWith ? (List) criteriaMap.get(NAME_ENDS_WITH):null;
		List methodsContainList = hasMethodNameContains ? (List) criteriaMap.get(NAME_CONTAINS):null;
		List methodsMustContainList = hasMethodNameMustContain ? (List) criteriaMap.get(NAME_MUST_CONTAIN):null;

		boolean methodContains=false;
		boolean methodEndsWith=false;
		boolean typeEquals=false;
		boolean typeStartsWith=false;
		
		
		try{
			//*** Make sure invocName "Must" contain one of the NAME_MUST_CONTAIN values
			if(hasMethodNameMustContain){
				// Fails fast when the name lacks every must-contain value; when it is the only
				// criterion, passing it is enough.
				boolean hasMethod = stringContainsListVals(invocName,methodsMustContainList);
				if(hasMethod == false){
					return false;
				}else if(hasMethod == true  && 
							hasTypeStartsWith == false &&
							hasTypeEq == false &&
							hasMethodNameEndWith == false &&
							hasMethodNameContains == false ){
					return true;
				}
			}
			
			//*** IF no endsWith or contains, then match on type only
			if(hasMethodNameEndWith == false && hasMethodNameContains == false){
				
				// With no name criteria the type alone decides; if there are no type criteria
				// either, both flags stay false, so an empty map matches nothing.
				typeEquals= hasTypeEq ? stringEqualsListVals(invocType,typeEqualList):false;
				typeStartsWith = hasTypeStartsWith ? stringStartsWithListVals(invocType,typeStartsWithList): false;
				return (typeEquals || typeStartsWith);
			}
			
			// When both kinds are present, the type must pass and then the name. Example:
			// TYPE_EQUALS [JDBC] with NAME_ENDS_WITH [execute] matches type JDBC named
			// Statement.execute, but not type Custom with the same name.
			if((hasTypeEq || hasTypeStartsWith) && (hasMethodNameEndWith || hasMethodNameContains)){
				//***typeStartsWith   ***methodContains   
				typeEquals= hasTypeEq ? stringEqualsListVals(invocType,typeEqualList):false;
				typeStartsWith = hasTypeStartsWith ? stringStartsWithListVals(invocType,typeStartsWithList): false;
			
				if(typeEquals == false && typeStartsWith == false){ return false;} //*** shortcircuit
				
				methodContains = hasMethodNameContains ? stringContainsListVals(invocName,methodsContainList):false;
				methodEndsWith = hasMethodNameEndWith ? stringEndsWithListVals(invocName,methodsEndWithList):false;
				return (methodContains || methodEndsWith);
					
			}else{
				//***variations: !typeStartsWith ***methodContains  
				methodContains = hasMethodNameContains ? stringContainsListVals(invocName,methodsContainList):false;
				methodEndsWith = hasMethodNameEndWith ? stringEndsWithListVals(invocName,methodsEndWithList):false;
				return (methodContains || methodEndsWith);
				
			}
		}catch(Exception e){
			// Exceptions raised while matching, such as a ClassCastException from a non-String
			// list value, are logged as warnings and count as no match.
			trace.log(TraceLevel.WARNING, "GenericRule exception: "+e.getMessage());
			return false;
		}
    }

	/**
	 * search native string, returns true if str equals any val in the list.
	 */
	public boolean stringEqualsListVals(String str, List list){
		if(str == null || list == null){
			return false;
		}
		
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			String listVal = (String)iter.next();
			// Null list entries are skipped rather than compared.
			if(listVal == null){
				continue;
			}
			if(listVal.equals(str)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * search native string, returns true if str contains any val in the list
	 */
	public boolean stringContainsListVals(String str, List list){
		if( str == null || list == null || (list.size() == 0)){
			return false;
		}

		Iterator iter = list.iterator();
		while(iter.hasNext()){
			String listVal = (String)iter.next();
			// indexOf returns -1 only when listVal does not occur, so any position, including 0,
			// is a hit.
			int pos = str.indexOf(listVal);
			if(pos > -1){
				return true;
			}
		}
		return false;
	}

	/**
	 * search native string, returns true string starts with of the val in the list
	 */
	public boolean stringStartsWithListVals(String str, List list){
		if(str == null || list == null || (list.size() == 0)){
			return false;
		}
		
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			String listVal = (String)iter.next();
			if(str.startsWith(listVal) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * search native string, returns true string ends with of the val in the list
	 */
	public boolean stringEndsWithListVals(String str, List list){
		if(str == null || list == null || (list.size() == 0)){
			return false;
		}
		
		Iterator iter = list.iterator();
		while(iter.hasNext()){
			String listVal = (String)iter.next();
			if(str.endsWith(listVal) ){
				return true;
			}
		}
		return false;
	}

    
    public Object beforeFirstInvocation()
    {
    	// The guard avoids building the log string when diagnostic tracing is off.
    	if(trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)){
    		trace.log(TraceLevel.DIAGNOSTIC, "GenericRule beforeFirstInvocation category="+getCategory());
    	}
    	
    	// Without rule data nothing is built and null is returned, leaving criteriaMap unchanged.
    	grd = getRuleData();
    	if(grd == null){
    		return null;
    	}
    	
    	criteriaMap = new HashMap(grd.getDataItemsCount());
    	DataItems[] sditems = grd.getDataItems();
    	List searchValues = null;
    	String searchName = null;
    	String searchValue = null;
    	
    	// Items sharing a name are merged: for example (TYPE_EQUALS, JDBC), (TYPE_EQUALS, Custom),
    	// (NAME_ENDS_WITH, getConnection) yield {TYPE_EQUALS: [JDBC, Custom], NAME_ENDS_WITH:
    	// [getConnection]}.
    	for(short idx=0; idx< sditems.length; idx++){
    		// A fresh list is created on each pass but is stored only when the name is new;
    		// otherwise the existing list is appended to.
    		searchValues = new ArrayList(sditems.length);
    		
    		searchName = sditems[idx].getName();
    		searchValue = sditems[idx].getValue();
    		
    		if(criteriaMap.containsKey(searchName) == false){
    			searchValues.add(searchValue);  
    			criteriaMap.put(searchName, searchValues);
    			
    			if(trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)){
    	    		trace.log(TraceLevel.DIAGNOSTIC, "GenericRule ADD NAME="+searchName+" VALUE="+searchValue);
    	    	}
    		}else{
    			((List)criteriaMap.get(searchName)).add(searchValue);
    			
    			if(trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)){
    	    		trace.log(TraceLevel.DIAGNOSTIC, "GenericRule NEW NAME="+searchName+" VALUE="+searchValue);
    	    	}
    		}
    	}

        // The same map stays in criteriaMap for match and is exposed by getCriteriaMap.
        return criteriaMap;
    }



	public Map getCriteriaMap() {
		return criteriaMap;
	}

}
