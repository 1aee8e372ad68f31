package com.sydalia.javaperf.ui.ixp;

import com.sydalia.javaperf.instrument.conf.InstrumenterConfig;
import com.sydalia.javaperf.instrument.conf.JavaClass;
import com.sydalia.javaperf.instrument.conf.Methods;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * class for calculation the differences between two configurations
 */
public class PendingChanges {
	private static final Trace trace = Trace.getInstance(PendingChanges.class);
	
	//* pending states *//
	
	/**
	 * 'no pending change' state
	 */
	public static final int NO_PENDING = 0;

	/**
	 * 'pattern only' change
	 */
	public static final int PENDING_PATTERN = 1;

	/**
	 * 'type only' change
	 */
	public static final int PENDING_TYPE = 2;

	/**
	 * both 'pattern' and 'type' change
	 */
	public static final int PENDING_PATTERN_AND_TYPE = 3;
	
	private InstrumenterConfig baseConf;
	private InstrumenterConfig newConf;
	
	private List unitedPendingChangesList = null;
	
	private List addedCustomConf = null;
	private List addedIgnoreConf = null;
	private List deletedCustomConf = null;
	private List deletedIgnoreConf = null;
	
	/**
	 * 
	 * @param baseConf - first configuration
	 * @param newConf - second configuration
	 */
	public PendingChanges(InstrumenterConfig baseConf, InstrumenterConfig newConf) {	
		this.baseConf = baseConf;
		this.newConf = newConf;
	}
	
	/**
	 * Rebuilds all five lists from scratch, so it can be called again after the configurations
	 * change. Until it has run once, every list is null. Custom and ignore differences both go
	 * into the same united list.
	 */
	public void calculate() {
		
		unitedPendingChangesList = new ArrayList();
		
		addedCustomConf = new ArrayList();
		addedIgnoreConf = new ArrayList();
		deletedCustomConf = new ArrayList();
		deletedIgnoreConf = new ArrayList();
		
		getChanges(InstrumentConfUtil.getClassesCustom(baseConf), 
				InstrumentConfUtil.getClassesCustom(newConf),
				addedCustomConf,
				deletedCustomConf);
		
		getChanges(InstrumentConfUtil.getClassesIgnore(baseConf),
				InstrumentConfUtil.getClassesIgnore(newConf),
				addedIgnoreConf,
				deletedIgnoreConf);
	}
	
	/**
	 * Compares the base and new lists by display name. It appends to the united list, to
	 * addedCustom and to deletedCustom. A new class that matches nothing under its name becomes a
	 * PENDING_PATTERN addition. Base classes still unmatched at the end become PENDING_PATTERN
	 * deletions.
	 */
	private void getChanges(JavaClass[] baseList, JavaClass[] newList, List addedCustom, List deletedCustom) {

		JavaClass javaClass;
		String name;
		ArrayList list;
            
	    HashMap nameClassMap = new HashMap();		//key = class name, value = ArrayList(java classes with this name)
		PendingChange pendingChange=null;
		
	    // STEP 1
	    
	    // In this step we iterate over base conf list and nameClassMap is being constructed
        
        for (int i = 0; i < baseList.length; i++) {
	        javaClass = baseList[i];
	        name = InstrumentConfUtil.getName(javaClass);
	        list = (ArrayList)nameClassMap.get(name);
	        if (list == null) {
	        	list = new ArrayList();
	        	nameClassMap.put(name, list);
	        }
	        // Several base classes may share one name. All of them are kept, in base order, and
	        // each can be matched by only one new class.
	        list.add(javaClass);
	    } 

	    // STEP 2
	    
	    // In this step we iterate new conf and getting difference between new conf list and nameClassMap
	    // Finally after that nameClassMap have to contain only java class in base conf, but not in new conf
        
	    for (int i = 0; i < newList.length; i++) {
	    	JavaClass newClass = newList[i];
	    	String newName = InstrumentConfUtil.getName(newClass);
	    	ArrayList baseClassesByDisplayName = (ArrayList)nameClassMap.get(newName);
	    	if (baseClassesByDisplayName == null) {
	    		// new class
	    		// (new conf is not empty)
	    		pendingChange = new PendingChange(newClass, PENDING_PATTERN);
	    		unitedPendingChangesList.add(pendingChange);
	    		addedCustom.add(pendingChange);    		
	    		continue;
	    	}
	    	
	    	// a. checking (for the same display name) if base conf
	    	// contains the same type and methods
	    	JavaClass baseClass = removeByInvTypeAndMethods(nameClassMap, baseClassesByDisplayName, newClass);
	    	// The exact match is tried before the methods-only match. Otherwise an identical base
	    	// entry could be used up as a type-only change and reported as one.
	    	if (baseClass != null) {
	    		// no changes
	    		continue;
	    	}
	    	
	    	// type differs found
	    	int pendingType = PENDING_TYPE;    // default value
	    	// A base entry with the same methods but a different type counts as a type-only
	    	// change. It is removed from the map here and gets its own deleted entry below, both
	    	// marked PENDING_TYPE.
	    	baseClass = removeByMethods(nameClassMap, baseClassesByDisplayName, newClass);
	    	if (baseClass != null) {
	    		// methods unchanged, only type changed
	    		pendingChange = new PendingChange(newClass, pendingType);
	    		unitedPendingChangesList.add(pendingChange);
	    	} else {
	    		// methods differ, type may be or may not be modified
	    		baseClass = removeByInvType(nameClassMap, baseClassesByDisplayName, newClass);
	    		if (baseClass != null) {
	    			// The base class matched by type was not removed from its list. Clearing the
	    			// reference stops a deleted entry here, and Step 3 reports that base class as
	    			// a PENDING_PATTERN deletion instead.
	    			baseClass = null;
	    			pendingType = PENDING_PATTERN;
		    		pendingChange = new PendingChange(newClass, pendingType);
		    		unitedPendingChangesList.add(pendingChange);
	    		} else {
	    			// both type and method changed
	    			pendingType = PENDING_PATTERN_AND_TYPE;
	    			// No base entry under this name matches type or methods. Those entries stay in
	    			// the map and are reported as deleted in Step 3.
	    			pendingChange = new PendingChange(newClass, pendingType);
	    			unitedPendingChangesList.add(pendingChange);
	    		}
	    	}
	    	
	    	// adding to new/deleted conf list
	    	addedCustom.add(pendingChange);
	    	// Only the type-only branch leaves baseClass set. So a paired deletion is recorded
	    	// only for PENDING_TYPE.
	    	if (baseClass != null) {
		    	PendingChange deletePendingChange = new PendingChange(baseClass, pendingType);
		    	unitedPendingChangesList.add(deletePendingChange);
		    	deletedCustom.add(deletePendingChange);
	    	}
	    }
	    
	    // STEP 3
	    // 
	    // At this point we check if nameClassMap contains java classes from
	    // base conf, but not from new conf. If nameClassMap is not null, 
	    // all the classes in nameClassMap can be declared deleted pending
	    
	    Iterator iter = nameClassMap.values().iterator();
	    while (iter.hasNext()) {
	    	ArrayList classesByDisplayName = (ArrayList)iter.next();
	    	Iterator classesIter = classesByDisplayName.iterator();
	    	while (classesIter.hasNext()) {
	    		JavaClass baseClass = (JavaClass)classesIter.next();
	    		// Leftovers are always reported as PENDING_PATTERN, whatever branch their name
	    		// went through in Step 2.
	    		pendingChange = new PendingChange(baseClass, PENDING_PATTERN);
	    		unitedPendingChangesList.add(pendingChange);
	    		deletedCustom.add(pendingChange);
	    	}
	    }

	}
	
	/**
	 * this method returns (null if not found):
	 * 	if another java class with the same methods was found, 
	 * then returned java class with method changes,
	 * otherwise returns null
	 * note: Type is ignored here
	 */
	private JavaClass removeByMethods(HashMap nameClassMap,
			ArrayList list, JavaClass newClass) {
		
		Methods methods = newClass.getMethods();
		
		// a. checking if there is another java class with the same methods,
		// so type only changed
		Iterator iter = list.iterator();
		while( iter.hasNext() ) {
			JavaClass baseClass = (JavaClass)iter.next();
			if (InstrumentConfUtil.isEqualMethods(baseClass.getMethods(), methods)) {
				// Removing the match means a later new class with the same name cannot pair with
				// the same base entry.
				iter.remove();
				if (list.size() == 0) {
					// The new class name equals the map key, because the list was looked up by
					// that name.
					nameClassMap.remove(	InstrumentConfUtil.getName(newClass) );
				}
				return baseClass;
			}
		}
		return null;
	}

	/**
	 * this method returns:
	 * 	if another java class with the same other location (type) was found, then returned java class
	 * with method changes, otherwise returns null
	 * note: Methods are ignored here, and the found class stays in the list
	 */	
	private JavaClass removeByInvType(HashMap nameClassMap,
			ArrayList list, JavaClass newClass) {
		String invocationType = InstrumentConfUtil.getType(newClass);
		
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			JavaClass baseClass = (JavaClass)iter.next();
			if (InstrumentConfUtil.getType(baseClass).equals(invocationType)) {
				if (list.size() == 0)
					nameClassMap.remove(InstrumentConfUtil.getName(newClass));
				return baseClass;
			}
		}
		return null;
	}

	/**
	 * this method returns:
	 * 	if another java class with the same other location (type) and methods was found, then returned
	 * that java class, otherwise returns null
	 * note: neither methods nor type changed
	 */	
	private JavaClass removeByInvTypeAndMethods(HashMap nameClassMap,
			ArrayList list, JavaClass newClass) {

		String invocationType = InstrumentConfUtil.getType(newClass);
		Methods methods = newClass.getMethods();
		
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			JavaClass baseClass = (JavaClass)iter.next();
			if ( InstrumentConfUtil.getType(baseClass).equals(invocationType) &&
				 InstrumentConfUtil.isEqualMethods(baseClass.getMethods(), methods)) {

				iter.remove();
				if (list.size() == 0)
					nameClassMap.remove( InstrumentConfUtil.getName(newClass));
				return baseClass;
			}
		}
		return null;

	}
    /**
     * Checks if there are no pending changes.
     * @return true if no pending changes exist, or false otherwise.
     */	
	public boolean isEmpty() {
		// Valid only after calculate, since the list is null before then.
		return unitedPendingChangesList.isEmpty();
	}
	
	/**
	 * finds pending type for certain className in unitedPendingChangesList
	 */
	public int findPendingTypeForClass(String className) {
		return findPendingTypeForClass(className, unitedPendingChangesList);
	}

	/**
	 * finds pending type for certain className in certain pendingChangesList
	 * @param className
	 * @param pendingChangesList
	 * @return NO_PENDING, PENDING_PATTERN, PENDING_TYPE or PENDING_PATTERN_AND_TYPE
	 */
	private int findPendingTypeForClass(String className, List pendingChangesList) {
		if (className == null) {
			trace.log(TraceLevel.WARNING, "Null class name found");		
			return NO_PENDING;
		}
		
		if (pendingChangesList == null) {
			trace.log(TraceLevel.DEBUG, "Pending Changes list is null (class name is " + className + "). Returning No Pending status.");		
			return NO_PENDING;
		}
		
		// detected pending types
		boolean detectedPendingChangeTypes[] = {false, false, false, false};
		// for each type: true - special type found
		
		// loop over all pending changes
		Iterator pendingChangesIterator = pendingChangesList.iterator();
		while (pendingChangesIterator.hasNext()) {
			PendingChange pendingChange = (PendingChange) pendingChangesIterator.next();
			
			if (pendingChange.isClassMatched(className)) {
				// update detectedPendingChangeTypes array
				int currentPendingChangeType = pendingChange.getPendingType();
				// The array has four slots indexed by the pending constants 0 to 3. A pending type
				// outside that range would throw ArrayIndexOutOfBoundsException.
				detectedPendingChangeTypes[currentPendingChangeType] = true;
			} 										
		} // while (all pendingChanges)
		return deducePendingType(detectedPendingChangeTypes);	
	}

	/**
	 * find pending type for method in unitedPendingChangesList. No need for className check first
	 * @param className
	 * @param methodName
	 * @return NO_PENDING, PENDING_PATTERN, PENDING_TYPE or PENDING_PATTERN_AND_TYPE
	 */
	public int  findPendingTypeForMethod(String className, String methodName) {
		return findPendingTypeForMethod(className, methodName, unitedPendingChangesList);
	}
	
	/**
	 * finds pending type for certain method in certain list
	 * @param className
	 * @param methodName
	 * @param pendingChangesList
	 * @return NO_PENDING, PENDING_PATTERN, PENDING_TYPE or PENDING_PATTERN_AND_TYPE
	 */
	private int findPendingTypeForMethod(String className, String methodName, List pendingChangesList) {
		if ((className == null) || (methodName == null)) {
			trace.log(TraceLevel.WARNING, "Illegal class or method name found (at least one of them is null)");		
			return NO_PENDING;
		}
		
		if (unitedPendingChangesList == null) {
			trace.log(TraceLevel.DEBUG, "Pending Changes list is null ( " + className + ":" + methodName + "). Returning No Pending status.");		
			return NO_PENDING;
		}
		
		// detected pending types
		boolean detectedPendingChangeTypes[] = {false, false, false, false};
		// for each type: true - special type found
		
		// loop over all pending changes
		Iterator allPendingChangesIterator = pendingChangesList.iterator();
		while (allPendingChangesIterator.hasNext()) {
			PendingChange pendingChange = (PendingChange) allPendingChangesIterator.next();
			
			if (pendingChange.isMethodMatched(className, methodName)) {
				// update detectedPendingChangeTypes array
				int currentPendingChangeType = pendingChange.getPendingType();
				detectedPendingChangeTypes[currentPendingChangeType] = true;
			}
		} // while
	
		return deducePendingType(detectedPendingChangeTypes);
	}
	
	/**
	 * get the resulting pending type assuming that the array represents which pending types were detected
	 * @param detectedPendingTypes
	 * @return NO_PENDING, PENDING_PATTERN, PENDING_TYPE or PENDING_PATTERN_AND_TYPE
	 */
	private int deducePendingType(boolean[] detectedPendingTypes) {
		
		// Several changes may match one class or method, and their flags are merged. For example,
		// one PENDING_PATTERN match (1) plus one PENDING_TYPE match (2) gives
		// PENDING_PATTERN_AND_TYPE (3).
		if (detectedPendingTypes[PENDING_PATTERN_AND_TYPE] == true) {
			return PENDING_PATTERN_AND_TYPE;
		}
		
		// now it is implied that detectedPendingTypes[PENDING_PATTERN_AND_TYPE] == false
		if ((detectedPendingTypes[PENDING_PATTERN] == true) && (detectedPendingTypes[PENDING_TYPE] == true)) {			
			return PENDING_PATTERN_AND_TYPE;
		}
		
		if (detectedPendingTypes[PENDING_PATTERN] == true) {
			return PENDING_PATTERN;
		}
		
		if (detectedPendingTypes[PENDING_TYPE] == true) {
			return PENDING_TYPE;
		}
		
		return NO_PENDING;
	}
	
	/**
	 * Checks if, given the pending type, it represents pattern change as well (pending type = 1 or 3)
	 * @param pendingType
	 * @return true if the pending type is PENDING_PATTERN or PENDING_PATTERN_AND_TYPE
	 */
	public static boolean isPatternChange(int pendingType) {
		// The constants behave as bit flags: 1 is pattern, 2 is type and 3 is both. A pending type
		// of 3 therefore counts as both a pattern change and a type change.
		return (pendingType == PENDING_PATTERN) || (pendingType == PENDING_PATTERN_AND_TYPE);
	}

	/**
	 * Checks if, given the pending type, it represents type change as well (pending type = 2 or 3)
	 * @param pendingType
	 * @return true if the pending type is PENDING_TYPE or PENDING_PATTERN_AND_TYPE
	 */
	public static boolean isTypeChange(int pendingType) {
		return (pendingType == PENDING_TYPE) || (pendingType == PENDING_PATTERN_AND_TYPE);
	}

	/**
	 * get all pending changes for certain method in certain pendingChanges List
	 */
	private List getPendingChangesForMethod(String className, String methodName, List pendingChangesList) {
		// Returns null before calculate has run. Afterwards it returns a new list, which may be
		// empty.
		if (pendingChangesList == null) {
			return null;
		}

		List resultList = new ArrayList();
		// loop over all pending changes
		Iterator pendingChangesIterator = pendingChangesList.iterator();
		while (pendingChangesIterator.hasNext()) {
			PendingChange pendingChange = (PendingChange) pendingChangesIterator.next();
			if (pendingChange.isMethodMatched(className, methodName)) {
				resultList.add(pendingChange);
			}
		} 
		return resultList;
	}

	/**
	 * @see getPendingChangesForMethod
	 */
	public List getPendingChangesForMethodInAddedToCustom(String className, String methodName) {
		return getPendingChangesForMethod(className, methodName, addedCustomConf);
	}
	
	/**
	 * @see findPendingTypeForMethod
	 * 
	 */
	public int findPendingTypeForMethodInAddedToIgnore(String className, String methodName) {
		// Searches only the ignore additions, not the united list.
		return findPendingTypeForMethod(className, methodName, addedIgnoreConf);
	}
	
	/**
	 * @see findPendingTypeForMethod
	 * 
	 */
	public int findPendingTypeForMethodInDeletedFromCustom(String className, String methodName) {
		return findPendingTypeForMethod(className, methodName, deletedCustomConf);
	}
	
	/**
	 * this method checks is unitedPendingChangesList contains a PendingChange, which:
	 * 1. className matches
	 * 2. its methods list has the same size as methodsList and contains every method name of methodsList
	 * @param className - name of class we want to check
	 * @param methodsList - list of method names we want to check for existing PendingChange
	 * @return true or false
	 */
	public boolean containsPatternForClassAndMethods(String className, List methodsList) {
		Iterator pendingChangesInterator = unitedPendingChangesList.iterator();
		while (pendingChangesInterator.hasNext()) {
			PendingChange pendingChange = (PendingChange) pendingChangesInterator.next();
			if (pendingChange.getClassName().equals(className)) {
				List pendingChangeMethodsList = pendingChange.getMethodsList();
				// Two method lists match when they have equal sizes and every requested name is
				// present. Order is ignored. Runs only after calculate, since it reads the united
				// list directly.
				if (methodsList.size() == pendingChangeMethodsList.size()) {
					Iterator methodsIterator = methodsList.iterator();
					boolean matchSoFar = true;
					while (methodsIterator.hasNext() && matchSoFar) {
						String methodName = (String)methodsIterator.next();
						if (pendingChangeMethodsList.contains(methodName) == false) {
							matchSoFar = false;
						}
					}
					if (matchSoFar) {
						return true;
					}
				}
			}
		}
        return false;
	}
	
	/**
	 * Checks class methods with respect to pending changes
	 * @param className is the name of the class
	 * @param methodsMap is the methods of class className
	 * @return true if some pending change matches the class and one of its methods,
	 * or false otherwise
	 */
	public boolean existsPendingPatternMatchingMethod(String className, TreeMap methodsMap) {
		if ((className == null) || (methodsMap == null)) {
			trace.log(TraceLevel.WARNING, "Illegal class or methods found (at least one of them is null)");		
			return false;
		}
		
		// Only the map keys, the method names, are checked, and the first match returns true. An
		// empty map gives false.
		Iterator methodsIterator = methodsMap.keySet().iterator();
		while (methodsIterator.hasNext()) {
			String methodName = (String)methodsIterator.next();
			Iterator pendingChangesInterator = unitedPendingChangesList.iterator();
			while (pendingChangesInterator.hasNext()) {
				PendingChange pendingChange = (PendingChange) pendingChangesInterator.next();
				if (pendingChange.isMethodMatched(className, methodName)) {
					return true;
				}
			}
		}
        return false;
	}

	/**
	 * These getters return the live lists, not copies, and each is null until calculate has run.
	 */
	public List getAddedCustomConf() {
		return this.addedCustomConf;
	}
	
	public List getAddedIgnoreConf() {
		return this.addedIgnoreConf;
	}
	
	public List getDeletedCustomConf() {
		return this.deletedCustomConf;
	}
	
	public List getDeletedIgnoreConf() {
		return this.deletedIgnoreConf;
	}
}
