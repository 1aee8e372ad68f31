/*
 * Loads and queries per-JVM listings of loaded classes and their methods, taken from a text file
 * copied from the monitored host, to fill the instrumentation tables and autocomplete lists.
 * getFile copies the file locally, and createLoadedClassesList turns its class headers into an
 * in-memory sorted map keyed by host + "_" + jvmId. Class-level queries read that map, while
 * method-level queries read the local file again on each call. Pending changes are laid over the
 * statuses read from the file. getInstance must run before any method that touches the shared map,
 * and results come back either as '~'/'|' delimited strings or as ClassesReturnMap pages of up to
 * 100 classes.
 */
package com.sydalia.javaperf.ui.ixp;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * All state is static; the one instance holds no data of its own, and creating it is what creates
 * JVMClassesMap.
 */
public class JVMLoadedClassesHandler {
	private static JVMLoadedClassesHandler instance = null;
	/**
	 * Maps host + "_" + jvmId to a TreeMap from class name to the encoded summary
	 * "name|statuses,|types,|patterns,|comments,|hasMethods" built by createLoadedClassesList. It
	 * is created only in getInstance, so every static method that reads it throws
	 * NullPointerException if getInstance has not run yet.
	 */
	private static HashMap JVMClassesMap = null;
	/**
	 * Local root for the copied listings; the per-JVM file ends up at this
	 * root/host/jvmId/LoadedClasses.txt (see the two path helpers at the end).
	 */
	private final static String LOADED_CLASSES_DEST_DIR = InstrumentationUIUtility.J2EE_HOME + File.separator + "fp" + File.separator + "LoadedClasses";
	private final static String LOADED_CLASSES_FILE =
		"LoadedClasses.txt";
	/**
	 * Relative path on the monitored host; getFile adds the JVM instance name and
	 * LOADED_CLASSES_FILE to it to form the source path.
	 */
	private final static String LOADED_CLASSES_SOURCE_DIR_PATH =
		"products" + File.separator + "j2ee" + File.separator + "config";

	public final static String PENDING_STATUS = "Pending";
	/**
	 * String form of the pending status, compared against class status strings and written into
	 * method rows; it must stay in step with PENDING_METHOD_STATUS_CODE.
	 */
	public final static String PENDING_STATUS_CODE = "5";
	/**
	 * Short form of the same pending code, passed to MethodDetailsElem.setStatus so that
	 * getMethods and getMethodsListByStatus see the value 5.
	 */
	public final static short PENDING_METHOD_STATUS_CODE = 5;

	private static final Trace trace =  Trace.getInstance(JVMLoadedClassesHandler.class);

	private JVMLoadedClassesHandler(){}

	/**
	 * Lazily creates the single instance together with the shared map; a later call returns the
	 * same instance and leaves the map untouched.
	 */
	public static JVMLoadedClassesHandler getInstance(){
		if (instance == null){
			instance = new JVMLoadedClassesHandler();
			JVMClassesMap = new HashMap();
		}
		return instance;
	}

	/**
	 * Requires an entry for uniqueJVMID: with no entry, the cast yields null and clear() throws
	 * NullPointerException. The tree is cleared before the entry is removed.
	 */
	public static void cleanJVMClassesMap(String uniqueJVMID ) {
		((TreeMap) JVMClassesMap.get(uniqueJVMID)).clear();
		JVMClassesMap.remove(uniqueJVMID);
	}

	/**
	 * Returns the shared map itself, so changes made by the caller affect every later query.
	 */
	public static HashMap getJVMClassesMap() {
		return JVMClassesMap;
	}

	/**
	 * Returns null when no listing has been parsed for this id.
	 */
	public static TreeMap getClassesTreeMapForJVM(String JVMID){
		return (TreeMap)JVMClassesMap.get(JVMID);
	}

	/**
	 * Parses the listing file in one pass into a TreeMap keyed by class name, then stores it under
	 * uniqueJVMID. Class headers start with '~' and method lines start with "\t#"; other lines are
	 * skipped while the reader is taking fresh lines. An empty line ends the parse, just like end
	 * of file.
	 */
	public static void createLoadedClassesList(String fileName,String uniqueJVMID){
		TreeMap classesTreeMap = new TreeMap();
		try{
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String  strLine = "", currClass = "",currClassData = "";
			// readingStatus: 0 means stop, 1 means read a fresh line, and 2 means strLine already
			// holds a line that the method scan read ahead but did not consume.
			int readingStatus = 1;

			while(readingStatus != 0){
				if(readingStatus == 1){
					strLine = br.readLine();
					if (strLine == null){
						readingStatus = 0;
						break;
					}
				}

				// An empty line stops the parse, so classes listed after a blank line are never
				// loaded.
				if (strLine.length() == 0){
					readingStatus = 0;
					break;
				}

				// Only header lines start a new class entry; with readingStatus 1, any other line
				// is simply passed over on the next iteration.
				if (strLine.charAt(0) == '~'){
					//new Class
					String complexType = "", complexPattern = "", complexStatus = "", complexComment = "", type;
					HashMap typesMap = new HashMap();
					HashMap patternMap = new HashMap();
					HashMap statusMap = new HashMap();
					HashMap commentMap = new HashMap();
					String hasMethods = "false", status, pattern, comment;
					int firstPipeIndex = -1, secPipeIndex = -1, thrdPipeIndex = -1, frthPipeIndex = -1;

					// Only the single character after the first pipe is taken as the class status,
					// so "~com.A|1" gives class "com.A" with status "1".
					if(strLine.indexOf("|") != -1){
						currClass = strLine.substring(1,strLine.indexOf("|"));
						status = new String(strLine.substring(strLine.indexOf("|")+1,strLine.indexOf("|")+2));
						statusMap.put(status,status);
					}else{
						currClass = strLine.substring(1);
					}

					// Reads method lines until the first line that is not a method line or until
					// end of file; the method fields feed the class's combined summary.
					while ((strLine = br.readLine()) != null){
						if(strLine.startsWith("\t#")){
							hasMethods = "true";

							type = "";
							status = "";
							pattern = "";
							comment = "";

							//new Method
							firstPipeIndex = strLine.indexOf("|");
							// The pipes split a method line "\t#name|status|type|pattern|comment"
							// into its fields; the name before the first pipe is not used here.
							secPipeIndex = strLine.indexOf("|",firstPipeIndex+1);
							thrdPipeIndex = strLine.indexOf("|",secPipeIndex+1);
							frthPipeIndex = strLine.indexOf("|",thrdPipeIndex+1);

							// Empty fields are skipped. The HashMaps act as sets, so a value
							// shared by several methods shows up only once in the summary.
							if (firstPipeIndex + 1 != secPipeIndex){
								status = new String(strLine.substring(firstPipeIndex + 1, secPipeIndex));
								statusMap.put(status,status);
							}							
							
							if (secPipeIndex + 1 != thrdPipeIndex){
								type = strLine.substring(secPipeIndex+1, thrdPipeIndex);
								typesMap.put(type,type);
							}
							
							if (thrdPipeIndex + 1 != frthPipeIndex){
								pattern = strLine.substring(thrdPipeIndex+1, frthPipeIndex);
								patternMap.put(pattern,pattern);
							}

							// The comment runs from the fourth pipe to the end of the line and is
							// skipped when the line ends right at that pipe.
							if (frthPipeIndex + 1 != strLine.length()){
								comment = strLine.substring(frthPipeIndex + 1, strLine.length());
								commentMap.put(comment,comment);
							}
							// Setting 1 means the next outer iteration reads a fresh line, unless
							// the scan goes on to hit a non-method line.
							readingStatus = 1;
						}
						else{
							// Keeps the non-method line in strLine with status 2, so the outer
							// loop handles it as the next header without reading past it.
							readingStatus = 2;
							break;
						}
					}
					// End of file reached during the method scan, so the outer loop ends after
					// this class is stored.
					if (strLine == null){
						readingStatus = 0;
					}

					// Joins each set with a trailing comma in HashMap iteration order, so the
					// order of the values is not fixed; getClassDetails later strips the last
					// comma.
					Iterator typesIter = typesMap.values().iterator();
					while (typesIter.hasNext() ){
						complexType = complexType + ((String) typesIter.next() + ",");
					}
					
					Iterator patternIter = patternMap.values().iterator();
					while (patternIter.hasNext() ){
						complexPattern = complexPattern + ((String) patternIter.next() + ",");
					}
					
					Iterator statusIter = statusMap.values().iterator();
					while (statusIter.hasNext() ){
						complexStatus = complexStatus + ((String) statusIter.next() + ",");
					}

					Iterator commentIter = commentMap.values().iterator();
					while (commentIter.hasNext() ){
						complexComment = complexComment + ((String) commentIter.next() + ",");
					}

					// Example: "~com.A|1", "\t#foo|0|T|P|c" and "\t#bar|1|T||" give
					// "com.A|1,0,|T,|P,|c,|true" (the order of the status values may vary).
					currClassData = currClass + "|" + complexStatus + "|" + complexType + "|" + complexPattern + "|" + complexComment + "|" + hasMethods;
					// A class header that appears twice replaces the earlier entry with the later
					// one.
					classesTreeMap.put(currClass,currClassData);
				}
			}

			in.close();
			// The map is stored only after a full read; if an exception is thrown, the error is
			// logged and any earlier listing for this id stays in place.
			JVMClassesMap.put(uniqueJVMID,classesTreeMap);
		}catch (Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when creating loaded classes list at memory ", e);
		}
	}

	/**
	 * Autocomplete for class names: returns up to 10 class names, in sorted order, that contain
	 * subStr with case ignored, for example "~com.A~com.AB~"; if nothing matches, it returns "~".
	 */
	public static String getClassesForAC(String uniqueJVMID, String subStr){
		String currNode,returnStr = new String();
		int i = 0;
		TreeMap nodesTree = (TreeMap)JVMClassesMap.get(uniqueJVMID);
		Iterator iNode = nodesTree.entrySet().iterator();
		while(iNode.hasNext() && i < 10){
			Map.Entry me = (Map.Entry)iNode.next();
			currNode = (String)me.getKey();
			// Keys are bare class names from createLoadedClassesList; the cut at the first pipe
			// only matters if a key contains one.
			if (currNode.indexOf("|")!= -1){
				currNode = currNode.substring(0,currNode.indexOf("|"));
			}
			if (currNode.toLowerCase().indexOf(subStr.toLowerCase()) != -1){
				i++;
				returnStr = returnStr.concat("~" + currNode);
			}
		}
		// The trailing "~" closes the list, so the client always gets at least "~".
		return returnStr.concat("~");
	}

	/**
	 * Autocomplete for method names: reads the local listing file and collects up to 10 distinct
	 * method names containing subStr (case ignored) from every class that matches className
	 * through Pattern1. Results are sorted by the TreeMap and joined as "~m1~m2~".
	 */
	public static String getMethodsForAC(String hostName,String jvmID, String className,String subStr){
		String strLine = "",returnStr = new String();
		String currClass = null;
		TreeMap methodsList = new TreeMap();

		try{
			String fileName = getLoadedClassesFileFullPathOnFp(hostName, jvmID);

			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			int i = 0;
			Pattern1 p1 = new Pattern1(className);

			int readingStatus = 1;
			// Both loops check i, so the scan stops as soon as 10 names have been collected, even
			// in the middle of a class.
			while(readingStatus != 0 && i < 10){
				if(readingStatus == 1){
					strLine = br.readLine();
					if (strLine == null){
						readingStatus = 0;
						break;
					}
				}

				if (strLine.length() == 0){
					readingStatus = 0;
					break;
				}

				if (strLine.charAt(0) == '~'){
					if(strLine.indexOf("|")!= -1){
						currClass = strLine.substring(1,strLine.indexOf("|"));
					}else{
						currClass = strLine.substring(1);
					}

					if (p1.matches(currClass)){
						while(i < 10 && (strLine = br.readLine()) != null){
							if(strLine.startsWith("\t#")){
								//new Method
								String methodName = strLine.substring(strLine.indexOf("#")+1,strLine.indexOf("|"));
								// The get() check keeps a name that occurs in several classes or
								// overloads from being counted twice toward the limit of 10.
								if(methodName.toLowerCase().indexOf(subStr.toLowerCase()) != -1 && methodsList.get(methodName) == null){
									i++;
									methodsList.put(methodName,methodName);
									readingStatus = 1;
								}
							}else{
								// The non-method line that ends a class block is kept with status
								// 2 so the outer loop handles it without another read.
								readingStatus = 2;
								break;
							}
						}
						if (strLine == null){
							readingStatus = 0;
						}
					}else{
						// A header that does not match leaves status 1, so its method lines are
						// read one by one and passed over because none starts with '~'.
						readingStatus = 1;
					}
				}
			}

			in.close();

			Iterator iNode = methodsList.entrySet().iterator();
			while(iNode.hasNext()){
				Map.Entry me = (Map.Entry)iNode.next();
				returnStr = returnStr.concat("~" + me.getValue().toString());
			}
		}
		catch(Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when activate autocomplete for method operation : ", e);
		}

		// Any exception is logged, and whatever names were collected before it are still returned
		// with the closing "~".
		return returnStr.concat("~");
	}
	
	/**
	 * Checks whether a comma-separated pattern "cls:m1,cls:m2" has a pending change recorded for
	 * its class and methods. It returns false for a null pattern, for null or empty pending
	 * changes, and for any token whose colon is missing or at position 0.
	 */
	public static boolean isPatternPending(String pattern , PendingChanges pendingChanges){
		if (pattern == null){
			trace.log(TraceLevel.DEBUG,"Received null pattern");
			return false;
		}
		if(pendingChanges == null || pendingChanges.isEmpty()){
			trace.log(TraceLevel.DEBUG,"Pending changes are null or empty");
			return false;
		}
		
		// Example: "com.A:foo,com.A:bar" gives class "com.A" and methods [foo, bar].
		StringTokenizer patternTokenizer = new StringTokenizer(pattern, ",");
		String patternClassName = null;
		List patternMethodsList = new ArrayList(patternTokenizer.countTokens());
		
		while(patternTokenizer.hasMoreTokens()){
			String classMethodStr = patternTokenizer.nextToken();
			final int classMethodSeparatorIndex = classMethodStr.indexOf(":");
			if (classMethodSeparatorIndex < 1){
				trace.log(TraceLevel.DEBUG,"Illegal pattern found");
				return false;
			}
			
			// Only the first token's class name is kept; class names in later tokens are not
			// checked.
			if (patternClassName == null){
				patternClassName = classMethodStr.substring(0, classMethodSeparatorIndex);
			}				
			String methodName = classMethodStr.substring(classMethodSeparatorIndex+1);
			patternMethodsList.add(methodName);
		}
		return pendingChanges.containsPatternForClassAndMethods(patternClassName, patternMethodsList);
	}

	/**
	 * Builds the detail row for one class followed by its method rows, in the form
	 * "~class|status|type|hasPattern|pendingType|notes" + "~m|...~m2|...~". Pending changes are
	 * looked up first so that both the class row and the method rows show them.
	 */
	public static String getMethodsForLowerTable(String hostName,String jvmId, String className, QueryCriteria qc, String screenName, HttpServletRequest request) {
		PendingChanges pendingChanges = null;
		String methodStr= null;
		try {
			// If the lookup fails, pendingChanges stays null and every later step treats the class
			// as having no pending changes.
			pendingChanges = InstrumentationUIUtility.calculatePendingChanges(screenName, hostName, jvmId);				
		} catch (Exception e) {
			String errMessage = "Failed to get pending changes for screen " + screenName + " host " + hostName + " JVM: " + jvmId ;
			trace.log(TraceLevel.ERROR, errMessage, e);
		} 
		
		// check for method pattern case
		if(qc.getByPattern() && isPatternPending(qc.getPattern(), pendingChanges)){
			QueryCriteria QcByPattern = buildQcByPattern(qc);
			methodStr = getMethods(hostName, jvmId, className, QcByPattern, screenName, pendingChanges);
		}else{
			methodStr = getMethods(hostName, jvmId, className, qc, screenName, pendingChanges);
		}
							
		// Must be built the same way as the key under which createLoadedClassesList stored this
		// JVM's listing.
		String uniqueJVMID = hostName + "_" + jvmId;
			
		ArrayList inputClassesList = new ArrayList();
		inputClassesList.add(className);
		TreeMap classMap = getClassesDetails(inputClassesList,hostName,jvmId,uniqueJVMID, pendingChanges);									
		Iterator iter = classMap.keySet().iterator();
		
		String bottomClassName = className;
		String classStatus = "";
		String classType = "";
		String notes = null;
		String hasPattern = "false";
		boolean isAbstractClass = false;
		boolean isInterfaceClass = false;
		int pendingChangeType = PendingChanges.NO_PENDING;
		String patternPrefix = UITools.getLocalizedResource("pattern", "instrumentationConfig", request);
		
		hasPattern = "false";
		// The details map was built from a one-element list, so its single key is this class.
		bottomClassName = (String)iter.next();
		final ClassDetailsElem instData = (ClassDetailsElem) classMap.get(bottomClassName);
		classStatus = instData.getStatus();
		classType = instData.getClassType();
		// Notes start with the class pattern and comments, and localized abstract and interface
		// remarks are then appended.
		notes = instData.getClassPatternAndComments(patternPrefix);
		
		isAbstractClass = instData.isAbstractClass();
		isInterfaceClass = instData.isInterfaceClass();						
		
		if (isAbstractClass){
			notes = notes + UITools.getLocalizedResource("abstract_class", "instrumentationConfig", request);
		}
		
		if (isInterfaceClass){
			notes = notes + UITools.getLocalizedResource("interface_class", "instrumentationConfig", request);
		}	
		
		pendingChangeType = instData.getPendingChangeType();
		//to enable/disable buttons according to case		

		if (instData.getClassPattern() != null && 
				!instData.getClassPattern().equals("") &&
				instData.hasNonDirectClassNamePattern(instData.getClassPattern())){
			hasPattern = "true";
		}
						
		// methodStr begins with "~", which separates the class row from the first method row.
		return "~" + bottomClassName + "|"+ classStatus + "|" + classType + "|"+ hasPattern + "|" + pendingChangeType + "|" + notes + methodStr;
	}
	
	/**
	 * Returns "~" followed by one row per method,
	 * "name|status|type|pattern|pendingType|comments~", after the type, status or pattern filter
	 * and then the method-name filter.
	 */
	private static String getMethods(String hostName,String jvmID,String className,QueryCriteria qc,String screenName, PendingChanges pendingChanges){
		TreeMap returnClassMethods;
		
		String returnString = new String();
		returnString = "~";

		returnClassMethods= new TreeMap();
		TreeMap allMethods = new TreeMap();
		
		try{
			allMethods = getMethodsDetails(hostName,jvmID,className, pendingChanges);

			// Only a single active filter is applied; a combination such as type plus status
			// matches no branch, so returnClassMethods stays the empty TreeMap and the result is
			// just "~".
			if (qc.getByPattern() || qc.getByStatus() || qc.getByType()){

				//multifilter is here
				//method search by type only, or by status only, or by pattern only, or without filters
				if (qc.getByType() && !qc.getByStatus() && !qc.getByPattern()){
					returnClassMethods = getMethodsListByType(allMethods,qc.getType());
				}
				else if (!qc.getByType() && qc.getByStatus() && !qc.getByPattern()){
					returnClassMethods = getMethodsListByStatus(allMethods,qc.getStatus());
				}
				else if (!qc.getByType() && !qc.getByStatus() && qc.getByPattern()){
					returnClassMethods = getMethodsListByPattern(allMethods,qc.getPattern());
				}
			}
			else{ //no filter: return all methods of this class
				returnClassMethods = allMethods;
			}

			if (returnClassMethods != null){
				// A method name without ':' is one Pattern1 filter; with ':' it is a list of
				// alternatives, as produced by buildQcByPattern.
				if (qc.getMethodName().indexOf(":")<0) {
					// filter by method regular pattern 
					Pattern1 p1 = new Pattern1(qc.getMethodName());

					Iterator iNode = returnClassMethods.entrySet().iterator();
					Map.Entry me;
					while(iNode.hasNext()){
						me = (Map.Entry)iNode.next();
						MethodDetailsElem mde =(MethodDetailsElem)me.getValue();
						String statusStr = new String();
						// A pending pattern change shows as status "5"; otherwise statuses 0 to 3
						// become their digit, and any other value leaves the status field empty.
						if(PendingChanges.isPatternChange(mde.getPendingChangeType())){
							statusStr = PENDING_STATUS_CODE;
						}else{ 
							if (mde.getMethodStatus() == 0){
								statusStr = "0";
							}else if (mde.getMethodStatus() == 1){
								statusStr = "1";
							}else if (mde.getMethodStatus() == 2){
								statusStr = "2";
							}else if (mde.getMethodStatus() == 3){
								statusStr = "3"; //status code for partial
							}
						}
						
						// The name filter applies only when method-name filtering is on; otherwise
						// every method in returnClassMethods is written out.
						if (qc.getByMethodName() &&  qc.getByMethodName() && !p1.matches(mde.getMethodName())){
							//the name of this method not appropriate, will check the next method
							continue;
						}
						returnString = returnString + mde.getMethodName()+ "|"+ statusStr + "|" + mde.getMethodType() + "|" + mde.getMethodPattern() +"|" + mde.getPendingChangeType()+ "|" + mde.getMethodComments() +"~";
					}
				}
				else {
					// OR filter - filter by multiple method signatures
					Iterator iNode = returnClassMethods.entrySet().iterator();
					while(iNode.hasNext()){
						int NumOfMethod = 0; 
						// The alternatives are split on ':' for each method; StringTokenizer drops
						// the empty leading token, so ":m1:m2" gives [m1, m2].
						StringTokenizer st = new StringTokenizer(qc.getMethodName(), ":");
						List methodPattern1List = new ArrayList(st.countTokens());
						
						while(st.hasMoreTokens()){
							String MethodName = st.nextToken();
							methodPattern1List.add(NumOfMethod, new Pattern1(MethodName));
							NumOfMethod++;
						}
						
						Map.Entry me;
						me = (Map.Entry)iNode.next();
						MethodDetailsElem mde =(MethodDetailsElem)me.getValue();
						String statusStr = new String();
						if(PendingChanges.isPatternChange(mde.getPendingChangeType())){
							statusStr = PENDING_STATUS_CODE;
						}else{ 
							if (mde.getMethodStatus() == 0){
								statusStr = "0";
							}else if (mde.getMethodStatus() == 1){
								statusStr = "1";
							}else if (mde.getMethodStatus() == 2){
								statusStr = "2";
							}else if (mde.getMethodStatus() == 3){
								statusStr = "3"; //status code for partial
							}
						}
						
						boolean matchingMethod = false;
						// The method is kept if any one alternative matches it (OR semantics).
						for (int j=0;j < NumOfMethod;j++){
							if (((Pattern1)methodPattern1List.get(j)).matches(mde.getMethodName())){
								matchingMethod = true;
							}
						}

						if (qc.getByMethodName() &&  qc.getByMethodName() && !matchingMethod){
							//the name of this method not appropriate, will check the next method
							continue;
						}
						
						returnString = returnString + mde.getMethodName()+ "|"+ statusStr + "|" + mde.getMethodType() + "|" + mde.getMethodPattern() +"|" + mde.getPendingChangeType()+ "|" + mde.getMethodComments() +"~";
					}
				}
			}
			else{
				trace.log(TraceLevel.WARNING, "NO SUCH CLASS FOUND");
				returnString = null;
			}
		}
		catch (Exception ex){
		    trace.log(TraceLevel.ERROR, "unexpected exception when getting methods for lower table : ", ex);
		}

		return returnString;
	}

	/**
	 * Reads the listing file and returns a TreeMap from method name to MethodDetailsElem for the
	 * first class header whose name equals className exactly, with pending data laid over each
	 * entry. If the class is not found, the map is empty.
	 */
	public static TreeMap getMethodsDetails(String hostName,String jvmID, String className, PendingChanges pendingChanges){
		TreeMap returnMethods = new TreeMap();
		try{
			String fileName = getLoadedClassesFileFullPathOnFp(hostName, jvmID);
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine, currClass = null;
			boolean keepReading = true;
			// readLine runs before keepReading is tested, so once keepReading is false, one more
			// line is consumed and then the loop ends.
			while((strLine = br.readLine()) != null && keepReading){
				if (strLine.length() == 0){
					keepReading = false;
					break;
				}

				if(strLine.charAt(0) == '~'){
					if(strLine.indexOf("|") != -1){
						currClass = strLine.substring(1,strLine.indexOf("|"));
					}else{
						currClass = strLine.substring(1);
					}

					// Exact string equality here, unlike the Pattern1 matching used by the query
					// methods.
					if (currClass.equals(className)){
						while(((strLine = br.readLine()) != null) && keepReading){
							if(strLine.startsWith("\t#")){
								// New Method
								MethodDetailsElem methodDetails = getMethodDetails(className,strLine, pendingChanges);								
								// Keyed by method name, so methods that share a name keep only the
								// last line read.
								returnMethods.put(methodDetails.getMethodName(),methodDetails);
							}
							else{
								// The first non-method line ends the class block and, through
								// keepReading, the outer loop too, so the scan does not go past
								// the requested class.
								keepReading = false;
							}
						}
					}
				}
			}

			in.close();
		}
		catch (Exception ex){
			trace.log(TraceLevel.ERROR, "unexpected Exception when getting methods details: ", ex);
		}
		
		return returnMethods;
	}

	/**
	 * Keeps methods whose type equals any entry in the comma-separated inputTypes, for example
	 * "T1,T2"; an exception is logged and the partial map is returned.
	 */
	public static TreeMap getMethodsListByType(TreeMap allMethods,String inputTypes){
		TreeMap returnMethodsMap = new TreeMap();
		try{
			HashMap inputTypesMap = new HashMap();
			StringTokenizer st = new StringTokenizer(inputTypes, ",");
			while(st.hasMoreTokens()){
				String t = st.nextToken();
				inputTypesMap.put(t,t);
			}
			Iterator iNode = allMethods.entrySet().iterator();
			while(iNode.hasNext()){
				Map.Entry me = (Map.Entry)iNode.next();
				MethodDetailsElem med =(MethodDetailsElem)me.getValue();
				if (inputTypesMap.get(med.getMethodType()) != null){
					returnMethodsMap.put(med.getMethodName(),med);
				}
			}
		}
		catch (Exception ex){
			trace.log(TraceLevel.ERROR, "unexpected Exception when getting Methods List by type: ", ex);
		}
		return returnMethodsMap;
	}

	/**
	 * Keeps methods whose numeric status, written as decimal text, is in the comma-separated
	 * inputStatus; a method with a pending pattern change holds status 5, so it matches "5".
	 */
	public static TreeMap getMethodsListByStatus(TreeMap allMethods,String inputStatus){
		TreeMap returnMethodsMap = new TreeMap();
		try{
			HashMap inputTypesMap = new HashMap();
			StringTokenizer st = new StringTokenizer(inputStatus, ",");
			while(st.hasMoreTokens()){
				String t = st.nextToken();
				inputTypesMap.put(t,t);
			}
			Iterator iNode = allMethods.entrySet().iterator();
			while(iNode.hasNext()){
				Map.Entry me = (Map.Entry)iNode.next();
				MethodDetailsElem med =(MethodDetailsElem)me.getValue();
				if (inputTypesMap.get(new Short(med.getMethodStatus()).toString()) != null){
					returnMethodsMap.put(med.getMethodName(),med);
				}
			}
		}
		catch (Exception ex){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting methods List by status: ", ex);
		}
		return returnMethodsMap;
	}
	
	/**
	 * Keeps methods whose stored pattern string is exactly one of the comma-separated inputPattern
	 * values.
	 */
	public static TreeMap getMethodsListByPattern(TreeMap allMethods,String inputPattern){
		TreeMap returnMethodsMap = new TreeMap();
		try{
			HashMap inputTypesMap = new HashMap();
			StringTokenizer st = new StringTokenizer(inputPattern, ",");
			while(st.hasMoreTokens()){
				String t = st.nextToken();
				inputTypesMap.put(t,t);
			}
			Iterator iNode = allMethods.entrySet().iterator();
			while(iNode.hasNext()){
				Map.Entry me = (Map.Entry)iNode.next();
				MethodDetailsElem med =(MethodDetailsElem)me.getValue();
				if (inputTypesMap.get(med.getMethodPattern()) != null){
					returnMethodsMap.put(med.getMethodName(),med);
				}
			}
		}
		catch (Exception ex){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting methods List by pattern: ", ex);
		}
		return returnMethodsMap;
	}
		
	/**
	 * Rewrites a pattern query into a class-name and method-name query. "com.A:foo" gives class
	 * "com.A" and method "foo"; "com.A:foo,com.A:bar" gives the last token's class "com.A" and
	 * method list ":foo:bar", whose ':' later selects the OR matching path.
	 */
	public static QueryCriteria buildQcByPattern(QueryCriteria qc) {
		String className = "";
		String mathodName = "";
		int index = 0;
		StringTokenizer st = new StringTokenizer(qc.getPattern(), ",");
		if (st.countTokens()==1){
			//the pattern have only one token, so size is one.
			String t = st.nextToken();
			index = t.indexOf(":");
			// A token with no ':' makes indexOf return -1 and substring throw; isPatternPending
			// rejects such patterns before this is called from the lower-table methods.
			className = t.substring(0,index);
			mathodName = mathodName.concat(t.substring(index+1));
		}
		else {
			//the pattern have more then one token, so will concat all tokens methods and stay with only one class name.
			while(st.hasMoreTokens()){
				String t = st.nextToken();
				index = t.indexOf(":");
				className = t.substring(0,index);
				mathodName = mathodName.concat(":" +t.substring(index + 1));
			}		
		}
		// The new criteria keeps only the derived class name and method list from the original
		// query.
		return new QueryCriteria(false, "", false, "", false, "", true, className, true, mathodName);

	}
	
	/**
	 * Entry point for the class table; it applies the same pending-pattern rewrite as
	 * getMethodsForLowerTable before getClasses.
	 */
	public static ClassesReturnMap getClassesForLowerTable(String fileName,QueryCriteria qc,String host,String jvmId, int startFromClassNumber, PendingChanges pendingChanges) {
		// check for method pattern case		
		if(qc.getByPattern() && isPatternPending(qc.getPattern(), pendingChanges)){
			
			QueryCriteria QcByPattern = buildQcByPattern(qc);
			return getClasses(fileName, QcByPattern, host, jvmId, startFromClassNumber, pendingChanges);
		}else{
			return getClasses(fileName, qc, host, jvmId, startFromClassNumber, pendingChanges);					
		}
	}
	
	/**
	 * Picks one filtering strategy and then flags the last page. startFromClassNumber is a 1-based
	 * position, and each page holds up to 100 classes.
	 */
	private static ClassesReturnMap getClasses(String fileName,QueryCriteria qc,String host,String jvmId, int startFromClassNumber, PendingChanges pendingChanges){
		ClassesReturnMap classesReturnMap; 		
		String uniqueJVMID = host + "_" + jvmId;

		classesReturnMap = new ClassesReturnMap();

		//when filtering on classes, need to get results for the screen
		if ((qc.getByClassName() && !qc.getByMethodName()) || (qc.getByClassName() && qc.getByMethodName()) || (!qc.getByClassName() && qc.getByMethodName())){
			classesReturnMap = getClassesMapByClassOrMethodName(fileName, host, jvmId, uniqueJVMID ,qc, startFromClassNumber, pendingChanges);
		}
		else if (qc.getByType() && !qc.getByStatus() && !qc.getByPattern() && !qc.getByClassName() && !qc.getByMethodName()){
			classesReturnMap = getClassesMapByType(host, jvmId, uniqueJVMID, qc.getType(), startFromClassNumber, pendingChanges);
		}
		else if (!qc.getByType() && qc.getByStatus() && !qc.getByPattern()){
			//will filter according to status filter
			classesReturnMap = getClassesMapByStatus(host, jvmId, uniqueJVMID, qc.getStatus(), startFromClassNumber, pendingChanges);
		}
		else if (!qc.getByType() && !qc.getByStatus() && qc.getByPattern()){
			//will filter according to pattern filter
			classesReturnMap = getClassesMapByPattern(host, jvmId, uniqueJVMID, qc.getPattern(), startFromClassNumber, pendingChanges);
		}
		else{
			classesReturnMap = getAllCategoriesClassesMap(host, jvmId, uniqueJVMID, startFromClassNumber, pendingChanges);
		}
		
		// Example: start 1 with 100 matches gives 101 > 100, so this is the last page; start 101
		// with 250 matches gives 201 <= 250, so more pages follow.
		if( (startFromClassNumber + 100) > classesReturnMap.getNumberOfTotalInstances()){
			classesReturnMap.setLastPage(true);
		}else{
			classesReturnMap.setLastPage(false);
		}

		return classesReturnMap;
	}		

	/**
	 * Builds a TreeMap from class name to ClassDetailsElem in list order; an exception stops the
	 * loop, and the classes already added are returned.
	 */
	private static TreeMap getClassesDetails(ArrayList inputClassesList, String host, String jvmId, String uniqueJVMID, PendingChanges pendingChanges) {
		ClassDetailsElem cme;
		TreeMap returnClassDetailsMap = new TreeMap();
		Iterator iClass = inputClassesList.iterator();
		String inputClassName;
		try{
			while(iClass.hasNext()){
				inputClassName = (String)iClass.next();
				cme = getClassDetails(inputClassName,host,jvmId, uniqueJVMID, pendingChanges);
				returnClassDetailsMap.put(inputClassName,cme);
			}
		}
		catch(Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting classes details: ", e);
		}
		return returnClassDetailsMap;
	}
	
	/**
	 * Keeps the entries whose derived status equals PENDING_STATUS_CODE; the host and JVM
	 * arguments are not read here.
	 */
	public static TreeMap getPendingClasses(TreeMap classesMap, String host, String jvmId, String uniqueJVMID, PendingChanges pendingChanges){
		TreeMap returnClassDetailsMap = new TreeMap();

		try{
			Map.Entry me;
			ClassDetailsElem cd;
			Set setClassDetails = classesMap.entrySet();
			if (setClassDetails != null){
				Iterator iClass = setClassDetails.iterator();
				while(iClass.hasNext()){
					me = (Map.Entry)iClass.next();
					cd = (ClassDetailsElem)me.getValue();
					if(cd.getStatus().equals(PENDING_STATUS_CODE)){
						returnClassDetailsMap.put(me.getKey(),me.getValue());
					}
				}
			}
		}
		catch (Exception ex){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting pending classes: ", ex);
		}
		

		return returnClassDetailsMap;
	}

	/**
	 * Pages through every class of the JVM in name order. The total is the full class count, and
	 * details are built only for the page.
	 */
	public static ClassesReturnMap getAllCategoriesClassesMap(String hostName, String jvmId, String uniqueJVMID, int startFromClassNumber, PendingChanges pendingChanges){
		Map.Entry me;
		ClassesReturnMap classesReturnMap = new ClassesReturnMap();
		
		ArrayList classesList = new ArrayList();
		// With no listing for uniqueJVMID this is null, and the NullPointerException at the
		// iterator is caught below, so an empty ClassesReturnMap comes back.
		TreeMap currJVMClassesTree = (TreeMap) JVMClassesMap.get(uniqueJVMID);
		
		try{
			Iterator classesIterator = currJVMClassesTree.entrySet().iterator();		
			
			int classesCounter = 0;
			while(classesIterator.hasNext()){
				// The counter is raised before the window test, so the first class is number 1.
				classesCounter ++;
				me = (Map.Entry)classesIterator.next();
				// Example: start 101 selects classes 101 to 200.
				if ((classesCounter >=startFromClassNumber)&&(classesCounter < startFromClassNumber + 100)){
					classesList.add(me.getKey());					
				}
			}
			
			TreeMap classesDetailsMap = getClassesDetails(classesList, hostName, jvmId, uniqueJVMID, pendingChanges); 
			classesReturnMap.setClassesReturnTreeMap(classesDetailsMap);
			classesReturnMap.setNumberOfTotalInstances(classesCounter);
			
		} catch(Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting get all categories classes: ", e);
	   }
		return classesReturnMap;
	}
	
	/**
	 * Chooses between name-only class filtering and method-name filtering; with neither flag set,
	 * an empty ClassesReturnMap is returned.
	 */
	private static ClassesReturnMap getClassesMapByClassOrMethodName(String fileName, String hostName, String jvmId, String uniqueJVMID,QueryCriteria qc, int startFromClassNumber, PendingChanges pendingChanges){
		ClassesReturnMap returnValue = new ClassesReturnMap();
		try{
			if(qc.getByClassName() && !qc.getByMethodName()){
				returnValue = getClassesMapByClassName (hostName, jvmId, uniqueJVMID, qc, startFromClassNumber, pendingChanges);
			}else if (qc.getByMethodName()){
				returnValue = getClassesMapByMethodName(fileName, hostName, jvmId, uniqueJVMID, qc, startFromClassNumber, pendingChanges);
			}
		}
		catch(Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting classes list by class Or method name: ", e);
		}
		return returnValue;
	}
	
	/**
	 * Pages through classes whose names match qc.getClassName() with Pattern1, and also filters by
	 * derived class status when status filtering is on; the total counts every match, not just the
	 * page.
	 */
	private static ClassesReturnMap getClassesMapByClassName(String hostName,String jvmId, String uniqueJVMID, QueryCriteria qc, int startFromClassNumber, PendingChanges pendingChanges){
		Map.Entry me;
		String className;
		ClassesReturnMap classesReturnMap = new ClassesReturnMap();
		ArrayList returnClassList = new ArrayList();
		
		String filterStr, currClassDesc;
		int i = 0;

		try{
			TreeMap currJVMClassesTree = (TreeMap)JVMClassesMap.get(uniqueJVMID);
			filterStr = qc.getClassName();
			// Only the exact string "*" takes this shortcut; callers such as
			// getClassesMapByMethodNameNormal reduce "**" to "*" before calling.
			if(filterStr.equals("*")){
				if(!qc.getByStatus()){
					return getAllCategoriesClassesMap(hostName, jvmId, uniqueJVMID, startFromClassNumber, pendingChanges);
				}
				else{
					//need to see if this class apear in the returned table, filter only by status
					return getClassesMapByStatus(hostName, jvmId, uniqueJVMID, qc.getStatus(), startFromClassNumber, pendingChanges);
				}
			}

			Pattern1 p1 = new Pattern1(qc.getClassName());
			
			if(!qc.getByStatus()){
				Iterator iNode = currJVMClassesTree.entrySet().iterator();
				while(iNode.hasNext()){
					me = (Map.Entry)iNode.next();
					currClassDesc = (String)me.getValue();
					
				    // The class name is read from the summary value up to its first pipe.
				    className = currClassDesc.substring(0,currClassDesc.indexOf("|"));
				    if (p1.matches(className)){
						i++;
						//getting only the relevant instances according to the displayed page 
						if( (i >= startFromClassNumber) && (i < startFromClassNumber + 100) ){
							returnClassList.add(me.getKey());
						}
				    }					
				}
			}else{	
					//need to see if this class may be included in the filtering (according to status)
					HashMap inputStatusMap = new HashMap();
					StringTokenizer st = new StringTokenizer(qc.getStatus(), ",");
					while(st.hasMoreTokens()){
						String t = st.nextToken();
						inputStatusMap.put(t,t);
					}

					Iterator iNode = currJVMClassesTree.entrySet().iterator();
					while(iNode.hasNext()){
						me = (Map.Entry)iNode.next();
						currClassDesc = (String)me.getValue();
						className = currClassDesc.substring(0,currClassDesc.indexOf("|"));

						if (p1.matches(className)){
							//getting the statuses
							ClassDetailsElem classDetails = getClassDetails(className, hostName, jvmId, uniqueJVMID, pendingChanges);
							String currClassStatus = classDetails.getStatus();
							
							if(inputStatusMap.containsKey(currClassStatus)){
								i++;
								//getting only the relevant instances according to the displayed page 
								if( (i >= startFromClassNumber) && (i < startFromClassNumber + 100) ){
									returnClassList.add(me.getKey());
								}								
							}
						}
					}
			}
			
			TreeMap classesMap = getClassesDetails(returnClassList,hostName,jvmId,uniqueJVMID, pendingChanges);
			
			classesReturnMap.setClassesReturnTreeMap(classesMap);
			classesReturnMap.setNumberOfTotalInstances(i);
		}
		catch (Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting classes list by name: ", e);
		}
		return classesReturnMap;
	}

   private static ClassesReturnMap getClassesMapByMethodName(String fileName, String hostName, String jvmId, String uniqueJVMID, QueryCriteria qc, int startFromClassNumber, PendingChanges pendingChanges){
   	ClassesReturnMap classesReturnMap = null ;
   	
		// A method name containing ':' is a list of alternatives from buildQcByPattern and needs
		// OR matching.
		if (qc.getMethodName().indexOf(":") < 0){
			//filtering by methodName only, need to return list of classes.
			classesReturnMap = getClassesMapByMethodNameNormal(fileName,hostName,jvmId,uniqueJVMID,qc, startFromClassNumber, pendingChanges);
		}
		else{//getByMethodName only because its already in getClassesByClassOrMethodName...No need to recheck them
			classesReturnMap = getClassesListByMethodNameforPatternChange(fileName,hostName,jvmId,uniqueJVMID,qc, startFromClassNumber, pendingChanges);
		}
		return classesReturnMap;
	}
	
   /**
    * Handles method alternatives separated by ':'. A class qualifies when it matches the class
    * pattern and at least one of its methods matches any alternative, and also a requested status
    * when status filtering is on. The results are then paged by class name.
    */
   private static ClassesReturnMap getClassesListByMethodNameforPatternChange(String fileName,String hostName, String jvmId, String uniqueJVMID, QueryCriteria qc, int startFromClassNumber, PendingChanges pendingChanges) {
   	ClassesReturnMap classesReturnMap = new ClassesReturnMap();
		
		ArrayList returnClassList = new ArrayList();
		int i = 0 , NumOfMethod = 0;
		HashMap inputStatusMap = new HashMap();
		
		try{
			StringTokenizer stMethod = new StringTokenizer(qc.getMethodName(), ":");
			boolean isMethodsIncludeStar = false;
			// If any alternative is made only of '*' and the class name is made only of '*', every
			// class qualifies, so the full paged list is returned without reading the file.
			while(stMethod.hasMoreTokens()){
				//special one token case, is one the tokens is "*"?
				String method = decreaseStares(stMethod.nextToken());
				if(method.equals("*")){
					isMethodsIncludeStar = true;
					break;
				}				
			}
			
			if(decreaseStares(qc.getClassName()).equals("*")){
				if(isMethodsIncludeStar){
					return getAllCategoriesClassesMap(hostName, jvmId, uniqueJVMID, startFromClassNumber, pendingChanges);
				}
			}
			
			if (qc.getByStatus()){
				StringTokenizer st = new StringTokenizer(qc.getStatus(), ",");
				while(st.hasMoreTokens()){
					String t = st.nextToken();
					inputStatusMap.put(t,t);
				}
			}
	
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			// Only the combined class-and-method case is handled; otherwise returnClassList stays
			// empty and the result has no classes and a total of 0.
			if(qc.getByClassName() && qc.getByMethodName()){
				Pattern1 classPattern1 = new Pattern1(qc.getClassName());
				
				StringTokenizer st = new StringTokenizer(qc.getMethodName(), ":");
				List methodPattern1List = new ArrayList(st.countTokens());
				while(st.hasMoreTokens()){
					String MethodName = st.nextToken();
					methodPattern1List.add(NumOfMethod, new Pattern1(MethodName));
					NumOfMethod++;
				}
				
				//getByclassName && getBymethodName
				String strLine = "", currClass="";
								
				TreeMap allSuitableClassesMap = new TreeMap();
				
				int readingStatus = 1;
				while(readingStatus != 0){
					if(readingStatus == 1){
						strLine = br.readLine();
						if (strLine == null){
							readingStatus = 0;
							break;
						}
					}

					if (strLine.length() == 0){
						readingStatus = 0;
						break;
					}
					if(strLine.charAt(0) == '~'){
						if(strLine.indexOf("|")!= -1){
							currClass = strLine.substring(1,strLine.indexOf("|"));
						}
						else{
							currClass = strLine.substring(1);
						}

						// Classes that do not match leave readingStatus 1, and their method lines
						// are passed over because they do not start with '~'.
						if(classPattern1.matches(currClass)){
							while(true){
								strLine = br.readLine();
								if (strLine == null){
									readingStatus = 0;
									break;
								}
								if(strLine.startsWith("\t#")){
									//new Method
									String methodName = strLine.substring(strLine.indexOf("#")+1,strLine.indexOf("|"));
									boolean matchingMethod = false;
									for (int j=0;j<NumOfMethod;j++){
										if (((Pattern1)methodPattern1List.get(j)).matches(methodName)){
											matchingMethod = true;
										}
									}
									
									// One matching alternative is enough.
									if (matchingMethod){											
										if(!qc.getByStatus()){
											if(!allSuitableClassesMap.containsKey(currClass)){
												allSuitableClassesMap.put(currClass,currClass);
												i++;
											}
											readingStatus = 1;
											// After the first qualifying method the class is
											// settled; its remaining method lines are read with
											// status 1 and passed over by the outer loop.
											break;
										}
										else{
											// Rereads the listing file to get this method's
											// status, including its pending overlay, so a status
											// filter costs one extra file scan per matched method.
											MethodDetailsElem methodDetails = getMethodDetailsByName(hostName,jvmId,currClass,methodName, pendingChanges);
											String methodStatus = new Short(methodDetails.getMethodStatus()).toString();
											if(inputStatusMap.get(methodStatus) != null){
												if(!allSuitableClassesMap.containsKey(currClass)){
													allSuitableClassesMap.put(currClass,currClass);
													i++;
												}
												readingStatus = 1;
												break;
											}
										}										
									}
								}else{
									// A non-method line ends this class's block and is kept in
									// strLine for the outer loop.
									readingStatus = 2;
									break;
								}
							}
						}
						else{
							readingStatus = 1;
						}					
					}
				}
				
				//according to the page we are in, will determine which classes we will return
				int j = 0;
				Iterator iNode = allSuitableClassesMap.entrySet().iterator();
				while(iNode.hasNext()){	
					j++;
					Map.Entry me = (Map.Entry)iNode.next();				
					if ((j >=startFromClassNumber)&&(j < startFromClassNumber + 100)){
						returnClassList.add(me.getKey());						
					}
					else if (j > startFromClassNumber + 100){
						break;
					}
				}
			}
			
			in.close();
			
			TreeMap classesMap = getClassesDetails(returnClassList,hostName,jvmId,uniqueJVMID, pendingChanges);
					
			classesReturnMap.setClassesReturnTreeMap(classesMap);
			// i counts distinct qualifying classes, because each class is added to
			// allSuitableClassesMap only once.
			classesReturnMap.setNumberOfTotalInstances(i);			
		}
		catch (Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting classes list by method name: ", e);
		}
		return classesReturnMap;
	}
	
	/**
	 * Handles a single method-name pattern. All-star class and method filters are turned into the
	 * simpler whole-list or status queries; otherwise the listing file is scanned for classes with
	 * at least one matching method.
	 */
	private static ClassesReturnMap getClassesMapByMethodNameNormal(String fileName,String hostName,String jvmId, String uniqueJVMID, QueryCriteria qc, int startFromClassNumber, PendingChanges pendingChanges){
		ClassesReturnMap classesReturnMap = new ClassesReturnMap();
		ArrayList returnClassList = new ArrayList();
		
		int i = 0;
				
		HashMap inputStatusMap = new HashMap();
		
		try{
			
			// Names made only of '*', such as "***", are reduced to "*" so they can be compared
			// with equals("*").
			String filterClassNameStr = decreaseStares(qc.getClassName());
			String filterMethodNameStr = decreaseStares(qc.getMethodName());

			//filtering according to just methods, will take also the classes, and will filter according to class or status if needed
			if(filterMethodNameStr.equals("*") && !qc.getByClassName() ){
				qc.setByClassName(true);
				qc.setClassName("*");
				//we will get all classes by this filter, will filter according to status only if needed
				return getClassesMapByClassName(hostName,jvmId,uniqueJVMID,qc, startFromClassNumber, pendingChanges);
			}
			else if( filterClassNameStr.equals("*") && filterMethodNameStr.equals("*") && !qc.getByStatus()){
				//return all the classes list (**,**)- according to the pagen number which we passed as parameter
				return getAllCategoriesClassesMap(hostName, jvmId, uniqueJVMID, startFromClassNumber, pendingChanges);
			}
			else if( filterClassNameStr.equals("*") && filterMethodNameStr.equals("*") && qc.getByStatus()){
				return getClassesMapByStatus(hostName, jvmId, uniqueJVMID, qc.getStatus(), startFromClassNumber, pendingChanges);
			}
			else if (filterClassNameStr.equals("*") && !filterMethodNameStr.equals("*")){
				//filtering according class and method, will not check for class name, will filter according to method only
				qc.setByClassName(false);
			}
			
			//need to check what is the class filter now
			FileInputStream fstream = new FileInputStream(fileName);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// The requested statuses go into a set so that each candidate method's status can be
			// looked up directly.
			if (qc.getByStatus()){
				StringTokenizer st = new StringTokenizer(qc.getStatus(), ",");
				while(st.hasMoreTokens()){
					String t = st.nextToken();
					inputStatusMap.put(t,t);
				}
			}
			
			if(qc.getByClassName() && qc.getByMethodName()){
				Pattern1 classPattern1 = new Pattern1(qc.getClassName());
				Pattern1 methodPattern1 = new Pattern1(qc.getMethodName());
				//getByclassName && getBymethodName
				String strLine = "", currClass="";
								
				TreeMap allSuitableClassesMap = new TreeMap();
				
				int readingStatus = 1;
				while(readingStatus != 0){
					if(readingStatus == 1){
						strLine = br.readLine();
						if (strLine == null){
							readingStatus = 0;
							break;
						}
					}

					if (strLine.length() == 0){
						readingStatus = 0;
						break;
					}
					if(strLine.charAt(0) == '~'){
						if(strLine.indexOf("|")!= -1){
							currClass = strLine.substring(1,strLine.indexOf("|"));
						}
						else{
							currClass = strLine.substring(1);
						}
						if(classPattern1.matches(currClass)){
							while(true){
								strLine = br.readLine();
								if (strLine == null){
									readingStatus = 0;
									break;
								}
								if(strLine.startsWith("\t#")){
									//new Method
									String methodName = strLine.substring(strLine.indexOf("#")+1,strLine.indexOf("|"));
									// The first method that matches (and meets the status filter
									// when it is on) qualifies the class, and its remaining method
									// lines are then passed over.
									if(methodPattern1.matches(methodName)){
										if (!qc.getByStatus()){
											if(!allSuitableClassesMap.containsKey(currClass)){
												allSuitableClassesMap.put(currClass,currClass);
												i++;
											}
											readingStatus = 1;
											break;
										}
										else{
											MethodDetailsElem methodDetails = getMethodDetailsByName(hostName,jvmId,currClass,methodName, pendingChanges);
											String methodStatus = new Short(methodDetails.getMethodStatus()).toString();
											if(inputStatusMap.get(methodStatus) != null){
												if (!allSuitableClassesMap.containsKey(currClass)){
													allSuitableClassesMap.put(currClass,currClass);
													i++;
												}
												readingStatus = 1;
												break;
											}
										}
									}
								}else{
									readingStatus = 2;
									break;
								}
							}
						}
						else{
							readingStatus = 1;
						}					
					}
				}
				
				//according to the page we are in, will determine which classes we will return
				int j = 0;
				Iterator iNode = allSuitableClassesMap.entrySet().iterator();
				while(iNode.hasNext()){	
					j++;
					Map.Entry me = (Map.Entry)iNode.next();				
									
					if ((j >=startFromClassNumber)&&(j < startFromClassNumber + 100)){
						returnClassList.add(me.getKey());						
					}
					else if (j > startFromClassNumber + 100){
						break;
					}
				}
			}
				
			else if (!qc.getByClassName() && qc.getByMethodName()){
				Pattern1 methodPattern1 = new Pattern1(qc.getMethodName());
				String strLine = "", currClass="";
								
				TreeMap allSuitableClassesMap = new TreeMap();
				
				int readingStatus = 1;
				while(readingStatus != 0){
					if(readingStatus == 1){
						strLine = br.readLine();
						if (strLine == null){
							readingStatus = 0;
							break;
						}
					}

					if (strLine.length() == 0){
						readingStatus = 0;
						break;
					}
					if(strLine.charAt(0) == '~'){
						if(strLine.indexOf("|")!= -1){
							currClass = strLine.substring(1,strLine.indexOf("|"));
						}
						else{
							currClass = strLine.substring(1);
						}
						while(true){
							strLine = br.readLine();
							if (strLine == null){
								readingStatus = 0;
								break;
							}
							if(strLine.startsWith("\t#")){
								//new Method
								String methodName = strLine.substring(strLine.indexOf("#")+1,strLine.indexOf("|"));
								if(methodPattern1.matches(methodName)){
									if (!qc.getByStatus()){
									
										if(!allSuitableClassesMap.containsKey(currClass)){
											allSuitableClassesMap.put(currClass,currClass);
											i++;
										}
										readingStatus = 1;
										break;
									}
									else{
										MethodDetailsElem methodDetails = getMethodDetailsByName(hostName,jvmId,currClass,methodName, pendingChanges);
										String methodStatus = new Short(methodDetails.getMethodStatus()).toString();
										if(inputStatusMap.get(methodStatus) != null){
											if (!allSuitableClassesMap.containsKey(currClass)){
												allSuitableClassesMap.put(currClass,currClass);
												i++;
											}
											readingStatus = 1;
											break;
										}
									}
								}
							}else{
								// The line that ends a class block is kept for the outer loop
								// through status 2.
								readingStatus = 2;
								break;
							}
						}
					}
					else{
						// Lines that are not headers and were read with status 1 are skipped here
						// by asking for a fresh line.
						readingStatus = 1;
					}
				}
				
				//according to the page we are in, will determine which classes we will return
				int j = 0;
				Iterator iNode = allSuitableClassesMap.entrySet().iterator();
				while(iNode.hasNext()){	
					j++;
					Map.Entry me = (Map.Entry)iNode.next();				
					if ((j >=startFromClassNumber)&&(j < startFromClassNumber + 100)){
						returnClassList.add(me.getKey());					
					}
					else if (j > startFromClassNumber + 100){
						break;
					}
				}
			}
			
			
			// If neither branch ran, returnClassList is empty and the result has no classes with a
			// total of 0.
			in.close();
			
			TreeMap classesMap = getClassesDetails(returnClassList,hostName,jvmId,uniqueJVMID, pendingChanges);

			classesReturnMap.setClassesReturnTreeMap(classesMap);
			classesReturnMap.setNumberOfTotalInstances(i);

			return classesReturnMap;
		}
		catch (Exception e){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting classes list by method name: ", e);
		}
		return classesReturnMap;
	}
	
	/**
	 * Returns "*" when every character is '*', for example "***" gives "*"; any other string, such
	 * as "a*", comes back unchanged.
	 */
	public static String decreaseStares(String str){
		
		for(int i=0; i<str.length(); i++){
			if(str.charAt(i) != '*'){
				return str;
			}
		}
		return "*";
	}

	/**
	 * Turns a wildcard filter into a regular expression: '.' becomes "[.]", '$' becomes "[$]" and
	 * '*' becomes ".*", so "com.a*" gives "com[.]a.*". Dots are escaped first so that the dot
	 * added for '*' is not escaped again.
	 */
	public static String getStringForFilter(String str){
		String returnStr= "";

		returnStr = str.replaceAll("\\.","[.]");
		returnStr = returnStr.replaceAll("\\$","[\\$]");
		returnStr = returnStr.replaceAll("\\*","\\.\\*");
		return returnStr;
	}
	
	/**
	 * Copies the collector's listing file from the host into the local per-JVM directory and
	 * returns the local path. The directory and an empty file are created first, so the path
	 * exists even when the copy fails.
	 */
	public static String getFile (String hostName, String jvmId){
	    File destinationFile;

	    File destinationDir = new File(getLoadedClassesDirFullPathOnFp(hostName, jvmId));
	   	destinationDir.mkdirs();
	    
	   	String destinationFileFullPath = getLoadedClassesFileFullPathOnFp(hostName, jvmId);
	   	
	   	// create this empty file on the fp, if it does not exist
	   	destinationFile = new File(destinationFileFullPath);
	   	try
		{
			// createNewFile leaves an existing file as it is, so an earlier copy is kept until the
			// transfer overwrites it.
			destinationFile.createNewFile();
		} catch (IOException e)
		{
			trace.log(TraceLevel.ERROR, "Empty file could not be created under:" + destinationFile.toString(), e);
		}
			    
	 	String jvmName = InstrumentationUIUtility.getInstanceNameById(jvmId);
		// The source is resolved on the host under the JVM's instance name, not its id.
		String collectorSourceFileFullPath =  LOADED_CLASSES_SOURCE_DIR_PATH + File.separator + jvmName + File.separator + LOADED_CLASSES_FILE;
		
		try
		{
			FilesHandler fHandler = new FilesHandler(hostName);
			fHandler.getFile(collectorSourceFileFullPath, getLoadedClassesFileFullPathOnFp(hostName, jvmId));
		} catch (PssInternalException e)
		{
			trace.log(TraceLevel.ERROR,"Can't move file from host: "+ hostName + " sourceFile: "+ collectorSourceFileFullPath + " to destinationFile:" + destinationFileFullPath, e);
		}
	    
	  	// The path is returned even after a failed copy; the failure shows only in the trace log.
	  	return destinationFile.getPath();
	}

	/**
	 * Reads the first line of the local listing file as a long. It returns 0 when the file is
	 * empty or missing, or when that line is not a number.
	 */
	public static long getJVMStartupTime(String hostName, String jvmID){
		long returnTime = 0;
		String fileName = getLoadedClassesFileFullPathOnFp(hostName, jvmID);
		String strLine;
		DataInputStream in = null;

		try{
			FileInputStream fstream = new FileInputStream(fileName);
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			if((strLine = br.readLine()) != null){
				returnTime = new Long(strLine).longValue();
			}
		}
		catch (Exception ex){
		  trace.log(TraceLevel.ERROR, "unexpected exception when getting jvm startup status: ", ex);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					trace.log(TraceLevel.WARNING, "Failed to close data input stream", e);
				}
			}
		}

		return returnTime;
	}
	
	/**
	 * Pages through classes whose derived class type is one of the comma-separated filterTypes.
	 * Details are derived for every class before the type test, so each call costs one
	 * getClassDetails per class.
	 */
	private static ClassesReturnMap getClassesMapByType(String hostName, String jvmId, String uniqueJVMID, String filterTypes, int startFromClassNumber, PendingChanges pendingChanges){
		String className;
		Map.Entry mapEntry;
		ClassDetailsElem classDetails;
		
		HashMap filterTypesMap = new HashMap();
		StringTokenizer st = new StringTokenizer(filterTypes, ",");
		while(st.hasMoreTokens()){
			String t = st.nextToken();
			filterTypesMap.put(t,t);
		}		
		TreeMap currJVMClassesTree = (TreeMap) JVMClassesMap.get(uniqueJVMID);
		
		ClassesReturnMap resultClassesMap;
		resultClassesMap = new ClassesReturnMap();
		
		TreeMap classesMap = new TreeMap();
		
		try{
		
			Iterator classesIterator = currJVMClassesTree.entrySet().iterator();
	
		    int classesCounter = 0;
			while(classesIterator.hasNext()){
				mapEntry = (Map.Entry)classesIterator.next();
				
				className= (String)mapEntry.getKey();
				
				classDetails = getClassDetails(className, hostName, jvmId, uniqueJVMID, pendingChanges);				
				
				String currentClassType = classDetails.getClassType();
				
		    	// The derived type is compared as a whole string with each filter token.
		    	if (filterTypesMap.containsKey(currentClassType)){
					classesCounter ++;
			    	
			    	if ((classesCounter >=startFromClassNumber)&&(classesCounter < startFromClassNumber + 100)){
			    		classesMap.put(className, classDetails);
					}			    	
		    	}		    	
			}
				
			resultClassesMap.setClassesReturnTreeMap(classesMap);
			resultClassesMap.setNumberOfTotalInstances(classesCounter);

		}
		catch(Exception e){
			trace.log(TraceLevel.ERROR, "Failed to get classes by type: ", e);
			
		}
		return resultClassesMap;
	}
	
	/**
	 * Pages through classes whose derived status is one of the comma-separated filterStatuses; the
	 * total counts all matches.
	 */
	private static ClassesReturnMap getClassesMapByStatus(String hostName, String jvmId, String uniqueJVMID, String filterStatuses, int startFromClassNumber, PendingChanges pendingChanges){
		String className;
		Map.Entry mapEntry;
		ClassDetailsElem classDetails;
				
		HashMap filterStatusesMap = new HashMap();
		StringTokenizer st = new StringTokenizer(filterStatuses, ",");
		while(st.hasMoreTokens()){
			String status = st.nextToken();
			filterStatusesMap.put(status,status);
		}		
		TreeMap currJVMClassesTree = (TreeMap) JVMClassesMap.get(uniqueJVMID);
		
		ClassesReturnMap resultClassesMap;
		resultClassesMap = new ClassesReturnMap();
		
		TreeMap classesMap = new TreeMap();
		
		try{
		
			Iterator classesIterator = currJVMClassesTree.entrySet().iterator();
	
		    int classesCounter = 0;
			while(classesIterator.hasNext()){
				mapEntry = (Map.Entry)classesIterator.next();
				
				className= (String)mapEntry.getKey();
				
				classDetails = getClassDetails(className, hostName, jvmId, uniqueJVMID, pendingChanges);				
				
				String currentClassStatus = classDetails.getStatus();
				
		    	// Classes with a pending pattern change (status "5") are included whatever
		    	// statuses were requested.
		    	if (PENDING_STATUS_CODE.equals(currentClassStatus) ||
		    		filterStatusesMap.containsKey(currentClassStatus)){
		    		classesCounter ++;
			    	if( (classesCounter >=startFromClassNumber)&&(classesCounter < startFromClassNumber + 100)){
			    		classesMap.put(className, classDetails);
			    	}
		    	}
			}
				
			resultClassesMap.setClassesReturnTreeMap(classesMap);
			resultClassesMap.setNumberOfTotalInstances(classesCounter);

		}
		catch(Exception e){
			trace.log(TraceLevel.ERROR, "Failed to get classes by status: ", e);
			
		}
		return resultClassesMap;
	}
	
	/**
	 * Pages through classes that have at least one pattern in the comma-separated filterPatterns,
	 * using the derived class pattern.
	 */
	private static ClassesReturnMap getClassesMapByPattern(String hostName, String jvmId, String uniqueJVMID, String filterPatterns, int startFromClassNumber, PendingChanges pendingChanges){
		String className;
		Map.Entry mapEntry;
		ClassDetailsElem classDetails;
		
		HashMap filterPatternsMap = new HashMap();
		StringTokenizer st = new StringTokenizer(filterPatterns, ",");
		while(st.hasMoreTokens()){
			String pattern = st.nextToken();
			filterPatternsMap.put(pattern,pattern);
		}		
		TreeMap currJVMClassesTree = (TreeMap) JVMClassesMap.get(uniqueJVMID);
		
		ClassesReturnMap resultClassesMap;
		resultClassesMap = new ClassesReturnMap();
		
		TreeMap classesMap = new TreeMap();
		
		try{
		
			Iterator classesIterator = currJVMClassesTree.entrySet().iterator();
	
		    int classesCounter = 0;
			while(classesIterator.hasNext()){
				mapEntry = (Map.Entry)classesIterator.next();								
				className= (String)mapEntry.getKey();				
				classDetails = getClassDetails(className, hostName, jvmId, uniqueJVMID, pendingChanges);				
				String currentClassPattern = classDetails.getClassPattern();
				// The class pattern is split on commas, and each part is looked up in the filter
				// set.
				StringTokenizer currentPatterTokenizer = new StringTokenizer(currentClassPattern, ",");
				while (currentPatterTokenizer.hasMoreTokens()){
					if (filterPatternsMap.get(currentPatterTokenizer.nextToken()) != null){
			    		classesCounter ++;
						if ((classesCounter >=startFromClassNumber)&&(classesCounter < startFromClassNumber + 100)){
								classesMap.put(className, classDetails);
								break;
			    		}
			    	}
				}
			}			
			resultClassesMap.setClassesReturnTreeMap(classesMap);
			resultClassesMap.setNumberOfTotalInstances(classesCounter);

		}
		catch(Exception e){
			trace.log(TraceLevel.ERROR, "Failed to get classes by status: ", e);
			
		}
		return resultClassesMap;
	}
	
	/**
	 * Decodes one class summary from the shared map into a ClassDetailsElem. Status, type,
	 * pattern, comment and hasMethods come from the pipe fields, and one display status is derived
	 * from the set of raw statuses. Pending changes can then replace the pattern and type and mark
	 * the status as pending.
	 */
	private static ClassDetailsElem getClassDetails(String className,String hostName,String jvmId, String uniqueJVMID, PendingChanges pendingChanges){
		String classDetailsString, classStatus, classType, classComments ,classPatterns, hasMethods;
		int firstPipeIndex, secPipeIndex, thrdPipeIndex, frthPipeIndex, ffthPipeIndex;
		
		ClassDetailsElem classDetails = new ClassDetailsElem(className);	
		
		TreeMap currJVMClassesTree = (TreeMap) JVMClassesMap.get(uniqueJVMID);
		
		try{
			classDetailsString = ((String)currJVMClassesTree.get(className));
			if (classDetailsString != null && classDetailsString != ""){
				classType = "";
				classStatus = "";
				classPatterns = "";
				classComments = "";
				hasMethods = "";
				
				firstPipeIndex = classDetailsString.indexOf("|");
				if (firstPipeIndex != -1){
					secPipeIndex = classDetailsString.indexOf("|",firstPipeIndex + 1);
					if (secPipeIndex != -1){
						
						if (firstPipeIndex + 1 != secPipeIndex){
							// The end index secPipeIndex-1 drops the trailing comma added by
							// createLoadedClassesList, so "|1,0,|" gives "1,0"; the same holds for
							// type, patterns and comments.
							classStatus = new String(classDetailsString.substring(firstPipeIndex+1,secPipeIndex-1));
						}
						
						thrdPipeIndex = classDetailsString.indexOf("|",secPipeIndex + 1);
						if (secPipeIndex + 1 != thrdPipeIndex){
							classType = classDetailsString.substring(secPipeIndex+1,thrdPipeIndex-1);
						}
						
						frthPipeIndex = classDetailsString.indexOf("|",thrdPipeIndex + 1);
						if (thrdPipeIndex + 1 != frthPipeIndex){
							classPatterns = classDetailsString.substring(thrdPipeIndex+1,frthPipeIndex-1);
						}
						
						ffthPipeIndex = classDetailsString.indexOf("|",frthPipeIndex + 1);
						if (frthPipeIndex + 1 != ffthPipeIndex){
							classComments = classDetailsString.substring(frthPipeIndex+1,ffthPipeIndex-1);
						}

						if (ffthPipeIndex + 1 != classDetailsString.length()){
							// Everything after the fifth pipe is the "true"/"false" flag written
							// by createLoadedClassesList.
							hasMethods = classDetailsString.substring(ffthPipeIndex+1);
						}
						
					}
				}
				else{
					trace.log(TraceLevel.ERROR, "Can't find pipe when trying to get Classes Details");
				}
				
				//set the status
				HashMap inputStatusMap = new HashMap();
				StringTokenizer st = new StringTokenizer(classStatus, ",");
				while(st.hasMoreTokens()){
					String t = st.nextToken();
					inputStatusMap.put(t,t);
				}

				String statusStr = "";
				// Status 8 or 9 may appear beside one other status without changing it. For
				// example {0} or {0,9} gives "0", {1,8} gives "1", {2} gives "2", and {3} or a mix
				// such as {1,2} gives "3". {0,1} gives "4" and {0,2} gives "6"; these are checked
				// last because the earlier branches do not cover them.
				if (((inputStatusMap.get("0") != null) && (inputStatusMap.size() == 1)) ||
					((inputStatusMap.get("0") != null)	&& (inputStatusMap.get("8") != null) && (inputStatusMap.size() == 2)) ||
					((inputStatusMap.get("0") != null) && (inputStatusMap.get("9") != null)	&& (inputStatusMap.size() == 2))){
					statusStr = "0";
				}
				else if (((inputStatusMap.get("1") != null) && (inputStatusMap.size() == 1)) ||
							((inputStatusMap.get("1") != null) && (inputStatusMap.get("8") != null) && (inputStatusMap.size() == 2)) ||
							((inputStatusMap.get("1") != null) && (inputStatusMap.get("9") != null) && (inputStatusMap.size() == 2))){
					statusStr = "1";
				}
				else if (((inputStatusMap.get("2") != null) && (inputStatusMap.size() == 1)) ||
							((inputStatusMap.get("2") != null) && (inputStatusMap.get("8") != null) && (inputStatusMap.size() == 2)) ||
							((inputStatusMap.get("2") != null) && (inputStatusMap.get("9") != null) && (inputStatusMap.size() == 2))){
					statusStr = "2";
				}
				else if (((inputStatusMap.get("3") != null) && (inputStatusMap.size() == 1)) ||
							((inputStatusMap.get("3") != null) && (inputStatusMap.get("8") != null) && (inputStatusMap.size() == 2)) ||
							((inputStatusMap.get("3") != null) && (inputStatusMap.get("9") != null) && (inputStatusMap.size() == 2)) ||
							((inputStatusMap.get("1") != null) && (inputStatusMap.get("2") != null)) ||
							((inputStatusMap.get("0") != null) && (inputStatusMap.get("3") != null)) ||
							((inputStatusMap.get("2") != null) && (inputStatusMap.get("3") != null)) ||
							((inputStatusMap.get("1") != null) && (inputStatusMap.get("3") != null)) ||
							((inputStatusMap.get("1") != null) && (inputStatusMap.get("2") != null) && (inputStatusMap.get("3") != null))){
					statusStr = "3"; //status code for partial
				}
				else if (((inputStatusMap.get("1") != null) && (inputStatusMap.get("0") != null))){
					statusStr = "4";
				}
				else if (((inputStatusMap.get("0") != null) && (inputStatusMap.get("2") != null))){
					statusStr = "6";
				}
				
				// Status 8 marks the class as abstract and status 9 marks it as an interface,
				// whatever display status was chosen.
				if (inputStatusMap.get("8") != null){
					classDetails.setAbstractClass(true);		
				}
				if (inputStatusMap.get("9") != null){
					classDetails.setInterfaceClass(true);
				}
				
				
				//check if class is in pending list
				boolean doUpdateClassPatternAndType = true; 
				int pendingChangeType = PendingChanges.NO_PENDING;
				
				// The pending lookup needs a non-null, non-empty set of changes; otherwise
				// pendingChangeType stays NO_PENDING.
				if (pendingChanges != null){
					if (!pendingChanges.isEmpty()){
						//there are pending changes, check pending changes for this class
						pendingChangeType = pendingChanges.findPendingTypeForClass(className);
						if (pendingChangeType != PendingChanges.NO_PENDING){
							//pending change of this class found
							TreeMap methodsMap = getMethodsDetails(hostName,jvmId,className, pendingChanges);
							if (pendingChanges.existsPendingPatternMatchingMethod(className, methodsMap)){
								//found relevant changes based on method signatures, should get pattern and comments from pending changes
								if (pendingChangeType != PendingChanges.NO_PENDING){
									// Pattern, type and comments come from the pending data
									// instead of the file, and the file values are therefore not
									// applied below.
									classDetails.updateFromPendingDataBasedOnMethods(pendingChanges, methodsMap);
									//may keep on some old attributes not related to pattern/comments, so the update will continue..
									doUpdateClassPatternAndType = false;
									
									if(PendingChanges.isPatternChange(pendingChangeType)){
										//status code for pattern-added-class
										statusStr = PENDING_STATUS_CODE;
									}
								}
							}else{
								//reset pendingChangeType as pattern-changing methods not found, still rely on non-pattern changing methods	
								pendingChangeType = PendingChanges.NO_PENDING;
							}
						}
					}
				}
				
				if (doUpdateClassPatternAndType){
					//no pending changes, update class patterns, and class type as usual (no pending related override)
					classDetails.setClassType(classType);
					classDetails.setClassPattern(classPatterns);
				}
				
				//set the correct status if not set
				if (statusStr.equals("")){
					statusStr = "1";
				}
	
				classDetails.setHasMethods(hasMethods);
				classDetails.setClassStatus(statusStr);
				classDetails.setClassComments(classComments);					
				classDetails.setPendingChangeType(pendingChangeType);
				
			}else{
				trace.log(TraceLevel.ERROR, "Can't find statuses for class"); 
			}
		}
		catch (Exception ex){
			trace.log(TraceLevel.ERROR, "unexpected exception when getting classes details: ", ex);
		}
		return classDetails;
	}
	
	/**
	 * Parses a method line "\t#name|status|type|pattern|comment" into a MethodDetailsElem and lays
	 * pending data over it. Example: "\t#foo|3|T|P|x" gives name foo, status 3, type T, pattern P
	 * and comment "Only some signatures are monitored x".
	 */
	private static MethodDetailsElem getMethodDetails(String className, String methodDetailsStr, PendingChanges pendingChanges){
		String type = "", pattern = "", comment = "";
		short status = 0;
		int firstPipeIndex, secPipeIndex, thrdPipeIndex, frthPipeIndex;
		// The name runs from the first '#' to the first pipe; a line without a pipe makes
		// substring throw, and the exception goes to the caller.
		String methodName = methodDetailsStr.substring(methodDetailsStr.indexOf("#")+1,methodDetailsStr.indexOf("|"));
		
		firstPipeIndex = methodDetailsStr.indexOf("|");
		secPipeIndex = methodDetailsStr.indexOf("|",firstPipeIndex+1);
		
		if (firstPipeIndex + 1 != secPipeIndex){
			// A status that is not a number makes the Short constructor throw
			// NumberFormatException, which reaches the caller's catch block; an empty status
			// leaves 0.
			status = new Short(methodDetailsStr.substring(firstPipeIndex+1,secPipeIndex)).shortValue();
		}
		// Status 3 gets a fixed prefix, and any comment from the file is appended after it.
		if(status == 3){
			comment = "Only some signatures are monitored ";
		}
		
		thrdPipeIndex = methodDetailsStr.indexOf("|",secPipeIndex+1);
		if (secPipeIndex + 1 != thrdPipeIndex){
			type = methodDetailsStr.substring(secPipeIndex+1,thrdPipeIndex);
		}
		
		frthPipeIndex = methodDetailsStr.indexOf("|",thrdPipeIndex+1);
		if (thrdPipeIndex + 1 != frthPipeIndex){
			pattern = methodDetailsStr.substring(thrdPipeIndex+1,frthPipeIndex);
		}
		
		if (frthPipeIndex + 1 != methodDetailsStr.length()){
			comment = comment + methodDetailsStr.substring(frthPipeIndex+1,methodDetailsStr.length());
		}
		
		MethodDetailsElem methodDetailsElement = new MethodDetailsElem(methodName,status,type,pattern,comment);	
		
		int pendingChangeType = PendingChanges.NO_PENDING;
		
		if (pendingChanges != null){
			if (!pendingChanges.isEmpty()){
				//there are pending changes, check pending changes
				pendingChangeType = pendingChanges.findPendingTypeForMethod(className, methodName);
				if (pendingChangeType != PendingChanges.NO_PENDING){
					//pending change of this method found
					methodDetailsElement.updateFromPendingData(className, pendingChanges);					
					
					// Pattern changes replace the status with 5, which getMethods and
					// getMethodsListByStatus then read as pending.
					if(PendingChanges.isPatternChange(pendingChangeType)){
						//status code for pattern-added-method
						methodDetailsElement.setStatus(PENDING_METHOD_STATUS_CODE);
					}
				}
			}
		}
		
		methodDetailsElement.setPendingChangeType(pendingChangeType);
		
		return methodDetailsElement;
	}

	/**
	 * Rescans the listing file for one named method of one class and returns its parsed details.
	 * It returns null when the class or method is not found or an error occurs; the stream is
	 * closed in finally on every path.
	 */
	private static MethodDetailsElem getMethodDetailsByName(String hostName, String jvmId, String className, String methodName, PendingChanges pendingChanges){
		DataInputStream in = null;
		try {
			String strLine, currentMethodName, currClass = null;
			
			String fileName = getLoadedClassesFileFullPathOnFp(hostName, jvmId);

			FileInputStream fstream = new FileInputStream(fileName);
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
			boolean keepReading = true;
			
			while((strLine = br.readLine()) != null && keepReading){
				if (strLine.length() == 0){
					keepReading = false;
					break;
				}
	
				if(strLine.charAt(0) == '~'){
					if(strLine.indexOf("|") != -1){
						currClass = strLine.substring(1,strLine.indexOf("|"));
					}else{
						currClass = strLine.substring(1);
					}
	
					if (currClass.equals(className)){
						while((strLine = br.readLine()) != null && keepReading){
							if(strLine.startsWith("\t#")){
								//new Method
								currentMethodName = strLine.substring(strLine.indexOf("#")+1,strLine.indexOf("|"));
								// The first line with this exact name is returned, so a method
								// listed twice always yields its earliest line here.
								if(methodName.equals(currentMethodName)){
									return getMethodDetails(className, strLine, pendingChanges);
								}
							}
							else{
								keepReading = false;
							}
						}
					}
				}
			}
			
			trace.log(TraceLevel.WARNING,"Method details not found for class: " + className + " method: " + methodName);
			return null;
	
		} catch (Exception e) {
			trace.log(TraceLevel.ERROR,"unexpected Exception when getting method details: for class " + className + " method " +  methodName, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					trace.log(TraceLevel.WARNING, "Failed to close data input stream", e);					
				}
		    }
		}
	}
	
    /**
     * Gives the file name inside the per-JVM directory; the same path is used by getFile and by
     * every method that reads the listing.
     */
    public static String getLoadedClassesFileFullPathOnFp(String hostName, String jvmId) {
        return getLoadedClassesDirFullPathOnFp(hostName, jvmId) + File.separator + LOADED_CLASSES_FILE;
    }
	
    /**
     * Builds the per-JVM directory from LOADED_CLASSES_DEST_DIR, the host name and the JVM id.
     */
    private static String getLoadedClassesDirFullPathOnFp(String hostName, String jvmId) {
    	return LOADED_CLASSES_DEST_DIR + File.separator + hostName + File.separator + jvmId;
	}
}
