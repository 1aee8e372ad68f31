/*
 * Evaluates an XPath expression against an XML file collected by the parent ScanFile and returns
 * the selected text as instance properties. updateProbeParams only asks the files probe for the
 * whole file content. run0 fetches that content and hands it to getXPathValues, which has the
 * parent parse it, adds namespace mappings and returns either the first match or all matches
 * joined by a delimiter. getSingleNodeValue turns attributes, elements and other nodes into
 * strings. XPath failures are logged as warnings instead of ending the run.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.FilesProbeParams;
import com.sydalia.autodiscovery.probes.FilesProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public class GetXMLNode extends AbstractScanFileChild {
	
	private static final String XPATH = "xpath";
	private static final String NAMESPACES = "namespaces";
	private static final String GET_MULTIPLE_NODES = "getMultipleNodes";
	private static final String OUT_PROPERTY_DELIMITER = "outPropertyDelimiter";
	
	/**
	 * This prefix is bound to an unprefixed root namespace, so expressions can address
	 * default-namespace elements as def:name.
	 */
	private static final String AD_DEFAULT_NAMESPACE_PREFIX = "def";

	public GetXMLNode(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) 
	throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType,
			int currInstanceIndex) {
		CommandOutput commandOutput = getNewCommandOutput();
		
		FilesProbeResult probeResult = (FilesProbeResult)((AbstractProbeCommand)m_parentCommand).getProbeResult();
		String absoluteFileName = getAbsoluteFileName();
		String xpath = getParam(XPATH);
		String namespaces = getParam(NAMESPACES);
		String getMultipleNodes = getParam(GET_MULTIPLE_NODES);
		String outPropertyDelimiter = getParam(OUT_PROPERTY_DELIMITER);
		
		StringBuffer actualFileSB = new StringBuffer();
		String fileContent = probeResult.getFileContent(absoluteFileName, actualFileSB);
		
		// An absent or empty file skips parsing and yields an output with no properties.
		if (fileContent != null && !fileContent.equals("")) {
			try {
				// Boolean.parseBoolean turns anything other than a case-insensitive "true",
				// including a missing param, into false, which selects only the first node.
				String nodeValue = getXPathValues(absoluteFileName, fileContent, xpath, namespaces, 
						Boolean.parseBoolean(getMultipleNodes), outPropertyDelimiter);
				
				String[] outputValues = parseByRegexPattern(nodeValue, getRegex());
				commandOutput.addCurrInstanceProperties(outputValues);
			} catch (GenericDetectorRuntimeException e) {
				ADLogger.focalLogger.log(Level.WARNING, "1005208", new Object[] {getClass()}, e);
			}
		}
		
		return commandOutput;
	}

	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		FilesProbeParams filesProbeParams = (FilesProbeParams)probeParams;
		
		String absoluteFileName = getAbsoluteFileName();
		
		filesProbeParams.addGetFileEntry(absoluteFileName);
	}
	
	private String getXPathValues(String fileName, String fileContent, String xpath, String namespaces, boolean getMultipleNodes, String outPropertyDelimiter) {
		try {
			//build the xml model
			ScanFile parentCommand = (ScanFile)m_parentCommand;
			// Parsing is delegated to the parent ScanFile, which receives both the file name and
			// the content.
			Element rootElement = parentCommand.getParsedXMLFile(fileName, fileContent);
			
			// create XPath object and add namespace mapping if needed
			XPath xpathObj = XPath.newInstance(xpath);
			
			// map an unprefixed default namespace of the root element to a prefix
			Namespace rootNamespace = rootElement.getNamespace();
			String defaultNamespaceURI = rootNamespace.getURI();
			// Only a default namespace with a non-empty URI and no prefix gets the def mapping. A
			// prefixed root namespace has to be declared through the namespaces param.
			if (!defaultNamespaceURI.equals("") && rootNamespace.getPrefix().equals("")) {
				// default namespace prefix
				xpathObj.addNamespace(GetXMLNode.AD_DEFAULT_NAMESPACE_PREFIX, defaultNamespaceURI);
			}
			
			if (namespaces != null) {
				// namespaces attribute is processed in form:
				// "ns1=http://ns1.example,ns2=http://ns2.example"
				String[] namespacesArray = StringUtils.stringToArray(namespaces, ",");
				
				// Each entry is split at "=": for "a=urn:x" the prefix is "a" and the URI is
				// "urn:x". An entry without "=" fails on index 1 and surfaces as an INVALID_XPATH
				// error.
				for (int i=0; i< namespacesArray.length; i++) {
					String currNamespaceStr = namespacesArray[i];
					String [] currNamespaceTokens = currNamespaceStr.split("=");
					
					String currNamespace = currNamespaceTokens[0];
					String currURI = currNamespaceTokens[1];
					xpathObj.addNamespace(currNamespace, currURI);
				}
			}
		
			String rc;
			if (getMultipleNodes) {
				//select all nodes matching the xpath
				List<?> selectedNodes = xpathObj.selectNodes(rootElement);
				
				//build a string of node values delimited by out property delimiter
				StringBuilder sb = new StringBuilder();
				// Every match is followed by the delimiter. For example, values a and b with
				// delimiter ";" build "a;b;" before the trailing delimiter is cut.
				for (Iterator<?> iter = selectedNodes.iterator(); iter.hasNext(); ) {
					Object singleNodeElement = iter.next();
					String singleNodeValue = getSingleNodeValue(singleNodeElement);
					sb.append(singleNodeValue);
					sb.append(outPropertyDelimiter);
				}
				rc = sb.toString();
				// eliminate the trailing outPropertyDelimiter
				if (rc.length() > 0) {
					// The cut uses the delimiter length, so "a;b;" becomes "a;b". With no matches
					// the string stays empty and nothing is cut.
					rc = rc.substring(0, sb.length()-outPropertyDelimiter.length());
				}
			} else {
				//select the first node matching the xpath
				Object selectedNode = xpathObj.selectSingleNode(rootElement);
				//parse out the value
				rc = getSingleNodeValue(selectedNode);
			}
			return rc;
		} catch (Exception e) {
			// Any failure, including bad XPath syntax, parse errors and malformed namespace
			// entries, is rethrown as INVALID_XPATH with the expression in the message.
			throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_XPATH, "Failed to select nodes with xpath " + xpath, e);
		}

	}
	
	//return an xml node value using jdom
	private String getSingleNodeValue(Object singleNodeElement) {
		// A null node, which selectSingleNode returns when nothing matches, yields an empty
		// string.
		String rcNodeValue = "";
		if (singleNodeElement != null) {
			// the node value is obtained in various ways depending on the type of node
			if (singleNodeElement instanceof Attribute) {
				// Attribute values are trimmed here, and element text is trimmed through
				// getTextTrim. Other results, such as numbers or strings returned by XPath
				// functions, fall back to toString.
				rcNodeValue = ((Attribute)singleNodeElement).getValue().trim();
			} else if (singleNodeElement instanceof Element) {
				rcNodeValue = ((Element)singleNodeElement).getTextTrim();
			} else {
				rcNodeValue = singleNodeElement.toString();
			}
		}
		return rcNodeValue;
	}
}
