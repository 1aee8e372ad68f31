package com.sydalia.oracle.collector.start.actions.data;

import com.sydalia.oracle.collector.util.strings.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OracleFileRecord
{
	/**
	 * 2368-byte record: a 264-byte name then four longs take 296 bytes; the rest stays zero.
	 */
	private static final int ORACLE_FILE_RECORD_SIZE = 2368;
	private static final int ORACLE_FILE_NAME_SIZE = 264;
	
	private int fileType;
	private int fileId;
	private String fileName;
	
	private int oraBlkSize;
	
	@Override
	public String toString()
	{
		return "OracleFileRecord [fileType=" + fileType + ", fileId=" + fileId + ", fileName=" + fileName
				+ ", oraBlkSize=" + oraBlkSize + "]";
	}

	/**
	 * @return the fileType
	 */
	public int getFileType()
	{
		return fileType;
	}

	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	/**
	 * @return the fileId
	 */
	public int getFileId()
	{
		return fileId;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(int fileId)
	{
		this.fileId = fileId;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * @return the oraBlkSize
	 */
	public int getOraBlkSize()
	{
		return oraBlkSize;
	}

	/**
	 * @param oraBlkSize the oraBlkSize to set
	 */
	public void setOraBlkSize(int oraBlkSize)
	{
		this.oraBlkSize = oraBlkSize;
	}


	public byte[] getWrittenBytes()
	{
		ByteBuffer buffer = ByteBuffer.allocate(ORACLE_FILE_RECORD_SIZE);
		buffer.order(ByteOrder.nativeOrder());
		
		buffer.put(StringUtil.toByteArray(fileName, ORACLE_FILE_NAME_SIZE));
		// Zero long written ahead of the three fields.
		buffer.putLong(0000000000000L);
		// Int fields are widened to 8-byte longs in native order.
		buffer.putLong(fileType);
		buffer.putLong(fileId);
		buffer.putLong(oraBlkSize);
		
		return buffer.array();
	}

	public String getWrittenString()
	{
		// Text form: type, id, block size and name separated by spaces, ending in a newline.
		return fileType + " " + fileId + " " + oraBlkSize + " " + fileName + "\n"; 
	}
}
