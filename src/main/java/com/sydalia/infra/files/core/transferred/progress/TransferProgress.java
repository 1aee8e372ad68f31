package com.sydalia.infra.files.core.transferred.progress;

// ======================================================
public abstract class TransferProgress
// ======================================================
{
	//=============================
	public abstract int getProgress(long fileSize);
	//=============================

	//======================================
	protected int getFileWeight(long fileSize)
	//======================================
	{
		// one unit plus one per whole megabyte
		return (1 + (int)(fileSize / (1024 * 1024)));
	}
}
