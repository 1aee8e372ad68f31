package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_loading_breakdown" list of the process chains model: the ETL time breakdown of a loading process.
 */
public class sapui_processchains_details_loading_breakdown implements Serializable {

	private static final long serialVersionUID = 1862933082723427397L;

	private Double BIJob;
	private String biJobLog;
	private Boolean biLogImportant;
	private Double extract;
	private String extractorJobLog;
	private String launchToBIJobUrl;
	private String launchToExtractorJobUrl;
	private Double maintenanceTime;
	private Boolean monitorLogImportant;
	private String processLog;
	private Double readingPSA;
	private Boolean sourceLogImportant;
	private Double transferRules;
	private Double transmission;
	private Double updatePSA;
	private Double updateRules;
	private Double updateTime;

	public Double getBIJob() {
		return BIJob;
	}

	public void setBIJob(Double BIJob) {
		this.BIJob = BIJob;
	}

	public String getBiJobLog() {
		return biJobLog;
	}

	public void setBiJobLog(String biJobLog) {
		this.biJobLog = biJobLog;
	}

	public Boolean getBiLogImportant() {
		return biLogImportant;
	}

	public void setBiLogImportant(Boolean biLogImportant) {
		this.biLogImportant = biLogImportant;
	}

	public Double getExtract() {
		return extract;
	}

	public void setExtract(Double extract) {
		this.extract = extract;
	}

	public String getExtractorJobLog() {
		return extractorJobLog;
	}

	public void setExtractorJobLog(String extractorJobLog) {
		this.extractorJobLog = extractorJobLog;
	}

	public String getLaunchToBIJobUrl() {
		return launchToBIJobUrl;
	}

	public void setLaunchToBIJobUrl(String launchToBIJobUrl) {
		this.launchToBIJobUrl = launchToBIJobUrl;
	}

	public String getLaunchToExtractorJobUrl() {
		return launchToExtractorJobUrl;
	}

	public void setLaunchToExtractorJobUrl(String launchToExtractorJobUrl) {
		this.launchToExtractorJobUrl = launchToExtractorJobUrl;
	}

	public Double getMaintenanceTime() {
		return maintenanceTime;
	}

	public void setMaintenanceTime(Double maintenanceTime) {
		this.maintenanceTime = maintenanceTime;
	}

	public Boolean getMonitorLogImportant() {
		return monitorLogImportant;
	}

	public void setMonitorLogImportant(Boolean monitorLogImportant) {
		this.monitorLogImportant = monitorLogImportant;
	}

	public String getProcessLog() {
		return processLog;
	}

	public void setProcessLog(String processLog) {
		this.processLog = processLog;
	}

	public Double getReadingPSA() {
		return readingPSA;
	}

	public void setReadingPSA(Double readingPSA) {
		this.readingPSA = readingPSA;
	}

	public Boolean getSourceLogImportant() {
		return sourceLogImportant;
	}

	public void setSourceLogImportant(Boolean sourceLogImportant) {
		this.sourceLogImportant = sourceLogImportant;
	}

	public Double getTransferRules() {
		return transferRules;
	}

	public void setTransferRules(Double transferRules) {
		this.transferRules = transferRules;
	}

	public Double getTransmission() {
		return transmission;
	}

	public void setTransmission(Double transmission) {
		this.transmission = transmission;
	}

	public Double getUpdatePSA() {
		return updatePSA;
	}

	public void setUpdatePSA(Double updatePSA) {
		this.updatePSA = updatePSA;
	}

	public Double getUpdateRules() {
		return updateRules;
	}

	public void setUpdateRules(Double updateRules) {
		this.updateRules = updateRules;
	}

	public Double getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Double updateTime) {
		this.updateTime = updateTime;
	}
}
