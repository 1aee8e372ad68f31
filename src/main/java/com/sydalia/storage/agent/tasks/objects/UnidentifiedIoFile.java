/*
 * Holds the I/O counts for one file: ioMissed and ioTotal, keyed by fileId. The constructor sets
 * all three values. Neither it nor the setters check that ioMissed stays within ioTotal.
 */
package com.sydalia.storage.agent.tasks.objects;

public class UnidentifiedIoFile {

	public UnidentifiedIoFile(String fileId, long ioMissed, long ioTotal) {
		this.fileId = fileId;
		this.ioMissed = ioMissed;
		this.ioTotal = ioTotal;
	}

	private String fileId;
	private long ioMissed;
	private long ioTotal;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public long getIoMissed() {
		return ioMissed;
	}

	public void setIoMissed(long ioMissed) {
		this.ioMissed = ioMissed;
	}

	public long getIoTotal() {
		return ioTotal;
	}

	public void setIoTotal(long ioTotal) {
		this.ioTotal = ioTotal;
	}

}
