/*
 * Keeps a command's parameters in two maps keyed by parameter name: the raw template strings and,
 * for each, a ParamMetaData listing the ${...} input properties the template uses. addMetaData
 * fills both from one template, and setParamIsCollection later flips the collection flag of a
 * parameter already added. The static getInputProperties parser is also used by
 * OutputPropertyMetaData for default values.
 */
package com.sydalia.autodiscovery.detectors.generic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParamsMetaData {
	
	private Map<String,ParamMetaData> m_paramsMetaData = new HashMap<String,ParamMetaData>();
	private Map<String,String> m_templateParams = new HashMap<String,String>();
	
	public static final String INPUT_PROPERTY_PREFIX = "${";
	public static final String INPUT_PROPERTY_SUFFIX = "}";
		
	/**
	 * Returns the text between each "${" and the next "}" in order, e.g. "a${x}b${y}" gives [x,
	 * y]; null gives an empty array, "${}" gives one empty name, and a "${" without a later "}"
	 * throws.
	 */
	public static String[] getInputProperties(String paramTemplateValue) throws GenericDetectorRuntimeException {
		if(paramTemplateValue == null) {
			return new String[0];
		}
		
		List<String> paramInputPropertiesArr = new ArrayList<String>();
		int index = paramTemplateValue.indexOf(INPUT_PROPERTY_PREFIX);
		int endIndex = -1;
		String[] arr = new String[]{};
		while(index >= 0) {
			// Searches for the closing brace after the opening marker, so a "}" that appears
			// before "${" is skipped.
			endIndex = paramTemplateValue.indexOf(INPUT_PROPERTY_SUFFIX, index + INPUT_PROPERTY_PREFIX.length());
			if(endIndex == -1) {
				throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_COMMAND_META_DATA, "Ending input parameters property " + INPUT_PROPERTY_SUFFIX + " wasn't found in value:" + paramTemplateValue);
			}
			
			String paramInputProperties = paramTemplateValue.substring(index + INPUT_PROPERTY_PREFIX.length(), endIndex);	
			paramInputPropertiesArr.add(paramInputProperties);
			
			// Continues on the remainder after the closing brace, so no placeholder is counted
			// twice and the next index is relative to the shortened string.
			paramTemplateValue = paramTemplateValue.substring(endIndex + INPUT_PROPERTY_SUFFIX.length());
			index = paramTemplateValue.indexOf(INPUT_PROPERTY_PREFIX);
		}
		
		if(paramInputPropertiesArr.size() > 0) {
			arr = new String[paramInputPropertiesArr.size()];
			arr = paramInputPropertiesArr.toArray(arr);
		}
		
		return arr;
	}
	
	/**
	 * Backed by a HashMap, so parameters come out in no fixed order.
	 */
	public Iterator<Map.Entry<String,ParamMetaData>> getMetaDataIterator() {
		return m_paramsMetaData.entrySet().iterator();
	}
	
	/**
	 * Adding the same name again replaces both the template and its metadata, resetting the
	 * collection flag to the given value.
	 */
	public void addMetaData(String paramName, String paramTemplateValue,boolean isCollection) {
		m_templateParams.put(paramName, paramTemplateValue);
		String[] inputProperties = getInputProperties(paramTemplateValue);
		
		if(inputProperties != null) {		
			ParamMetaData paramMetaData = new ParamMetaData(inputProperties,isCollection);
			m_paramsMetaData.put(paramName,paramMetaData);
		}
	}
	
	/**
	 * Does nothing for a name not yet added, so it has effect only after addMetaData.
	 */
	public void setParamIsCollection(String paramName,boolean isCollection) {
		ParamMetaData paramMetaData = m_paramsMetaData.get(paramName);
		if(paramMetaData != null) {
			paramMetaData.setIsCollection(isCollection);
		}
	}
	
	/**
	 * Returns a copy, so callers may change it without affecting this object.
	 */
	public Map<String,String> getTemplateParams() {
		Map<String,String> templateParams = new HashMap<String,String>();
		templateParams.putAll(m_templateParams);
		return templateParams;
	}
	
	public String getTemplateParam(String paramName) {
		return m_templateParams.get(paramName);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Template params:\n").append(m_templateParams);
		return sb.toString();
	}
}
