/*
 * Holds one per-file I/O report row parsed from a JDOM element: RowToObject reads the file id and
 * name as text and the missed, total and database id counters as longs, and the getters expose
 * them.
 */
package com.sydalia.storage.agent.adaptors.DBRsponse;

import com.sydalia.shared.util.communication.CommunicationException;

import org.jdom.Element;

public class  RXIoReportRow implements RowAPI {
	public static final String INSTANCETYPE = "instanceType";
	public static final String INSTANCEID = "instanceId";
	public static final String INSTANCENAME = "instanceName";
	public final String FILEID = "fileId";
	public final String FILENAME = "fileName";
	public final String IOMISSED = "ioMissed";
	public final String IOTOTAL = "ioTotal";
	public final String DBID = "dbId";

	
	private String fileId;
	private String fileName;
	private long ioMissed = 0;
	private long ioTotal = 0;
	private long dbId = 0;
	
	@Override
	public void RowToObject(Element row) throws CommunicationException {
		this.fileId = row.getChildText(FILEID);
		this.fileName = row.getChildText(FILENAME);
		// Each counter is parsed only when its child exists, so a missing tag leaves it at its
		// prior value, 0 on a new object. Non-numeric text throws NumberFormatException from
		// Long.valueOf.
		if(row.getChildText(IOMISSED)!=null)
			this.ioMissed = Long.valueOf(row.getChildText(IOMISSED));
		if(row.getChildText(IOTOTAL)!=null)
			this.ioTotal = Long.valueOf(row.getChildText(IOTOTAL));
		if(row.getChildText(DBID)!=null)
		setDbId(Long.valueOf(row.getChildText(DBID)));

	}

	public String getFileId() {
		return fileId;
	}
	public String getFileName() {
		return fileName;
	}

	public long getIoMissed() {
		return ioMissed;
	}

	public long getIoTotal() {
		return ioTotal;
	}
	/**
	 * dbId is not part of this text.
	 */
	@Override
	public String toString() {
		return "RXIoReportRow [fileId=" + fileId + ", fileName=" + fileName
				+ ", ioMissed=" + ioMissed + ", ioTotal=" + ioTotal + "]";
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}
}
