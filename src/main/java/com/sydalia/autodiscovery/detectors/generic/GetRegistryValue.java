/*
 * Reads one value of the registry key requested by its GetRegistryKey parent, taken from the
 * result held by the ScanRegistry grandparent. At metadata time it copies the parent's key name
 * (as keyName) and folder into its own params. run0 rebuilds the same key pattern from them
 * through the parent's getRegistryKeyPattern, finds the key in the registry probe result, and
 * splits the trimmed value with the regex. It requests nothing from the probe itself.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.detectors.RegistryKey;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.RegistryProbeResult;

import java.util.Map;

import org.jdom.Element;

public class GetRegistryValue extends AbstractCommand implements ProbeCommandChild {

	private static final String REG_VALUE_NAME_ATTRIBUTE = "name";
	private static final String PARENT_REG_KEY_NAME_ATTRIBUTE = "keyName";

	public GetRegistryValue(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)
			throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}

	@Override
	public void updateProbeParams(ProbeParams probeParams) {

	}

	protected void initMetaData(Element commandElement) {
		super.initMetaData(commandElement);
		Map<String, String> parentParams = m_parentCommand.getTemplateParams();
		// The key name is stored under keyName rather than name, because this command's own name
		// param names the value, not the key.
		String name = parentParams.get(GetRegistryKey.REG_KEY_NAME_ATTRIBUTE);
		if (name != null) {
			addParamMetaData(PARENT_REG_KEY_NAME_ATTRIBUTE, name, false);
		}

		String folder = parentParams.get(GetRegistryKey.REG_KEY_FOLDER_ATTRIBUTE);
		if (folder != null) {
			addParamMetaData(GetRegistryKey.REG_KEY_FOLDER_ATTRIBUTE, folder, false);
		}
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {

		// The tree must be ScanRegistry, then GetRegistryKey, then this command; any other shape
		// fails these casts.
		ScanRegistry grandParentCommand = (ScanRegistry) m_parentCommand.getParent();
		GetRegistryKey parentCommand = (GetRegistryKey) m_parentCommand;

		RegistryProbeResult result = (RegistryProbeResult) grandParentCommand.getProbeResult();
		CommandOutput commandOutput = null;
		// With no probe result the method returns null rather than an empty output. With a result
		// but no matching key, it returns an empty output.
		if (result != null) {
			commandOutput = getNewCommandOutput();
			String keyName = getParam(PARENT_REG_KEY_NAME_ATTRIBUTE);
			String keyFolder = getParam(GetRegistryKey.REG_KEY_FOLDER_ATTRIBUTE);

			String registryKeyRequested = parentCommand.getRegistryKeyPattern(keyName, keyFolder);

			RegistryKey regKey = result.getRegistryKey(registryKeyRequested);

			if (regKey != null) {
				String param = getParam(REG_VALUE_NAME_ATTRIBUTE);
				String regValue = regKey.getRegistryValue(param);
				// Trimming runs before the regex, so whitespace around the stored value never
				// reaches the properties. A null value goes to the parser unchanged.
				if (regValue != null) {
					regValue = regValue.trim();
				}

				String[] instanceProperties = parseByRegexPattern(regValue, getRegex());

				commandOutput.addCurrInstanceProperties(instanceProperties);
			}
		}

		return commandOutput;
	}
}
