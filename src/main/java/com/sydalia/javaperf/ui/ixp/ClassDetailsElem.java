/*
 * Holds the display fields of one class row: name, status, type, pattern and comments. It also
 * builds a display string from the comma-separated pattern list, dropping the class's own
 * class:method entries. updateFromPendingDataBasedOnMethods rebuilds the class type and pattern
 * strings from the distinct values on a map of MethodDetailsElem objects. toString flattens the
 * fields with a pipe between each and appends the method rows held in classMethods. classMethods
 * has no setter here, so it stays null, and toString then omits the METHODS section.
 */
package com.sydalia.javaperf.ui.ixp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/***
 * This is the UI class that holds class definition
 * 
 *
 */
public class ClassDetailsElem extends AbstractClassMethodDetailsElem {
	
	private String className 			= EMPTY_STR;
	private String classStatus 			= EMPTY_STR;
	private String classType 			= EMPTY_STR;
	private String classPattern 		= EMPTY_STR;
	private String classComments 		= EMPTY_STR;
	private TreeMap classMethods 		= null;
	private boolean isAbstract 			= false;
	private boolean isInterface 		= false;
	private boolean hasMethods 			= false;
	
	/**
	 * Patterns and types are stored as one string with a comma between entries; a class:method
	 * entry names a single method, and an entry containing an asterisk is a wildcard.
	 */
	private static final String ORIGINAL_SEPARATOR = ",";
	private static final String ASTERISK = "*";
	private static final String CLASS_METHOD_SEPARATOR = ":";
	
	public ClassDetailsElem(String nclassName) {
		className = nclassName;
		classStatus = EMPTY_STR;
		classType = EMPTY_STR;
		classMethods = null;
	}
	
	public TreeMap getClassMethods() {	
		return classMethods;	
	}		
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String nClassName) {
		className = nClassName;
	}

	public String getStatus() {
		return classStatus;
	}

	public void setClassStatus(String nStatus) {
		classStatus = nStatus;
	}
	
	public String getClassType() {
	    return classType;	
	}

	public void setClassType(String nClassType) {
		
		// Both a real null and the literal text "null" become the empty string, so getClassType
		// never returns null after this setter.
		if ((nClassType == null) || (nClassType.equals("null"))) {
		    this.classType = EMPTY_STR;
		}
		else {
			this.classType = nClassType;
		}		
	}

	public String getClassPattern() {
	    return classPattern;	
	}

	public void setClassPattern(String nClassPattern) {
		this.classPattern = nClassPattern;
	}	
	
	public String getClassComments() {
		return classComments;
	}
	public void setClassComments(String nClassComments) {
		this.classComments = nClassComments;
	}
	
	public boolean isAbstractClass() {
		return isAbstract;
	}
	
	public void  setAbstractClass(boolean nisAbstract) {
		this.isAbstract = nisAbstract;
	}	
	
	public boolean isInterfaceClass() {
		return isInterface;		
	}
	
	public void  setInterfaceClass(boolean nisInterface) {
		this.isInterface = nisInterface;
	}
	
	
	public boolean getHasMethods() {
		return hasMethods;
	}
	
	public void  setHasMethods(boolean hasMethods) {
		this.hasMethods = hasMethods;
	}
	
	
	public void  setHasMethods(String hasMethods) {
		// Any text other than "true" in any letter case, including null, gives false.
		this.hasMethods = "true".equalsIgnoreCase(hasMethods);
	}

	/**
	 * Returns a string that represents both the class pattern and the class comments. If a class pattern is found, 
	 * then it is formatted and it is prefixed with the patternPrefixStr.
	 * @param patternPrefixStr The prefix tat identifies class pattern
	 * @return A string that represents both the class pattern and the class comments. If a class pattern is found, 
	 * then it is formatted and it is prefixed with the patternPrefixStr.
	 */
	public String getClassPatternAndComments(String patternPrefixStr) {
		return getFormattedClassPatternAndComments(null, patternPrefixStr);
	}
	
	/**
	 * Returns a string that represents both the class pattern and the class comments. If a class pattern is found, 
	 * then it is formatted and it is prefixed with the patternPrefixStr.
	 * @param patternSeparatorStr The separator used to separate the string patters
	 * @return A string that represents both the class pattern and the class comments. If a class pattern is found, 
	 * then it is formatted and it is prefixed with the patternPrefixStr.
	 */
	public String getFormattedClassPatternAndComments(String patternSeparatorStr, String patternPrefixStr) {
		
		StringBuffer resultSbf = new StringBuffer();			
	
		// A null separator keeps the original commas, which is the case getClassPatternAndComments
		// uses.
		String formattedClassPatern = formatClassPattern(patternSeparatorStr);	
		
		// The prefix and the "; " divider appear only when a pattern is left after filtering;
		// otherwise the result is just the comments.
		if ((formattedClassPatern != null) && (formattedClassPatern.length() > 0)) {
			resultSbf.append(patternPrefixStr).append(formattedClassPatern);	
			resultSbf.append("; ");
		}		

		resultSbf.append(classComments);
		
		return resultSbf.toString();
	}

	private String formatClassPattern(String patternSeparatorStr) {
		// If classPattern is null, null is returned and the caller adds no prefix.
		String resultPattern = classPattern;
		
		if (resultPattern != null) {
			resultPattern = removeNonGeneralPatterns(classPattern);				
			
			if ((patternSeparatorStr != null) && (resultPattern != null) && (resultPattern.length() > 0)) {
				resultPattern = resultPattern.replace(ORIGINAL_SEPARATOR, patternSeparatorStr);
			}			
		}
		
		return resultPattern;
	}
	
	/**
	 * The kept tokens are returned as one comma-joined string, which formatClassPattern then
	 * rewrites with the caller's separator.
	 */
	private String removeNonGeneralPatterns(String patternsStr) {
		StringBuffer resultSbf = new StringBuffer();
		
		StringTokenizer strTokenizer = new StringTokenizer(patternsStr, ORIGINAL_SEPARATOR);
		
		while (strTokenizer.hasMoreTokens()) {
			String pattern = strTokenizer.nextToken();
			
			// A token with an asterisk is kept whole and gets a comma only if more tokens follow.
			int idx = pattern.indexOf(ASTERISK);
			
			if (idx > -1) {
				resultSbf.append(pattern);				
				
				if (strTokenizer.hasMoreTokens()) {
					resultSbf.append(ORIGINAL_SEPARATOR);
				}
				
				continue;
			}

			// A token with no asterisk and no colon is not copied, so a plain class name never
			// reaches the output.
			idx = pattern.indexOf(CLASS_METHOD_SEPARATOR); 
			
			if (idx > -1) {
				String classPattern = pattern.substring(0,idx);
				
				// A class:method token is dropped when its class part equals this class's name.
				// Any other class:method token is kept and always followed by a comma. For
				// example, "Foo:run,Bar:*,Bar:go" on class Foo gives "Bar:*,Bar:go,".
				if (!classPattern.equals(className)) {
					resultSbf.append(pattern).append(ORIGINAL_SEPARATOR);
				}
				
				continue;
			}
		}
		
		return resultSbf.toString();
	}

	
	/**
	 * Returns true as soon as one class:method token names a class other than this one. Tokens
	 * without a colon, including asterisk-only ones, never make it true. An empty input gives
	 * false.
	 */
	public boolean hasNonDirectClassNamePattern(String patternsStr) {
		boolean returnValue = false;
		
		StringTokenizer strTokenizer = new StringTokenizer(patternsStr, ORIGINAL_SEPARATOR);
		
		while (strTokenizer.hasMoreTokens()) {
			String pattern = strTokenizer.nextToken();
			
			if (pattern == null) {
				continue;
			}

			int idx = pattern.indexOf(CLASS_METHOD_SEPARATOR); 
			
			if (idx > -1) {
				String classPattern = pattern.substring(0,idx);
				
				if (!classPattern.equals(className)) {
					returnValue = true;
					break;
				}
				
				continue;
			}
		}
		
		return returnValue;
	}
	
	
	@Override
	public String toString() {
		
		String returnStr = EMPTY_STR;

		// isAbstract is checked before isInterface, so an element with both flags is labelled
		// Abstract.
		if (isAbstract) {
			returnStr = className + "|" + classStatus + "|" + classType + "|" +  classPattern + "|" + classComments + " - " + "Abstract";
		} else if (isInterface) {
			returnStr = className + "|" + classStatus + "|" + classType + "|" +  classPattern + "|" + classComments + " - " + "Interface";
		}
		else {	
			returnStr = className + "|" + classStatus + "|" + classType + "|" +  classPattern + "|" + classComments;
		}
		
		if (classMethods != null) {			
			returnStr = returnStr + " METHODS:";
			
			// The methods are visited in the TreeMap's key order, and their strings are joined
			// with no separator.
			Iterator iNode = classMethods.entrySet().iterator();
			while (iNode.hasNext()) {
				Map.Entry me = (Map.Entry)iNode.next();				
				returnStr = returnStr + ((MethodDetailsElem)me.getValue()).toString();				
			}
		}
		return returnStr;		
	}
	
	/**
	 * Updates class pattern and types based on individual methods status 
	 */
	public void updateFromPendingDataBasedOnMethods(PendingChanges pendingChanges, TreeMap methodsTreeMap) {
		
		// Sets remove duplicates, so three methods with types "A", "A" and "" give a class type of
		// just "A".
		Set uniqueTypesSet = new HashSet();
		Set uniquePatternsSet = new HashSet();
		
		Iterator methodsIterator = methodsTreeMap.entrySet().iterator();
		
		while (methodsIterator.hasNext()) {
            Map.Entry methodEntry = (Map.Entry) methodsIterator.next();	
            MethodDetailsElem methodDetails  = (MethodDetailsElem)methodEntry.getValue();
            String methodType    = methodDetails.getMethodType();
            String methodPattern = methodDetails.getMethodPattern();
            
            // Empty strings are skipped, so methods with no type or pattern add no empty entries.
            if (!uniqueTypesSet.contains(methodType) && !(methodType.equals(EMPTY_STR))) {
                uniqueTypesSet.add(methodType);
            }
            
            if (!uniquePatternsSet.contains(methodPattern) && !(methodPattern.equals(EMPTY_STR))) {
            	uniquePatternsSet.add(methodPattern);            
            }
		}
		
		StringBuffer classPatternsSbf = new StringBuffer();
		// The HashSet gives no fixed order, so the order of the comma-joined entries can change
		// between runs.
		Iterator patternsIterator = uniquePatternsSet.iterator();	
		
		boolean addComma = false;
		
		while (patternsIterator.hasNext()) {	
			
	        String pattern =(String) patternsIterator.next();	        
		    // A comma goes before every entry except the first, so there is no leading or trailing
		    // separator; with no entries the result is the empty string.
		    if (addComma == true) {
		    	classPatternsSbf.append(ORIGINAL_SEPARATOR);	    				    	
	        } else {	        	
		    	addComma = true;	 
		    }
	        
	        classPatternsSbf.append(pattern);
		}
		
		StringBuffer classTypesSbf = new StringBuffer();
		Iterator typesIterator = uniqueTypesSet.iterator();	
		
		addComma = false;
		
		while (typesIterator.hasNext()) {
			
	        String type =(String) typesIterator.next();		      
		    
		    if (addComma == true) {
		    	classTypesSbf.append(ORIGINAL_SEPARATOR);	    	
	        } else {
		    	addComma = true;	 
		    }
		    
		    classTypesSbf.append(type);
		}
		
		
		// Both fields are replaced outright, so any class-level type or pattern set earlier is
		// lost, even when the result is empty.
		this.classType = classTypesSbf.toString();
		this.classPattern = classPatternsSbf.toString();
	}

}
