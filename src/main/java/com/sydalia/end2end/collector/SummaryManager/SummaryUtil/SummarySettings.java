package com.sydalia.end2end.collector.SummaryManager.SummaryUtil;

import java.io.Serializable;

/**
 * This object class is used as a wrapper of all the summary settings that used by:
 * 1. SummaryUtil
 * 2. SummaryBranch
 *
 */

public class SummarySettings implements Serializable
{
	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = -6095356915003592451L;
	
	/**
	 * length of a summary branch
	 */
	protected long summaryBranchPeriod;
	
	/**
	 * delay before a branch is output
	 */
	protected long summaryDelayPeriod;
	
	/**
	 * Only stored and exposed here; no shown code reads it.
	 */
	protected double percentLimit;
	
	protected long amountLimit;
	
	/**
	 * record count from which a branch is considered overflowing
	 */
	protected long branchOverflowThreshold;
	
	public SummarySettings(long summaryBranchPeriod, long summaryDelayPeriod, double percentLimit, 
			long amountLimit, long branchOverflowThreshold)
	{
		this.amountLimit = amountLimit;
		this.percentLimit = percentLimit;
		this.summaryBranchPeriod = summaryBranchPeriod;
		this.summaryDelayPeriod = summaryDelayPeriod;
		this.branchOverflowThreshold = branchOverflowThreshold;
	}

	public long getSummaryBranchPeriod() {
		return summaryBranchPeriod;
	}

	public void setSummaryBranchPeriod(long summaryBranchPeriod) {
		this.summaryBranchPeriod = summaryBranchPeriod;
	}

	public long getSummaryDelayPeriod() {
		return summaryDelayPeriod;
	}

	public void setSummaryDelayPeriod(long summaryDelayPeriod) {
		this.summaryDelayPeriod = summaryDelayPeriod;
	}

	public double getPercentLimit() {
		return percentLimit;
	}

	public void setPercentLimit(double percentLimit) {
		this.percentLimit = percentLimit;
	}

	public long getAmountLimit() {
		return amountLimit;
	}

	public void setAmountLimit(long amountLimit) {
		this.amountLimit = amountLimit;
	}

	public long getBranchOverflowThreshold() {
		return branchOverflowThreshold;
	}

	public void setBranchOverflowThreshold(long branchOverflowThreshold) {
		this.branchOverflowThreshold = branchOverflowThreshold;
	}
}
