package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_loading_single" list of the process chains model: the details of one loading process.
 */
public class sapui_processchains_details_loading_single implements Serializable {

	private static final long serialVersionUID = 3902743228188189206L;

	private String errorMessage;
	private String infoPackageFriendlyName;
	private String infoPackageTechnicalName;
	private String sourceSystem;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getInfoPackageFriendlyName() {
		return infoPackageFriendlyName;
	}

	public void setInfoPackageFriendlyName(String infoPackageFriendlyName) {
		this.infoPackageFriendlyName = infoPackageFriendlyName;
	}

	public String getInfoPackageTechnicalName() {
		return infoPackageTechnicalName;
	}

	public void setInfoPackageTechnicalName(String infoPackageTechnicalName) {
		this.infoPackageTechnicalName = infoPackageTechnicalName;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}
}
