package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "details_chain_all" list of the process chains model: the summary of all the runs of a process chain.
 */
public class sapui_processchains_details_chain_all implements Serializable {

	private static final long serialVersionUID = 1649006806320288853L;

	private Double averageRuntime;
	private Double breach;
	private Double nearBreach;
	private Double numberOfBreach;
	private Double numberOfErrors;
	private Double numberOfNearBreach;
	private Double numberOfOK;
	private Double numberOfRuns;

	public Double getAverageRuntime() {
		return averageRuntime;
	}

	public void setAverageRuntime(Double averageRuntime) {
		this.averageRuntime = averageRuntime;
	}

	public Double getBreach() {
		return breach;
	}

	public void setBreach(Double breach) {
		this.breach = breach;
	}

	public Double getNearBreach() {
		return nearBreach;
	}

	public void setNearBreach(Double nearBreach) {
		this.nearBreach = nearBreach;
	}

	public Double getNumberOfBreach() {
		return numberOfBreach;
	}

	public void setNumberOfBreach(Double numberOfBreach) {
		this.numberOfBreach = numberOfBreach;
	}

	public Double getNumberOfErrors() {
		return numberOfErrors;
	}

	public void setNumberOfErrors(Double numberOfErrors) {
		this.numberOfErrors = numberOfErrors;
	}

	public Double getNumberOfNearBreach() {
		return numberOfNearBreach;
	}

	public void setNumberOfNearBreach(Double numberOfNearBreach) {
		this.numberOfNearBreach = numberOfNearBreach;
	}

	public Double getNumberOfOK() {
		return numberOfOK;
	}

	public void setNumberOfOK(Double numberOfOK) {
		this.numberOfOK = numberOfOK;
	}

	public Double getNumberOfRuns() {
		return numberOfRuns;
	}

	public void setNumberOfRuns(Double numberOfRuns) {
		this.numberOfRuns = numberOfRuns;
	}
}
