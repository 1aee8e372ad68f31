/*
 * Reports the progress weight of a GUI move as the base weight alone: one unit plus one per whole
 * megabyte, so 3.5 MB gives 4.
 */
package com.sydalia.infra.files.core.transferred.progress;

// ======================================================
public class TransferProgressCopyGuiMove extends TransferProgress
// ======================================================
{
	//=============================
	@Override
	public int getProgress(long fileSize)
	//=============================
	{
		return getFileWeight(fileSize);
	}

}
