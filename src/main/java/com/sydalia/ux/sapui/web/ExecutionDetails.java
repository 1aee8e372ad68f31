/*
 * Mutable holder for one process-chain execution's time frame, slice bounds and item ids.
 * SapUiController.createExecutionDetails fills it from an XML reply, and launchHandler copies it
 * into the launch view. Numeric fields stay 0 and ids stay null when the reply omits them.
 */
package com.sydalia.ux.sapui.web;

public class ExecutionDetails {
	/**
	 * launchHandler exposes this pair to the view as worldStartTime and worldEndTime.
	 */
	private long timeFrameFrom;
	private long timeFrameTo;
	/**
	 * launchHandler exposes this pair to the view as slicerStartTime and slicerEndTime.
	 */
	private long sliceFrom;
	private long sliceTo;
	private String ganttItemId;
	private String instanceId;
	private String treeItemId;

	public String getTreeItemId() {
		return treeItemId;
	}

	public void setTreeItemId(String treeItemId) {
		this.treeItemId = treeItemId;
	}

	public long getTimeFrameFrom() {
		return timeFrameFrom;
	}

	public void setTimeFrameFrom(long timeFrameFrom) {
		this.timeFrameFrom = timeFrameFrom;
	}

	public long getTimeFrameTo() {
		return timeFrameTo;
	}

	public void setTimeFrameTo(long timeFrameTo) {
		this.timeFrameTo = timeFrameTo;
	}

	public long getSliceFrom() {
		return sliceFrom;
	}

	public void setSliceFrom(long sliceFrom) {
		this.sliceFrom = sliceFrom;
	}

	public long getSliceTo() {
		return sliceTo;
	}

	public void setSliceTo(long sliceTo) {
		this.sliceTo = sliceTo;
	}

	public String getGanttItemId() {
		return ganttItemId;
	}

	public void setGanttItemId(String ganttItemId) {
		this.ganttItemId = ganttItemId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
}
