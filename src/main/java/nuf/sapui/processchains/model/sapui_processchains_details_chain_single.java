package nuf.sapui.processchains.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the "details_chain_single" list of the process chains model: the details of one process chain run.
 */
public class sapui_processchains_details_chain_single implements Serializable {

	private static final long serialVersionUID = 1987811002311559765L;

	private Double BIJob;
	private Date created;
	private Double extract;
	private Date modified;
	private String modifiedBy;
	private Double readingPSA;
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

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Double getExtract() {
		return extract;
	}

	public void setExtract(Double extract) {
		this.extract = extract;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Double getReadingPSA() {
		return readingPSA;
	}

	public void setReadingPSA(Double readingPSA) {
		this.readingPSA = readingPSA;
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
