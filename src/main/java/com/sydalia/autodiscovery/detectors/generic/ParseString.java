/*
 * A command that matches its "string" parameter against the command's regex and records the
 * resulting values as the current instance's properties. An optional replaceWith parameter
 * substitutes fixed values for the matched ones, position by position. It adds nothing to probe
 * parameters.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import org.jdom.Element;

public class ParseString extends AbstractCommand implements ProbeCommandChild {
	private static final String STRING = "string";
	private static final String REPLACE_WITH = "replaceWith";
	
	public ParseString(AbstractCommand parentCommand,Element commandElement,int commandChildIndex) throws GenericDetectorException {
		super(parentCommand,commandElement, commandChildIndex);
	}
 
	protected CommandOutput run0(String targetHostName,String targetOSType,int currInstanceIndex) {
		CommandOutput commandOutput = getNewCommandOutput();
		String str = getParam(STRING);
		// No properties are added when the parse returns null or an empty array.
		String[] instanceProperties = parseByRegexPattern(str, getRegex());
		if(instanceProperties != null && instanceProperties.length > 0) {
			String[] replaceWithValues = null;
			String replaceWith = getParam(REPLACE_WITH);
			// Example: with two matched values and replaceWith "oracle,db", the instance gets
			// [oracle, db] whatever was matched, so the match only decides whether values are
			// added; "oracle" alone would throw, since 1 differs from 2.
			if(replaceWith != null) {
				replaceWithValues = StringUtils.stringToArray(replaceWith,",");
				if(replaceWithValues.length != instanceProperties.length) {
					throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_COMMAND_PARAM,"Invalid " + REPLACE_WITH + " parameter for command " + getID() + ": size does not match the number of output properties");
				} else {
					for(int i = 0; i < replaceWithValues.length; i++) {
						instanceProperties[i] = replaceWithValues[i];
					}
				}
			}
			
			commandOutput.addCurrInstanceProperties(instanceProperties);
		}
		return commandOutput;
	}

	/**
	 * Has nothing to contribute to the probe parameters.
	 */
	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		//NO IMPLEMENTATION
	}
}
