/*
 * Lists the exact XML child element names that createExecutionDetails accepts.
 */
package com.sydalia.ux.sapui.web;

public enum ExecutionDetailsEnum {
	GANT_ITEM_ID, SLICE_FROM, SLICE_TO, TIME_FRAME_FROM, TIME_FRAME_TO, TREE_ITEM_ID;
}
