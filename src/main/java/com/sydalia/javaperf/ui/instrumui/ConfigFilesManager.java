/*
 * Validates an instrumentation config document by checking each of its custom class definitions
 * against ignore definitions from two places. One is the ignore file fetched from the collector
 * host, the other is the document's own ignore section. checkConfigFileValidationStatus parses the
 * text and isCustomContentValid gathers the three java-class lists. isCustomContentValid then
 * calls getCollisions for every custom and ignore pair, and getCollisions uses
 * firstStringDescribesTheSecond for wildcard matching of class and method names. The collected
 * CollidingDefinition list becomes a ValidationSummary element, and the serialized XML is returned
 * in a ValidationResult with a flag telling whether any full collision was found.
 */
package com.sydalia.javaperf.ui.instrumui;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.ixp.InstrumentationUIUtility;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ConfigFilesManager
{
	private static Trace trace = Trace.getInstance(ConfigFilesManager.class);
	
	/** Checks the custom definitions of the given config file against the ignore definitions
	 * (on the collector and in the file itself) and returns the validation XML:
	 * a "Root" element with a "valid" attribute and, when collisions exist, a "ValidationSummary"
	 * holding one "Warning" per collision. */
	public static ValidationResult checkConfigFileValidationStatus(String hostName, String jvmId, String configFileContent) throws IOException{
		// Stays false unless the summary reports a full collision.
		boolean fullCollisionFound = false;
		String validationXMLContent = "";
		XMLOutputter serializer = new XMLOutputter();
		try {
		    
		    // Filled by isCustomContentValid, which must receive an empty list because it treats
		    // any entry as a failure.
		    List<CollidingDefinition> collidingDefinitionsList = new ArrayList<CollidingDefinition>();
		    XmlBuilder builder = XmlBuilder.loadString(configFileContent);
		    Document cfDocument = builder.getDocument();
		    Element root = new Element ("Root");
		    
		    // is custom valid?
		    if (isCustomContentValid(hostName, jvmId, cfDocument, "", collidingDefinitionsList)) {
		        root.setAttribute("valid", "true");
		    } else { // if not return the errors.
		        root.setAttribute("valid", "false");
		        Element validationErrorDoc = buildValidationErrorDocument(collidingDefinitionsList);
		        root.addContent(validationErrorDoc);
	            // The level is read back from the attribute that buildValidationErrorDocument
	            // wrote, so both sides must keep the same attribute name and integer format.
	            int highestCollisionLevel = Integer.parseInt(validationErrorDoc.getAttributeValue("HighestCollisionLevel"));
	            if (highestCollisionLevel==CollidingDefinition.COLLISION_LEVEL_FULL_COLLISION){
	                fullCollisionFound = true;
	            }
		    }
            validationXMLContent = serializer.outputString(new Document(root));
            // XMLOutputter writes an XML declaration first; cutting at "<Root" makes the returned
            // text start with the Root element.
            if (validationXMLContent.startsWith("<?xml version")){
                validationXMLContent=validationXMLContent.substring(validationXMLContent.indexOf("<Root"));
            }
		} catch (Throwable t) {
		    // Any failure, such as unparsable input or a failed fetch of the collector file,
		    // yields the critical-error XML instead of an exception, and the flag keeps whatever
		    // value it had reached.
		    validationXMLContent = buildCriticalErrorXML(t.getMessage());
		    trace.log(TraceLevel.ERROR, "Failed to check instrumentation config validation status for JVM " + jvmId, t);
		}
		return new ValidationResult(validationXMLContent, fullCollisionFound);
	}
	
	/**
	 * Builds the ValidationSummary element with a Warning for every collision.
	 * @param collidingDefinitionsList
	 * @return Element
	 */
	private static Element buildValidationErrorDocument(List<CollidingDefinition> collidingDefinitionsList) {

	    Element root = new Element ("ValidationSummary");

	    // Each warning's Id is its index in the list, starting at 0.
	    int noCollissions = collidingDefinitionsList.size();
	    // Starts at partial and switches to full as soon as any warning is full, because a numeric
	    // maximum would pick partial (2) over full (1). For levels [2, 1, 2] the result is 1. The
	    // caller only reaches this method when the list is non-empty.
	    int highest_Collision_Level = CollidingDefinition.COLLISION_LEVEL_PARTIAL_COLLISION;
	    CollidingDefinition collisionData = null;

	    for(int i=0; i<noCollissions; i++){
	        collisionData = collidingDefinitionsList.get(i);
	        int collisionLevel = collisionData.getCollisionLevel();
	        Element Warning = new Element ("Warning");
	        Warning.setAttribute("Id", Integer.toString(i));
	        Warning.setAttribute("WarningType", "IgnoreConflict");
	        Warning.setAttribute("CollisionLevel", Integer.toString(collisionLevel));

	        /* if setting collision level to full collision*/
	        if(collisionLevel==CollidingDefinition.COLLISION_LEVEL_FULL_COLLISION){
	            highest_Collision_Level = collisionLevel;
	        }

	        root.addContent(Warning);
	        // WarningData 1 is the custom side and WarningData 2 the ignore side, because
	        // getCollisions always puts the custom definition in side A.
	        Element WarningData1 = new Element("WarningData");
	        WarningData1.setAttribute("Id", "1");
	        WarningData1.setAttribute("AdditionalData", collisionData.getsourceA());
	        WarningData1.setAttribute("definitionType", (collisionData.getsourceAType()));
	        // A null or empty method text shows the class alone. For class "com.x.A" and methods
	        // "get,set" the text is "Class: com.x.A, Method: get,set".
	        if ((collisionData.getMethodA() != null) && !collisionData.getMethodA().isEmpty()) {
	            WarningData1.setText("Class: " + collisionData.getClassA() + ", Method: " + collisionData.getMethodA());
	        } else {
	            WarningData1.setText("Class: " + collisionData.getClassA());
	        }
	        Warning.addContent(WarningData1);

	        Element WarningData2 = new Element("WarningData");
	        WarningData2.setAttribute("Id", "2");
	        WarningData2.setAttribute("AdditionalData", collisionData.getsourceB());
	        WarningData2.setAttribute("definitionType", (collisionData.getsourceBType()));
	        if ((collisionData.getMethodB() != null) && !collisionData.getMethodB().isEmpty()) {
	            WarningData2.setText("Class: " + collisionData.getClassB() + ", Method: " + collisionData.getMethodB());
	        } else {
	            WarningData2.setText("Class: " + collisionData.getClassB());
	        }
	        Warning.addContent(WarningData2);
	    }
	    root.setAttribute("HighestCollisionLevel", Integer.toString(highest_Collision_Level));

	    return root;
	}


	/**
		 * implemented via xml concatenation:
		 * @param message
		 * @return String
		 *
		 */
	private static String buildCriticalErrorXML(String message) {
	    // a "]]>" inside the message would close the CDATA section early
	    String safeMessage = message == null ? null : message.replace("]]>", "]]]]><![CDATA[>");
	    // The errorType is fixed to XML whatever the failure was. A null message becomes the text
	    // "null" inside the CDATA through string concatenation.
	    String returnValue = "<Root valid=\"false\"><ValidationSummary><CriticalError >"
		+ "<ErrorData id=\"1\" errorType= \"XML\">";
	    returnValue = returnValue + "<![CDATA[" + safeMessage + "]]>";
	    returnValue = returnValue + "</ErrorData></CriticalError></ValidationSummary></Root>";
	    return returnValue;
	}

    /**
     * Appends every collision to the caller's list and returns true only when that list is still
     * empty afterwards. Failures in reading or parsing the collector file propagate to the caller.
     */
    private static boolean isCustomContentValid(String collectorHostName, String jvmId, Document contentDoc, String contentDocLocation,
        List<CollidingDefinition> collidingDefinitionsList) throws Exception {
		
		// The root may or may not hold the custom-config and ignore-config children; either lookup
		// can return null.
		Element contentRoot = contentDoc.getRootElement();
	    Element contentCustomConfigElement = contentRoot.getChild(InstrumentationConsts.CUSTOM_CONFIG_TAG);
	    Element contentIgnoreConfigElement = contentRoot.getChild(InstrumentationConsts.IGNORE_CONFIG_TAG);
	    List<Element> customList = null;
        String ignoreInstrumenterConfigPath = InstrumentationUIUtility.COLLECTOR_IGNORE_XML_FULL_PATH;
		FilesHandler collectorFileHandler = new FilesHandler(collectorHostName);
		// The collector's ignore file is fetched through FilesHandler for the given host on every
		// call.
		String ignoreXmlContent = collectorFileHandler.getFileContent(ignoreInstrumenterConfigPath);
		XmlBuilder ignoreXmlBuilder=XmlBuilder.loadString(ignoreXmlContent);
		Document ignoreXmlDoc=ignoreXmlBuilder.getDocument();
		Element ignoreConfigRootElement = ignoreXmlDoc.getRootElement();	
		Element ignoreConfigElement = ignoreConfigRootElement.getChild(InstrumentationConsts.IGNORE_CONFIG_TAG);		
	    List<Element> ignoreList = null;
	    List<Element> ignoreFromConfigFileList = null;

        // get all java-classes from custom
	    if (contentCustomConfigElement != null) {
	        // Each of the three lists stays null when any element on its path is missing, and the
	        // checks below treat null as nothing to compare.
	        Element customJavaClassesElement = contentCustomConfigElement.getChild(InstrumentationConsts.JAVA_CLASSES_TAG);
	        if (customJavaClassesElement != null) {
	            customList = customJavaClassesElement.getChildren(InstrumentationConsts.JAVA_CLASS_TAG);
	        }
	    }

	    // get all java-classes from ignore
		if (ignoreConfigElement != null) {
            Element ignoreConfigJavaClassesElement=ignoreConfigElement.getChild(InstrumentationConsts.JAVA_CLASSES_TAG);
            if (ignoreConfigJavaClassesElement!=null){
                ignoreList = ignoreConfigJavaClassesElement.getChildren(InstrumentationConsts.JAVA_CLASS_TAG);
            }
		}

		//get all java-classes from ignore config file
		if (contentIgnoreConfigElement!=null){
            Element contentIgnoreConfigJavaClassesElement = contentIgnoreConfigElement.getChild(InstrumentationConsts.JAVA_CLASSES_TAG);
            if(contentIgnoreConfigJavaClassesElement!=null){
                ignoreFromConfigFileList = contentIgnoreConfigJavaClassesElement.getChildren(InstrumentationConsts.JAVA_CLASS_TAG);
            }
		}

		//check for colisions
		if((customList!=null) && ((ignoreList!=null) || ignoreFromConfigFileList!=null)){
			// Nothing is compared when there are no custom classes or neither ignore source has
			// any, and the method then returns true.
			Iterator<Element> customIterator=customList.iterator();
			while (customIterator.hasNext()){
				Element customElement = customIterator.next();
				if ((ignoreList!=null) && ignoreList.size()>0){// check with ignore on collector
					Iterator<Element> ignoreIterator = ignoreList.iterator();
					while (ignoreIterator.hasNext()) {
						Element ignoreElement = ignoreIterator.next();
						// Collisions against the collector file carry that file's path as the
						// ignore source label.
						List<CollidingDefinition> collisions = getCollisions(ignoreElement, ignoreInstrumenterConfigPath, customElement, "Custom");
						if(collisions.size()>0){
							collidingDefinitionsList.addAll(collisions);
						}
					}
				}
				if ((ignoreFromConfigFileList!=null)&&(ignoreFromConfigFileList.size()>0)){// check with ignore from config file
					Iterator<Element> ignoreFromConfigFileIterator=ignoreFromConfigFileList.iterator();
					while (ignoreFromConfigFileIterator.hasNext()){
						Element ignoreFromConfigFileElement = ignoreFromConfigFileIterator.next();
						// Collisions against the document's own ignore section carry the label
						// "Custom" as their ignore source instead of a path.
						List<CollidingDefinition> collisions=getCollisions(ignoreFromConfigFileElement, "Custom", customElement, "Custom");
						if(collisions.size() > 0){
							collidingDefinitionsList.addAll(collisions);
						}
					}
				}			
			}
		}
		//return true only if no collisions were found
		return (collidingDefinitionsList.size()==0);
	}
		
		 
	/**
	 * Compares one ignore java-class with one custom java-class and returns zero or more
	 * collisions, each with the custom definition as side A. The checks run in this order: first
	 * whether the ignore class pattern covers the custom class, and only if it does not, whether
	 * the custom pattern covers the ignore class.
	 */
	private static List<CollidingDefinition> getCollisions(Element ignoreElement_p, String ignoreFilePath, Element customElement_p, String customFilePath){
		 		 
		// Takes class-name when present and falls back to interface-name.
		String ignoreClass = ignoreElement_p.getChildTextTrim(InstrumentationConsts.CLASS_NAME_TAG)!= null ? ignoreElement_p.getChildTextTrim(InstrumentationConsts.CLASS_NAME_TAG) : ignoreElement_p.getChildTextTrim("interface-name");
		String customClass = customElement_p.getChildTextTrim(InstrumentationConsts.CLASS_NAME_TAG)!= null ? customElement_p.getChildTextTrim(InstrumentationConsts.CLASS_NAME_TAG) : customElement_p.getChildTextTrim("interface-name");
		// A methods element's method children become the list; with no methods element the list is
		// null, which stands for the whole class.
		List<Element> ignoreMethods = ignoreElement_p.getChild(InstrumentationConsts.METHODS_TAG)!=null? ignoreElement_p.getChild(InstrumentationConsts.METHODS_TAG).getChildren("method"):null;
		List<Element> customMethods=customElement_p.getChild(InstrumentationConsts.METHODS_TAG)!=null?customElement_p.getChild(InstrumentationConsts.METHODS_TAG).getChildren("method"):null;
		List<CollidingDefinition> collidingDefinitionsList = new ArrayList<CollidingDefinition>();
		
		// The ignore pattern covers the custom class, for example ignore "com.acme.*" and custom
		// "com.acme.Dao".
		if (firstStringDescribesTheSecond(ignoreClass , customClass)){
			// Only the first method entry is checked for "*". A "*" there, or no methods at all,
			// means the ignore spans every method, so the whole custom definition is ignored and
			// the clash is full.
			if (ignoreMethods==null || ignoreMethods.get(0).getChildTextTrim("name").equalsIgnoreCase("*")){ // looks like ignore covers everything
				
				collidingDefinitionsList.add(
						new CollidingDefinition(customClass,getMethodsAsString(customMethods),"custom", customFilePath,
								ignoreClass, "*", "ignore", ignoreFilePath, CollidingDefinition.COLLISION_LEVEL_FULL_COLLISION));
			}
			else{ // ignore specifies clear order of methods
				// The custom definition wants the whole class while the ignore drops only some
				// methods, so only part of the custom definition is lost.
				if (customMethods== null || customMethods.get(0).getChildTextTrim("name").equalsIgnoreCase("*")){// in this case there is a colision
					collidingDefinitionsList.add(new CollidingDefinition(customClass,"*", "custom", customFilePath, ignoreClass, getMethodsAsString(ignoreMethods), "ignore", ignoreFilePath, CollidingDefinition.COLLISION_LEVEL_PARTIAL_COLLISION));
				}else{ // in this case here we go through every method to locate the colisions
					// Every custom method is compared with every ignore method, so n custom and m
					// ignore methods yield at most n·m entries. An ignore pattern covering a
					// custom method, such as "get*" over "getName", is a full collision. The
					// reverse, custom "get*" over ignore "getName", is partial.
					Iterator<Element> customMethodIterator= customMethods.iterator();
					while (customMethodIterator.hasNext()){
						String customMethod= customMethodIterator.next().getChildTextTrim("name");						
						Iterator<Element> ignoreMethodIterator=ignoreMethods.iterator();
						while (ignoreMethodIterator.hasNext()){
							String ignoreMethod = ignoreMethodIterator.next().getChildTextTrim("name");
							if (firstStringDescribesTheSecond(ignoreMethod,customMethod)){
								collidingDefinitionsList.add(new CollidingDefinition(customClass, customMethod,"custom", customFilePath, ignoreClass, ignoreMethod, "ignore", ignoreFilePath, CollidingDefinition.COLLISION_LEVEL_FULL_COLLISION));
							}else if (firstStringDescribesTheSecond(customMethod , ignoreMethod)){ 
								collidingDefinitionsList.add(new CollidingDefinition(customClass, customMethod,"custom", customFilePath, ignoreClass, ignoreMethod, "ignore", ignoreFilePath, CollidingDefinition.COLLISION_LEVEL_PARTIAL_COLLISION));
							}
						}
					}
				}				
			}
		}else if (firstStringDescribesTheSecond(customClass, ignoreClass)){
			 // The custom pattern covers the ignore class, for example custom "com.acme.*" and
			 // ignore "com.acme.Dao". When both sides list explicit methods, they are compared
			 // pairwise and a match in either direction is full. When either side covers the whole
			 // class, a single partial entry lists both method sets.
			 if (!(ignoreMethods==null || ignoreMethods.get(0).getChildTextTrim("name").equalsIgnoreCase("*")) && 
					 !(customMethods==null || customMethods.get(0).getChildTextTrim("name").equalsIgnoreCase("*"))) {
				 //both has methods; search for collisions
				 Iterator<Element> customMethodIterator= customMethods.iterator();
					while (customMethodIterator.hasNext()){
						String customMethod= customMethodIterator.next().getChildTextTrim("name");						
						Iterator<Element> ignoreMethodIterator=ignoreMethods.iterator();
						while (ignoreMethodIterator.hasNext()){
							String ignoreMethod = ignoreMethodIterator.next().getChildTextTrim("name");
							if ((firstStringDescribesTheSecond(ignoreMethod,customMethod))||(firstStringDescribesTheSecond(customMethod , ignoreMethod))){
								collidingDefinitionsList.add(new CollidingDefinition(customClass, customMethod,"custom", customFilePath, ignoreClass, ignoreMethod, "ignore", ignoreFilePath, CollidingDefinition.COLLISION_LEVEL_FULL_COLLISION));
							}
						}
					}
			 }else{
				 //not ok any case: at least one method definition points to the whole class
				 collidingDefinitionsList.add(
							new CollidingDefinition(customClass,getMethodsAsString(customMethods),"custom", customFilePath,
									ignoreClass, getMethodsAsString(ignoreMethods), "ignore", ignoreFilePath, CollidingDefinition.COLLISION_LEVEL_PARTIAL_COLLISION));
			 }
		}
		 
		return collidingDefinitionsList;
	}
	 
	/**
	 * Joins method names with commas, so [get, set] gives "get,set". A null list stands for the
	 * whole class and gives "*", and an empty list gives "".
	 */
	private static String getMethodsAsString(List<Element> methodsList){
		String methodsString = "";
		if (methodsList==null){
			methodsString="*";
		}else{
			Iterator<Element> list_iterator = methodsList.iterator();
			while (list_iterator.hasNext()){
				methodsString += ","+ list_iterator.next().getChildTextTrim("name");
			}
			if (methodsString.startsWith(","))methodsString = methodsString.substring(1); 
		}
		return methodsString;
	}
	/**
	 * Matches a pattern, the first argument, against a name, the second argument. Swapping the
	 * arguments can change the result, which getCollisions relies on to tell full from partial
	 * collisions.
	 */
	private static boolean firstStringDescribesTheSecond(String firstString, String secondString){
	    boolean value =false;
	    // Exact equality always matches.
	    if (firstString.equals(secondString)){
			value = true;
	    }else if ((firstString.trim().endsWith("*"))&&(secondString.startsWith(firstString.substring(0,firstString.length()-1)))){// ends with *
			value = true;
	    }else if((firstString.trim().startsWith("*"))&&(secondString.endsWith(firstString.substring(1,firstString.length())))){//starts with *
			value = true;
	    }else if ((firstString.trim().endsWith("*")&&(firstString.trim().startsWith("*")))&&(secondString.indexOf(firstString.trim().substring(1,firstString.length()-1))>=0)){//lies between two *
			value = true;	
	    }
	    return value;
	}
}
