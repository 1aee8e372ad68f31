package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProcessesProbeParams;

import org.jdom.Element;

/**
 * Only sets probe flags; the values go straight into the Context, so run0 yields nothing.
 */
public class GetWorkingDir extends AbstractCommand implements ProbeCommandChild {
	
	private static final String CHECK_PARENT_PWD = "checkParentWorkingDir";

	public GetWorkingDir(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) 
	throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
		
	}

	/**
	 * Requests the process working directory, and the parent process working directory
	 * when checkParentWorkingDir is true.
	 */
	public void updateProbeParams(ProbeParams probeParams) {
		((ProcessesProbeParams)probeParams).setProcessWorkingDirInd();
		String checkParam = getParam(CHECK_PARENT_PWD);
		// Any value other than "true" (ignoring case) leaves the parent working directory off.
		if (checkParam != null && Boolean.valueOf(checkParam).booleanValue()) {
			((ProcessesProbeParams)probeParams).setParentProcessPWD();
		}
		
	}
	
	protected boolean shouldOutputProperties(Context context) {
		// output values are always added into the Context
		return true;
	}

	protected CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {
		return null;
	}
}
