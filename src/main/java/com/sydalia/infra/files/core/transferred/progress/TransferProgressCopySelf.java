/*
 * Reports the progress weight of a self copy as twice the base weight, the same as a GUI file put,
 * so 3.5 MB gives 8.
 */
package com.sydalia.infra.files.core.transferred.progress;

// ======================================================
public class TransferProgressCopySelf extends TransferProgress
// ======================================================
{
	//=============================
	@Override
	public int getProgress(long fileSize)
	//=============================
	{
		return (2 * getFileWeight(fileSize));
	}
}
