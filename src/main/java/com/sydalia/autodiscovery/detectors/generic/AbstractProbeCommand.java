/*
 * Base for commands that call a probe. The constructor creates one ProbeParams object.
 * AbstractCommand.execute calls prepareProbeParams once per loop instance to add to it, first this
 * command's values and then those of each child whose preRun allows it. runProbe then runs the
 * probe once and keeps the ProbeResult, which getProbeResult exposes to subclasses.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.autodiscovery.probes.ProbeResult;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Element;

public abstract class AbstractProbeCommand extends AbstractCommand {
	private ProbeParams m_probeParams;
	private ProbeResult m_probeResult;
	
	public AbstractProbeCommand(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) throws GenericDetectorException {
		super(parentCommand, commandElement, commandChildIndex);
		// Created after the super constructor, so m_probeParams is still null while init builds
		// the metadata and children.
		m_probeParams = createProbeParams();
	}
	
	abstract protected ProbeParams createProbeParams();
	
	abstract protected void updateProbeParams(ProbeParams probeParams) throws GenericDetectorException;
	
	abstract protected CommandOutput run0(String targetHostName, String targetOSType, int instanceIndex);
	
	abstract protected ProbeResult runProbe0(ProbesManager probesManager, ProbeParams probeParams) throws ADException;
	
	protected void runProbe(ProbesManager probesManager) throws ADException {
		m_probeResult = runProbe0(probesManager, m_probeParams);
		
	}
	protected int prepareProbeParams(Context context, ProbesManager probesManager) throws GenericDetectorException {
		int rcProbeCommand = RUN_COMMAND;
		int rcProbeChildCommand = RUN_COMMAND;
		// This command's own values are added first, then each child's in order. Every child must
		// implement ProbeCommandChild or the cast fails.
		updateProbeParams(m_probeParams);
		
		AbstractCommand[] probeChilds = getChildren();
		for (int i = 0; i < probeChilds.length; i++) {
			// A child's preRun binds that child's m_params for the current instance before it adds
			// its values.
			rcProbeChildCommand = probeChilds[i].preRun(context, probesManager);
			if (rcProbeChildCommand == RUN_COMMAND) {
				((ProbeCommandChild)probeChilds[i]).updateProbeParams(m_probeParams);
			} else {
				ADLogger.focalLogger.log(Level.FINER, "1005144", new Object[]{probeChilds[i], String.valueOf(rcProbeChildCommand)});
			}
		}
		// Always RUN_COMMAND; skipped children only produce a log entry.
		return rcProbeCommand;
	}
	
	/**
	 * Does nothing after each pass, so the probe parameters and result are kept across loop
	 * instances.
	 */
	protected void postRun() {
	}
	
	public ProbeResult getProbeResult() {
		return m_probeResult;
	}
	
	public boolean isProbeParamsEmpty() {
		return m_probeParams.isEmpty();
	}
	
	public String toString() {
		return "AbstractProbeCommand: " + "Params:" + m_probeParams + "\n" + "Result:" + m_probeResult;
	}
	
	public abstract String getProbeMessageCode(); 
}
