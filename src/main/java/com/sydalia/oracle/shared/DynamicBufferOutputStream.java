/*
 * An OutputStream that collects everything written into a StringBuffer, mapping each byte to one
 * char through ISO-8859-1 and mapping back the same way on read. ISO-8859-1 covers all 256 byte
 * values, so the bytes come out unchanged. Each read method returns a new copy of the content so
 * far, and close only logs, so writes after close are still kept.
 */
package com.sydalia.oracle.shared;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DynamicBufferOutputStream extends OutputStream {

	private StringBuffer dynamicStringBuffer;
	
	public DynamicBufferOutputStream() {
		PssOracleFpLoggers.mainLogger.fine("Created!");
		dynamicStringBuffer = new StringBuffer ();
	}
	
	public void write(int i) {
		// The cast keeps the low 8 bits of the int, so 0x1FF is stored as 0xFF.
		dynamicStringBuffer.append(new String(new byte[] {(byte) i}, StandardCharsets.ISO_8859_1));
	}
	
	public void write(byte[] buffer) {
		write(buffer, 0, buffer.length);
	}
	
	
	 public void write(byte[] buffer, int offset, int len)
     {
        String str = new String(buffer, offset, len, StandardCharsets.ISO_8859_1);
        dynamicStringBuffer.append(str);
	}
	 

	public void close() {
		PssOracleFpLoggers.mainLogger.fine("Closed!");
	}
	
	public InputStream getResultInputStream() {
        String bufferStr = new String(dynamicStringBuffer);
        return new ByteArrayInputStream(bufferStr.getBytes(StandardCharsets.ISO_8859_1));
     }
    public byte[] getBufferBytes() {
        return dynamicStringBuffer.toString().getBytes(StandardCharsets.ISO_8859_1);
     }
}
