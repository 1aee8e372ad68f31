/*
 * Exposes a generic probe result of the parent probe command as instance properties. At metadata
 * time it inherits every template param of the parent, so the GeneralProbeParam built from its
 * cloned params carries the parent's settings along with its own. run0 asks the parent's
 * GeneralProbeResult for that param and applies the regex. It adds nothing to the probe params
 * itself.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.GeneralProbeParam;
import com.sydalia.autodiscovery.probes.GeneralProbeResult;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

public class GetProbeResult extends AbstractCommand implements ProbeCommandChild {

	public GetProbeResult(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)
			throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
	}
	
	@Override
	protected void initMetaData(Element commandElement) {
		super.initMetaData(commandElement);
		
		// Each parent template param is copied into this command's param metadata under the same
		// key and value, which makes params declared only on the parent visible here.
		Map<String, String> parantParams = m_parentCommand.getTemplateParams();
		for (Iterator<Map.Entry<String, String>> iter = parantParams.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			addParamMetaData(key, value, false);
		}
	}

	public void updateProbeParams(ProbeParams probeParams) {
		// does nothing
	}

	@Override
	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {
		String [] outputProperties = new String[0];
		CommandOutput commandOutput = getNewCommandOutput();

		GeneralProbeResult probeResult = (GeneralProbeResult)((AbstractProbeCommand)m_parentCommand).getProbeResult();
		GeneralProbeParam param = null;

		String probeResultStr = null;
		
		param = GeneralProbeParam.getInstance(getClonedParams());
		probeResultStr = probeResult.getResult(param);
		
		// A null result is logged at FINER with the host name and the request. The output created
		// before the lookup is then returned with no properties.
		if (probeResultStr != null) {
			outputProperties = parseByRegexPattern(probeResultStr, getRegex());
			commandOutput =  getNewCommandOutput();
			commandOutput.addCurrInstanceProperties(outputProperties);
		} else {
			ADLogger.focalLogger.log(Level.FINER, "1005122", new Object[] {targetHostName, param});
		}
		return commandOutput;
	}
}
