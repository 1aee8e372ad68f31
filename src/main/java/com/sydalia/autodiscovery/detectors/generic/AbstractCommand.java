/*
 * Builds a tree of detection commands from an XML element and runs it against a shared Context.
 * Each attribute whose name appears in OutputPropertiesMetaData.OUTPUT_PROPERTIES_NAMES becomes
 * output-property metadata. Every other attribute becomes a parameter template, and each child
 * element becomes a child command through AbstractCommandFactory. For each loop instance, execute
 * calls preRun to decide whether the command runs and to bind ${...} placeholders from the
 * Context. It then calls run0 or falls back to default output, writes the result into the Context,
 * runs the children and drops local properties. m_params holds the current instance's bound
 * parameters, so getParam, hasRegex and getRegex only make sense after a preRun that decided to
 * generate output.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.shared.util.XMLReadSerializable;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Element;

public abstract class AbstractCommand implements XMLReadSerializable, Cloneable {
	/**
	 * Starts empty so that hasChildren and runChildren work when the element has no child elements
	 * or XmlUtility returns null for them.
	 */
	private AbstractCommand[] m_children = new AbstractCommand[0];
	protected ParamsMetaData m_paramsMetaData = new ParamsMetaData();
	private OutputPropertiesMetaData m_outputPropertiesMetaData = new OutputPropertiesMetaData();
	/**
	 * Working copy of the parameter templates, reloaded in preRun; "if" and "unless" are removed
	 * from it and ${...} placeholders are replaced with Context values.
	 */
	private Map<String, String> m_params;
	protected AbstractCommand m_parentCommand;
	/**
	 * When true, execute makes one pass per Context instance instead of a single pass.
	 */
	protected boolean m_isInLoop = false;
	/**
	 * Cached compiled form of the "regex" parameter; getRegex recompiles it only when the
	 * parameter text changes.
	 */
	private Pattern m_regex = null;
	private String m_id;
	/**
	 * A negative index means the ID gets no "[n]" suffix.
	 */
	private int m_commandChildIndex = -1;
	
	
	
	/**
	 * preRun results: RUN_COMMAND runs run0 and the children, DO_NOT_RUN_COMMAND produces nothing,
	 * and DO_NOT_RUN_COMMAND_BIND_FAILED produces only the default output.
	 */
	protected static final int DO_NOT_RUN_COMMAND = 0;
	protected static final int RUN_COMMAND = 1;
	protected static final int DO_NOT_RUN_COMMAND_BIND_FAILED = 2;
	public static final String IF_PROPERTY = "if";
	public static final String UNLESS_PROPERTY = "unless";
	public static final String REGEX_PROPERTY = "regex";
	public static final String[] PROPERTIES_NAMES = new String[] {IF_PROPERTY, UNLESS_PROPERTY, REGEX_PROPERTY};

	public AbstractCommand(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) throws GenericDetectorException {
		m_parentCommand = parentCommand;
		m_commandChildIndex = commandChildIndex;
		// Only these three parent types make a command loop over Context instances; a null parent
		// gives false.
		if (parentCommand instanceof ForEachInstance || parentCommand instanceof ScanProcesses || parentCommand instanceof ScanServices) {
			m_isInLoop = true;
		} else {
			m_isInLoop = false;
		}
		// Runs from the constructor, so subclass overrides of initMetaData or initChildren execute
		// before the subclass's own field initializers and constructor body.
		init(commandElement);
	}

	public void init(Element commandElement) throws GenericDetectorException {
		// The ID must exist before the children are built, because each child's ID is derived from
		// its parent's getID().
		initID(commandElement);
		initMetaData(commandElement);
		initChildren(commandElement);
	}
	
	protected void setEnableEmptyOutputProperties(boolean enableEmptyOutputProperties) {
		m_outputPropertiesMetaData.setEnableEmptyOutputProperties(enableEmptyOutputProperties);
	}

	/**
	 * Example: a root element "detector" gets ID "detector", and its third child "scan" gets
	 * "detector/scan[2]".
	 */
	private void initID(Element commandElement) {		
		String elementName = commandElement.getName();
		if (m_parentCommand == null) {
			m_id = elementName;	
		} else {
			StringBuffer sb = new StringBuffer(m_parentCommand.getID()).append("/").append(elementName);
			if (m_commandChildIndex >= 0) {
				sb.append("[").append(m_commandChildIndex).append("]");				
			}
			m_id = sb.toString();
		}
	}
	
	public String getID() {
		return m_id;
	}
	
	protected void initMetaData(Element commandElement) {
		// Output attribute names are matched case-insensitively; every other attribute, including
		// "if", "unless" and "regex", is stored as a non-collection parameter template.
		List<Attribute> AttributesList = XmlUtility.getAttributeList(commandElement);
		if (AttributesList != null) {
			Iterator<Attribute> iterator = AttributesList.iterator();
			while (iterator.hasNext()) {
				Attribute attribute = iterator.next();
				String attributeName = attribute.getName();
				String attributeValue = attribute.getValue();
				if (isOutputAttribute(attributeName)) {
					m_outputPropertiesMetaData.addMetaData(attributeName, attributeValue);
				} else {
					m_paramsMetaData.addMetaData(attributeName, attributeValue, false);
				}
			}
		}
	}

	protected boolean isOutputAttribute(String attributeName) {
		boolean rc = false;
		for (int i = 0; i < OutputPropertiesMetaData.OUTPUT_PROPERTIES_NAMES.length; i++) {
			if (attributeName.equalsIgnoreCase(OutputPropertiesMetaData.OUTPUT_PROPERTIES_NAMES[i])) {
				rc = true;
				break;
			}
		}
		return rc;	
	}

	@SuppressWarnings("unchecked")
	protected void initChildren(Element commandElement) throws GenericDetectorException {
		List<Element> commandChildren = XmlUtility.getChildren(commandElement);
		if (commandChildren != null) {
			m_children = new AbstractCommand[commandChildren.size()];
			for (int childIndex = 0; childIndex < commandChildren.size(); childIndex++) {
				Element childElement = commandChildren.get(childIndex);
				m_children[childIndex] = AbstractCommandFactory.getCommand(this, childElement, childIndex);
			}
		} 
	}

	protected AbstractCommand[] getChildren() {
		return m_children;
	}

	protected boolean hasChildren() {
		boolean rc = false;
		if (m_children != null) {
			rc = m_children.length > 0;
		}
		return rc;
	}

	/**
	 * Returns RUN_COMMAND only when output is needed, the if/unless tests pass and every parameter
	 * binds; m_params is reloaded only when output is needed, so otherwise it keeps its previous
	 * contents.
	 */
	protected int preRun (Context context, ProbesManager probesManager) {
		int rc = RUN_COMMAND;

		boolean shouldGenerateOutput = shouldOutputProperties(context);

		if (shouldGenerateOutput) {
			m_params = m_paramsMetaData.getTemplateParams();
			if (validateIfAndUnlessParams(context)) {
				if (!bindInputPropertiesForParams(context)) {
					rc = DO_NOT_RUN_COMMAND_BIND_FAILED;
				}
			} else {
				rc = DO_NOT_RUN_COMMAND;
			}
		} else {
			rc = DO_NOT_RUN_COMMAND;
		}

		return rc;
	}

	/**
	 * This function validates "if" and "unless" params if they exists. The function return true if "if" property exist in context and "unless" property doesn't exist in context.
	 */
	private boolean validateIfAndUnlessParams(Context context) {
		// A failed "if" test skips the "unless" check, so "unless" then stays in m_params. The
		// removals keep both keys out of the later binding step. The names are looked up unbound,
		// because binding runs after this method.
		boolean rc = true;
		// if
		String ifParamValue = getParam(IF_PROPERTY);
		if (ifParamValue != null) {
			String ifPropertyValue = context.getProperty(ifParamValue);
			if (ifPropertyValue == null) {
				rc = false;
			}
			m_params.remove(IF_PROPERTY);
		}
		// unless
		if (rc) {
			String unlessParamValue = getParam(UNLESS_PROPERTY);
			if (unlessParamValue != null) {
				String unlessPropertyValue = context.getProperty(unlessParamValue);
				if (unlessPropertyValue != null) {
					rc = false;
				}
				m_params.remove(UNLESS_PROPERTY);
			}
		}
		return rc;
	}

	protected boolean shouldOutputProperties(Context context) {
		// A command with no output metadata and no children never runs. Example: outputs "a"
		// (present, not overriding) and "b" (absent) give true because of "b".
		boolean rc = false;

		if (hasChildren()) {
			// Operation with children should always run.
			rc = true;
		} else {
			OutputPropertyMetaData[] outputPropertiesMetaData = m_outputPropertiesMetaData.getMetaData();
			if (outputPropertiesMetaData != null) {
				for (int i = 0; i < outputPropertiesMetaData.length; i++) {
					// If any of the output properties overrig an existing property then no need to check other output properties.
					if (outputPropertiesMetaData[i].getOverrideExistingProperty()) {
						rc = true;
						break;
					} else {
						//if any of the output properties is new then no need to check other ones.
						if (context.getProperty(outputPropertiesMetaData[i].getPropertyName()) == null) {
							rc = true;
							break;
						} 
					}
				}
			}
		}

		return rc;
	}

	/**
	 * A missing property for a non-collection parameter fails the whole binding and stops the
	 * loop, leaving earlier parameters bound and later ones as templates. For a collection,
	 * missing properties leave ${...} in place and those comma-separated elements are dropped
	 * afterwards.
	 */
	private boolean bindInputPropertiesForParams(Context context) {
		boolean rc = true;
		Iterator<Map.Entry<String, ParamMetaData>> paramsMetaDataIterator = m_paramsMetaData.getMetaDataIterator();
				
		while (paramsMetaDataIterator.hasNext() && rc) {
			Map.Entry<String, ParamMetaData> currEntry = paramsMetaDataIterator.next();
			String currParamName = currEntry.getKey();
			ParamMetaData currParamMetaData = currEntry.getValue();
			String[] currInputProperties = currParamMetaData.getInputProperties();
			boolean currIsCollection = currParamMetaData.isCollection();
			String currParamValue = m_params.get(currParamName);
			for (int i = 0; i < currInputProperties.length; i++) {
				String currInputProperty = currInputProperties[i];
				String currPropertyValue = context.getProperty(currInputProperty);
				if (currPropertyValue == null) {
					if(!currIsCollection) {
						rc = false;
						break;	
					}
				} else {
					// Each occurrence of "${name}" is replaced, so one property can fill several
					// places in the same value.
					currParamValue = StringUtils.replaceAll(currParamValue, "${" + currInputProperty + "}", currPropertyValue);
				}
			}

			//if parameter is collection and it contains at least one sub param that was bount successfully, then remove the other(with "${" - prefix anyway.
			if (currIsCollection) {
				boolean currParamBoundSuccessfully = false;
				StringBuffer paramFinalValueSB = new StringBuffer();
				// Example: "${a}/x,${b}/y" with a="/opt" and b missing becomes "/opt/x,${b}/y",
				// and only "/opt/x" survives; if every element still holds "${", binding fails.
				String[] paramsValues = StringUtils.stringToArray(currParamValue, ",");
				for (int i = 0; i < paramsValues.length; i++) {
					String currParamElementValue =  paramsValues[i];
					if (currParamElementValue.indexOf("${") == -1) {
						currParamBoundSuccessfully = true;
						paramFinalValueSB.append(currParamElementValue).append(",");
					}
				}
				if (!currParamBoundSuccessfully) {
					rc = false;
					break;				
				} else {
					// Drops the trailing comma added after the last kept element.
					currParamValue = paramFinalValueSB.substring(0, paramFinalValueSB.length() - 1);
				}
			}
			
			// m_params is updated only for a parameter that bound, keeping its template text
			// otherwise.
			if (rc) {
				m_params.put(currParamName, currParamValue);
			}
		}

		return rc;
	}

	/**
	 * Returns one default per output property, in getMetaData order. A default becomes null as
	 * soon as any of its input properties is missing from the Context.
	 */
	private String[] bindInputPropertiesForDefaultOutput(Context context) {
		String[] defaultValues = new String[m_outputPropertiesMetaData.getNumOfOutputProperties()];
		OutputPropertyMetaData[] outputPropertiesMetaData = m_outputPropertiesMetaData.getMetaData();
		for (int i = 0; i < outputPropertiesMetaData.length; i++) {
			OutputPropertyMetaData currPropertyMetaData =  outputPropertiesMetaData[i];
			String[] inputProperties = currPropertyMetaData.getInputPropertiesForDefaultValue();
			String currDefaultValue = currPropertyMetaData.getTemplateDefaultValue();

			for (int j = 0; j < inputProperties.length; j++) {
				String currInputProperty = inputProperties[j];
				String currInputPropertyValue = context.getProperty(currInputProperty);
				if (currInputPropertyValue == null) {
					currDefaultValue = null;
					break;
				}
				currDefaultValue = StringUtils.replaceAll(currDefaultValue, "${" + currInputProperty + "}", currInputPropertyValue);
			}
			
			defaultValues[i] = currDefaultValue;
		}

		return defaultValues;
	}

	private boolean hasDefaultOutput() {
		return m_outputPropertiesMetaData.hasDefaultOutput();
	}

	protected ParamsMetaData getParamsMetaData() {
		return m_paramsMetaData;
	}

	protected OutputPropertiesMetaData getOutputPropertiesMetaData() {
		return m_outputPropertiesMetaData;
	}

	public void execute(Context context, ProbesManager probesManager) {
		int rc = RUN_COMMAND;
		String targetHostName = probesManager.getTargetHostName();
		boolean probeRunOk = true;		
		int numOfLoops;
		// Every pass calls nextInstance before doing any work, so the cursor is reset first to
		// make the passes start from the first instance.
		if (m_isInLoop) {
			numOfLoops = context.getNumOfInstances();			
			context.resetInstanceCursor();
		} else {
			numOfLoops = 1;
		}
		
		// If this is a probe command, then gather the necessary data for executing the probe, active the probe, and set the results in the probe's result object.
		if (this instanceof AbstractProbeCommand) {
			AbstractProbeCommand probeCommand = (AbstractProbeCommand) this;
			
			for (int i = 0; i < numOfLoops; i++) {
				// Run the probe command without updating the output parameters in the context yet.
				if (m_isInLoop) {
					context.nextInstance();	
				}
				// preRun binds m_params for this instance, and prepareProbeParams then reads those
				// bound values into the probe parameters.
				rc = probeCommand.preRun(context, probesManager);		
				ADLogger.focalLogger.log(Level.FINER, "1005136", new Object[]{targetHostName, m_id, String.valueOf(rc)});

				// Run the probe only if needed (if, unless, bind parmas, etc)
				if (rc == RUN_COMMAND) {
					try {
						rc = probeCommand.prepareProbeParams(context, probesManager);
						ADLogger.focalLogger.log(Level.FINER, "1005137", new Object[]{m_id});
					} catch (GenericDetectorException e) {
						ADLogger.focalLogger.log(Level.SEVERE, "1005143", new Object[]{m_id});
						rc = DO_NOT_RUN_COMMAND;
					}
				}
			}
			// Reset again so that the output pass below revisits the instances from the start.
			context.resetInstanceCursor();
			// When no instance contributed parameters, the probe is skipped, but the output pass
			// still runs because probeRunOk stays true.
			if (probeCommand.isProbeParamsEmpty()) {
				ADLogger.focalLogger.log(Level.FINER, "1005142", new Object[]{m_id});
			} else {
				try {
					probeCommand.runProbe(probesManager);
				} catch (ADException e) {
					ADLogger.focalLogger.log(Level.WARNING, "1005119", new Object[]{probeCommand.getProbeMessageCode(), probesManager.getTargetHostName()}, e);
					// A failed probe skips the whole output pass, so neither this command nor its
					// children update the Context.
					probeRunOk = false;
				}
			}
		}

		if (probeRunOk) {
			for (int i = 0; i < numOfLoops; i++) {
				CommandOutput commandOutput = null;
				if (m_isInLoop) { //if running inside a looping parent command
					context.nextInstance();
				}

				// Run the probe command without updating the output parameters in the context yet.
				rc = preRun(context, probesManager);
				
				ADLogger.focalLogger.log(Level.FINER, "1005133", new Object[]{targetHostName, m_id, String.valueOf(rc)});
	
				if (rc == RUN_COMMAND) {
					commandOutput = run0(targetHostName, probesManager.getTargetOSType(), context.getCurrInstanceIndex());
					ADLogger.focalLogger.log(Level.FINER, "1005134", new Object[]{targetHostName, m_id, commandOutput});
					// An empty run result is replaced by the default output, which is itself null
					// when there is no default metadata; in that case nothing is written.
					if (commandOutput == null || commandOutput.isEmpty()) {
						commandOutput = getDefaultOutput(context, targetHostName);
						ADLogger.focalLogger.log(Level.FINER, "1005135", new Object[]{targetHostName, m_id, commandOutput});
					}
				} else if (rc == DO_NOT_RUN_COMMAND) {
					//Don't generate output.
				} else if (rc == DO_NOT_RUN_COMMAND_BIND_FAILED) {
					commandOutput = getDefaultOutput(context, targetHostName);
					ADLogger.focalLogger.log(Level.FINER, "1005135", new Object[]{targetHostName, m_id, commandOutput});
				}
				
				if (commandOutput != null) {
					context.update(commandOutput);
				}
				
				// Children run only when this command ran. They see this command's output, because
				// it is written to the Context before they run.
				if (rc == RUN_COMMAND) {
					runChildren(context, probesManager);
				}
				
				// Local properties are removed after the children run: the children can read them,
				// but later instances and siblings cannot.
				clearLocalProperties(context);
				
				// Clean stuff between command running in the loop.
				postRun();
			}
		}
	}

	protected CommandOutput getNewCommandOutput() {
		return new CommandOutput(m_outputPropertiesMetaData);
	}

	protected void runChildren(Context context, ProbesManager probesManager) {
		for (int i = 0; i < m_children.length; i++) {
			m_children[i].execute(context, probesManager);
		}
	}
	
	protected void postRun() {
		//Do nothing by default
	}

	protected abstract CommandOutput run0(String targetHostName, String targetOSType, int instanceIndex);

	protected String getParam(String paramName) {
		return m_params.get(paramName);
	}

	protected String getParam(String paramName, String defaultValue) {
		String propertyValue = m_params.get(paramName);
		if (propertyValue == null) {
			propertyValue = defaultValue;
		}
		return propertyValue;
	}

	protected String getTemplateParam(String paramName) {
		return m_paramsMetaData.getTemplateParam(paramName);
	}

	protected Map<String, String> getTemplateParams() {
		// Returns a copy, so the caller can change it without touching the stored templates.
		return new HashMap<String, String>(m_paramsMetaData.getTemplateParams());
	}

	/**
	 * Returns null when no output property has a default. For a property that does not override
	 * and already has a value in the Context, the default is set to null.
	 */
	protected CommandOutput getDefaultOutput(Context context, String targetHostName) {
		CommandOutput commandOutput = getNewCommandOutput();
		commandOutput.setIsDefaultOutput();
		if (hasDefaultOutput()) {
			String[] defaultValues = bindInputPropertiesForDefaultOutput(context);
			OutputPropertyMetaData[] outputPropertyMetaData = m_outputPropertiesMetaData.getMetaData();
			for (int i = 0; i < outputPropertyMetaData.length; i++) {
				String propertyName = outputPropertyMetaData[i].getPropertyName();
				if (!outputPropertyMetaData[i].getOverrideExistingProperty() && context.getProperty(propertyName) != null) {
					defaultValues[i] = null;
				}
			}
			commandOutput.addCurrInstanceProperties(defaultValues);
		} else {
			commandOutput = null;
		}	
		return commandOutput;
	}

	protected Object clone() {
		//FIXME implement
		return null;
	}

	protected boolean hasRegex() {
		// Reads m_params, so it reflects the last preRun.
		return m_params.containsKey(REGEX_PROPERTY);
	}

	protected Map<String, String> getClonedParams() {
		Map<String, String> newMap = new HashMap<String, String>();
		// A copy, so changes by the caller do not reach m_params.
		newMap.putAll(m_params);
		return newMap;
	}

	protected AbstractCommand getParent() {
		return m_parentCommand;
	}
	
	protected void addLocalOutputProperty(String localPropertyName, boolean isFile) {
		OutputPropertyMetaData metaData = new OutputPropertyMetaData(localPropertyName, isFile);
		m_outputPropertiesMetaData.addMetaData(metaData);
	}
	
	protected void addParamMetaData(String paramName, String templateValue, boolean isCollection) {
		m_paramsMetaData.addMetaData(paramName, templateValue, isCollection);
	}
	
	protected void setParamIsCollection(String paramName, boolean isCollection) {
		m_paramsMetaData.setParamIsCollection(paramName, isCollection);
	}
	
	public String toString() {
		return m_id;
	}

	protected Pattern getRegex() {	
		// Compiled with DOTALL so that "." also matches line breaks. Reading m_params means the
		// pattern follows the current instance's bound "regex" value, and is null when there is
		// none.
		String currRegexStr = m_regex == null ? null : m_regex.pattern();
		String newRegexStr = m_params.get(REGEX_PROPERTY);
		
		if (newRegexStr == null) {
			m_regex = null;
		} else if (currRegexStr == null || !newRegexStr.equals(currRegexStr)) {
			m_regex = Pattern.compile(newRegexStr, Pattern.DOTALL);	
		}
		
		return m_regex;
	}
	
	/**
	 * With no pattern, the whole string is returned as a single match; with both a null pattern
	 * and a null string, the result is null.
	 */
	protected static String[] parseByRegexPattern(String stringToParse, Pattern regexPattern) {
		String[] matchingOccurences = null;
		
		if (regexPattern != null) {
			matchingOccurences = StringUtils.parseByRegexPattern(stringToParse, regexPattern);	
		} else if (stringToParse != null) {
			matchingOccurences = new String[] {stringToParse};
		}
		
		return matchingOccurences;
	}
	
	/**
	 * Subclasses return the names of properties to remove from the Context after each pass; null
	 * means nothing is removed.
	 */
	protected String[] getLocalProperties() {
		return null;
	}
	
	private void clearLocalProperties(Context context) {
		String[] localProperties = getLocalProperties();
		if (localProperties != null) {
			context.removeLocalProperties(localProperties);
		}
	}
}
