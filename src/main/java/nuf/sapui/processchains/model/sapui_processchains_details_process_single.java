package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_process_single" list of the process chains model: the details of one process.
 */
public class sapui_processchains_details_process_single implements Serializable {

	private static final long serialVersionUID = 2136312673027563207L;

	private Boolean biLogImportant;
	private String errorMessage;
	private String launchToBIJobUrl;
	private String processSubTitle;

	public Boolean getBiLogImportant() {
		return biLogImportant;
	}

	public void setBiLogImportant(Boolean biLogImportant) {
		this.biLogImportant = biLogImportant;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getLaunchToBIJobUrl() {
		return launchToBIJobUrl;
	}

	public void setLaunchToBIJobUrl(String launchToBIJobUrl) {
		this.launchToBIJobUrl = launchToBIJobUrl;
	}

	public String getProcessSubTitle() {
		return processSubTitle;
	}

	public void setProcessSubTitle(String processSubTitle) {
		this.processSubTitle = processSubTitle;
	}
}
