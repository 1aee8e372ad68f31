/*
 * Reads and writes complex parameters in the registry by converting between a string value and a
 * JDOM element through ComplexParameter. Reading loads the subtree at the given path and takes its
 * value. Writing renames the built element after the last path segment and stores it under the
 * parent path. Unless override is set, the new children are first merged over the children already
 * stored under that name.
 */
package com.sydalia.infra.setup.core.registry.formatters;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.HashMap;

import org.jdom.Element;

public class DefaultComplexParamterFormatter implements ComplexParameterFormatter {
	
	/**
	 * The whole path, including the last segment, names the subtree passed to ComplexParameter.
	 */
	public String getFromRegistry(String parameterName, String path) throws PssInternalException {
		
		Element branch = QuickRegistry.getTree(path);
		ComplexParameter complex = new ComplexParameter(parameterName, branch, true);
		
		return complex.getValue();
	}
	public void setToRegistry(String parameterName, String parameterValue, String path, boolean override) throws PssInternalException {
		Element registryFormat = (new ComplexParameter(parameterName, parameterValue)).toRegistryXmlFormat();
		
		// the last path segment becomes the element name, the rest is the parent path
		String elementName = path.substring(path.lastIndexOf('/') + 1);
		// A path with no '/' gives lastIndexOf -1, so this substring(0, -1) throws; the path needs
		// at least one separator.
		path = path.substring(0, path.lastIndexOf('/'));
		registryFormat.setName(elementName);
		if( ! override){
			registryFormat = merge(registryFormat, path);
		}
		
		QuickRegistry.setTree(path, registryFormat);
	}
	
	/**
	 * Children are keyed by name, so a new child replaces a stored child of the same name and
	 * stored children with other names survive. Only one child per name is kept, and HashMap order
	 * means the original child order is lost. detach is required because a JDOM element can have
	 * only one parent at a time.
	 */
	private Element merge(Element registryFormat, String path) throws PssInternalException{
		Element existingData = QuickRegistry.getTree(path + "/" + registryFormat.getName());
		
		HashMap<String, Element> mergedData = new HashMap<String, Element>();
		for(Object element: existingData.getChildren()){
			Element current = (Element)element;
			mergedData.put(current.getName(), current);
		}
		for(Object element: registryFormat.getChildren()){
			Element current = (Element)element;
			mergedData.put(current.getName(), current);
		}
		
		Element mergedElement = new Element(registryFormat.getName());
		for(Element element: mergedData.values()){
			mergedElement.addContent(element.detach());
		}
		
		return mergedElement;
	}
	

}
