/*
 * Holds the configuration of one socket listener: socket type and port, port file and its writer,
 * record factory, separators, length-prefix size, read timeout, charset and counters.
 * SocketListener reads its port and type from here and passes the same object to each
 * SocketDataHandler. charsetName is the only field changed after construction, and only through
 * its setter, so it is null until that setter is called.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.collector.records.AbstractRecordFactory;

import java.io.File;

public class SocketListenerSettings
{
	/**
	 * 0 selects TCP, and 1 (UDP) or any other value makes SocketListener.beforeLoop throw.
	 */
	int						socketType;
	int						socketPort;
	File					portFile;
	AbstractRecordFactory	recordFactory;
	String					fieldSeparator;
	String					debugFieldSeparator;
	/**
	 * Number of bytes in a record's length field, and also one of the fields that equals compares.
	 */
	int						recordLengthNumOfBytes;
	String					lineTerminator;
	int						initialRecordMaxLength;
	int						readTimeout;
	String					charsetName;

	/**
	 * Created fresh per settings instance, so the listener and the handlers that share this object
	 * update one set of counters.
	 */
	SocketListenerCounters	counters;
	String					countersLogName;
	/**
	 * When null, SocketListener neither writes nor deletes a port file.
	 */
	PortFileWriterInterface portFileWriter;
	
	public SocketListenerSettings(int socketType,
								  int socketPort,
								  File portFile,
								  AbstractRecordFactory recordFactory,
								  String fieldSeparator,
								  String debugFieldSeparator,
								  String lineTerminator,
								  int recordLengthNumOfBytes,
								  int initialRecordMaxLength,
								  int readTimeout,
								  String countersLogName,
								  PortFileWriterInterface portFileWriter)
	{
		this.socketType 				= socketType;
		this.socketPort 				= socketPort;
		this.portFile 					= portFile;
		this.recordFactory 				= recordFactory;
		this.fieldSeparator 			= fieldSeparator;
		this.debugFieldSeparator 		= debugFieldSeparator;
		this.recordLengthNumOfBytes 	= recordLengthNumOfBytes;
		this.lineTerminator 			= lineTerminator;
		this.initialRecordMaxLength 	= initialRecordMaxLength;
		this.readTimeout				= readTimeout;
		this.counters 					= new SocketListenerCounters();
		this.countersLogName 			= countersLogName;		
		this.portFileWriter             = portFileWriter;
	}

	public int getSocketType()
	{
		return socketType;
	}

	public int getSocketPort()
	{
		return socketPort;
	}

	public File getPortFile()
	{
		return portFile;
	}

	public AbstractRecordFactory getRecordFactory()
	{
		return recordFactory;
	}

	public String getFieldSeparator()
	{
		return fieldSeparator;
	}

	public String getDebugFieldSeparator()
	{
		return debugFieldSeparator;
	}

	public int getRecordLengthNumOfBytes()
	{
		return recordLengthNumOfBytes;
	}
	
	// number of milliseconds 
	public int getReadTimeout(){
		return readTimeout;
	}
	@Override
	public boolean equals(Object other)
	{
		SocketListenerSettings sockListener = (SocketListenerSettings) other;

		// Only type, port, the absolute path of the port file, the field separator and the
		// length-field size are compared, so settings that differ in any other field, such as
		// timeout or charset, still count as equal. Comparing absolute paths makes a relative and
		// an absolute path to the same file equal.
		boolean bRet = socketType == sockListener.socketType && socketPort == sockListener.socketPort
				&& portFile.getAbsoluteFile().equals(sockListener.portFile.getAbsoluteFile()) && fieldSeparator.equals(sockListener.fieldSeparator)
				&& recordLengthNumOfBytes == sockListener.recordLengthNumOfBytes;

		return bRet;
	}

	public String getLineTerminator()
	{
		return lineTerminator;
	}

	public String getLogName()
	{
		return countersLogName;
	}

	public int getInitialRecordMaxLength()
	{
		return initialRecordMaxLength;
	}

	public String getCharsetName()
	{
		return charsetName;
	}

	public void setCharsetName(String charsetName)
	{
		this.charsetName = charsetName;
	}

	public PortFileWriterInterface getPortFileWriter() {
		return portFileWriter;
	}
}
