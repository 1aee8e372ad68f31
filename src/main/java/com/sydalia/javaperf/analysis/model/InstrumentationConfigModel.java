/*
 * Backs the instrumentation configuration screens for one JVM, picked by the host and jvmid
 * request parameters. process routes each request by its executeMethod, screen, validityCheckType
 * and commit parameters into one of three paths: loading, refreshing the loaded-classes list, or
 * saving posted edits. Loading reads the configuration XML from the registry Custom node or from a
 * screen's FP directory, records any validity report in the static validationSummary map, writes a
 * copy back to FP and unmarshals it into the instrumenterConfig field that the JSP helper getters
 * read. Saving calls mergeChangeListToXml, which reloads the stored XML, applies the posted
 * "~"/";" change records by array index and marshals the result. The result is then either written
 * to FP, or validated through ConfigFilesManager and stored in the registry unless check-only mode
 * or a full collision stops it. The static message builders turn whatever validationSummary last
 * held into HTML.
 */
package com.sydalia.javaperf.analysis.model;

import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.instrument.conf.CustomConfig;
import com.sydalia.javaperf.instrument.conf.IgnoreConfig;
import com.sydalia.javaperf.instrument.conf.InstrumenterConfig;
import com.sydalia.javaperf.instrument.conf.JavaClass;
import com.sydalia.javaperf.instrument.conf.JavaClasses;
import com.sydalia.javaperf.instrument.conf.Method;
import com.sydalia.javaperf.instrument.conf.Methods;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.ui.instrumui.ConfigFilesManager;
import com.sydalia.javaperf.ui.instrumui.ValidationResult;
import com.sydalia.javaperf.ui.ixp.ClassDefinition;
import com.sydalia.javaperf.ui.ixp.ClassesReturnMap;
import com.sydalia.javaperf.ui.ixp.InstrumentConfUtil;
import com.sydalia.javaperf.ui.ixp.InstrumentationUIUtility;
import com.sydalia.javaperf.ui.ixp.JVMLoadedClassesHandler;
import com.sydalia.javaperf.ui.ixp.PendingChange;
import com.sydalia.javaperf.ui.ixp.PendingChanges;
import com.sydalia.javaperf.ui.ixp.QueryCriteria;
import com.sydalia.javaperf.util.xml.XMLEncoder;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Errors for the page are collected through the inherited addError, while validation details go
 * into the static validationSummary, so an error can show up in both places.
 */
public class InstrumentationConfigModel extends DataModel {
	
	/**
	 * When forceSave equals this value, writeInstrumentationXmlToCollectorCustomXml still
	 * validates but skips the registry write; validateInstrumentationXml passes the same text as a
	 * literal.
	 */
	protected static final String CHECK_ONLY_FLAG = "checkonly";
	/**
	 * Used to pick the configuration element out of a wrapping root, to build an empty placeholder
	 * document, and as the registry child whose content is cleared before a save.
	 */
	protected static final String INSTRUMENTER_CONFIG_ELEM = "instrumenter-config";
	
	// instrumentation object
	protected InstrumenterConfig instrumenterConfig;
	
	// data members
	protected SAXBuilder saxBuilder = new SAXBuilder();
	protected Map methodsList = new HashMap();
	
	/**
	 * Static, so a single map is shared by every instance and can be read by the static
	 * build*Messages and hasValidationErrors methods. Key "critical" holds a list of
	 * ValidationCritical and key "warning" a list of ValidationWarning. process,
	 * validateInstrumentationConfig and mergeChangeListToXml replace it with a new map before
	 * filling it.
	 */
	private static Map validationSummary = new HashMap();

	
	// if the custom.xml is changed
	protected boolean customXmlChange = false;
	/**
	 * Filled by getJvmStatus during a monitoring_config load; isJVMDown counts only "ACTIVE" as
	 * up, so a null left by a failed status query reads as down.
	 */
	protected String jvmStatus = null;
	protected long lastJVMStartup;
	/**
	 * Set to the current time minus 30000 ms (30 seconds) by both process and
	 * refreshLoadedClassesFromCollector.
	 */
	protected long lastUpdate;
	
	/**
	 * Size of the handler's class tree map for the key host + "_" + jvmid, recomputed on each
	 * monitoring_config load and on each refresh.
	 */
	protected int JvmloadedClassesSize = 0;
	private static Trace trace = Trace.getInstance(InstrumentationConfigModel.class);
	
	/* 	constants for instrumentation controller methods */
	public static final String ERROR = "ERROR";
	/**
	 * These two values go into element 1 of the three-string arrays that describe a fetched XML;
	 * callers only compare against ERROR.
	 */
	public static final String SUCCESS = "SUCCESS";
	
	/**
	 * Posted change lists are records split on "~", each record split into fields on ";"; for
	 * example "2;com.a.B;custom~5;com.c.D;custom" is two class-edit records. StringTokenizer drops
	 * empty fields, so "2;;custom" yields two tokens, not three.
	 */
	private static final String INSTRUMENTATION_CHANGE_RECORD_DELIMITER = "~";
	private static final String INSTRUMENTATION_CHANGE_FIELD_DELIMITER = ";";
	
	/**
	 * Error code added when a posted type change names a class that findClassAndMethodDefinition
	 * cannot find in the custom section.
	 */
	public static final int TYPE_DEFINITION_IS_NOT_IN_CUSTOM_XML = 2000;
	
	// code of class status for the lower table
	public static final int IGNORED = 0;
	public static final int NOT_INSTRUMENTED = 1;
	public static final int INSTRUMENTED = 2;
	public static final int PARTIAL_INSTRUMENTED = 3;
	
	/**
	 * Dispatches the request to the matching handler.
	 */
	@Override
	public void process(HttpServletRequest request)
	{
		// temp log the request.
		String r = new String("ui?");
		// Each parameter is logged at DEBUG, and r gathers them as a query string such as
		// "ui?&screen=x&host=h" for one summary line; this runs for every request before any
		// branch.
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements())
		{
			String name =  (String) en.nextElement();
			trace.log(TraceLevel.DEBUG, "PARAM:"+name+"="+request.getParameter(name));
			r+= "&"+name+"="+request.getParameter(name);
		}
		trace.log(TraceLevel.DEBUG, "REQUEST:"+r);

		String screenName = request.getParameter("screen");


		// executeMethod is checked first, so a refresh request on the monitoring_config screen
		// only refreshes the loaded classes. The buildHTMLPendingList branch and the three
		// validityCheckType values change no state here.
		if("refreshLoadedClassesFromCollector".equals(request.getParameter("executeMethod")))
		{
			// Lower table refresh button was pressed
		    refreshLoadedClassesFromCollector(request);
		}
		else if ("buildHTMLPendingList".equals(request.getParameter("executeMethod")))
		{
			// do nothing
		}
		else if ("monitoring_config".equals(screenName))
		{
			// monitoring_config screen was selected
			processMonitoringScreen(request);
		}
		else if ("buildWarningMessages".equals(request.getParameter("validityCheckType"))
				||"buildCriticalMessages".equals(request.getParameter("validityCheckType"))
				||"hasValidationErrors".equals(request.getParameter("validityCheckType")))
		{
			// do nothing
		}
		else
		{
			// commit button of any Instrumenter config screen was pressed. instrumentation XML should be saved in the fp
			if ("true".equals(request.getParameter("commit"))) processPostedData(request);
			else
			{
				// jvm instrumentation screen was selected from the jvm applications page
				process (request.getParameter("host"), request.getParameter("jvmid"), request);
			}
		}

	};
	
	/**
	 * Behaves the same as the final else branch of process: commit="true" saves the posted data,
	 * anything else loads the screen for host and jvmid.
	 */
	private void processMonitoringScreen(HttpServletRequest request)
	{
		if ("true".equals(request.getParameter("commit"))) processPostedData(request);
		else
		{
			// jvm instrumentation screen was selected from the jvm applications page
			process (request.getParameter("host"), request.getParameter("jvmid"), request);
		}
	}
	
    /**
     * Builds a request document shaped root/request[id=get-jvm-status] with a referral naming
     * sphere, entity and method, plus a JVM_ID child. It sends the document through
     * ClientRequestor and returns the text of the reply's STATUS element. Any exception is logged
     * at ERROR and null is returned.
     */
    private String getJvmStatus(String jvmId) {
        String jvmStatus = null;
        // The request names the JVM by the instance name resolved from the id, not by the raw id.
        String jvmInstanceName = InstrumentationUIUtility.getInstanceNameById(jvmId);
        try {
            Element root = new Element("root");
            Element request = new Element("request");
             
            Element referral = new Element("referral");
            Element sphere = new Element("sphere");
            Element entity = new Element("entity");
            Element method = new Element("method");               
            sphere.setText("JE-SETTINGS");
            entity.setText("JVM");
            method.setText("STATUS");
            referral.addContent(sphere);
            referral.addContent(entity);
            referral.addContent(method);              
             
            request.setAttribute("id", "get-jvm-status");
            request.addContent(referral);              
             
            request.addContent(new Element("JVM_ID").setText(jvmInstanceName));
            
            root.addContent(request);
            Document requestDoc = new Document(root);
            
            ClientData clientData = new ClientData(requestDoc);
            
            ClientRequestor requestor = new ClientRequestor("je-comm-agent", "/product_n_code/JE/FP");
            
            clientData = requestor.sendAndReceive(clientData);
            
            InputStream inputStream = clientData.getReturnedInputStream();
            Document response = new SAXBuilder().build(inputStream);
            Element error = response.getRootElement().getChild("error");
            
            // A non-"0" error code is only logged at INFO and reading STATUS goes ahead. If STATUS
            // is missing, getChild returns null and the resulting NullPointerException is caught
            // below, leaving jvmStatus null.
            if ( error != null && !(error.getChildText("code")).equals("0") )
            {
                trace.log(TraceLevel.INFO, error.getChildText("description"));
            }
            
            jvmStatus = response.getRootElement().getChild("STATUS").getText();
        } catch (Exception e) {
            trace.log(TraceLevel.ERROR, "Failed to receive JVM status for JVM ID = " + jvmId, e);
        }
        
        return jvmStatus;
    }
    
    
	/**
	 * Loads one screen's configuration: fetches the XML, records validity messages, stores a copy
	 * in the screen's FP directory and sets instrumenterConfig. Any exception is reported both
	 * through addError and as a "GetCommandFailed" critical entry.
	 */
	public void process(String host, String jvmId, HttpServletRequest request)
	{		
		try
		{
			String screenName = request.getParameter("screen");
			String checkDefinition = request.getParameter("checkDefinition");					
			
			// The loaded-classes list, startup time and JVM status are refreshed only for a plain
			// monitoring_config load; checkDefinition=true and the patterns screen skip them.
			if (! "true".equals(checkDefinition) &&
			    "monitoring_config".equals(screenName)) {
								
			    loadInstrumentationData(host, jvmId, request);

			    lastUpdate = I3Time.getTime()-30000L;
		
			    lastJVMStartup = JVMLoadedClassesHandler.getJVMStartupTime(host, jvmId);
			    // The handler keys its per-JVM class maps by host + "_" + jvmId, for example
			    // "hostA_42", the same key that loadInstrumentationData builds.
			    JvmloadedClassesSize = JVMLoadedClassesHandler.getClassesTreeMapForJVM(host+"_"+jvmId).size();
		
			    try {
			        jvmStatus = getJvmStatus(jvmId);
			    }
			    catch ( Exception ex ) {
			        trace.log(TraceLevel.ERROR, "Unexpected Exception getting JVM status", ex);
			    }
			}

			String[] instrumentationXmlData = null;
			String screenFpCustomXmlDirName = null;
			// Source and target differ by screen. A plain monitoring_config load reads the live
			// registry Custom node and writes to the monitoring-config FP directory. With
			// checkDefinition=true, or on any other screen, it reads the monitoring-config FP copy
			// and writes it into the patterns FP directory, so the patterns screen starts from
			// what the config screen last stored.
			if ("monitoring_config".equals(screenName))
			{
				if ("true".equals(checkDefinition))
				{
					instrumentationXmlData = InstrumentationUIUtility.getInstrumentationXmlFromFpDir(InstrumentationUIUtility.MONITORING_CONFIG_SCREEN_FP_DIR, host, jvmId);
					screenFpCustomXmlDirName = InstrumentationUIUtility.MONITORING_PATTERNS_SCREEN_FP_DIR;
				}
				else
				{
					instrumentationXmlData = getInstrumentationXmlFromCollectorCustomXml(host, jvmId);
					screenFpCustomXmlDirName = InstrumentationUIUtility.MONITORING_CONFIG_SCREEN_FP_DIR;
				}
			}
			else
			{
				instrumentationXmlData = InstrumentationUIUtility.getInstrumentationXmlFromFpDir(InstrumentationUIUtility.MONITORING_CONFIG_SCREEN_FP_DIR, host, jvmId);
				screenFpCustomXmlDirName = InstrumentationUIUtility.MONITORING_PATTERNS_SCREEN_FP_DIR;
			}

			// Both fetch helpers return [0] the XML text, [1] SUCCESS or ERROR, and [2] an error
			// description.
			String xmlResult = instrumentationXmlData[0];
			String typeResult = instrumentationXmlData[1];
			String descResult = instrumentationXmlData[2];

			// init the global map from validity to invalid xml to warnings/critical errors
			validationSummary = new HashMap();
			
			if(ERROR.equals(typeResult))
			{
				// failed to get the instrumentation XML
				addError(new DataModelError(1, descResult));
			}
			else
			{
				String instrumentationConfig = null;

				// getBytes uses the platform default charset, so the parser sees the XML encoded
				// that way.
				Document xmlDoc = saxBuilder.build(new ByteArrayInputStream(xmlResult.getBytes()));
				Element rootElement = xmlDoc.getRootElement();
				Attribute valid = rootElement.getAttribute("valid");
				// A valid="false" report with only warnings still lets the configuration be used.
				// A report with a CriticalError leaves instrumentationConfig null, and it is
				// replaced by an empty element below.
				if(valid != null && valid.getValue().equals("false")) {
					Element validationSummary = rootElement.getChild("ValidationSummary");

					boolean isCritical = checkCustomValidity(validationSummary);
					if (isCritical) {
						trace.log(TraceLevel.DEBUG, "Critical errors were found in xml validity");
					}
					else
						instrumentationConfig = getInstrumentationConfigFromXmlElement(rootElement);
				}
				else
	        		instrumentationConfig = getInstrumentationConfigFromXmlElement(rootElement);
				
				// With critical errors or a missing element, an empty
				// <instrumenter-config></instrumenter-config> is stored and unmarshalled instead,
				// so the screen still gets a configuration object.
				if (instrumentationConfig == null)
					instrumentationConfig = "<"+INSTRUMENTER_CONFIG_ELEM+"></"+INSTRUMENTER_CONFIG_ELEM+">";
				
				// Only the exact value "false" skips the FP write; a missing saveFile parameter
				// writes the file.
				String doSaveParam = request.getParameter("saveFile");
				if (!"false".equals(doSaveParam))
				{
					// saveFile=false skips writing the file to the FP file system
					InstrumentationUIUtility.writeScreenCustomXml(screenFpCustomXmlDirName, instrumentationConfig, host, jvmId);
				}

				// This sets instrumenterConfig, which getCustomConfigClasses, getTypesList,
				// getClassesNum and the other getters read afterwards.
				unmarshalAndCheckInstrumenterConfig(instrumentationConfig);
			}
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR, "unexpected", e);
			addError(new DataModelError(1, e.toString()));
			// buildCriticalMessages renders this type with the unable_to_get_custom_xml resource
			// followed by the exception text.
			ValidationCritical validationCritical = new ValidationCritical("GetCommandFailed", e.toString(), "");
			List validationCriticalList = new ArrayList();
			validationCriticalList.add(validationCritical);
			validationSummary.put("critical", validationCriticalList);
		}
	}

	/**
	 * Handles a commit: merges the posted change lists into the stored XML, then stores or
	 * validates the result depending on screen and operation. Failures become a DataModelError and
	 * a "SetCommandFailed" critical entry.
	 */
	public void processPostedData(HttpServletRequest request)
	{
		String forceSave = request.getParameter("forceSave");
		String host = request.getParameter("host");
		String jvmId = request.getParameter("jvmid");
		// port is parsed before the try block, so a missing or non-numeric port throws
		// NumberFormatException out of this method instead of being recorded as an error.
		int port = Integer.parseInt(request.getParameter("port"));
		String screenName = request.getParameter("screen");
		String operation = request.getParameter("operation");
		if(operation == null) operation = "none";
		
		try
		{
			// first, build the 'instrumentation XML' String out of the posted elements
			String instrumenterConfigString = mergeChangeListToXml(request);

			// now - calculate where we have to save the instrumentation xml - either in the collector or in FP (if user pressed 'validate' button)
			if ("monitoring_config".equals(screenName))
			{
				// "saveChangeListToXml" only writes the merged XML to FP; any other operation,
				// including the default "none", goes through validation and the registry write.
				if(operation != null && operation.equals("saveChangeListToXml"))
				{
					// user pressed commit button on the PID screen - write XML to FP
					InstrumentationUIUtility.writeScreenCustomXml(InstrumentationUIUtility.MONITORING_CONFIG_SCREEN_FP_DIR, instrumenterConfigString, host, jvmId);
				}
				else
				{
					// user selected 'Apply and Validate' button - commit to collector (if check-only is not checked) and validate (if there's no FC)
					writeInstrumentationXmlToCollectorCustomXml(host, port, jvmId, instrumenterConfigString, forceSave);
				}
			}
			else
			{
				// this is the PDI screen - either there was a commit pressed, or one of the icons was pressed
				InstrumentationUIUtility.writeScreenCustomXml(InstrumentationUIUtility.MONITORING_PATTERNS_SCREEN_FP_DIR, instrumenterConfigString, host, jvmId);
				
				// For "saveToMonitoringConfigXml", the patterns file just written is read back,
				// copied as-is into the monitoring-config FP directory, and then validated in
				// check-only mode, so the registry is not changed here.
				if(operation != null && operation.equals("saveToMonitoringConfigXml"))
				{
					// user pressed on icon on the PDI screen (get list of classes and methods from the monitoring XML merge it with the screen xml and update both files
					String[] instrumentationXmlData = null;
					instrumentationXmlData = InstrumentationUIUtility.getInstrumentationXmlFromFpDir(InstrumentationUIUtility.MONITORING_PATTERNS_SCREEN_FP_DIR, host, jvmId);
					

					String xmlResult = instrumentationXmlData[0];
					
					String screenFpCustomXmlDirName = InstrumentationUIUtility.MONITORING_CONFIG_SCREEN_FP_DIR;
					InstrumentationUIUtility.writeScreenCustomXml(screenFpCustomXmlDirName, xmlResult, host, jvmId);
					validateInstrumentationXml(host, port, jvmId, instrumenterConfigString);
				}
	    	}
		}
		catch (Exception e)
		{
			// The addError text is XML-encoded here, while the critical entry keeps the raw text;
			// buildCriticalMessages encodes it when it renders SetCommandFailed.
			addError(new DataModelError(1, XMLEncoder.encode(e.toString())));
			ValidationCritical validationCritical = new ValidationCritical("SetCommandFailed", e.toString(), "");
			List validationCriticalList = new ArrayList();
			validationCriticalList.add(validationCritical);
			validationSummary.put("critical", validationCriticalList);
		}
	}
	
	public void loadInstrumentationData(String host, String jvmid, HttpServletRequest request)
	{
		try
		{
			// The returned instance is discarded; only the static handler methods below are used.
			JVMLoadedClassesHandler.getInstance();
			String path = JVMLoadedClassesHandler.getFile(host, jvmid);
			// Builds the loaded-classes list from the file at path and registers it under host +
			// "_" + jvmid. On failure a localized error is added and nothing is thrown.
			JVMLoadedClassesHandler.createLoadedClassesList(path, host+"_"+jvmid);
			
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR, "unexpected", e);
			addError(new DataModelError(1, UITools.getLocalizedResource("errMsg_Unable_to_retrieve_loaded_classes_list", "instrumentationConfig", request)));
		}
	}

	public void refreshLoadedClassesFromCollector(HttpServletRequest request)
	// this method is called after lower table refresh button press - the loaded classes list is reloaded and its size is updated
	{
		// Unlike the monitoring_config load in process, a refresh leaves jvmStatus and
		// lastJVMStartup as they were. The size is read even when the reload reported an error.
		loadInstrumentationData( request.getParameter("host"), request.getParameter("jvmid"), request );
		lastUpdate = I3Time.getTime()-30000L;
		JvmloadedClassesSize=JVMLoadedClassesHandler.getClassesTreeMapForJVM(request.getParameter("host")+"_"+request.getParameter("jvmid")).size();

	}

	/**
	 * Returns whether method has advanced settings
	 *
	 * @param method
	 * @return boolean stating whether the method has advanced settings
	 */
	public boolean hasAdvancedData(Method method)
	{
		// True when any one of four settings is present: apply-to-implementations,
		// apply-to-subtypes, a non-empty capture parameter index, or at least one param. A method
		// with captureParamIndex "" and no params and neither flag gives false.
		if (
			method.hasApplyToImplementations() ||
			method.hasApplyToSubtypes() ||
			(method.getCaptureParamIndex() != null && !method.getCaptureParamIndex().equals("")) ||
			(method.getParams() != null && (method.getParams()).getParamCount() > 0)
		)
			return true;

		return false;
	};
	
		/* helper methdos (logic, models data internally) for index.jsp */
	public String getClassType(JavaClass javaClass) {
		return javaClass.getInvocationType();
	}
	
	/* helper methdos (logic, models data internally) for index.jsp */
	public String getClassType(int index) {

		// Indexes straight into the custom section's class array, so an index out of range or a
		// missing section throws.
		return instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(index).getInvocationType();
	}

	/**
	 * Lists the custom-section classes that involve wildcards, as ClassDefinition objects sorted
	 * by name. Each carries the class's array index, its invocation type, its total method count
	 * and a sorted map from wildcard method name to method index. Every method is included when
	 * the class name itself has a "*".
	 */
	public ArrayList getCustomConfigClasses() {
		ArrayList classesList = new ArrayList();
		
		if (instrumenterConfig == null || 
				instrumenterConfig.getCustomConfig() == null ||
				instrumenterConfig.getCustomConfig().getJavaClasses() == null ||
				instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass() == null) {
			return classesList;
		}
		

		JavaClass[] customClasses = instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass();
		String className="";
		String methodName="";
		boolean isPatternMethod=false;
		boolean isPatternClass=false;
		boolean wasPatternMethod=false;
		
		for (int i=0;i<customClasses.length;i++) {
			
			isPatternClass=false;
			wasPatternMethod=false;
			SortedMap methodsMap = new TreeMap();
				
			if (customClasses[i].getClassName()!=null && customClasses[i].getClassName()!="") {
				className=customClasses[i].getClassName().trim();
			}
			else if (customClasses[i].getInterfaceName()!=null && customClasses[i].getInterfaceName()!="") {
				className=customClasses[i].getInterfaceName().trim();
			}
			
			// A "*" anywhere in the class or interface name makes the class a pattern, and then
			// every one of its methods goes into methodsMap.
			if (className.indexOf("*")>=0) {
				isPatternClass=true;
			}
				
			
			int methodsNum=0;
			if (customClasses[i].getMethods()!=null) {
				Method customMethods[] = customClasses[i].getMethods().getMethod();
				methodsNum=customMethods.length;
			
				
				for (int j=0;j<customMethods.length;j++) {
					
					isPatternMethod=false;
					
					methodName=customMethods[j].getName().trim();
					if (methodName.indexOf("*")>=0) {
						isPatternMethod=true;
					}
					if (methodName.indexOf("*")>=0) {
						wasPatternMethod=true;
					}
				
					// Keys are method names, so two methods with the same name keep only the later
					// index; for methods "get*" at 0 and "get*" at 2 the map holds {get*=2}.
					if (isPatternMethod || isPatternClass) {
						methodsMap.put(methodName,new Integer(j));
					}
				}
			
				
			}
			
			// A class with no wildcard in its name and no wildcard method is left out: class
			// "com.a.B" with only method "run" gives an empty map. methodsNum still counts
			// non-wildcard methods, for example 3 for methods "run", "get*" and "stop".
			if (!className.equals("") && methodsMap.size()>0) {
			
				ClassDefinition customClass = new ClassDefinition(className,i,customClasses[i].getInvocationType(),methodsMap,methodsNum);
				if (wasPatternMethod || isPatternClass) {
					classesList.add(customClass);
				}
			}
		}
		
		// Sorting reorders the list only; the index stored in each ClassDefinition still points
		// into the unsorted configuration array.
		Collections.sort(classesList,new CustomClassesComparator());
		
		return classesList;
	}
	
	/**
	 * get list of classes and methods to display in the lower table - this list includes information about class status (ignored, instrumanted, partial instrumented) and method
	 * 
	 * @param qc - query criteria object
	 * @param startFromClassNumber - from row
	 * @param screenName
	 * @return ClassesReturnMap object
	 */
	public ClassesReturnMap getInstrumentationList(String host, String jvmid, QueryCriteria qc, String startFromClassNumber, String screenName)
	{
		// Builds the lower-table rows: pending changes for the screen decide customXmlChange as a
		// side effect, and the handler returns rows with class status. Any exception is logged and
		// null returned.
		try
		{
			// the criterias for the class status/method filters
			if ( qc == null )
				qc = new QueryCriteria(false, "", false, "", false, "", false, "", false, "");

			// A non-numeric startFromClassNumber throws here, is caught below, and the method
			// returns null.
			int intStartFromClassNumber = Integer.parseInt(startFromClassNumber);

			PendingChanges pendingChanges =  InstrumentationUIUtility.calculatePendingChanges(screenName, host, jvmid); 
        	    
	    	    // customXmlChange is true exactly when there is at least one pending change;
	    	    // isCustomXmlChange returns it.
	    	    if ( pendingChanges != null && !pendingChanges.isEmpty() )
	    	    {
	    		customXmlChange = true;
	    	    }
	    	    else
	    	    {
	    		customXmlChange = false;
	    	    }
	    	    
	    	    String loadedClassesName = JVMLoadedClassesHandler.getLoadedClassesFileFullPathOnFp(host, jvmid);
		    
		    // get the classes list to display - this list includes information about class status (ignored, instrumanted, partial instrumented) and method
		    return JVMLoadedClassesHandler.getClassesForLowerTable(loadedClassesName, qc, host, jvmid, intStartFromClassNumber, pendingChanges);
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR, "unexpected", e);
		}
		return null;
	}

	public Map getMethodsList() {
		return methodsList;
	}

	/**
	 * Prefers the class name and falls back to the interface name, returning null when both are
	 * null. An empty class name is returned as it is.
	 */
	public String getClassOrInterfaceName(JavaClass javaClass) {
		if (javaClass.getClassName()!=null) {
			return javaClass.getClassName();
		}
		else if (javaClass.getInterfaceName()!=null) {
			return javaClass.getInterfaceName();
		}
		else
			return null;
	}

	/**
	 * compare 2 text files and return true if they are different
	 * 
	 * @param path1
	 * @param path2
	 * @return
	 */
	public boolean compareTextFiles(String path1, String path2) 
	{
		// Returns true when the files differ line by line, compared with String.equals.
		try
		{
			BufferedReader br1 = new BufferedReader(new FileReader(path1));
		    BufferedReader br2 = new BufferedReader(new FileReader(path2));
		    String line1 = "", line2 = "";
		    // Both files are read on every pass, so a file that ends before the other counts as
		    // different. The readers are not closed here.
		    while((line1 = br1.readLine())!=null | (line2 = br2.readLine())!=null)    //Compare line by line 
		    {		    
		    	// line1 null with line2 present is a difference, and line1 present with line2 null
		    	// fails equals; for files "a\nb" and "a" the second pass compares "b" with null
		    	// and returns true.
		    	if(line1 == null || !line1.equals(line2))
		    		return true;		    	
		    }
		    return false;
		}
		catch(IOException e)
		{
			trace.log(TraceLevel.ERROR, "Can't compare files: sourceFile: " + path1 + "to destinationFile:"+ path2, e);
			// An IOException, including a missing file, is logged and reported as false, the same
			// answer as identical files.
			return false;
		}
	}
	public long getLastUpdate()
	{
		return lastUpdate;
	}	
	public boolean isCustomXmlChange() {
		return customXmlChange;
	}
	
	public long getLastJVMStartup()
	{
		return lastJVMStartup;
	}
	
	public int getJvmloadedClassesSize()
	{
		return JvmloadedClassesSize;
	}
	
    /**
     * Reads a ValidationSummary element into validationSummary and returns true when a
     * CriticalError child exists, even if none of its ErrorData entries has errorType "XML". A
     * missing errorType or WarningType attribute throws NullPointerException out of this method.
     */
    private boolean checkCustomValidity(Element validationSummaryElement)
    {
       //rc: false=warnings, true=critical
       boolean rc = false;
       List validationCriticalList = new ArrayList();
       Element criticalErrors = validationSummaryElement.getChild("CriticalError");
       if(criticalErrors != null) {
           // Only ErrorData entries of type "XML" become ValidationCritical objects, with the
           // element text as error data and AdditionalData as the file path.
           List criticalList = criticalErrors.getChildren("ErrorData");
           if(criticalList != null) {
	           for(Iterator iterator = criticalList.iterator(); iterator.hasNext(); )
	           {
	        	   Element criticalElement = (Element)iterator.next();
	        	   String type = criticalElement.getAttributeValue("errorType");
	        	   if(type.equals("XML"))
	           	   {
	        	   		String criticalText = criticalElement.getText();
	        	   		String customFilePath = criticalElement.getAttributeValue("AdditionalData");
	               		ValidationCritical validationCritical = new ValidationCritical(type, criticalText, customFilePath);
	               		validationCriticalList.add(validationCritical);
	           		}
	           }
           }
           rc = true;
           validationSummary.put("critical", validationCriticalList);
       }
       
       List validationWarningList = new ArrayList();
       String customText = "";
       String ignoreText = "";
       String customPath = "";
       String ignorePath = "";
       List warningList = validationSummaryElement.getChildren("Warning");
       // The "warning" key is set whenever any Warning element exists, even if none is an
       // IgnoreConflict and the stored list is empty, which is enough to make hasValidationErrors
       // return "true".
       if (warningList.size() > 0) {
	       for(Iterator iterator = warningList.iterator(); iterator.hasNext(); )
	       {
	           Element warning = (Element)iterator.next();
	           String type = warning.getAttributeValue("WarningType");
	           if(type.equals("IgnoreConflict"))
	           {
	        	   String collisionLevel = warning.getAttributeValue("CollisionLevel");
	               List  warningDataList = warning.getChildren("WarningData");
	               for(Iterator warningDataIter = warningDataList.iterator(); warningDataIter.hasNext(); ) {
	            	   Element warningData = (Element)warningDataIter.next();
	            	   String definitionType = warningData.getAttributeValue("definitionType");
	            	   // In an IgnoreConflict, the WarningData with definitionType "custom" gives
	            	   // the custom side; any other definitionType is taken as the ignore side.
	            	   if (definitionType.equals("custom")) {
	            		   customText = warningData.getValue();
	            		   customPath = warningData.getAttributeValue("AdditionalData");
	            	   }
	            	   else {
	            		   ignoreText = warningData.getValue();
	            		   ignorePath = warningData.getAttributeValue("AdditionalData");
	            	   }
	               }
	               ValidationWarning validationWarning = new ValidationWarning(type, customText, customPath, ignoreText, ignorePath, collisionLevel);
	               validationWarningList.add(validationWarning);
	           }
	       }
	       validationSummary.put("warning", validationWarningList);
       }
       return rc;
    }

	/**
	 * Returns the shared static map itself, so changes a caller makes to it are seen by the static
	 * message builders.
	 */
	public Map getValidationSummary() {
		return validationSummary;
	}
	
	/**
	 * Keeps null as null so callers can test for a missing value after encoding.
	 */
	private static String encodeText(String text) {
		return text == null ? null : XMLEncoder.encode(text);
	}
	
	/**
	 * Returns null when there is no "critical" key and "" for an empty list. Each pass replaces
	 * criticalMsg, so with several entries the result comes from the last one.
	 */
	public static String buildCriticalMessages(HttpServletRequest request) {
		
	    String criticalMsg = null;
    	List criticalList = (List)validationSummary.get("critical");
   	 	if (criticalList != null) {
   	 		criticalMsg = "";
   	 		for(Iterator criticalIterator = criticalList.iterator(); criticalIterator.hasNext(); ) {
   	 			ValidationCritical validationCritical = (ValidationCritical)criticalIterator.next();
   	 			String resourceString = UITools.getLocalizedResource("critical_XML", "instrumentationConfig", request);
   	 			String path = encodeText(validationCritical.getCustomFilePath());
   	 			// The path is passed as argument {0} of the critical_XML resource; "/x/custom.xml"
   	 			// becomes "in /x/custom.xml", and a null path becomes "".
   	 			if (path == null)
   	 				path = "";
   	 			else
   	 				path = "in " + path;
   	 		   	Object args[] = { path };
   	 			resourceString = MessageFormat.format(resourceString, args);
   	 			// "XML" uses the formatted critical_XML text, "GetCommandFailed" uses
   	 			// unable_to_get_custom_xml, "SetCommandFailed" shows only the encoded error data,
   	 			// and any other type gets a fixed English prefix.
   	 			if (validationCritical.getType().equals("XML"))
   	 				criticalMsg = resourceString + "<br/><br/>" + encodeText(validationCritical.getErrorData()) + "<br/>";
   	 			else if (validationCritical.getType().equals("GetCommandFailed")) {
				    resourceString = UITools.getLocalizedResource("unable_to_get_custom_xml", "instrumentationConfig", request);
	 				criticalMsg = resourceString + "<br/><br/>" + encodeText(validationCritical.getErrorData()) + "<br/>";
   	 			}
   			    else if (validationCritical.getType().equals("SetCommandFailed")) {
     			    criticalMsg= encodeText(validationCritical.getErrorData());
   			    }
   			    else
   			    	criticalMsg = "Unknown critical error:<br/>" + encodeText(validationCritical.getErrorData());
   	 		}
  	 	}

   	 	return criticalMsg;
    }
    
    /**
     * Returns null when there is no "warning" key. Otherwise it returns HTML with a visible table
     * of full conflicts, a count and link for partial conflicts, a <br/>, and then the hidden
     * partial table.
     */
    public static String buildWarningMessages(HttpServletRequest request) {

    	String warningMsg = null;
    	
    	List warningList = (List)validationSummary.get("warning");
   	 	if (warningList != null) {
   	 		warningMsg = "";
   	 		String fullConflict="";
   	 		String partialConflict="";
   	 		int partialConflicts=0;
   	 		String resourceString = "no warning";
   	 		for(Iterator warningIterator = warningList.iterator(); warningIterator.hasNext(); ) {
   	 			ValidationWarning validationWarning = (ValidationWarning)warningIterator.next();
   	 			
   	 			if (validationWarning.getType().equals("IgnoreConflict")) {

   	 		    	resourceString = UITools.getLocalizedResource("IgnoreConflict", "instrumentationConfig", request);
   	 		    	Object args[] = { encodeText(validationWarning.getCustomText()), encodeText(validationWarning.getIgnoreText()), encodeText(validationWarning.getIgnorePath()) };
   	 				resourceString = MessageFormat.format(resourceString, args);
   	 				resourceString = "<tr><td>" + resourceString + "</td></tr>";
   	 				// CollisionLevel "1" counts as a full conflict and any other value, null
   	 				// included, as partial. With two warnings at levels "1" and "2", each table
   	 				// gets one row and the additional_conflicts text is formatted with "1".
   	 				if ("1".equals(validationWarning.getCollisionLevel())) {
   	 					fullConflict += resourceString;
   	 				}
   	 				else {
   	 					partialConflict +=resourceString;
   	 					partialConflicts++;
   	 				}
   	 			}
   	 		}
   	 		
   	 		String partialConflictTable = "";
   	 		if (partialConflict.length()>0) {
   	 			// The partial table starts with display:none; the link built below calls
   	 			// showPartialConflicts() in the page's script to show it.
   	 			partialConflictTable +="<table class=\"MsgElement\" id=\"partialConflictTable\" style=\"display:none;\">";
	 			resourceString = UITools.getLocalizedResource("partial_inclusion_conflict", "instrumentationConfig", request);
	 			partialConflictTable +="<tr><td>" + resourceString + "</td></tr>";
	 			partialConflictTable +=partialConflict;
	 			partialConflictTable +="</table>";
   	 		}
   	 		
   	 		if (fullConflict.length()>0) {
   	 			warningMsg +="<table class=\"MsgElement\" id=\"fullInclusionTable\">";
   	 			resourceString = UITools.getLocalizedResource("full_inclusion_conflict", "instrumentationConfig", request);
	 			warningMsg +="<tr><td>" + resourceString + "</td></tr>";
	 			warningMsg +="<tr><td height=\"10\" nowrap=\"true\"></td></tr>";
	 			warningMsg +=fullConflict;
	 			warningMsg +="<tr><td height=\"22\" nowrap=\"true\"></td></tr>";
	 			warningMsg +="</table>";
   	 		}
   	 		
   	 		if (partialConflict.length()>0) {
   	 			
   	 			warningMsg +="<span id=\"additionalConflicts\">";
  
   	 			resourceString = UITools.getLocalizedResource("additional_conflicts", "instrumentationConfig", request);
   	 			Object args[] = { partialConflicts+"" };
   	 			resourceString = MessageFormat.format(resourceString, args);
   	 			
	 			warningMsg +="<br/>" + resourceString;
   	 			resourceString = UITools.getLocalizedResource("view_conflicting_definitions", "instrumentationConfig", request);
    	 		warningMsg +=" <a href=\"javascript:showPartialConflicts();\" target=\"winName\">"+resourceString+"</a>";
    	 		warningMsg +="</span>";
   	 		}
        	
   	 		warningMsg +="<br/>";
	 			
	 		
	 		warningMsg +=partialConflictTable;
   	 	}

   	 	return warningMsg;
    }
    
    public static String hasValidationErrors(HttpServletRequest request){
    	// Any key at all counts, including a "warning" key holding an empty list; the answer is a
    	// string so it can be written straight into the response.
    	if (validationSummary.size() > 0) {
    		return "true";
    	}
    	
    	return "false";
    }
    
    public boolean isJVMDown() {
    	
        if (jvmStatus != null && "ACTIVE".equals(jvmStatus)) {
        	
            return false;
        }

        return true;
    }
    
	// global collector communication methods
	
	// get the instrumentation configuration data from the Custom XML registry node. The data is in XML format
	protected String[] getInstrumentationXmlFromCollectorCustomXml(String host, String jvmId) throws Exception{
		
 
		// Reads the registry tree at this JVM's Custom node and serializes it. A missing root or
		// any Throwable sets ERROR, with an empty XML string and a description. The returned array
		// always has three elements.
		String customXmlPath = InstrumentationUIUtility.getRegistryNodePath(host, jvmId, "Custom");
		String customXMLStr = "";
		String typeResult = SUCCESS;
		String descResult = "";
		try{
			
			// get the instrumentation data from Custom XML registry node
			Element customConfigRootElement  = QuickRegistry.getTree(customXmlPath);
			if (customConfigRootElement != null)
				customXMLStr = XMLUtil.XMLStructureToString(customConfigRootElement);
			else{
				typeResult = ERROR;
				descResult = "Custom XML root element not found for JVM " + jvmId;
				trace.log(TraceLevel.ERROR, descResult);
			}
		} catch(Throwable t){
			// if some error occur, set the result type to ERROR and set the descResult to error message
			typeResult = ERROR;
			descResult = t.getMessage();
			trace.log(TraceLevel.ERROR,"Failed to get instrumentation data from Custom.xml for JVM " + jvmId, t);
		}
		trace.log(TraceLevel.DEBUG,"Received XML from the registry: " + customXMLStr);
		
		// return the instrumentation config xml
		String[] resultStrArray = new String[3];
		resultStrArray[0] = customXMLStr;
		resultStrArray[1] = typeResult;
		resultStrArray[2] = descResult;
		
		return resultStrArray;
		
	};
	
	/**
	 * save the instrumentation configuration xml (in String format)
	 * @param instrumenterConfigString String with the new instrumender configuration
	 * @throws Exception 
	 */
	protected void saveInstrumentationXmlToCollectorCustomXml(String hostName, String jvmId, String instrumenterConfigString) throws Exception 
	{		
		// Clears the content of the existing instrumenter-config child and then stores the newly
		// parsed element at the Custom node path. Exceptions propagate to processPostedData.
		String customXmlPath = InstrumentationUIUtility.getRegistryNodePath(hostName, jvmId, "Custom");
		Element customXmlRootElement = QuickRegistry.getTree(customXmlPath + "/" + INSTRUMENTER_CONFIG_ELEM);

		// remove the old values
		customXmlRootElement.removeContent();
		
		// create a new instrumenter config element from the xml string
		Element instrumenterConfigElement = XMLUtil.buildXmlElementFromString(instrumenterConfigString);
		
		QuickRegistry.setTree(customXmlPath, instrumenterConfigElement);
		trace.log(TraceLevel.DEBUG,"Updated instrumentation configuration for JVM " + jvmId);
	};
	
	/**
	 * <p>Save the instrumentation data to collector custom XML node. During the save it will
	 * do validation to the instrumentation data. If the forceSave equals CHECK_ONLY_FLAG, means
	 * it is checking the result only, but do not really save it.</p>
	 * 
	 * @param host
	 * @param jvmId
	 * @param instrumenterConfigString
	 * @param forceSave
	 * @throws Exception
	 */
	protected void writeInstrumentationXmlToCollectorCustomXml( String host, 
																	int port,
																	String jvmId, 
																	String instrumenterConfigString, 
																	String forceSave ) throws Exception
	{

		// validate the instrumentation configuration
		boolean saveAllowed = validateInstrumentationConfig( host, jvmId, instrumenterConfigString );

		// if the force save flag equals to CHECK_ONLY_FLAG means it only check the result of the operation
		if (forceSave == null || !CHECK_ONLY_FLAG.equals(forceSave))
		{
			// save the instrumentation data if save allowed
			if (saveAllowed)
			{
				// A null forceSave counts as a real save; the write happens only when validation
				// found no full collision.
				saveInstrumentationXmlToCollectorCustomXml(host, jvmId, instrumenterConfigString);
				trace.log(TraceLevel.DEBUG, "Instrumentation config validation passed successfully for JVM " + jvmId );
			} // if
			else
				trace.log(TraceLevel.WARNING, "Validation failed, instrumentation configuration will not be saved for JVM " + jvmId );
		
		} // if

	}; // end of writeInstrumentationXmlToCollectorCustomXml function
	
	/**
	 * <p>Validate the instrumentation configuration xml received as input parameter. It will
	 * check the validation via the FC and will validate the critical errors and fullConflicts.
	 * If there is no full conflict the method will return true, otherwise false.</p>
	 * 
	 * @param hostName
	 * @param jvmId
	 * @param instrumenterConfigString
	 * @return boolean
	 * @throws Exception
	 */
	protected boolean validateInstrumentationConfig(String hostName, String jvmId, String instrumenterConfigString ) throws Exception
	{
        // Replaced before validation, so the messages shown afterwards come only from this check.
        validationSummary = new HashMap();
				
        // get the validation result for the instrumenter configuration
    	ValidationResult validationResult = null;
    	try
    	{         
    		// Any Throwable from the validator is reported through addError and treated as "not
    		// allowed", so nothing is saved.
    		validationResult = ConfigFilesManager.checkConfigFileValidationStatus(hostName, jvmId,instrumenterConfigString );
    	}
    	catch(Throwable t)
    	{
    		trace.log(TraceLevel.WARNING, "Instrumentation validation failed", t);
    		addError(new DataModelError(1, t.getMessage()));
    		return false;
    	}
	
    	// get the validation result XML string
		String validationResultXml = validationResult.getResult();
		Document xmlDoc = saxBuilder.build(new ByteArrayInputStream(validationResultXml.getBytes()));
		
		// get the basic validation errors
		Element rootElement = xmlDoc.getRootElement();
		Attribute valid = rootElement.getAttribute("valid");
		// Critical errors and warnings are recorded for display only; they do not affect the
		// return value.
		if(valid != null && valid.getValue().equals("false"))
		{			
			Element validationSummary = rootElement.getChild("ValidationSummary");
			boolean isCritical = checkCustomValidity(validationSummary);
			if(isCritical)
				trace.log(TraceLevel.DEBUG, "Critical errors were found in xml validity:" + validationResultXml);
			else
				trace.log(TraceLevel.DEBUG, "warnings were found in xml validity:" + validationResultXml);
		}
		
		// if there is no full conflict return true, otherwise false
		return ! validationResult.isFullCollision();
		
	}; //  end of validateInstrumentationConfig function

	
	/**
	 * <p>Validates the instrumentation configuration without saving it (check-only mode).</p>
	 * 
	 * @param host
	 * @param port
	 * @param jvmId
	 * @param instrumenterConfigString
	 * @throws Exception
	 */
	protected void validateInstrumentationXml(String host, int port,  String jvmId, String instrumenterConfigString )
	                       				throws Exception
	{
			
			// The literal equals CHECK_ONLY_FLAG, so the registry is never written on this path.
			writeInstrumentationXmlToCollectorCustomXml(host, port, jvmId, instrumenterConfigString, "checkonly");
			
	}; //  end of validateInstrumentationXml function
	
	// ***************** instrumentation operations related methods ******************************
	
  // get the instrumentation data String from the instrumentation XML (as the root element)
  private String getInstrumentationConfigFromXmlElement( Element instrumentationConfigRootElement )
  {		
		
		// Accepts either the configuration element itself or a wrapping root that has it as a
		// direct child, and returns the element serialized by XMLOutputter.
		Element instrumentationConfigElement = null;
		
  	if (INSTRUMENTER_CONFIG_ELEM.equals(instrumentationConfigRootElement.getName()))
  		instrumentationConfigElement = instrumentationConfigRootElement;
  	else
  		instrumentationConfigElement = instrumentationConfigRootElement.getChild(INSTRUMENTER_CONFIG_ELEM);
		
		return new XMLOutputter().outputString(instrumentationConfigElement);
		
  }; // end of getInstrumentationConfigFromXmlElement function

	
  // *************************** utility methods *******************************************
  
	protected void unmarshalAndCheckInstrumenterConfig( String instrumentationConfigXmlStr ) throws Exception 
	{
		
		// A null or empty string leaves whatever instrumenterConfig already held. The checks below
		// then guarantee that instrumenterConfig, its custom section and that section's
		// JavaClasses are all non-null; the ignore section may stay null.
		if ( instrumentationConfigXmlStr != null && instrumentationConfigXmlStr.length() > 0 )
		{
			instrumenterConfig = InstrumenterConfig.unmarshal(new StringReader(instrumentationConfigXmlStr));
		}
		
		// create new instrumenter config in case there isn't any
		if (instrumenterConfig == null) 
		{
		    CustomConfig customConfig = new CustomConfig();
		    JavaClasses javaClasses = new JavaClasses();
		    instrumenterConfig = new InstrumenterConfig();
		    instrumenterConfig.setCustomConfig(customConfig);
		    instrumenterConfig.getCustomConfig().setJavaClasses(javaClasses);
		}
		else if (instrumenterConfig.getCustomConfig() == null)
		{
			CustomConfig customConfig = new CustomConfig();
			JavaClasses javaClasses = new JavaClasses();
			instrumenterConfig.setCustomConfig(customConfig);
			instrumenterConfig.getCustomConfig().setJavaClasses(javaClasses);
		}
		else if (instrumenterConfig.getCustomConfig().getJavaClasses() == null)
		{
			JavaClasses javaClasses = new JavaClasses();
			instrumenterConfig.getCustomConfig().setJavaClasses(javaClasses);
		}

	}; // end of unmarshalAndCheckInstrumenterConfig function


	public int getClassesNum() {
		// Relies on unmarshalAndCheckInstrumenterConfig having filled in the custom section and
		// its JavaClasses whenever instrumenterConfig is set.
		if (instrumenterConfig == null || instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass() == null) {
			return 0;
		}
		else
			return instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass().length;

	}

	/**
	 * Finds entries for a class name in the custom section ("true") or the ignore section
	 * (anything else, null included). It returns comma-terminated records, "Y|i," for a
	 * class-level match and "N|i|j," for method j among several, or "-1" when nothing matched. For
	 * class "com.A" at 0 with methods [foo, bar] and at 1 with [foo], the query ("com.A","foo")
	 * gives "N|0|0,Y|1,". instrumenterConfig must be set.
	 */
	public String findClassAndMethodDefinition(String inputClassName, String inputMethodName, String lookIn_customConfigSection) {
		String returnStr="";
		boolean found_def=false;
		
		JavaClass[] javaClasses=null;
		// look either in the CustomConfig section or in the IgnoreConfig section
		if (lookIn_customConfigSection != null && lookIn_customConfigSection.equals("true")) {
		    if (instrumenterConfig.getCustomConfig() != null && instrumenterConfig.getCustomConfig().getJavaClasses() != null) {
				javaClasses = instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass();
		    }
		} else {
		    if (instrumenterConfig.getIgnoreConfig() != null && instrumenterConfig.getIgnoreConfig().getJavaClasses() != null) {
				javaClasses = instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass();
		    }
		}
		
		for (int i=0;javaClasses != null && i<javaClasses.length;i++) {
			String className=null;
			
			// Names are trimmed before comparing, but inputClassName is not. An entry with neither
			// a class nor an interface name leaves className null, and the equals call throws
			// NullPointerException.
			if (javaClasses[i].getClassName() != null) {
				className=javaClasses[i].getClassName().trim();
			}
			else if (javaClasses[i].getInterfaceName() != null){
				className=javaClasses[i].getInterfaceName().trim();
			}
			
			if (className.equals(inputClassName)) {
				// A null, empty or "*" method name matches on class alone, so "*" never looks for
				// a method literally named "*".
				if (inputMethodName==null || inputMethodName.equals("") || inputMethodName.equals("*")) {
					returnStr += "Y"+"|"+i+",";
					found_def=true;
				}
				else {
				Method[] methods=null;
					if (javaClasses[i].getMethods()!=null) {
						methods = javaClasses[i].getMethods().getMethod();
						for (int j =0;methods != null && j<methods.length;j++) {
							String currMethod = methods[j].getName().trim();
							if (currMethod.equals(inputMethodName)) {
								// When the matching method is the class's only method, it is
								// reported as a class-level "Y" match.
								if (methods.length==1) {
									returnStr += "Y"+"|"+i+","; //only the method	
								}
								else {
									returnStr += "N"+"|"+i+"|"+j+",";
								}
								found_def=true;
							}
						}
					}
				}
			}
		
		}
		
		if (!found_def) {
			returnStr = "-1";
		}
		
		return returnStr;
	}

	public int getIgnoreClassesNum() {
		if (instrumenterConfig == null || 
				instrumenterConfig.getIgnoreConfig() == null ||
				instrumenterConfig.getIgnoreConfig().getJavaClasses() == null ||
				instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass() == null) {
			return 0;
		}
		else
			return instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass().length;

	}
	
	/**
	 * Rebuilds the screen's stored configuration from its FP directory, applies the posted change
	 * lists in a fixed order, and returns the marshalled XML. The order is: class edits, type
	 * edits, method renames, added classes and methods, method and class deletions, then the
	 * ignore-section additions and deletions. If loading fails or the stored configuration has
	 * critical errors, an IllegalStateException is thrown and no changes are applied. If
	 * marshalling fails, an empty string is returned.
	 */
	public String mergeChangeListToXml(HttpServletRequest request) {
		
		// Stays "" when marshalling fails, and that is what is returned.
		String instrumenterConfigString = "";
		boolean configLoaded = false;

		String hostName = request.getParameter("host");
		String jvmId = request.getParameter("jvmid");
		String classesChanges = request.getParameter("classesChangesList");
		String methodsChanges = request.getParameter("methodsChangesList");
		String typesChanges = request.getParameter("typesChangesList");
		String newClassesList = request.getParameter("newClassesList");
		String newmethodsList = request.getParameter("newmethodsList");
		String deleteClassesChangesList = request.getParameter("deleteClassesChangesList");
		String deleteMethodsChangesList = request.getParameter("deleteMethodsChangesList");
		String deleteIgnoreClassesList = request.getParameter("deleteIgnoreClassesList");
		String deleteIgnoreMethodsList = request.getParameter("deleteIgnoreMethodsList");
		String newIgnoreClassesList = request.getParameter("newIgnoreClassesList");
		String newIgnoreMethodsList = request.getParameter("newIgnoreMethodsList");
		String screenName = request.getParameter("screen");
		

		try
		{	
			validationSummary = new HashMap();
			
			// get the instrumentation configuration data stored in the screen's FP directory
			String[] instrumentationXmlData = null;
			String screenFpCustomXmlDirName = null;
			if ("monitoring_config".equals(screenName))
				screenFpCustomXmlDirName = InstrumentationUIUtility.MONITORING_CONFIG_SCREEN_FP_DIR;
			else
				screenFpCustomXmlDirName = InstrumentationUIUtility.MONITORING_PATTERNS_SCREEN_FP_DIR;
			// The merge starts from the copy in the screen's own FP directory, not from the
			// registry, so edits go on top of what the screen last stored.
			instrumentationXmlData = InstrumentationUIUtility.getInstrumentationXmlFromFpDir(screenFpCustomXmlDirName, hostName, jvmId);
			
			String xmlResult = instrumentationXmlData[0];
			String typeResult = instrumentationXmlData[1];
			String descResult = instrumentationXmlData[2];
			
			trace.log(TraceLevel.DEBUG, "Received xml from collector:" + xmlResult);

			if(ERROR.equals(typeResult))
			{
				// failed to get the instrumentation XML
				addError(new DataModelError(1, descResult));
			}
			else
			{
				String instrumentationConfig = null;
				Document xmlDoc = saxBuilder.build(new ByteArrayInputStream(xmlResult.getBytes()));
				Element rootElement = xmlDoc.getRootElement();

				// init the global map from validity to invalid xml to warnings/critical errors
				validationSummary = new HashMap();
				
				Attribute valid = rootElement.getAttribute("valid");
				// A configuration marked invalid is still used when it has only warnings. When it
				// has critical errors the string stays null, and no changes are merged.
				if(valid != null && valid.getValue().equals("false")) {
					Element validationSummary = rootElement.getChild("ValidationSummary");

					boolean isCritical = checkCustomValidity(validationSummary);
					if (isCritical) {
						trace.log(TraceLevel.DEBUG, "Critical errors were found in xml validity");
					}
					else
						instrumentationConfig = getInstrumentationConfigFromXmlElement(rootElement);
				}
				else
	        		instrumentationConfig = getInstrumentationConfigFromXmlElement(rootElement);
				
				unmarshalAndCheckInstrumenterConfig(instrumentationConfig);
				// Only set when unmarshalling ran on a non-null string; an ERROR fetch or a
				// critical report leaves it false, and the exception below is thrown.
				configLoaded = instrumentationConfig != null;
			}
		}
		catch (Exception e)
		{
			trace.log(TraceLevel.ERROR, "unexpected", e);
			addError(new DataModelError(1, e.toString()));
		}
		if (!configLoaded)
			throw new IllegalStateException("Instrumentation configuration could not be loaded for JVM " + jvmId);

		
		
		// parse class changes
		if(classesChanges != null && classesChanges != "") {
			
			// Class edit records are "index;newName;newType". For example "2;com.x.Y;custom" sets
			// class 2's type to custom and renames it, writing the interface name instead when the
			// class has no class name. Each record has its own try, so a bad record is logged and
			// the rest are still applied.
			StringTokenizer classesChangeRecordTokenizer = new StringTokenizer(classesChanges, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(classesChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = classesChangeRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String index = instrumentationChangeFieldTokenizer.nextToken();
					String newClassName = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newType = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(index).intValue()).setInvocationType(newType);
					if (instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(index).intValue()).getClassName()!=null) {
						instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(index).intValue()).setClassName(newClassName);
					}  
					else if (instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(index).intValue()).getInterfaceName()!=null) {
						instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(index).intValue()).setInterfaceName(newClassName);
					} 
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}

		// parse types changes
		if(typesChanges != null && typesChanges != "") {
			
			// Type change records are "className;methodName;newType". Only "Y" matches, meaning
			// the class itself or its only method, get the new type, since the type is set on the
			// class; "N" matches are left alone. For result "N|0|0,Y|1," only class 1 changes.
			StringTokenizer typesChangeRecordTokenizer = new StringTokenizer(typesChanges, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(typesChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = typesChangeRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String className = instrumentationChangeFieldTokenizer.nextToken();
					String methodName = instrumentationChangeFieldTokenizer.nextToken();
					String newTypeName = instrumentationChangeFieldTokenizer.nextToken().trim();
					String result = findClassAndMethodDefinition(className, methodName, "true");
					if (!result.equals("-1")) {
						// now we have the indexes indicating where the relevant method/class in the xml. merge it there
						while (result.length()>0) {
							// Each pass cuts off one record up to its comma; the trailing comma
							// leaves an empty string, which ends the loop.
							int idx = result.indexOf(',');
							if (idx>0) {
								String methodAttributes = result.substring(0,idx);
								result=result.substring(idx+1,result.length());
		
								// Splits a record such as "Y|1" into its indicator "Y" and the
								// index text "1".
								idx = methodAttributes.indexOf('|');
								String onlyMethodInd = methodAttributes.substring(0,idx);
								String classAndMethodIndex = methodAttributes.substring(idx+1,methodAttributes.length());
								if (onlyMethodInd.equals("Y")) {
									idx = classAndMethodIndex.indexOf('|');
									if (idx>0) {
										instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classAndMethodIndex.substring(0,idx)).intValue()).setInvocationType(newTypeName);
									}
									else { 
										// only a class index
										instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classAndMethodIndex).intValue()).setInvocationType(newTypeName);
									}
								}
							}
							else 
								break;
						}
					} else {
						// A class not found in the custom section adds a localized error with code
						// 2000, and the remaining records are still processed.
						addError(new DataModelError(TYPE_DEFINITION_IS_NOT_IN_CUSTOM_XML, 
								UITools.getLocalizedResource("change_type_message", "instrumentationConfig", request)));
					}
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}  
		

		
		// parse method changes
		if(methodsChanges != null && methodsChanges != "") {
			
			// Rename records are "classIndex;methodIndex;newName", for example "0;1;doWork".
			// Renames and the edits above run before any insert or delete, so their indices still
			// match the array the screen showed.
			StringTokenizer methodsChangeRecordTokenizer = new StringTokenizer(methodsChanges, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(methodsChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = methodsChangeRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String classIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					String methodIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newMethodName = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue()).getMethods().getMethod(new Integer(methodIndex).intValue()).setName(newMethodName);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}
		
		// new classes
		if(newClassesList != null && newClassesList != "") 
		{	
			// New class records are "index;name;type". The class is always stored by class name
			// and inserted at index, so each insert shifts later entries and the next record's
			// index refers to the shifted array.
			StringTokenizer classesChangeRecordTokenizer = new StringTokenizer(newClassesList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
			
			while(classesChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = classesChangeRecordTokenizer.nextToken();
				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String index = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newClassName = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newType = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					JavaClass newClass = new JavaClass();
					newClass.setClassName(newClassName);
					newClass.setInvocationType(newType);
					
					instrumenterConfig.getCustomConfig().getJavaClasses().addJavaClass(new Integer(index).intValue(),newClass);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}
		
		// new methods
		if(newmethodsList != null && newmethodsList != "") 
		{	
			// New method records are "classIndex;methodName", and a Methods container is created
			// for a class that has none. The method is appended at the end of the class's list.
			StringTokenizer methodsChangeRecordTokenizer = new StringTokenizer(newmethodsList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
			
			while(methodsChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = methodsChangeRecordTokenizer.nextToken();
				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String classIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newMethodName = instrumentationChangeFieldTokenizer.nextToken().trim();

					Method newMethod = new Method();
					newMethod.setName(newMethodName);
					
					JavaClass javaClass = instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue());
					Methods methods = javaClass.getMethods();
					if (methods == null) {
						methods = new Methods();
						javaClass.setMethods(methods);
					}
					methods.addMethod(newMethod);
					// if new method is * then all method are get the "custom" type
					if ("*".equals(newMethodName)) {
				    	String newTypeName = UITools.getLocalizedResource("custom", "instrumentationConfig", request);
						String className = javaClass.getClassName();
						String result = findClassAndMethodDefinition(className, newMethodName, "true");
						if (!result.equals("-1")){
							// now we have the indexes indicating where the relevant method/class in the xml. merge it there
							while (result.length()>0) {
								int idx = result.indexOf(',');
								if (idx>0) {
									String methodAttributes = result.substring(0,idx);
									result=result.substring(idx+1,result.length());
			
									idx = methodAttributes.indexOf('|');
									String onlyMethodInd = methodAttributes.substring(0,idx);
									String classAndMethodIndex = methodAttributes.substring(idx+1,methodAttributes.length());
									if (onlyMethodInd.equals("Y")) {
										idx = classAndMethodIndex.indexOf('|');
										if (idx>0) {
											instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classAndMethodIndex.substring(0,idx)).intValue()).setInvocationType(newTypeName);
										}
										else { 
											// only a class index
											instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classAndMethodIndex).intValue()).setInvocationType(newTypeName);
										}
									}
								}
								else 
									break;
							}
						} // if
					}
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}
		
		
		// delete methods
		Map customMethodsMap = new HashMap();
		ArrayList customMethodsObjToDelete = new ArrayList();
		if(deleteMethodsChangesList != null && deleteMethodsChangesList != "") {
			
			// Delete records are "classIndex;methodIndex". All Method objects are looked up before
			// any removal, so the indices of later records still point into the unchanged lists;
			// removal then happens by object reference.
			StringTokenizer deleteMethodsChangeRecordTokenizer = new StringTokenizer(deleteMethodsChangesList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(deleteMethodsChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = deleteMethodsChangeRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String classIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					String methodIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					Method methodObj = instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue()).getMethods().getMethod(new Integer(methodIndex).intValue()); 
						
					if ((ArrayList)customMethodsMap.get(classIndex)!=null) {
						customMethodsObjToDelete = (ArrayList)customMethodsMap.get(classIndex);
						customMethodsObjToDelete.add(methodObj);
					}
					else {
						customMethodsObjToDelete.add(methodObj);
					}
					customMethodsMap.put(classIndex,customMethodsObjToDelete);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
				
			}
			Iterator typesIter = customMethodsMap.keySet().iterator();
			while(typesIter.hasNext()) {
				String key = (String)typesIter.next(); 
				for(int i=0;i<customMethodsObjToDelete.size();i++) {
					instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(key).intValue()).getMethods().removeMethod((Method)customMethodsObjToDelete.get(i));
				}
			}
		}

		
		// delete classes
		ArrayList customClassesObjToDelete = new ArrayList();
		if(deleteClassesChangesList != null && deleteClassesChangesList != "") {
			
			// Delete records hold just a class index. Objects are collected first and removed by
			// reference afterwards, so deleting class 1 does not shift the class that record "3"
			// refers to.
			StringTokenizer deleteClassesChangeRecordTokenizer = new StringTokenizer(deleteClassesChangesList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(deleteClassesChangeRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = deleteClassesChangeRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String index = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					JavaClass classObj = instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass(new Integer(index).intValue()); 
						
					customClassesObjToDelete.add(classObj);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
				
			}
			for(int i=0;i<customClassesObjToDelete.size();i++) {
				instrumenterConfig.getCustomConfig().getJavaClasses().removeJavaClass((JavaClass)customClassesObjToDelete.get(i));
			}
		}
		
		
		// new ignore classes
		if(newIgnoreClassesList != null && newIgnoreClassesList != "") 
		{	
			// Same record format as new custom classes. The ignore section and its JavaClasses are
			// created on demand, since unmarshalAndCheckInstrumenterConfig only guarantees the
			// custom side.
			StringTokenizer ignoreClassesRecordTokenizer = new StringTokenizer(newIgnoreClassesList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
			
			while(ignoreClassesRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = ignoreClassesRecordTokenizer.nextToken();
				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String index = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newClassName = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newType = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					JavaClass newClass = new JavaClass();
					newClass.setClassName(newClassName);
					newClass.setInvocationType(newType);
					
					if (instrumenterConfig.getIgnoreConfig() == null) {
						IgnoreConfig ignoreConfig = new IgnoreConfig();
						JavaClasses javaClasses = new JavaClasses();
						instrumenterConfig.setIgnoreConfig(ignoreConfig);
						instrumenterConfig.getIgnoreConfig().setJavaClasses(javaClasses);
					}
					else if (instrumenterConfig.getIgnoreConfig().getJavaClasses() == null) {
						JavaClasses javaClasses = new JavaClasses();
						instrumenterConfig.getIgnoreConfig().setJavaClasses(javaClasses);
					}
					instrumenterConfig.getIgnoreConfig().getJavaClasses().addJavaClass(new Integer(index).intValue(),newClass);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}
		
		// new ignore methods
		if(newIgnoreMethodsList != null && newIgnoreMethodsList != "") 
		{	
			// The ignore class at classIndex must already exist, either stored or added just
			// above; otherwise the record fails, is logged and is skipped.
			StringTokenizer ignoreMethodsRecordTokenizer = new StringTokenizer(newIgnoreMethodsList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
			
			while(ignoreMethodsRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = ignoreMethodsRecordTokenizer.nextToken();
				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String classIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					String newMethodName = instrumentationChangeFieldTokenizer.nextToken().trim();

					Method newMethod = new Method();
					newMethod.setName(newMethodName);

					Methods methods = instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue()).getMethods();
					if (methods == null) {
						methods = new Methods();
						instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue()).setMethods(methods);
					}
					methods.addMethod(newMethod);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
		}

	
		// delete methods ignore
		Map methodsMap = new HashMap();
		ArrayList methodsObjToDelete = new ArrayList();
		if(deleteIgnoreMethodsList != null && deleteIgnoreMethodsList != "") {
			
			// Same collect-then-remove approach as the custom method deletions, applied to the
			// ignore section.
			StringTokenizer deleteIgnoreMethodsRecordTokenizer = new StringTokenizer(deleteIgnoreMethodsList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(deleteIgnoreMethodsRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = deleteIgnoreMethodsRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String classIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					String methodIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					Method methodObj = instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue()).getMethods().getMethod(new Integer(methodIndex).intValue()); 
						
					if ((ArrayList)methodsMap.get(classIndex)!=null) {
						methodsObjToDelete = (ArrayList)methodsMap.get(classIndex);
						methodsObjToDelete.add(methodObj);
					}
					else {
						methodsObjToDelete.add(methodObj);
					}
					methodsMap.put(classIndex,methodsObjToDelete);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
			}
			Iterator typesIter = methodsMap.keySet().iterator();
			while(typesIter.hasNext()) {
				String key = (String)typesIter.next(); 
				for(int i=0;i<methodsObjToDelete.size();i++) {
					instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass(new Integer(key).intValue()).getMethods().removeMethod((Method)methodsObjToDelete.get(i));
				}
			}
		}
		
		
		// delete classes ignore
		ArrayList classesObjToDelete = new ArrayList();
		if(deleteIgnoreClassesList != null && deleteIgnoreClassesList != "") {
			
			// Ignore classes are resolved to objects before any removal, so earlier deletions in
			// this list do not shift later indices.
			StringTokenizer deleteIgnoreClassesRecordTokenizer = new StringTokenizer(deleteIgnoreClassesList, INSTRUMENTATION_CHANGE_RECORD_DELIMITER);
					
			while(deleteIgnoreClassesRecordTokenizer.hasMoreTokens()) {
				String instrumentationChangeRecord = deleteIgnoreClassesRecordTokenizer.nextToken();

				try{
					StringTokenizer instrumentationChangeFieldTokenizer = 
								new StringTokenizer(instrumentationChangeRecord, INSTRUMENTATION_CHANGE_FIELD_DELIMITER);
					String classIndex = instrumentationChangeFieldTokenizer.nextToken().trim();
					
					JavaClass classObj = instrumenterConfig.getIgnoreConfig().getJavaClasses().getJavaClass(new Integer(classIndex).intValue()); 
						
					classesObjToDelete.add(classObj);
				}
				catch(Exception e)
				{
					trace.log(TraceLevel.ERROR, "processPostedData error ",e);
				}
				
			}
			for(int i=0;i<classesObjToDelete.size();i++) {
				instrumenterConfig.getIgnoreConfig().getJavaClasses().removeJavaClass((JavaClass)classesObjToDelete.get(i));
			}
		}
					
		
		


		IgnoreConfig ignoreConfig = instrumenterConfig.getIgnoreConfig();
		CustomConfig customConfig = instrumenterConfig.getCustomConfig();
		
		// Duplicates are removed from the custom section only on the monitoring_config screen, and
		// from the ignore section on every screen.
		if (customConfig != null && "monitoring_config".equals(screenName))
			InstrumentConfUtil.removeDuplicates(customConfig.getJavaClasses());
		
		if (ignoreConfig != null)
			InstrumentConfUtil.removeDuplicates(ignoreConfig.getJavaClasses());
		
		try
		{	
			StringWriter sw = new StringWriter();    
			// The object model is marshalled, and then the client-type element and both namespace
			// forms are removed from the text, so the stored XML carries neither.
			instrumenterConfig.marshal(sw);
			String config = sw.getBuffer().toString();

			String clientTypeString = "<client-type>CONFIGURATION</client-type>";
			String xmlnsString = "<xmlns>http://www.sydalia.com</xmlns>";
			
			// replaceAll treats its first argument as a regular expression.
			instrumenterConfigString = config.replaceAll(clientTypeString, "");
			instrumenterConfigString = instrumenterConfigString.replaceAll(xmlnsString, "");
			instrumenterConfigString = instrumenterConfigString.replaceAll("xmlns=\"http://www.sydalia.com\"", "");	

		}
		catch (Exception e)
		{
			addError(new DataModelError(1, XMLEncoder.encode(e.toString())));
		}
		
		return instrumenterConfigString;			
	}


	/**
	 * Orders ClassDefinition objects by trimmed class name, with a null name treated as "", so a
	 * null name sorts before "a".
	 */
	public class CustomClassesComparator implements Comparator {
		@Override
		public int compare(java.lang.Object arg0, java.lang.Object arg1) {

			String className1 = "";
			String className2 = "";
			if (((ClassDefinition)arg0).getClassName() != null) {
				className1 = ((ClassDefinition)arg0).getClassName().trim();
			}
			if (((ClassDefinition)arg1).getClassName() != null) {
				className2 = ((ClassDefinition)arg1).getClassName().trim();
			}
			return className1.compareTo(className2); 
		}
	}

	/**
	 * Returns the localized "custom" type first, then every other distinct non-null invocation
	 * type from the custom section in alphabetical order. Types [null, "B", custom, "A", "B"] give
	 * [custom, A, B].
	 */
	public ArrayList getTypesList(HttpServletRequest request) {
		Map typesMap = new TreeMap();
		ArrayList typesList = new ArrayList();
		
    	String customString = UITools.getLocalizedResource("custom", "instrumentationConfig", request);
		typesList.add(customString);
		if (instrumenterConfig == null || instrumenterConfig.getCustomConfig() == null ||
				instrumenterConfig.getCustomConfig().getJavaClasses() == null ||
				instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass() == null) {
			return typesList;
		}
		

		JavaClass[] customClasses = instrumenterConfig.getCustomConfig().getJavaClasses().getJavaClass();
		for (int i=0;i<customClasses.length;i++) {
			String classType = customClasses[i].getInvocationType();
			if ((classType != null) && !(classType.equals(customString))) {
				typesMap.put(classType,null);
			}
		}

		typesList.addAll(typesMap.keySet());
		
		return typesList;
	}
	
	
        /**
         * Builds HTML that starts with the restart notice, followed by up to three sections
         * (monitored, type changes, unmonitored), each only when it has lines. An exception
         * appends a localized notice and the encoded message after whatever was already built.
         */
        public String buildHTMLPendingList( HttpServletRequest request, String hostName, String jvmId, String screenName )
        {
        	String html = "";
				        try
				        {
				        	html += UITools.getLocalizedResource("pending_list_restart", "instrumentationConfig", request);
			    
	            PendingChanges pendingChanges =  InstrumentationUIUtility.calculatePendingChanges(screenName, hostName, jvmId);
	            String pendingListUnMonitored = "";
	    	    if (pendingChanges != null)
	    	    {
	    	    	String pendingListMonitored = "";
	        	    
	    	    	String pendingListType = "";
	    	    	
	    	    	List pendingList = pendingChanges.getAddedCustomConf();
		    	    if (pendingList.size() > 0)
		    	    {
		    	    	Iterator iter = pendingList.iterator();
		    	    	while (iter.hasNext())
		    	        {
		    	        	PendingChange change = (PendingChange)iter.next();
		    	        	
		    	        	List methodsList = change.getMethodsList();
		    	        	Iterator methodsIter = methodsList.iterator();
		    	        	while (methodsIter.hasNext())
		    	        	{
		    	        		String methodName = (String)methodsIter.next();
					    		methodName = encodeText(methodName);
		    	        		// Each method of a change gets its own line: pattern changes
		    	        		// (PENDING_PATTERN or PENDING_PATTERN_AND_TYPE) go to the
		    	        		// monitored section, and every other added custom change goes to
		    	        		// the type section.
		    	        		if (change.getPendingType() == PendingChanges.PENDING_PATTERN || change.getPendingType() == PendingChanges.PENDING_PATTERN_AND_TYPE)
	    	        			{
			        				String resourceString = UITools.getLocalizedResource("pending_list_monitored_details", "instrumentationConfig", request);
			        			    Object args[] = { encodeText(change.getClassName()), methodName, encodeText(change.getPendingPatternDef().getInvocationType()) };
			        			    resourceString = MessageFormat.format(resourceString, args);
			        			    pendingListMonitored += "<br/>" +  resourceString;
	    	        			}
		    	        		else
	    	        			{
				        			String resourceString = UITools.getLocalizedResource("pending_list_type_details", "instrumentationConfig", request);
				        			Object args[] = { encodeText(change.getClassName()), methodName, encodeText(change.getPendingPatternDef().getInvocationType()) };
				        			resourceString = MessageFormat.format(resourceString, args);
				        			pendingListType += "<br/>" +  resourceString;	    	        			
	    	        			}
	    	        		}
		    	        }
		    	    }
		    	    
		    	    // Added ignore entries and deleted custom entries together make up the
		    	    // unmonitored section, skipping changes of type PENDING_TYPE.
		    	    pendingList = pendingChanges.getAddedIgnoreConf();
		    	    pendingList.addAll(pendingChanges.getDeletedCustomConf());	    	    
        			if (pendingList.size() > 0)
		    	    {
		    	    	Iterator iter = pendingList.iterator();
		    	    	while (iter.hasNext())
		    	        {
		    	        	PendingChange change = (PendingChange)iter.next();
	    	        		
		    	        	if ( change.getPendingType() == PendingChanges.PENDING_TYPE )
	    	        			continue;
	    	        		
		    	        	List methodsList = change.getMethodsList();
		    	        	Iterator methodsIter = methodsList.iterator();
		    	        	while (methodsIter.hasNext())
		    	        	{
		    	        		String methodName = (String)methodsIter.next();
					    		methodName = encodeText(methodName);
					    		String resourceString = UITools.getLocalizedResource("pending_list_unmonitored_details", "instrumentationConfig", request);
					    		Object args[] = { encodeText(change.getClassName()), methodName };
					    		resourceString = MessageFormat.format(resourceString, args);
					    		pendingListUnMonitored += "<br/>" +  resourceString;
	    	        		}
		    	       	}
		    	    }
		    	    
		    	    // Sections are appended in a fixed order (monitored, type, unmonitored), each
		    	    // with its own localized heading.
		    	    if (pendingListMonitored.length() > 0)
	    	    	{
		    	    	html += "<br><br>" + UITools.getLocalizedResource("pending_list_monitored", "instrumentationConfig", request);
		    	    	html += pendingListMonitored;
	    	    	}
		    	    
				    if (pendingListType.length() > 0)
				    {
				    	html += "<br><br>" + UITools.getLocalizedResource("pending_list_type", "instrumentationConfig", request);
				    			    	html += pendingListType;
				    }
				    
				    if (pendingListUnMonitored.length() > 0)
				    {
				    	html += "<br><br>" + UITools.getLocalizedResource("pending_list_unmonitored", "instrumentationConfig", request);
				    			    	html += pendingListUnMonitored;
				    }
	    	    }
	        }
	        catch (Exception e)
	        {
	        	html += "<br>" + UITools.getLocalizedResource("unable_getting_pending_list", "instrumentationConfig", request);
	        	html += "<br>" + encodeText(e.getMessage());
	        }
	        
	        return html;
        }
}
