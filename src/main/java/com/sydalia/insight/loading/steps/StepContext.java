/*
 * Carries the per-file state shared by all steps: the file data and the loading manager wrapper.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.loading.fwr2.InputFileData;
import com.sydalia.insight.loading.fwr2.LoadingManagerWrapper;

public class StepContext
{
	public LoadingManagerWrapper loadingManagerWrapper;
	public InputFileData fileData;
}
