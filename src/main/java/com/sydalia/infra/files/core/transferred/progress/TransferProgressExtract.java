/*
 * Reports the progress weight of an extraction as five times the base weight, the largest
 * multiplier among these classes, so 3.5 MB gives 20.
 */
package com.sydalia.infra.files.core.transferred.progress;

// ======================================================
public class TransferProgressExtract extends TransferProgress
// ======================================================
{
	//=============================
	@Override
	public int getProgress(long fileSize)
	//=============================
	{
		return (5 * getFileWeight(fileSize));
	}

}
