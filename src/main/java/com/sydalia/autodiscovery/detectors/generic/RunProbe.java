/*
 * A probe command driven by XML: every param element under the command becomes a named template
 * parameter, those parameters are packed into a GeneralProbeParam, and the probe identified by the
 * messageCode parameter is run with them. The raw output may pass through a processor class loaded
 * by name before GeneralProbeParser turns it into a ProbeResult. run0 produces no output, so this
 * command's results come only through the probe path.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.GeneralProbeParam;
import com.sydalia.autodiscovery.probes.GeneralProbeParams;
import com.sydalia.autodiscovery.probes.GeneralProbeParser;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeProcessor;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.shared.util.ReflectionUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

public class RunProbe extends AbstractProbeCommand {
	private static final String CHILD_ELEMENT_PARAMS_NAME = "params";
	private static final String CHILD_ELEMENT_PARAM_NAME = "param";
	private static final String CHILD_ELEMENT_ATTRIBUTE_NAME = "name";
	private static final String CHILD_ELEMENT_ATTRIBUTE_VALUE = "value";
	public static final String MSG_CODE_ATTRIBUTE_NAME = "messageCode";
	public static final String PROCESSOR_CLASS_NAME_ATTRIBUTE_NAME = "javaProcessorClass";
	private static final String TIMEOUT_ATTRIBUTE_NAME = "timeout";

	public RunProbe(AbstractCommand parentCommand,Element commandElement,int commandChildIndex) throws GenericDetectorException {
		super(parentCommand,commandElement, commandChildIndex);		
	}
	
	/**
	 * Uses getChildrenAllLevels, so param elements nested at any depth are collected; each is
	 * registered as a non-collection parameter, and a repeated name keeps the last value.
	 */
	protected void initMetaData(Element commandElement) {
		super.initMetaData(commandElement);

		//params
		Iterator<Element> paramsItr = XmlUtility.getChildrenAllLevels(commandElement, CHILD_ELEMENT_PARAM_NAME);
		while(paramsItr.hasNext()) {
			Element paramElement = paramsItr.next();
			String currParamName = paramElement.getAttributeValue(CHILD_ELEMENT_ATTRIBUTE_NAME);
			String currParamValue = paramElement.getAttributeValue(CHILD_ELEMENT_ATTRIBUTE_VALUE);
			m_paramsMetaData.addMetaData(currParamName, currParamValue, false);
		}
	}
	
	/**
	 * Works on a clone so the caller's element keeps its params child; JDOM's removeChild(String)
	 * drops the first child named params.
	 */
	protected void initChildren(Element commandElement) throws GenericDetectorException {
		Element newCommandElement = (Element) commandElement.clone();
		newCommandElement.removeChild(CHILD_ELEMENT_PARAMS_NAME);
		
		//the params element is removed so super.initChildren() won't traverse it as a child command
		super.initChildren(newCommandElement);
	}

	protected ProbeParams createProbeParams() {
		return new GeneralProbeParams(); 
	}
	
	protected void updateProbeParams(ProbeParams probeParams) throws GenericDetectorException {
		// The cloned parameter map is handed to GeneralProbeParam.getInstance, so each call adds
		// one parameter entry to the given GeneralProbeParams; the cast requires probeParams to be
		// the GeneralProbeParams made by createProbeParams.
		Map<String,String> params = getClonedParams();
		GeneralProbeParams generalProbeParams = (GeneralProbeParams)probeParams;
		GeneralProbeParam generalProbeParam = GeneralProbeParam.getInstance(params);
		generalProbeParams.addParam(generalProbeParam);
	}
		
	/**
	 * Returns null; this command's results come from runProbe0.
	 */
	protected CommandOutput run0(String targetHostName,String targetOSType,int currInstanceIndex) {
		return null;
	}
	
	protected ProbeResult runProbe0(ProbesManager probesManager,ProbeParams probeParams) throws ADException {
		GeneralProbeParser probeParser = new GeneralProbeParser(); 
		
		String javaProcessorClass = getParam(PROCESSOR_CLASS_NAME_ATTRIBUTE_NAME);
		String timeoutStr = getParam(TIMEOUT_ATTRIBUTE_NAME);
		
		// Falls back to the manager's default when timeout is absent or not a long, e.g. "30"
		// gives 30 while "30s" keeps the default.
		long timeout = ProbesManager.USE_DEFAULT_TIMEOUT;
		if(timeoutStr != null && StringUtils.isLong(timeoutStr))
		{
			timeout = Long.parseLong(timeoutStr);
		}
		
		// The probe parameters are passed in their toString form.
		String resultStr = probesManager.getProbeOutputStr(getParam(MSG_CODE_ATTRIBUTE_NAME), probeParams.toString(), timeout);
		// When configured, the processor is created anew on every call and may rewrite the raw
		// output before parsing; any failure creating or running it is rethrown as ADException
		// with CREATE_PROBE_PROCESSOR_PROBLEM.
		if(javaProcessorClass != null) {
			try {
				ProbeProcessor processor = (ProbeProcessor)ReflectionUtils.createObject(javaProcessorClass, null, null);
				resultStr = processor.processProbeResult(resultStr, probeParams);
			} catch(Exception e) {
				Object[] param = new Object[]{javaProcessorClass};
				throw new ADException("1005176",param, ADException.CREATE_PROBE_PROCESSOR_PROBLEM,e);
			}
		}
		ProbeResult probeResult = probeParser.parseProbeOutput(probeParams, resultStr);
		
		return probeResult;
	}
	
	public String getProbeMessageCode() {
		return getParam(MSG_CODE_ATTRIBUTE_NAME);
	}
}
