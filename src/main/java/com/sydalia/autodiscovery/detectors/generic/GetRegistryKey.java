/*
 * Names a registry key and asks the registry probe for it, but run0 produces no output of its own.
 * Child GetRegistryValue commands read values from the requested key. getRegistryKeyPattern builds
 * the key path, and those children reuse it so that their lookup matches the requested pattern.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.RegistryProbeParams;

import org.jdom.Element;

public class GetRegistryKey extends AbstractCommand implements ProbeCommandChild {

	protected static final String REG_KEY_NAME_ATTRIBUTE = "name";
	protected static final String REG_KEY_FOLDER_ATTRIBUTE = "folder";

	public GetRegistryKey(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)
			throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	public void updateProbeParams(ProbeParams probeParams) {
		String keyName = getParam(REG_KEY_NAME_ATTRIBUTE);
		String keyFolder = getParam(REG_KEY_FOLDER_ATTRIBUTE);

		String keyPattern = getRegistryKeyPattern(keyName, keyFolder);

		((RegistryProbeParams) probeParams).addRegistryKeyPattern(keyPattern);
	}

	protected String getRegistryKeyPattern(String keyName, String keyFolder) {
		String keyPattern;
		// With a folder, the pattern is the folder, a backslash, then the name: folder "A\B" and
		// name "C" give "A\B\C". Without a folder, the name alone is used.
		if (keyFolder != null) {
			keyPattern = keyFolder + "\\" + keyName;
		} else {
			keyPattern = keyName;
		}
		return keyPattern;
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {
		return null;
	}
}
