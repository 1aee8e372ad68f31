package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "top_processes_for_process_chain_names" list of the process chains model: the name of one of the top processes.
 */
public class sapui_processchains_top_processes_for_process_chain_names implements Serializable {

	private static final long serialVersionUID = 949703607169729762L;

	private String processName;
	private String processNameTooltip;

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessNameTooltip() {
		return processNameTooltip;
	}

	public void setProcessNameTooltip(String processNameTooltip) {
		this.processNameTooltip = processNameTooltip;
	}
}
