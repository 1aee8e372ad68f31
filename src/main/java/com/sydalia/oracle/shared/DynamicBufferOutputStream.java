package com.sydalia.oracle.shared;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DynamicBufferOutputStream extends OutputStream {

	private StringBuffer dynamicStringBuffer;
	
	public DynamicBufferOutputStream() {
		PssOracleFpLoggers.mainLogger.fine("Created!");
		dynamicStringBuffer = new StringBuffer ();
	}
	
	public void write(int i) {
		dynamicStringBuffer.append(new String(new byte[] {(byte) i}));
	}
	
	public void write(byte[] buffer) {
		write(buffer, 0, buffer.length);
	}
	
	
	 public void write(byte[] buffer, int offset, int len)
     {
        String str = new String(buffer, offset, len);
        dynamicStringBuffer.append(str);
	}
	 

	public void close() {
		PssOracleFpLoggers.mainLogger.fine("Closed!");
	}
	
	public InputStream getResultInputStream() {
        String bufferStr = new String(dynamicStringBuffer);
        return new ByteArrayInputStream(bufferStr.getBytes());
     }
    public byte[] getBufferBytes() {
        byte[] byteResult = dynamicStringBuffer.toString().getBytes();
        return byteResult;
     }
}
